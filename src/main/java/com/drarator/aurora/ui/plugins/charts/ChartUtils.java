package com.drarator.aurora.ui.plugins.charts;

import org.jfree.chart.ChartPanel;
import org.jfree.chart.JFreeChart;

/**
 * Helpers shared by the chart tabs.
 */
public class ChartUtils {

  /** A panel for the chart that keeps its fonts and proportions at any tab size. */
  public static ChartPanel createChartPanel(JFreeChart chart) {
    ChartPanel panel = new ChartPanel(chart);
    // The chart is drawn at the panel's size rather than scaled from the 680x420 default.
    panel.setMinimumDrawWidth(0);
    panel.setMinimumDrawHeight(0);
    panel.setMaximumDrawWidth(Integer.MAX_VALUE);
    panel.setMaximumDrawHeight(Integer.MAX_VALUE);
    panel.setMouseWheelEnabled(true);
    return panel;
  }
}
