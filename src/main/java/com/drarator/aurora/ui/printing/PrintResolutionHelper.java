package com.drarator.aurora.ui.printing;

import com.drarator.aurora.ui.logic.GuiFacade;
import com.drarator.aurora.ui.view.DialogManager;
import com.drarator.aurora.ui.view.SchedulingGui;

import java.awt.Component;

import javax.print.DocFlavor;
import javax.print.PrintService;
import javax.print.PrintServiceLookup;
import javax.swing.JOptionPane;

import jpdf.manage.PrintManager;

/**
 * Lets the user pick the printer that print settings target.
 */
public class PrintResolutionHelper {
  private static final PrintResolutionHelper INSTANCE = new PrintResolutionHelper();

  public static PrintResolutionHelper getInstance() {
    return INSTANCE;
  }

  /**
   * Asks for one of the installed printers and makes it the target of the settings. Null settings
   * (a tab that has none yet) stand for the GUI's default settings, which a tab without its own
   * uses.
   */
  public void manuallyUpdatePrinterSettings(PrinterSettings settings) {
    Component parent = DialogManager.getInstance().requestDialogParent();
    PrintService[] services = PrintServiceLookup.lookupPrintServices(DocFlavor.SERVICE_FORMATTED.PRINTABLE, null);
    if (services.length == 0) {
      JOptionPane.showMessageDialog(parent, "No printers are available.", "Update Target Printer", JOptionPane.WARNING_MESSAGE);
      return;
    }
    PrinterSettings target = settings;
    if (target == null) {
      SchedulingGui gui = GuiFacade.getSchedulingGui();
      if (gui == null) {
        return;
      }
      target = gui.getDefaultPrinterSettings();
      if (target == null) {
        target = new PrinterSettings();
        gui.setDefaultPrinterSettings(target);
      }
    }
    String[] names = new String[services.length];
    for (int i = 0; i < services.length; i++) {
      names[i] = services[i].getName();
    }
    PrintService current = target.getPrintService() != null ? target.getPrintService() : PrintManager.getDefaultPrintService();
    Object choice = JOptionPane.showInputDialog(parent, "Print to:", "Update Target Printer", JOptionPane.QUESTION_MESSAGE, null, names,
        current == null ? names[0] : current.getName());
    for (int i = 0; i < services.length; i++) {
      if (names[i].equals(choice)) {
        target.setPrintService(services[i], true);
      }
    }
  }
}
