// Stand-in for outside code that no package registry serves (the print library of package jpdf).
// It is written from this program's calls alone and does its work with the JDK's printing.
package jpdf.printer;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.awt.print.PageFormat;
import java.awt.print.Paper;
import java.awt.print.PrinterException;
import java.lang.reflect.InvocationTargetException;
import java.util.Date;

import javax.print.attribute.HashPrintRequestAttributeSet;
import javax.print.attribute.PrintRequestAttributeSet;
import javax.swing.SwingUtilities;

import jpdf.attribute.PageFooterAttribute;
import jpdf.attribute.PageHeaderAttribute;
import jpdf.printable.AttributeSetPrintable;

/**
 * A titled printable. Each page gets the header and footer texts of its attribute set, if any;
 * the body between them comes from the subclass. Pages are painted on the event thread, since
 * the bodies are Swing components.
 */
public abstract class AbstractPrinter implements AttributeSetPrintable {
  private static final Font BAND_FONT = new Font(Font.SANS_SERIF, Font.PLAIN, 8);
  /** Guards against a body that never runs out of pages. */
  private static final int MAX_PAGES = 10000;

  private final String _title;
  private PrintRequestAttributeSet _attributes;

  protected AbstractPrinter(String title, PrintRequestAttributeSet attributes) {
    _title = title;
    setAttributeSet(attributes);
  }

  public String getTitle() {
    return _title;
  }

  @Override
  public PrintRequestAttributeSet getAttributeSet() {
    return _attributes;
  }

  /** Null stands for an empty set. */
  public void setAttributeSet(PrintRequestAttributeSet attributes) {
    _attributes = attributes == null ? new HashPrintRequestAttributeSet() : attributes;
  }

  /**
   * Paints the body of a page into the imageable area of the page format given, which excludes
   * the header and footer bands.
   *
   * @return PAGE_EXISTS, or NO_SUCH_PAGE past the last page
   */
  protected abstract int printBody(Graphics2D g, PageFormat body, int pageIndex) throws PrinterException;

  @Override
  public int print(Graphics graphics, PageFormat pageFormat, int pageIndex) throws PrinterException {
    if (SwingUtilities.isEventDispatchThread()) {
      return printPage((Graphics2D) graphics, pageFormat, pageIndex);
    }
    int[] result = new int[1];
    PrinterException[] failure = new PrinterException[1];
    try {
      SwingUtilities.invokeAndWait(() -> {
        try {
          result[0] = printPage((Graphics2D) graphics, pageFormat, pageIndex);
        } catch (PrinterException e) {
          failure[0] = e;
        }
      });
    } catch (InterruptedException e) {
      Thread.currentThread().interrupt();
      throw new PrinterException("Printing was interrupted");
    } catch (InvocationTargetException e) {
      PrinterException wrapped = new PrinterException("Page " + (pageIndex + 1) + " failed: " + e.getCause());
      wrapped.initCause(e.getCause());
      throw wrapped;
    }
    if (failure[0] != null) {
      throw failure[0];
    }
    return result[0];
  }

  /** How many pages print with that page format. */
  public int countPages(PageFormat pageFormat) throws PrinterException {
    BufferedImage scratch = new BufferedImage(1, 1, BufferedImage.TYPE_INT_RGB);
    int count = 0;
    while (count < MAX_PAGES) {
      Graphics2D g = scratch.createGraphics();
      try {
        if (print(g, pageFormat, count) != PAGE_EXISTS) {
          break;
        }
      } finally {
        g.dispose();
      }
      count++;
    }
    return count;
  }

  private int printPage(Graphics2D g, PageFormat pageFormat, int pageIndex) throws PrinterException {
    Date now = new Date();
    PageHeaderAttribute header = (PageHeaderAttribute) _attributes.get(PageHeaderAttribute.class);
    PageFooterAttribute footer = (PageFooterAttribute) _attributes.get(PageFooterAttribute.class);
    String[] headTexts = header == null ? null : header.getTexts(_title, now);
    String[] footTexts = footer == null ? null : footer.getTexts(_title, now);

    FontMetrics metrics = g.getFontMetrics(BAND_FONT);
    double band = metrics.getHeight() * 1.5;
    double x = pageFormat.getImageableX();
    double y = pageFormat.getImageableY();
    double width = pageFormat.getImageableWidth();
    double height = pageFormat.getImageableHeight();
    double top = headTexts == null ? 0 : band;
    double bottom = footTexts == null ? 0 : band;

    // The graphics is already turned for the orientation, so the body is a portrait page of the
    // same size whose imageable area lies between the bands.
    Paper paper = new Paper();
    paper.setSize(pageFormat.getWidth(), pageFormat.getHeight());
    paper.setImageableArea(x, y + top, width, Math.max(1, height - top - bottom));
    PageFormat body = new PageFormat();
    body.setPaper(paper);

    Graphics2D bodyGraphics = (Graphics2D) g.create();
    int result;
    try {
      result = printBody(bodyGraphics, body, pageIndex);
    } finally {
      bodyGraphics.dispose();
    }
    if (result != PAGE_EXISTS) {
      return NO_SUCH_PAGE;
    }
    if (headTexts != null) {
      drawBand(g, metrics, headTexts, x, width, y + metrics.getAscent());
    }
    if (footTexts != null) {
      drawBand(g, metrics, footTexts, x, width, y + height - metrics.getDescent());
    }
    return PAGE_EXISTS;
  }

  private static void drawBand(Graphics2D g, FontMetrics metrics, String[] texts, double x, double width, double baseline) {
    Graphics2D band = (Graphics2D) g.create();
    try {
      band.setFont(BAND_FONT);
      band.setColor(Color.BLACK);
      float base = (float) baseline;
      band.drawString(texts[0], (float) x, base);
      band.drawString(texts[1], (float) (x + (width - metrics.stringWidth(texts[1])) / 2), base);
      band.drawString(texts[2], (float) (x + width - metrics.stringWidth(texts[2])), base);
    } finally {
      band.dispose();
    }
  }
}
