/*
 * Limits EditRule's property edits to activities: the type test runs before any value is set, so
 * an edit aimed at any other element fails with a DomainException and changes nothing.
 */
package com.drarator.aurora.model.rules;

import com.drarator.aurora.model.DomainException;
import com.drarator.aurora.model.SchedulingRuleActionHandler;
import com.drarator.aurora.model.rules.imprt.CreationUtilities;
import com.drarator.aurora.util.identifiers.Identifier;

/**
 * Edits the properties of an activity.
 */
public class EditActivity extends EditRule {
  public static final String TRIGGER_MSG = "EditActivityMsg";

  public EditActivity() {
    super(TRIGGER_MSG);
  }

  @Override
  protected void checkElement(SchedulingRuleActionHandler srah, Identifier id) throws DomainException {
    if (!CreationUtilities.ACTIVITY_TYPE.equals(srah.getElement(id).getElementType())) {
      throw new DomainException(id + " is not an activity");
    }
  }
}
