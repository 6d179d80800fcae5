// Stand-in for outside code that no package registry serves (the print library of package jpdf).
// It is written from this program's calls alone and does its work with the JDK's printing.
package jpdf.printer;

import java.awt.Graphics2D;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.awt.print.PrinterException;

import javax.swing.JTable;

/**
 * Prints a table fitted to the page width, its column header on each page.
 */
public class TableComponentPrinter extends AbstractPrinter {
  private final JTable _table;
  private Printable _tablePrintable;
  private int _lastPage = -1;
  private PageFormat _lastBody;

  public TableComponentPrinter(JTable table, String title) {
    super(title, null);
    _table = table;
  }

  @Override
  protected int printBody(Graphics2D g, PageFormat body, int pageIndex) throws PrinterException {
    // The table's printable walks forward through its pages, so going back or changing the page
    // size starts it again.
    if (_tablePrintable == null || pageIndex < _lastPage || _lastBody == null
        || _lastBody.getImageableWidth() != body.getImageableWidth()
        || _lastBody.getImageableHeight() != body.getImageableHeight()) {
      _tablePrintable = _table.getPrintable(JTable.PrintMode.FIT_WIDTH, null, null);
    }
    _lastPage = pageIndex;
    _lastBody = body;
    return _tablePrintable.print(g, body, pageIndex);
  }
}
