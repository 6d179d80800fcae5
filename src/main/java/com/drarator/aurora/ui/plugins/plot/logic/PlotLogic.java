package com.drarator.aurora.ui.plugins.plot.logic;

import com.drarator.aurora.ui.logic.SchedulingGuiDataModel;
import com.drarator.aurora.ui.plugins.plot.events.PlotEventHandler;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * What a plot shows: its entities, built from the data model. Each reset event from the event
 * handler builds them again and then tells the change listeners, such as the plot's panel.
 */
public abstract class PlotLogic {
  protected final SchedulingGuiDataModel _dataModel;
  protected final SchedulingPlotDisplayLogic _displayLogic;
  protected final PlotEventHandler _eventHandler;
  private final List<Runnable> _changeListeners = new CopyOnWriteArrayList<>();

  protected PlotLogic(SchedulingGuiDataModel dataModel, SchedulingPlotDisplayLogic displayLogic, PlotEventHandler eventHandler) {
    _dataModel = dataModel;
    _displayLogic = displayLogic;
    _eventHandler = eventHandler;
    eventHandler.addListener(event -> rebuild());
  }

  /** Builds the entities from the model now and tells the change listeners. */
  public void rebuild() {
    resetEntities();
    _changeListeners.forEach(Runnable::run);
  }

  protected abstract void resetEntities();

  public void addChangeListener(Runnable listener) {
    _changeListeners.add(listener);
  }

  public SchedulingPlotDisplayLogic getDisplayLogic() {
    return _displayLogic;
  }

  public PlotEventHandler getEventHandler() {
    return _eventHandler;
  }
}
