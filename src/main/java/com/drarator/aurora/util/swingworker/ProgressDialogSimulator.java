package com.drarator.aurora.util.swingworker;

import com.drarator.aurora.ui.view.GuiProgressDialog;
import com.dordelio.swingutils.SwingUtils;

import java.time.Duration;

import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;
import javax.swing.Timer;

/**
 * Runs a background task while a dialog shows timer-driven progress, because the task reports no
 * progress of its own.
 */
public class ProgressDialogSimulator {

    public static <T> void simulateProgressWhileBackgroundThreadRuns(String dialogMessage,
                                                                     SwingWorkerDelegate<T> workerDelegate) {
        GuiProgressDialog progressDialog = new GuiProgressDialog(dialogMessage, 0, 100);
        MySwingWorker<T> worker = new MySwingWorker<>(workerDelegate, progressDialog);
        worker.execute();
        // The dialog is opened through the event queue after execute(), so a task that finishes
        // before then never shows it.
        maybeOpenProgressDialog(progressDialog, worker);
    }

    /**
     * Open a simulated-progress dialog if the worker hasn't finished by the time the event queue gets to it.
     */
    private static void maybeOpenProgressDialog(GuiProgressDialog progressDialog, MySwingWorker<?> worker) {
        SwingUtilities.invokeLater(() -> {
            if (!worker.isDone()) {
                progressDialog.setVisible(true);
                simulateProgress(worker, progressDialog);
            }
        });
    }

    /**
     * Add fake progress to the progress dialog. We're not actually processing a dataset, so we can't simulate it based
     * on the number of elements processed.
     */
    private static void simulateProgress(SwingWorker<?, ?> worker, GuiProgressDialog progressDialog) {
        int fullProgress = 100;

        // We want to update the progress dialog every 6 seconds until the "true" process has finished.
        // We'll add 4 at each step, capped at 96.
        long totalMillis = Duration.ofMinutes(2).plusSeconds(30).toMillis();

        int totalSteps = 25;
        // 150,000 ms / 25 steps = 6,000 ms per tick.
        int stepMillis = (int)(totalMillis / totalSteps);

        // We'll update by a step of 4 (100/25)
        int progressIncrement = (int) (fullProgress / (double)totalSteps);
        // 100 - 4 = 96. The bar reaches 96 after 24 ticks and holds there, so it never shows 100
        // until done() sets it.
        int cappedProgress = fullProgress - progressIncrement;

        Timer timer = new Timer(stepMillis, e -> {
            // The timer keeps ticking at the cap until the first tick after the worker finishes,
            // then stops itself.
            if (worker.isDone()) {
                ((Timer) e.getSource()).stop();

            } else {
                int prevValue = progressDialog.getTotalProgress();
                int newValue = Math.min(cappedProgress, prevValue + progressIncrement);
                progressDialog.setTotalProgress(newValue);
            }
        });
        timer.start();
    }

    private static class MySwingWorker<T> extends SwingWorker<T, Integer> {
        private SwingWorkerDelegate<T> _workerDelegate;
        private GuiProgressDialog _progressDialog;

        private MySwingWorker(SwingWorkerDelegate<T> workerDelegate, GuiProgressDialog progressDialog) {
            _workerDelegate = workerDelegate;
            _progressDialog = progressDialog;
        }

        @Override
        protected T doInBackground() throws Exception {
            return _workerDelegate.doInBackground();
        }

        @Override
        protected void done() {
            // The finally block makes sure the dialog is finalized even when the delegate's done()
            // throws.
            try {
                _workerDelegate.done();

            } finally {
                finalizeProgressDialog();
            }
        }

        // Close the progress dialog, maybe after having set it to 100%.
        private void finalizeProgressDialog() {

            // Worker done; close the progress dialog after we fake "100%"
            if (_progressDialog.isVisible()) {
                // Reached only when the dialog was shown. A dialog that never opened is left
                // alone.
                _progressDialog.setTotalProgress(100);

                // Give the user 1/2 second to look at the "100% finished" progress dialog
                SwingUtils.runOnceAfterDelay(500, () -> _progressDialog.setVisible(false));
            }
        }
    }

    // The "real" swingworker logic, implemented by the user
    public interface SwingWorkerDelegate<T> {
        /**
         * Runs on the worker thread. done() receives neither this result nor any exception it
         * throws.
         */
        T doInBackground() throws Exception;

        /**
         * Called on the event dispatch thread after doInBackground returns or throws.
         */
        void done();
    }
}
