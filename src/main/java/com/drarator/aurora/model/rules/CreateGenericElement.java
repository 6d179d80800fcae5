package com.drarator.aurora.model.rules;

import com.drarator.aurora.messaging.AuroraMessage;
import com.drarator.aurora.model.DomainException;
import com.drarator.aurora.model.ModelElement;
import com.drarator.aurora.model.SchedulingMessageRule;
import com.drarator.aurora.model.SchedulingRuleActionHandler;
import com.drarator.aurora.model.rules.imprt.EditUtilities;
import com.drarator.aurora.util.AttributeValue;
import com.drarator.aurora.util.identifiers.Identifier;
import com.drarator.aurora.util.tracking.ChangeTracker;

import java.util.List;

/**
 * Creates a generic model element.
 */
public class CreateGenericElement extends SchedulingMessageRule {

  public static final String TRIGGER_MSG = "CreateGenericElementMsg";

  public static final String UI_MSG = "CreateGenericElementInUiMsg";

  /**
   * These keys contain spaces and must match the sender's field names exactly.
   */
  public static final String TYPE_PARAM = "el type";
  public static final String NAME_PARAM = "name param";

  /**
   * A basic rule
   */
  public CreateGenericElement() {
    super(TRIGGER_MSG);
  }

  /**
   * Provide ability for subtypes to handle type differently
   */
  public CreateGenericElement(String triggerMsg) {
    super(triggerMsg);
  }

  /**
   * Subclasses override this and getName to take the type or name from elsewhere.
   */
  protected String getType(AuroraMessage msg) {
    return (String) msg.getField(TYPE_PARAM);
  }

  protected String getName(AuroraMessage msg) {
    return (String) msg.getField(NAME_PARAM);
  }

  protected Identifier createElement(SchedulingRuleActionHandler srah, AuroraMessage msg) throws DomainException {
    // Create the element
    String type = getType(msg);
    Identifier elId = srah.createGenericElement(type);
    String name = getName(msg);
    // With no name field the element keeps its default name; when one is given, it is applied
    // before configureGenericElement and before the UI is notified.
    if (name != null) {
      // if it has a name to set, do it now
      EditUtilities.editElement(srah, elId, "name", name, "EditGenericElement", true);
    }
    configureGenericElement(srah.getElement(elId));
    return elId;
  }

  /**
   * Do additional model operations associated with the generic, if need be
   */
  public void configureGenericElement(ModelElement newEl) {
  }

  /**
   * Create the element, tell the UI about it, and send any initial slot edits.
   */
  public void fire(SchedulingRuleActionHandler srah, AuroraMessage msg) throws DomainException {
    // Order: create, notify the UI, push initial slot edits, return the id, then close the pending
    // change event.
    Identifier elId = createElement(srah, msg);

    // Now tell UI about the new thing
    sendCreationNotification(srah, elId);

    // The session slots provide the initial state for the object
    List<AttributeValue> slotsChanged = (List<AttributeValue>) msg.getField(EditRule.SLOTS_CHANGED_PROP);
    // A missing slot list means no initial edits are sent.
    if (slotsChanged != null) {
      sendEdits(srah, elId, slotsChanged);
    }

    // send back identifier of the created element
    srah.returnValue(msg, elId);

    // Runs last, so the creation, the edits sent above and the return all precede the close.
    ChangeTracker.getChangeTracker().closeOutPendingEvent();
  }

  /**
   * Tell GUI about new element.
   */
  protected void sendCreationNotification(SchedulingRuleActionHandler srah, Identifier elId) throws DomainException {
    // the 'properties' map contains the ingrained values for the element, including 'elem_type'
    srah.sendAuroraMessage(CreateGenericElement.UI_MSG, new AttributeValue("uniqueName", elId), new AttributeValue("properties",
        srah.getPropertyMap(elId)));
  }

  /**
   * Edits carry the create context so the edit rule can tell them apart from user edits.
   */
  protected void sendEdits(SchedulingRuleActionHandler srah, Identifier elId, List<AttributeValue> slotsChanged) throws DomainException {
    // Now send through some 'edit' calls to 'push' slot updates in
    srah.sendRuleMessage("EditGenericElement", new AttributeValue(EditRule.ID_PROP, elId), new AttributeValue(
        EditRule.SLOTS_CHANGED_PROP, slotsChanged), new AttributeValue(EditRule.EDIT_CONTEXT_PROP, EditRule.CONTEXT_VAL_CREATE));
  }

}
