package com.drarator.aurora.ui.printing;

import javax.print.DocFlavor;
import javax.print.PrintService;
import javax.print.PrintServiceLookup;
import javax.print.attribute.PrintRequestAttributeSet;

/**
 * The print settings of one tab, or the GUI's default: the print attributes and the target
 * printer.
 */
public class PrinterSettings {
  private PrintRequestAttributeSet _printAttributes;
  private PrintService _printService;
  private boolean _resolved;

  public PrinterSettings() {
  }

  /** Null until set. */
  public PrintRequestAttributeSet getPrintAttributes() {
    return _printAttributes;
  }

  public void setPrintAttributes(PrintRequestAttributeSet printAttributes) {
    _printAttributes = printAttributes;
  }

  /**
   * The target printer, or null. One set as not resolved is first looked up by name among the
   * printers installed now, and is null when none has that name.
   */
  public PrintService getPrintService() {
    if (_printService != null && !_resolved) {
      PrintService found = null;
      for (PrintService installed : PrintServiceLookup.lookupPrintServices(DocFlavor.SERVICE_FORMATTED.PRINTABLE, null)) {
        if (installed.getName().equals(_printService.getName())) {
          found = installed;
        }
      }
      _printService = found;
      _resolved = true;
    }
    return _printService;
  }

  /**
   * @param resolved true when the service is one installed now; false when it is only remembered
   *     (for example from another session), so that it is looked up again when asked for
   */
  public void setPrintService(PrintService printService, boolean resolved) {
    _printService = printService;
    _resolved = resolved;
  }
}
