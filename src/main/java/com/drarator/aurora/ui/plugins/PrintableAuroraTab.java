package com.drarator.aurora.ui.plugins;

import com.drarator.aurora.ui.printing.PrinterSettings;
import com.drarator.aurora.ui.printing.PrinterSettingsProvider;

import java.awt.image.BufferedImage;

import javax.swing.JComponent;

/**
 * A tab that can be printed and exported as an image.
 */
public abstract class PrintableAuroraTab extends AuroraTab implements PrinterSettingsProvider {
  private static final long serialVersionUID = 1L;

  private PrinterSettings _printerSettings;

  /** The component whose contents are printed. */
  public abstract JComponent getPrintableComponent();

  /** A header repeated on each printed page, or null. */
  public JComponent getPrintableColumnHeader() {
    return null;
  }

  @Override
  public PrinterSettings getPrinterSettings() {
    return _printerSettings;
  }

  @Override
  public void setPrinterSettings(PrinterSettings settings) {
    _printerSettings = settings;
  }

  /**
   * The printable component painted into an image at its full size. The painting is quick, so no
   * progress is reported whatever the arguments ask.
   */
  public BufferedImage getExportableImage(int progressFrom, int progressTo, boolean sendProgress) {
    JComponent component = getPrintableComponent();
    JComponent header = getPrintableColumnHeader();
    int headerHeight = header == null ? 0 : header.getHeight();
    int width = Math.max(1, component.getWidth());
    BufferedImage image = new BufferedImage(width, Math.max(1, component.getHeight() + headerHeight), BufferedImage.TYPE_INT_RGB);
    java.awt.Graphics2D g = image.createGraphics();
    g.setColor(java.awt.Color.WHITE);
    g.fillRect(0, 0, image.getWidth(), image.getHeight());
    if (header != null) {
      header.printAll(g);
      g.translate(0, headerHeight);
    }
    component.printAll(g);
    g.dispose();
    return image;
  }
}
