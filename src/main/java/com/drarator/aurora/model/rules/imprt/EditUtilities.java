/*
 * Packs a single property change into a rule message holding the element id, a one-entry list of
 * changed slots, and an edit context.
 */
package com.drarator.aurora.model.rules.imprt;

import com.drarator.aurora.model.DomainException;
import com.drarator.aurora.model.SchedulingRuleActionHandler;
import com.drarator.aurora.model.rules.EditRule;
import com.drarator.aurora.util.AttributeValue;
import com.drarator.aurora.util.identifiers.Identifier;

import java.util.List;

/**
 * Sends one property edit to an edit rule.
 */
public class EditUtilities {

  public static void editElement(SchedulingRuleActionHandler srah, Identifier id, String prop, Object value, String ruleName)
      throws DomainException {
    // Defaults to a non-creation edit, whose context is null.
    editElement(srah, id, prop, value, ruleName, false);
  }

  /**
   * @param isCreation the edit belongs to the element's creation
   */
  public static void editElement(SchedulingRuleActionHandler srah, Identifier id, String prop, Object value, String ruleName,
      boolean isCreation) throws DomainException {
    // The message goes to the rule named by ruleName; List.of builds an unmodifiable one-entry
    // slot list.
    srah.sendRuleMessage(ruleName, new AttributeValue(EditRule.ID_PROP, id),
        new AttributeValue(EditRule.SLOTS_CHANGED_PROP, List.of(new AttributeValue(prop, value))),
        new AttributeValue(EditRule.EDIT_CONTEXT_PROP, isCreation ? EditRule.CONTEXT_VAL_CREATE : null));
  }
}
