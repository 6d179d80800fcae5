/*
 * Places the plot in a scroll pane inside a border-layout panel. The x axis display is the scroll
 * pane's column header, so it scrolls sideways with the plot but stays in place when the plot
 * scrolls up or down.
 */
package com.drarator.aurora.ui.plugins.plot.component;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

/**
 * A plot in a scroll pane, with its x axis display as the column header.
 */
public class PlotDisplay extends JPanel {
  private static final long serialVersionUID = 1L;

  private final JScrollPane _scrollPane;
  private final Component _xAxisDisplay;

  public PlotDisplay(JComponent plot, Component xAxisDisplay) {
    super(new BorderLayout());
    _xAxisDisplay = xAxisDisplay;
    _scrollPane = new JScrollPane(plot);
    _scrollPane.setColumnHeaderView(xAxisDisplay);
    // Only the viewport behind the plot is white, so any area the plot does not cover shows white.
    _scrollPane.getViewport().setBackground(Color.WHITE);
    add(_scrollPane, BorderLayout.CENTER);
  }

  /**
   * This is always the component given to the constructor; it is never replaced.
   */
  public Component getActiveXAxisDisplay() {
    return _xAxisDisplay;
  }

  public JScrollPane getScrollPane() {
    return _scrollPane;
  }
}
