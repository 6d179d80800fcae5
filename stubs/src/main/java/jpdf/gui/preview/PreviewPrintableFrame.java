// Stand-in for outside code that no package registry serves (the print library of package jpdf).
// It is written from this program's calls alone and does its work with the JDK's printing.
package jpdf.gui.preview;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.print.PageFormat;
import java.awt.print.PrinterException;
import java.util.Locale;

import javax.print.DocFlavor;
import javax.print.PrintService;
import javax.print.attribute.PrintRequestAttributeSet;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JToolBar;

import jpdf.gui.dialog.AbstractPrintDialog;
import jpdf.gui.dialog.ContentDialogAdministrator;
import jpdf.gui.dialog.PrintDialogFactory;
import jpdf.manage.PrintManager;
import jpdf.printer.AbstractPrinter;

/**
 * A window that shows the printer's pages one at a time, as they will print, with zoom and page
 * buttons and, when allowed, Print and Page Setup. Closing the window disposes it.
 */
public class PreviewPrintableFrame extends JFrame {
  private static final long serialVersionUID = 1L;
  private static final int GAP = 20;

  private final Locale _locale;
  private final AbstractPrinter _printer;
  private final PrintRequestAttributeSet _attributes;
  private final PrintService _service;
  private final DocFlavor _flavor;
  private PrintDialogFactory _dialogFactory = new PrintDialogFactory();

  private PageFormat _pageFormat;
  private int _pageCount;
  private int _page;
  private double _zoom = 1.0;
  private final JLabel _pageLabel = new JLabel();
  private final JLabel _zoomLabel = new JLabel();
  private final PagePanel _pagePanel = new PagePanel();

  /**
   * @param printEnabled whether the frame offers Print
   * @param pageSetupEnabled whether the frame offers Page Setup
   */
  public PreviewPrintableFrame(String title, Locale locale, AbstractPrinter printer, PrintRequestAttributeSet attributes,
      PrintService service, DocFlavor flavor, boolean printEnabled, boolean pageSetupEnabled) {
    super(title);
    _locale = locale;
    _printer = printer;
    _attributes = attributes;
    _service = service;
    _flavor = flavor;
    setDefaultCloseOperation(DISPOSE_ON_CLOSE);

    JToolBar tools = new JToolBar();
    tools.setFloatable(false);
    if (printEnabled) {
      tools.add(button("Print...", this::print));
    }
    if (pageSetupEnabled) {
      tools.add(button("Page Setup...", this::pageSetup));
    }
    tools.addSeparator();
    tools.add(button("<", () -> showPage(_page - 1)));
    tools.add(_pageLabel);
    tools.add(button(">", () -> showPage(_page + 1)));
    tools.addSeparator();
    tools.add(button("-", () -> setZoom(_zoom / 1.25)));
    tools.add(_zoomLabel);
    tools.add(button("+", () -> setZoom(_zoom * 1.25)));
    tools.add(button("Fit", this::fitPage));
    tools.addSeparator();
    tools.add(button("Close", this::dispose));
    getContentPane().add(tools, BorderLayout.NORTH);
    getContentPane().add(new JScrollPane(_pagePanel), BorderLayout.CENTER);
    layOutPages();
    setSize(800, 900);
  }

  /** The program turns saving the preview's settings as defaults off; this stand-in never saves them. */
  public void setSavingPrintDefaults(boolean saving) {
  }

  public void setDialogFactory(PrintDialogFactory factory) {
    _dialogFactory = factory;
  }

  private static JButton button(String text, Runnable action) {
    JButton button = new JButton(text);
    button.addActionListener(e -> action.run());
    return button;
  }

  /** Works out the page format and the number of pages anew, after a change of attributes. */
  private void layOutPages() {
    _pageFormat = PrintManager.getPageFormat(_attributes, _service);
    try {
      _pageCount = _printer.countPages(_pageFormat);
    } catch (PrinterException e) {
      _pageCount = 0;
    }
    showPage(Math.min(_page, Math.max(0, _pageCount - 1)));
  }

  private void showPage(int page) {
    _page = Math.max(0, Math.min(page, _pageCount - 1));
    _pageLabel.setText(_pageCount == 0 ? " No pages " : " Page " + (_page + 1) + " of " + _pageCount + " ");
    setZoom(_zoom);
  }

  private void setZoom(double zoom) {
    _zoom = Math.max(ContentDialogAdministrator.getMinScaleFactor(), Math.min(ContentDialogAdministrator.getMaxScaleFactor(), zoom));
    _zoomLabel.setText(" " + Math.round(_zoom * 100) + "% ");
    _pagePanel.revalidate();
    _pagePanel.repaint();
  }

  private void fitPage() {
    Dimension view = _pagePanel.getParent().getSize();
    setZoom(Math.min((view.width - 2 * GAP) / _pageFormat.getWidth(), (view.height - 2 * GAP) / _pageFormat.getHeight()));
  }

  private void print() {
    AbstractPrintDialog dialog = _dialogFactory.buildPrintDialog(this, _locale, _attributes, _service, _flavor);
    dialog.setVisible(true);
    if (dialog.getSelectedPrintService() != null) {
      PrintManager.printPrintable(_printer, dialog.getPrintInfoHolder(), true);
    }
    layOutPages();
  }

  private void pageSetup() {
    AbstractPrintDialog dialog = _dialogFactory.buildPageSetupDialog(this, _locale, _attributes, _service, _flavor, _printer);
    dialog.setVisible(true);
    layOutPages();
  }

  /** Paints the current page, white on grey, at the zoom. */
  private class PagePanel extends JPanel {
    private static final long serialVersionUID = 1L;

    PagePanel() {
      setBackground(Color.GRAY);
    }

    @Override
    public Dimension getPreferredSize() {
      return new Dimension((int) (_pageFormat.getWidth() * _zoom) + 2 * GAP, (int) (_pageFormat.getHeight() * _zoom) + 2 * GAP);
    }

    @Override
    protected void paintComponent(Graphics graphics) {
      super.paintComponent(graphics);
      Graphics2D g = (Graphics2D) graphics.create();
      try {
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        int width = (int) (_pageFormat.getWidth() * _zoom);
        int height = (int) (_pageFormat.getHeight() * _zoom);
        int x = Math.max(GAP, (getWidth() - width) / 2);
        g.setColor(Color.DARK_GRAY);
        g.fillRect(x + 4, GAP + 4, width, height);
        g.setColor(Color.WHITE);
        g.fillRect(x, GAP, width, height);
        if (_pageCount > 0) {
          g.translate(x, GAP);
          g.scale(_zoom, _zoom);
          g.clipRect(0, 0, (int) Math.ceil(_pageFormat.getWidth()), (int) Math.ceil(_pageFormat.getHeight()));
          _printer.print(g, _pageFormat, _page);
        }
      } catch (PrinterException e) {
        graphics.setColor(Color.RED);
        graphics.drawString("The page cannot be shown: " + e.getMessage(), GAP, GAP);
      } finally {
        g.dispose();
      }
    }
  }
}
