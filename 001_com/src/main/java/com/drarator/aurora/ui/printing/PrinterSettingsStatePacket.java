package com.drarator.aurora.ui.printing;

import com.drarator.aurora.ui.logic.GuiFacade;
import com.drarator.aurora.ui.logic.persistence.UIStatePacket;
import com.drarator.aurora.ui.view.SchedulingGui;

import javax.print.PrintService;
import javax.print.attribute.HashPrintRequestAttributeSet;

/**
 * The GUI's default print settings as they are when the packet is made: a copy of the print
 * attributes and the target printer's name (a print service itself cannot be stored).
 */
public class PrinterSettingsStatePacket implements UIStatePacket {
  private static final long serialVersionUID = 1L;

  private final HashPrintRequestAttributeSet _printAttributes;
  private final String _printServiceName;

  public PrinterSettingsStatePacket() {
    SchedulingGui gui = GuiFacade.getSchedulingGui();
    PrinterSettings settings = gui == null ? null : gui.getDefaultPrinterSettings();
    _printAttributes = settings == null || settings.getPrintAttributes() == null ? null
        : new HashPrintRequestAttributeSet(settings.getPrintAttributes());
    PrintService service = settings == null ? null : settings.getPrintService();
    _printServiceName = service == null ? null : service.getName();
  }
}
