package com.drarator.aurora.ui.plugins.plot.control;

import java.awt.event.MouseEvent;

/**
 * What a plot does when a popup is triggered over one of its elements, and when that popup
 * closes.
 */
public interface PlotElementPopupBehavior {

  void handlePopup(MouseEvent evt);

  void closing();
}
