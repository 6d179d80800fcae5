package com.drarator.aurora.ui.printing;

import javax.print.PrintService;
import javax.print.attribute.PrintRequestAttributeSet;

/**
 * The print settings of one tab, or the GUI's default: the print attributes and the target
 * printer.
 */
public class PrinterSettings {
  private PrintRequestAttributeSet _printAttributes;
  private PrintService _printService;

  public PrinterSettings() {
  }

  /** Null until set. */
  public PrintRequestAttributeSet getPrintAttributes() {
    return _printAttributes;
  }

  public void setPrintAttributes(PrintRequestAttributeSet printAttributes) {
    _printAttributes = printAttributes;
  }

  /** The target printer, or null. */
  public PrintService getPrintService() {
    return _printService;
  }

  /**
   * @param resolved whether the service is one installed now; every caller sets one that is
   */
  public void setPrintService(PrintService printService, boolean resolved) {
    _printService = printService;
  }
}
