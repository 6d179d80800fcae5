package com.drarator.aurora.util.swingworker;

import com.drarator.aurora.ui.logic.GuiFacade;
import com.drarator.aurora.ui.view.GuiProgressDialog;

import javax.swing.SwingWorker.StateValue;

/**
 * Runs workers with a progress dialog.
 */
public class SwingWorkerHelpers {

  /**
   * Shows a progress dialog that follows the worker's progress, starts the worker, and closes the
   * dialog when the worker is done.
   *
   * @param showDialog false runs the worker without the dialog
   */
  public static void setUpWorkerProgressBar(ProgressUpdatingSwingWorker<?> worker, String title, boolean showDialog) {
    GuiProgressDialog dialog = new GuiProgressDialog(title, 0, 101);
    worker.addPropertyChangeListener(evt -> {
      if ("progress".equals(evt.getPropertyName())) {
        dialog.setTotalProgress((Integer) evt.getNewValue());
      } else if ("state".equals(evt.getPropertyName()) && evt.getNewValue() == StateValue.DONE) {
        dialog.dispose();
      }
    });
    dialog.setTitle(title);
    dialog.setVisible(showDialog && GuiFacade.hasGui());
    worker.execute();
  }
}
