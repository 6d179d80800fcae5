package com.drarator.aurora.ui.plugins.pert.logic;

import com.drarator.aurora.ui.logic.SchedulingGuiDataModel;
import com.drarator.aurora.ui.logic.element.ActivityWrapper;
import com.drarator.aurora.util.identifiers.Identifier;

import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Predicate;

/**
 * Limits a plot to the elements a predicate keeps. The activities kept are worked out from the
 * model by updateFilteredActivities; any other element, such as a WBS summary, is put to the
 * predicate itself.
 */
public class FilteredActivitiesPlotDecorator<T> {
  private final SchedulingGuiDataModel _dataModel;
  private final Predicate<Object> _keep;
  private final Set<Identifier> _keptActivities = new HashSet<>();
  private final List<Runnable> _listeners = new CopyOnWriteArrayList<>();

  /**
   * @param update whether to work out the kept activities now
   */
  public FilteredActivitiesPlotDecorator(SchedulingGuiDataModel dataModel, Predicate<Object> keep, boolean update) {
    _dataModel = dataModel;
    _keep = keep;
    if (update) {
      updateFilteredActivities(false);
    }
  }

  /** Works out the kept activities again; with notify, the plots that use this are reset. */
  public void updateFilteredActivities(boolean notify) {
    _keptActivities.clear();
    for (Identifier id : _dataModel.getAllActivityIds()) {
      if (_keep.test(_dataModel.getActivity(id))) {
        _keptActivities.add(id);
      }
    }
    if (notify) {
      _listeners.forEach(Runnable::run);
    }
  }

  public boolean keeps(T element) {
    return element instanceof ActivityWrapper ? _keptActivities.contains(((ActivityWrapper) element).getId()) : _keep.test(element);
  }

  public void addChangeListener(Runnable listener) {
    _listeners.add(listener);
  }
}
