package com.drarator.aurora.ui.plugins.pert.logic;

import com.drarator.aurora.ui.logic.SchedulingGuiDataModel;
import com.drarator.aurora.ui.logic.element.ActivityWrapper;
import com.drarator.aurora.ui.logic.element.ConstraintWrapper;
import com.drarator.aurora.util.identifiers.Identifier;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Supplier;

/**
 * What a PERT chart shows: the activities of the current flows and the constraints between them.
 * Each rebuild reads the data model again and tells the rebuild listeners.
 */
public class PertPlotLogic {
  private final SchedulingGuiDataModel _dataModel;
  private final List<Runnable> _rebuildListeners = new CopyOnWriteArrayList<>();
  private boolean _allFlows = true;
  private boolean _followFlowTree;
  private Set<Identifier> _flowIds = Set.of();
  private Supplier<Set<Identifier>> _flowTree = Set::of;
  private List<ActivityWrapper> _activities = List.of();
  private List<ConstraintWrapper> _constraints = List.of();

  public PertPlotLogic(SchedulingGuiDataModel dataModel) {
    _dataModel = dataModel;
  }

  public SchedulingGuiDataModel getDataModel() {
    return _dataModel;
  }

  /**
   * Chooses the flows shown and rebuilds: every activity when allFlows; else the flows selected in
   * the flow tree when followFlowTree (flowIds is then ignored); else the flows of flowIds (null for
   * none).
   */
  public void updateCurrentFlows(boolean allFlows, boolean followFlowTree, Set<Identifier> flowIds) {
    _allFlows = allFlows;
    _followFlowTree = followFlowTree;
    _flowIds = flowIds == null ? Set.of() : new HashSet<>(flowIds);
    rebuild();
  }

  /** The flows selected in the flow tree, read at each rebuild while following the tree. */
  public void setFlowTree(Supplier<Set<Identifier>> selectedFlows) {
    _flowTree = selectedFlows;
  }

  public void addRebuildListener(Runnable listener) {
    _rebuildListeners.add(listener);
  }

  /** Reads the shown activities and the constraints with both ends among them. */
  public void rebuild() {
    Set<Identifier> flows = _allFlows ? null : _followFlowTree ? _flowTree.get() : _flowIds;
    List<ActivityWrapper> activities = new ArrayList<>();
    Set<Identifier> shown = new HashSet<>();
    for (Identifier id : _dataModel.getAllActivityIds()) {
      ActivityWrapper activity = _dataModel.getActivity(id);
      if (flows == null || flows.contains(activity.getPropertyValue("flow"))) {
        activities.add(activity);
        shown.add(id);
      }
    }
    List<ConstraintWrapper> constraints = new ArrayList<>();
    for (Identifier id : _dataModel.getAllConstraintIds()) {
      ConstraintWrapper constraint = _dataModel.getConstraint(id);
      if (shown.contains(constraint.getFirst()) && shown.contains(constraint.getSecond())) {
        constraints.add(constraint);
      }
    }
    _activities = activities;
    _constraints = constraints;
    _rebuildListeners.forEach(Runnable::run);
  }

  /** The shown activities, in the order they were made. */
  public List<ActivityWrapper> getActivities() {
    return _activities;
  }

  /** The shown constraints, each drawn from its first to its second activity. */
  public List<ConstraintWrapper> getConstraints() {
    return _constraints;
  }

  /**
   * The column of each shown activity: the length of its longest chain of predecessors. A cycle
   * stops growing after as many rounds as there are activities.
   */
  public Map<Identifier, Integer> computeColumns() {
    Map<Identifier, Integer> columns = new HashMap<>();
    _activities.forEach(activity -> columns.put(activity.getId(), 0));
    boolean changed = true;
    for (int round = 0; changed && round < _activities.size(); round++) {
      changed = false;
      for (ConstraintWrapper constraint : _constraints) {
        int column = columns.get(constraint.getFirst()) + 1;
        if (column > columns.get(constraint.getSecond())) {
          columns.put(constraint.getSecond(), column);
          changed = true;
        }
      }
    }
    return columns;
  }
}
