// Stand-in for outside code that no package registry serves (the print library of package jpdf).
// It is written from this program's calls alone and does its work with the JDK's printing.
package jpdf.manage;

import javax.print.PrintService;
import javax.print.attribute.HashPrintRequestAttributeSet;
import javax.print.attribute.PrintRequestAttributeSet;

/**
 * What a print dialog settled: the print service and the attributes to print with.
 */
public final class PrintInfoHolder {
  private final PrintService _service;
  private final PrintRequestAttributeSet _attributes;

  public PrintInfoHolder(PrintService service, PrintRequestAttributeSet attributes) {
    _service = service;
    _attributes = new HashPrintRequestAttributeSet(attributes);
  }

  PrintService getPrintService() {
    return _service;
  }

  PrintRequestAttributeSet getAttributes() {
    return _attributes;
  }
}
