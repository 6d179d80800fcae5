package com.drarator.aurora.ui.view;

import com.drarator.aurora.messaging.MessagingFacade;
import com.drarator.aurora.ui.logic.GuiFacade;

import javax.swing.JOptionPane;
import javax.swing.ToolTipManager;

/**
 * Sets up the Swing behaviour that the scheduling GUI relies on.
 */
public class SchedulingGuiUtil {

  public SchedulingGuiUtil() {
    // the tables and plots show long tooltips, so leave them up longer
    ToolTipManager.sharedInstance().setDismissDelay(30000);
    // "DisplayWarning" {windowTitle, directions}, such as the print manager's "no printers"
    MessagingFacade.uiDispatcher().subscribe(msg -> {
      JOptionPane.showMessageDialog(GuiFacade.getMainWindow(), msg.getField("directions"), (String) msg.getField("windowTitle"),
          JOptionPane.WARNING_MESSAGE);
      return true;
    }, "DisplayWarning");
  }
}
