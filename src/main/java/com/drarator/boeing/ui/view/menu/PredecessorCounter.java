/*
 * Counts, for each critical path activity, the constraints that make another element its
 * predecessor, and tallies how many activities share each count. getPredecessorCountFrequencyMap
 * loads every activity from the data model, keeps the real critical ones, counts their
 * predecessors through IsPredecessorConstraintPredicate and groups the counts.
 */
package com.drarator.boeing.ui.view.menu;

import com.drarator.aurora.ui.logic.SchedulingGuiDataModel;
import com.drarator.aurora.ui.logic.element.ActivityWrapper;
import com.drarator.aurora.ui.logic.element.ConstraintWrapper;
import com.drarator.aurora.ui.plugins.plot.function.PredecessorsFn;
import com.drarator.aurora.util.identifiers.Identifier;
import com.dordelio.utils.ListUtils;

import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.stream.Collectors;

/**
 * Counts the predecessors of critical path activities and how often each count occurs.
 *
 */
public class PredecessorCounter {

    private SchedulingGuiDataModel _dataModel;

    public PredecessorCounter(SchedulingGuiDataModel dataModel) {
        _dataModel = dataModel;
    }

    public Map<Integer, Long> getPredecessorCountFrequencyMap() {
        List<ActivityWrapper> activities = ListUtils.map(_dataModel.getAllActivityIds(), _dataModel::getActivity);
        // An activity is kept only if its intermediate layer representative property is exactly
        // Boolean.FALSE, it has a flow value, and its critical path element property is
        // Boolean.TRUE; null values fail both equals checks.
        activities = ListUtils.getFilteredList(activities, act -> isRealActivity(act) && isOnCriticalSequence(act));
        List<Integer> predecessorCounts = ListUtils.map(activities, this::getPredecessorCount);
        // Activities with no predecessors are dropped, so the map never has a key of 0; for
        // example, counts [2, 0, 2, 1] give {1=1, 2=2}.
        predecessorCounts.removeIf(count -> count == 0);
        return predecessorCounts.stream().collect(Collectors.groupingBy(Function.identity(), Collectors.counting()));
    }

    private boolean isRealActivity(ActivityWrapper activity) {
        return Boolean.FALSE.equals(activity.getPropertyValue("is intermediate layer representative")) &&
                activity.getPropertyValue("flow") != null;
    }

    private boolean isOnCriticalSequence(ActivityWrapper activity) {
        return Boolean.TRUE.equals(activity.getPropertyValue("critical path element"));
    }

    private int getPredecessorCount(ActivityWrapper activity) {
        List<ConstraintWrapper> constraints = ListUtils.map(activity.getConstraints(), _dataModel::getConstraint);
        // Only the constraints that PredecessorsFn judges to be predecessor constraints of this
        // activity's id are counted.
        return ListUtils.getFilteredList(constraints, new IsPredecessorConstraintPredicate(activity)).size();
    }

    private static class IsPredecessorConstraintPredicate implements Predicate<ConstraintWrapper> {

        private Identifier _activityId;

        private IsPredecessorConstraintPredicate(ActivityWrapper activity) {
            _activityId = activity.getId();
        }

        @Override
        public boolean test(ConstraintWrapper constraint) {
            return PredecessorsFn.isPredecessorConstraint(_activityId, constraint);
        }
    }

}
