package com.drarator.aurora.ui.plugins.plot.control;

import java.awt.Component;
import java.awt.Point;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.function.Function;

/**
 * Passes mouse gestures on a plot's elements to its behaviours: a popup trigger over an element to
 * the popup behaviour, a drag that starts on an element to the drag behaviour. Both do nothing
 * until set.
 */
public class PlotElementControl extends MouseAdapter {
  private final Function<Point, Object> _elementAt;
  private PlotElementPopupBehavior _popupBehavior = new NoOpPlotElementPopupBehavior();
  private PlotElementNoOpDragBehavior _dragBehavior = new PlotElementNoOpDragBehavior(this);
  private Object _dragged;

  /**
   * @param elementAt the element at a point of the plot, or null
   */
  public PlotElementControl(Component plot, Function<Point, Object> elementAt) {
    _elementAt = elementAt;
    plot.addMouseListener(this);
    plot.addMouseMotionListener(this);
  }

  /** The behaviour replaced is told it is closing. */
  public void setPopupBehavior(PlotElementPopupBehavior popupBehavior) {
    _popupBehavior.closing();
    _popupBehavior = popupBehavior;
  }

  public void setDragBehavior(PlotElementNoOpDragBehavior dragBehavior) {
    _dragBehavior = dragBehavior;
  }

  @Override
  public void mousePressed(MouseEvent evt) {
    if (evt.isPopupTrigger()) {
      popup(evt);
    } else {
      _dragged = _elementAt.apply(evt.getPoint());
    }
  }

  @Override
  public void mouseDragged(MouseEvent evt) {
    if (_dragged != null) {
      _dragBehavior.drag(_dragged, evt);
    }
  }

  @Override
  public void mouseReleased(MouseEvent evt) {
    if (evt.isPopupTrigger()) {
      popup(evt);
    } else if (_dragged != null) {
      _dragBehavior.drop(_dragged, evt);
    }
    _dragged = null;
  }

  private void popup(MouseEvent evt) {
    if (_elementAt.apply(evt.getPoint()) != null) {
      _popupBehavior.handlePopup(evt);
    }
  }
}
