// Stand-in for outside code that no package registry serves (Acme.JPM.Encoders). It is written
// from this program's calls alone and does the work with the JDK's javax.imageio.
package Acme.JPM.Encoders;

import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.OutputStream;

import javax.imageio.ImageIO;
import javax.swing.ImageIcon;

/**
 * Writes an image as GIF data to a stream.
 */
public class GifEncoder {
  private final Image _image;
  private final OutputStream _out;

  public GifEncoder(Image image, OutputStream out) {
    _image = image;
    _out = out;
  }

  /** Writes the image; the stream stays open. */
  public void encode() throws IOException {
    BufferedImage image;
    if (_image instanceof BufferedImage) {
      image = (BufferedImage) _image;
    } else {
      // ImageIcon waits until an image still being produced is complete
      Image loaded = new ImageIcon(_image).getImage();
      int width = loaded.getWidth(null);
      int height = loaded.getHeight(null);
      if (width <= 0 || height <= 0) {
        throw new IOException("The image has no size");
      }
      image = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
      Graphics2D g = image.createGraphics();
      g.drawImage(loaded, 0, 0, null);
      g.dispose();
    }
    if (!ImageIO.write(image, "gif", _out)) {
      throw new IOException("No GIF writer is installed");
    }
  }
}
