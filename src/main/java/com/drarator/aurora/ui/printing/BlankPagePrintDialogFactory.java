package com.drarator.aurora.ui.printing;

import java.awt.Frame;
import java.util.Locale;

import javax.print.DocFlavor;
import javax.print.PrintService;
import javax.print.attribute.PrintRequestAttributeSet;

import jpdf.gui.dialog.AbstractPrintDialog;
import jpdf.gui.dialog.PrintDialog;
import jpdf.gui.dialog.PrintDialogFactory;
import jpdf.printer.AbstractPrinter;

/**
 * Makes print dialogs that know the printer being printed, so that the pages they count and
 * offer are the pages that print: for a BlankPageAvoidancePrinter, without the blank ones.
 */
public class BlankPagePrintDialogFactory extends PrintDialogFactory {
  private AbstractPrinter _printer;

  public BlankPagePrintDialogFactory() {
  }

  /** The printer that the next dialogs are for. */
  public void setPrinter(AbstractPrinter printer) {
    _printer = printer;
  }

  @Override
  public AbstractPrintDialog buildPrintDialog(Frame owner, Locale locale, PrintRequestAttributeSet attributes, PrintService service,
      DocFlavor flavor) {
    return new PrintDialog(owner, locale, attributes, service, flavor, _printer);
  }
}
