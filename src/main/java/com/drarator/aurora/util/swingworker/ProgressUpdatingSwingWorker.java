package com.drarator.aurora.util.swingworker;

import javax.swing.SwingWorker;

/**
 * A worker that reports its progress (0-100) through setProgress.
 */
public abstract class ProgressUpdatingSwingWorker<T> extends SwingWorker<T, Void> {
}
