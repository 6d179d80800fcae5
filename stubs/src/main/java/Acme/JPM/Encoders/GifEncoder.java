// Stand-in for outside code that no package registry serves (Acme.JPM.Encoders). It is written
// from this program's calls alone and does the work with the JDK's javax.imageio.
package Acme.JPM.Encoders;

import java.awt.Image;
import java.awt.image.RenderedImage;
import java.io.IOException;
import java.io.OutputStream;

import javax.imageio.ImageIO;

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

  /** Writes the image, which must be a rendered (buffered) one; the stream stays open. */
  public void encode() throws IOException {
    if (!(_image instanceof RenderedImage) || !ImageIO.write((RenderedImage) _image, "gif", _out)) {
      throw new IOException("Not a rendered image, or no GIF writer is installed");
    }
  }
}
