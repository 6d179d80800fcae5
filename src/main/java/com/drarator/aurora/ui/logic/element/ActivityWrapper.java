/*
 * Handle on an activity: its edits go through the "EditActivity" rule, and it finds its
 * constraints by reading every constraint in the data model.
 */
package com.drarator.aurora.ui.logic.element;

import com.drarator.aurora.ui.logic.SchedulingGuiDataModel;
import com.drarator.aurora.util.identifiers.Identifier;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * An activity.
 */
public class ActivityWrapper extends GuiModelElementWrapper {

  public ActivityWrapper(SchedulingGuiDataModel dataModel, Identifier id) {
    super(dataModel, id);
  }

  @Override
  protected String getEditRuleName() {
    return "EditActivity";
  }

  /** The constraints that have this activity at either end. */
  public Collection<Identifier> getConstraints() {
    List<Identifier> constraints = new ArrayList<>();
    for (Identifier constraintId : _dataModel.getAllConstraintIds()) {
      ConstraintWrapper constraint = _dataModel.getConstraint(constraintId);
      // A full scan, so the cost grows with the number of constraints; a constraint with this
      // activity at both ends is added only once.
      if (_id.equals(constraint.getFirst()) || _id.equals(constraint.getSecond())) {
        constraints.add(constraintId);
      }
    }
    return constraints;
  }
}
