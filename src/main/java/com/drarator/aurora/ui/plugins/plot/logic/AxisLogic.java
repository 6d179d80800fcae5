package com.drarator.aurora.ui.plugins.plot.logic;

/**
 * Places the values of one plot axis in pixels.
 */
public abstract class AxisLogic<T> {

  /** The pixel position of a value along the axis. */
  public abstract int toPixel(T value);

  /** The axis length in pixels. */
  public abstract int getLength();
}
