/*
 * Handles CreateCalendarMsg by making a generic element of the calendar type, copying the
 * message's "name" field into that element's "name" property, and returning the new id to the
 * sender.
 */
package com.drarator.aurora.model.rules;

import com.drarator.aurora.messaging.AuroraMessage;
import com.drarator.aurora.model.DomainException;
import com.drarator.aurora.model.SchedulingMessageRule;
import com.drarator.aurora.model.SchedulingRuleActionHandler;
import com.drarator.aurora.model.elements.SchedulingCalendar;
import com.drarator.aurora.util.identifiers.Identifier;

/**
 * Creates a calendar named by the field "name" and returns its id.
 */
public class CreateCalendar extends SchedulingMessageRule {
  public static final String TRIGGER_MSG = "CreateCalendarMsg";

  public CreateCalendar() {
    super(TRIGGER_MSG);
  }

  @Override
  public void fire(SchedulingRuleActionHandler srah, AuroraMessage msg) throws DomainException {
    Identifier id = srah.createGenericElement(SchedulingCalendar.CALENDAR_TYPE);
    // The name is set before the id is returned, so the caller gets an element that already
    // carries it.
    srah.setProperty(id, "name", msg.getField("name"));
    srah.returnValue(msg, id);
  }
}
