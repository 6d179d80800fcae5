package com.drarator.aurora.ui.plugins.plot.control;

/**
 * The drag behaviour that leaves a plot element where it is.
 */
public class PlotElementNoOpDragBehavior {
  /**
   * @param control the control it is for; may be null
   */
  public PlotElementNoOpDragBehavior(PlotElementControl control) {
  }
}
