package com.drarator.aurora.model.rules;

import com.drarator.aurora.model.DomainException;
import com.drarator.aurora.model.SchedulingRuleActionHandler;
import com.drarator.aurora.util.identifiers.Identifier;

/**
 * Destroy a generic model element.
 */
public class DestroyGenericElement extends DestroyModelElement {

  public static final String TRIGGER_MSG = "DestroyGenericElementMsg";

  public static final String UI_MSG = "DestroyGenericElementInUiMsg";

  /**
   * A basic rule
   */
  public DestroyGenericElement() {
    // Uses the generic trigger and UI messages; subclasses pass their own.
    this(TRIGGER_MSG, UI_MSG);
  }

  /**
   * Provide ability for subtypes to handle type differently
   */
  public DestroyGenericElement(String triggerMsg, String uiMsg) {
    super(triggerMsg, uiMsg);
  }

  /**
   * Destroy the element unless it no longer exists.
   */
  public void destroyElement(SchedulingRuleActionHandler srah, Identifier id) throws DomainException {
    // Makes destruction repeatable: an id that no longer exists is a no-op rather than being
    // passed to the parent rule.
    if (!srah.hasElement(id)) {
      // Ignore if it has already been destroyed
      return;
    }

    super.destroyElement(srah, id);
  }

}
