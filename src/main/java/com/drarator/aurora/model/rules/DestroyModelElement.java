/*
 * Removes a model element and then sends the UI the message chosen at construction, with the id
 * under "uniqueName"; because both message names are passed in, one class can serve several
 * element kinds.
 */
package com.drarator.aurora.model.rules;

import com.drarator.aurora.messaging.AuroraMessage;
import com.drarator.aurora.model.DomainException;
import com.drarator.aurora.model.SchedulingMessageRule;
import com.drarator.aurora.model.SchedulingRuleActionHandler;
import com.drarator.aurora.util.AttributeValue;
import com.drarator.aurora.util.identifiers.Identifier;

/**
 * Destroys the element named by the field ID_PROP and tells the UI.
 */
public class DestroyModelElement extends SchedulingMessageRule {
  public static final String ID_PROP = "uniqueName";

  private final String _uiMsg;

  public DestroyModelElement(String triggerMsg, String uiMsg) {
    super(triggerMsg);
    _uiMsg = uiMsg;
  }

  @Override
  public void fire(SchedulingRuleActionHandler srah, AuroraMessage msg) throws DomainException {
    destroyElement(srah, (Identifier) msg.getField(ID_PROP));
  }

  /**
   * Callable with an id directly, without a message; the element is destroyed before the UI is
   * told.
   */
  public void destroyElement(SchedulingRuleActionHandler srah, Identifier id) throws DomainException {
    srah.destroyElement(id);
    srah.sendAuroraMessage(_uiMsg, new AttributeValue(ID_PROP, id));
  }
}
