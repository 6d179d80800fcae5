package com.drarator.aurora.ui.plugins.plot.control;

/**
 * A plot's behaviours for gestures on its elements: what a popup trigger does and what a drag does.
 * No plot element in the program has a popup or can be dragged, so none is acted on.
 */
public class PlotElementControl {
  public void setPopupBehavior(PlotElementPopupBehavior popupBehavior) {
  }

  public void setDragBehavior(PlotElementNoOpDragBehavior dragBehavior) {
  }
}
