package com.drarator.aurora.ui.plugins.plot.events;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

import javax.swing.SwingUtilities;

/**
 * Delivers a plot's events to its listeners. At first events are batched: those posted together
 * are delivered once, on the event thread, after the current event. Once batching is stopped,
 * each event is delivered when posted.
 */
public class PlotEventHandler {
  private final List<Consumer<PlotNeedsEntityResetEvent>> _listeners = new CopyOnWriteArrayList<>();
  private boolean _batching = true;
  private PlotNeedsEntityResetEvent _pending;

  public void addListener(Consumer<PlotNeedsEntityResetEvent> listener) {
    _listeners.add(listener);
  }

  public void postEvent(PlotNeedsEntityResetEvent event) {
    synchronized (this) {
      if (_batching) {
        if (_pending == null) {
          SwingUtilities.invokeLater(this::deliverPending);
        }
        _pending = event;
        return;
      }
    }
    deliver(event);
  }

  /** Delivers the batched event now; later events are delivered when posted. */
  public void forceStopBatching() {
    synchronized (this) {
      _batching = false;
    }
    deliverPending();
  }

  private void deliverPending() {
    PlotNeedsEntityResetEvent event;
    synchronized (this) {
      event = _pending;
      _pending = null;
    }
    if (event != null) {
      deliver(event);
    }
  }

  private void deliver(PlotNeedsEntityResetEvent event) {
    _listeners.forEach(listener -> listener.accept(event));
  }
}
