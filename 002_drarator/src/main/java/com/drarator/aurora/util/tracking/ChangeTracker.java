package com.drarator.aurora.util.tracking;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Counts the changes made to the model and groups them into steps: the changes made until a step
 * is closed form one step.
 */
public class ChangeTracker {
  private static final ChangeTracker INSTANCE = new ChangeTracker();

  private long _changeCount;
  private boolean _eventPending;
  private final List<Runnable> _listeners = new CopyOnWriteArrayList<>();

  public static ChangeTracker getChangeTracker() {
    return INSTANCE;
  }

  /** Counts a change and tells the listeners. */
  public void recordChange() {
    synchronized (this) {
      _changeCount++;
      _eventPending = true;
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

  /** Closes the current step; the changes that follow start a new one. */
  public synchronized void closeOutPendingEvent() {
    _eventPending = false;
  }
}
