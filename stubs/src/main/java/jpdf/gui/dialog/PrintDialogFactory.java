// Stand-in for outside code that no package registry serves (the print library of package jpdf).
// It is written from this program's calls alone and does its work with the JDK's printing.
package jpdf.gui.dialog;

import java.awt.Frame;
import java.util.Locale;

import javax.print.DocFlavor;
import javax.print.PrintService;
import javax.print.attribute.PrintRequestAttributeSet;

import jpdf.printer.AbstractPrinter;

/**
 * Makes the print and page setup dialogs.
 */
public class PrintDialogFactory {

  /** A print dialog that does not know the document's pages. */
  public AbstractPrintDialog buildPrintDialog(Frame owner, Locale locale, PrintRequestAttributeSet attributes, PrintService service,
      DocFlavor flavor) {
    return new PrintDialog(owner, locale, attributes, service, flavor, null);
  }

  public AbstractPrintDialog buildPageSetupDialog(Frame owner, Locale locale, PrintRequestAttributeSet attributes, PrintService service,
      DocFlavor flavor, AbstractPrinter printer) {
    return new PageSetupDialog(owner, locale, attributes, service, flavor, printer);
  }
}
