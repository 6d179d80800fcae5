/*
 * In init, builds the Gantt tab: an event handler, display logic, a GanttPlotLogic over a temporal
 * x axis and a Gantt y axis, the panel and its display, and a tool bar that zooms by 1.5 either
 * way or goes back to fitting. completeInitialization then rebuilds the logic once, so init must
 * run first. While the tab is attached to a displayable container and the logic follows the model,
 * each model change posts a PlotNeedsEntityResetEvent to the event handler.
 */
package com.drarator.aurora.ui.plugins.gantt.component;

import com.drarator.aurora.ui.logic.SchedulingGuiDataModel;
import com.drarator.aurora.ui.plugins.PluginMetadata;
import com.drarator.aurora.ui.plugins.PrintableAuroraTab;
import com.drarator.aurora.ui.plugins.gantt.logic.GanttAxisLogic;
import com.drarator.aurora.ui.plugins.gantt.logic.GanttPlotLogic;
import com.drarator.aurora.ui.plugins.plot.component.PlotDisplay;
import com.drarator.aurora.ui.plugins.plot.criteria.CriteriaModel;
import com.drarator.aurora.ui.plugins.plot.events.PlotEventHandler;
import com.drarator.aurora.ui.plugins.plot.events.PlotNeedsEntityResetEvent;
import com.drarator.aurora.ui.plugins.plot.logic.AxisLogic;
import com.drarator.aurora.ui.plugins.plot.logic.PlotLogic;
import com.drarator.aurora.ui.plugins.plot.logic.SchedulingPlotDisplayLogic;
import com.drarator.aurora.ui.plugins.plot.logic.TemporalAxisLogic;
import com.drarator.aurora.ui.view.filter.PlotPredicateBuilder;
import com.drarator.aurora.util.ConfigObject;
import com.dordelio.swingutils.event.SimpleAction;

import java.awt.BorderLayout;

import javax.swing.JComponent;
import javax.swing.JToolBar;

/**
 * The plugin "Gantt Chart": the model's activities as bars on a time axis, with a zoom tool bar.
 * When the tab opens, a PlotPredicateBuilder offers a filter. While shown, the chart follows the
 * model.
 */
public class GanttPlotPlugin extends PrintableAuroraTab {
  private static final long serialVersionUID = 1L;

  public static final PluginMetadata METADATA = PluginMetadata.create("title", "Gantt Chart");

  protected SchedulingGuiDataModel _dataModel;
  protected GanttPlotPanel _plotPanel;
  protected SchedulingPlotDisplayLogic _displayLogic;
  protected PlotEventHandler _eventHandler;
  private GanttPlotLogic _plotLogic;
  private PlotDisplay _plotDisplay;
  /**
   * The lambda reads _eventHandler only when it runs, so it needs init to have run first. It is a
   * single final instance, so removeNotify can remove the same listener that addNotify added.
   */
  private final Runnable _modelListener = () -> _eventHandler.postEvent(new PlotNeedsEntityResetEvent());

  @Override
  public void init(SchedulingGuiDataModel dataModel, ConfigObject config) {
    _dataModel = dataModel;
    _eventHandler = new PlotEventHandler();
    _displayLogic = new SchedulingPlotDisplayLogic();
    // An override of createPlotLogic must return a GanttPlotLogic, or this cast fails.
    _plotLogic = (GanttPlotLogic) createPlotLogic(new TemporalAxisLogic(), new GanttAxisLogic());
    _plotPanel = new GanttPlotPanel(_plotLogic);
    // createPlotDisplay reads _plotPanel and _eventHandler, so both must be set before this call.
    _plotDisplay = createPlotDisplay();
    JToolBar toolBar = new JToolBar();
    toolBar.setFloatable(false);
    toolBar.add(new SimpleAction("Zoom In", evt -> _plotPanel.zoom(1.5)));
    toolBar.add(new SimpleAction("Zoom Out", evt -> _plotPanel.zoom(1 / 1.5)));
    // Turns fitting back on, which drops any zoom in favour of the panel width.
    toolBar.add(new SimpleAction("Fit", evt -> _plotPanel.setZoomOutToFitFullTimeSpanAfterFirstRebuild(true)));
    add(toolBar, BorderLayout.NORTH);
    add(_plotDisplay, BorderLayout.CENTER);
    addPostAddTabAction(new PlotPredicateBuilder(_plotLogic.getCriteriaModel(), dataModel));
  }

  @Override
  protected void completeInitialization() {
    // Builds the entities once, after init has set up the panel and logic.
    _plotLogic.rebuild();
  }

  @Override
  public void addNotify() {
    super.addNotify();
    // The listener is added only while the logic follows the model. Running it once right away
    // catches any change made while the tab was detached.
    if (_plotLogic.isFollowingModel()) {
      _dataModel.addModelChangeListener(_modelListener);
      _modelListener.run();
    }
  }

  @Override
  public void removeNotify() {
    // Detaching stops model updates, so a hidden or closed tab no longer posts reset events.
    _dataModel.removeModelChangeListener(_modelListener);
    super.removeNotify();
  }

  protected PlotDisplay createPlotDisplay() {
    return new GanttPlotDisplay(_dataModel, _plotPanel, _eventHandler);
  }

  protected PlotLogic createPlotLogic(AxisLogic<?> xAxisLogic, AxisLogic<?> yAxisLogic) {
    return new GanttPlotLogic(_dataModel, (TemporalAxisLogic) xAxisLogic, (GanttAxisLogic) yAxisLogic, _displayLogic, true, _eventHandler);
  }

  public GanttPlotLogic getPlotLogic() {
    return _plotLogic;
  }

  public PlotDisplay getPlotDisplay() {
    return _plotDisplay;
  }

  public GanttPlotPanel getPlotPanel() {
    return _plotPanel;
  }

  public SchedulingGuiDataModel getDataModel() {
    return _dataModel;
  }

  public PlotEventHandler getEventHandler() {
    return _eventHandler;
  }

  public CriteriaModel getCriteriaModel() {
    return _plotLogic.getCriteriaModel();
  }

  @Override
  public JComponent getPrintableComponent() {
    return _plotPanel;
  }

  @Override
  public JComponent getPrintableColumnHeader() {
    // Uses the time axis as the print header, so a printed or exported image shows the axis above
    // the bars.
    return (JComponent) _plotDisplay.getActiveXAxisDisplay();
  }
}
