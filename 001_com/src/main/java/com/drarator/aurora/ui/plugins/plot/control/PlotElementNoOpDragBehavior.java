package com.drarator.aurora.ui.plugins.plot.control;

import java.awt.event.MouseEvent;

/**
 * What dragging a plot element does: this one leaves the element where it is. A subclass that moves
 * elements overrides drag and drop.
 */
public class PlotElementNoOpDragBehavior {
  protected final PlotElementControl _control;

  /**
   * @param control the control that passes the drags on; may be null
   */
  public PlotElementNoOpDragBehavior(PlotElementControl control) {
    _control = control;
  }

  /** The element is being dragged. */
  public void drag(Object element, MouseEvent evt) {
  }

  /** The element was let go. */
  public void drop(Object element, MouseEvent evt) {
  }
}
