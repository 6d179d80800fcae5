package com.drarator.aurora.util.tracking;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Counts the changes made to the model.
 */
public class ChangeTracker {
  private static final ChangeTracker INSTANCE = new ChangeTracker();

  private long _changeCount;
  private final List<Runnable> _listeners = new CopyOnWriteArrayList<>();

  public static ChangeTracker getChangeTracker() {
    return INSTANCE;
  }

  /** Counts a change and tells the listeners. */
  public void recordChange() {
    synchronized (this) {
      _changeCount++;
    }
    for (Runnable listener : _listeners) {
      listener.run();
    }
  }

  public void addChangeListener(Runnable listener) {
    _listeners.add(listener);
  }

  /** Every change recorded so far; a save notes it to know later whether the model changed. */
  public synchronized long getChangeCount() {
    return _changeCount;
  }

  /** Closes the current step; steps are not kept (the program has no undo), so nothing changes. */
  public void closeOutPendingEvent() {
  }
}
