/*
 * Base rule for property edits: fire runs the overridable checkElement, then for each changed slot
 * it reads the old value, sets the new one and passes both to doPostSetProcessing. Subclasses such
 * as EditActivity narrow the check or react to each change.
 */
package com.drarator.aurora.model.rules;

import com.drarator.aurora.messaging.AuroraMessage;
import com.drarator.aurora.model.DomainException;
import com.drarator.aurora.model.SchedulingMessageRule;
import com.drarator.aurora.model.SchedulingRuleActionHandler;
import com.drarator.aurora.util.AttributeValue;
import com.drarator.aurora.util.identifiers.Identifier;

import java.util.List;

/**
 * Sets properties of one element: each value of SLOTS_CHANGED_PROP on the element ID_PROP.
 */
public class EditRule extends SchedulingMessageRule {

  public static final String ID_PROP = "id";
  public static final String SLOTS_CHANGED_PROP = "slots changed";
  public static final String EDIT_CONTEXT_PROP = "edit context";
  public static final String CONTEXT_VAL_CREATE = "create";

  public EditRule(String triggerMsg) {
    super(triggerMsg);
  }

  @Override
  @SuppressWarnings("unchecked")
  public void fire(SchedulingRuleActionHandler srah, AuroraMessage msg) throws DomainException {
    Identifier id = (Identifier) msg.getField(ID_PROP);
    // Runs before any change, so a rejected element leaves every property as it was.
    checkElement(srah, id);
    List<AttributeValue> changed = (List<AttributeValue>) msg.getField(SLOTS_CHANGED_PROP);
    for (AttributeValue value : changed) {
      // The old value is read before the set, because afterwards it is gone; the hook gets it so
      // it can compare it with the new value.
      Object oldValue = srah.getPropertyValueSingle(id, value.getAttribute());
      srah.setProperty(id, value.getAttribute(), value.getValue());
      doPostSetProcessing(srah, id, value, oldValue);
    }
  }

  /**
   * @throws DomainException when the element cannot be edited by this rule
   */
  protected void checkElement(SchedulingRuleActionHandler srah, Identifier id) throws DomainException {
    // The default check is only a getElement lookup; subclasses add their own type tests.
    srah.getElement(id);
  }

  /** Runs after each value is set. */
  protected void doPostSetProcessing(SchedulingRuleActionHandler srah, Identifier id, AttributeValue changed, Object oldValue)
      throws DomainException {
  }
}
