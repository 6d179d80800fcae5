package com.drarator.aurora.ui.plugins.plot.function;

import com.drarator.aurora.ui.logic.element.ConstraintWrapper;
import com.drarator.aurora.util.identifiers.Identifier;

/**
 * Which constraints lead into an activity.
 */
public class PredecessorsFn {

  /** True when the activity is the constraint's successor ("second"). */
  public static boolean isPredecessorConstraint(Identifier activityId, ConstraintWrapper constraint) {
    return activityId != null && activityId.equals(constraint.getSecond());
  }
}
