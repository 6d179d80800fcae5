package com.drarator.aurora.ui.plugins.charts;

import com.drarator.aurora.ui.logic.SchedulingGuiDataModel;
import com.drarator.aurora.ui.plugins.PrintableAuroraTab;
import com.drarator.aurora.util.ConfigObject;

import java.awt.BorderLayout;

import javax.swing.JComponent;
import javax.swing.JToolBar;

import org.jfree.chart.ChartPanel;

/**
 * A tab showing one chart under a tool bar whose controls choose what the chart shows.
 *
 * @param <T> the type of the items the chart is filtered by
 */
public abstract class FilterableChartTab<T> extends PrintableAuroraTab {
  private static final long serialVersionUID = 1L;

  protected SchedulingGuiDataModel _dataModel;
  private ChartPanel _chartPanel;

  @Override
  public void init(SchedulingGuiDataModel dataModel, ConfigObject config) {
    _dataModel = dataModel;
  }

  @Override
  protected void completeInitialization() {
    initGraphics();
  }

  /** Puts the tool bar at the top and the chart in the middle. */
  protected void initGraphics() {
    add(initToolsPanel(), BorderLayout.NORTH);
    _chartPanel = initChartPanel();
    add(_chartPanel, BorderLayout.CENTER);
  }

  protected JToolBar initToolsPanel() {
    JToolBar toolBar = new JToolBar();
    toolBar.setFloatable(false);
    return toolBar;
  }

  /** A new panel with the chart as the model and the filter are now. */
  protected abstract ChartPanel initChartPanel();

  /** Replaces the shown chart with a new one. */
  protected void rebuildChart() {
    if (_chartPanel != null) {
      remove(_chartPanel);
    }
    _chartPanel = initChartPanel();
    add(_chartPanel, BorderLayout.CENTER);
    revalidate();
    repaint();
  }

  @Override
  public JComponent getPrintableComponent() {
    return _chartPanel;
  }
}
