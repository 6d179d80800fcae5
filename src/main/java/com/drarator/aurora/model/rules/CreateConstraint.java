package com.drarator.aurora.model.rules;

import com.drarator.aurora.messaging.AuroraMessage;
import com.drarator.aurora.model.DomainException;
import com.drarator.aurora.model.SchedulingMessageRule;
import com.drarator.aurora.model.SchedulingRuleActionHandler;
import com.drarator.aurora.model.rules.imprt.CreationUtilities;
import com.drarator.aurora.util.identifiers.Identifier;

import java.util.List;

/**
 * Links two activities: "first" comes before "second" by the "relation" (FS, SS, FF or SF) with
 * "offset" days. Every field of the request becomes a property of the constraint. Returns the
 * constraint's id, or nothing when either end is not an activity.
 */
public class CreateConstraint extends SchedulingMessageRule {
  public static final String TRIGGER_MSG = "CreateConstraintMsg";
  public static final String CONSTRAINT_TYPE = "constraint";
  public static final List<String> FIELDS = List.of("type", "first", "second", "relation", "qualifier", "offset", "importance");

  public CreateConstraint() {
    super(TRIGGER_MSG);
  }

  @Override
  public void fire(SchedulingRuleActionHandler srah, AuroraMessage msg) throws DomainException {
    Identifier first = (Identifier) msg.getField("first");
    Identifier second = (Identifier) msg.getField("second");
    if (!isActivity(srah, first) || !isActivity(srah, second)) {
      return;
    }
    Identifier id = srah.createGenericElement(CONSTRAINT_TYPE);
    for (String field : FIELDS) {
      srah.setProperty(id, field, msg.getField(field));
    }
    srah.returnValue(msg, id);
  }

  private static boolean isActivity(SchedulingRuleActionHandler srah, Identifier id) throws DomainException {
    return srah.hasElement(id) && CreationUtilities.ACTIVITY_TYPE.equals(srah.getElement(id).getElementType());
  }
}
