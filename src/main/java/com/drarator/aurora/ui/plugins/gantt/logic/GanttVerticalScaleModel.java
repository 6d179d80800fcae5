/*
 * Holds the unscaled height of a Gantt bar and the spacing between bars, whose sum is one stripe;
 * each setter stores its value and then runs every change listener, even when the value is
 * unchanged.
 */
package com.drarator.aurora.ui.plugins.gantt.logic;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The height of a Gantt bar and the spacing between bars; one stripe is the two together.
 */
public class GanttVerticalScaleModel {
  private int _unscaledHeight = 10;
  private int _unscaledSpacing = 13;
  private final List<Runnable> _listeners = new CopyOnWriteArrayList<>();

  public int getUnscaledHeight() {
    return _unscaledHeight;
  }

  public void setUnscaledHeight(int height) {
    _unscaledHeight = height;
    _listeners.forEach(Runnable::run);
  }

  public int getUnscaledSpacing() {
    return _unscaledSpacing;
  }

  public void setUnscaledSpacing(int spacing) {
    _unscaledSpacing = spacing;
    _listeners.forEach(Runnable::run);
  }

  /**
   * With the defaults, 10 plus 13 gives a stripe of 23.
   */
  public int getStripeHeight() {
    return _unscaledHeight + _unscaledSpacing;
  }

  public void addChangeListener(Runnable listener) {
    _listeners.add(listener);
  }
}
