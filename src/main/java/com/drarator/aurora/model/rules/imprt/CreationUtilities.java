/*
 * Builds flow and activity elements through a SchedulingRuleActionHandler. Each creator makes a
 * generic element of its type and sets its name, then applies caller-given attribute/value pairs
 * through setSlots. createActivityInFlow links the activity to an existing flow and rejects any id
 * whose element is not a BoeingFlow. createFlow can also notify the UI with the new flow's
 * property map.
 */
package com.drarator.aurora.model.rules.imprt;

import com.drarator.aurora.model.DomainException;
import com.drarator.aurora.model.SchedulingRuleActionHandler;
import com.drarator.aurora.model.rules.CreateGenericElement;
import com.drarator.aurora.util.AttributeValue;
import com.drarator.aurora.util.identifiers.Identifier;
import com.drarator.boeing.model.elements.BoeingFlow;

import java.util.List;

/**
 * Creates flows and activities for the imports.
 */
public class CreationUtilities {
  public static final String ACTIVITY_TYPE = "activity";

  /**
   * Creates a named flow with the given properties; with notifyUi, the UI is told of it.
   */
  public static Identifier createFlow(SchedulingRuleActionHandler srah, Object parent, String name, List<?> slots, boolean notifyUi)
      throws DomainException {
    Identifier flowId = srah.createGenericElement(BoeingFlow.FLOW_TYPE);
    srah.setProperty(flowId, "name", name);
    setSlots(srah, flowId, slots);
    if (notifyUi) {
      // Sent after setSlots, so the property map already holds the slot values.
      srah.sendAuroraMessage(CreateGenericElement.UI_MSG, new AttributeValue("uniqueName", flowId),
          new AttributeValue("properties", srah.getPropertyMap(flowId)));
    }
    return flowId;
  }

  /**
   * Creates a named activity in the flow, with the given properties.
   */
  public static Identifier createActivityInFlow(String name, SchedulingRuleActionHandler srah, Identifier flowId, Object template,
      List<AttributeValue> slots) throws DomainException {
    // The check comes before any element is created, so a non-flow id throws without leaving a
    // half-built activity.
    if (!(srah.getElement(flowId) instanceof BoeingFlow)) {
      throw new DomainException(flowId + " is not a flow");
    }
    Identifier activityId = srah.createGenericElement(ACTIVITY_TYPE);
    srah.setProperty(activityId, "name", name);
    srah.setProperty(activityId, "flow", flowId);
    srah.setProperty(activityId, "is intermediate layer representative", Boolean.FALSE);
    // Slots are applied after the fixed properties, so a slot with the same attribute name
    // overwrites them.
    setSlots(srah, activityId, slots);
    return activityId;
  }

  private static void setSlots(SchedulingRuleActionHandler srah, Identifier id, List<?> slots) throws DomainException {
    for (Object slot : slots) {
      // Each slot must be an AttributeValue; any other element fails this cast after earlier slots
      // were already set.
      AttributeValue value = (AttributeValue) slot;
      srah.setProperty(id, value.getAttribute(), value.getValue());
    }
  }
}
