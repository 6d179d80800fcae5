/*
 * Edits one property of a calendar: it checks that the element is a SchedulingCalendar and that
 * the action is "edit", then stores the value wrapped in a new one-element list.
 */
package com.drarator.aurora.model.rules;

import com.drarator.aurora.messaging.AuroraMessage;
import com.drarator.aurora.model.DomainException;
import com.drarator.aurora.model.SchedulingMessageRule;
import com.drarator.aurora.model.SchedulingRuleActionHandler;
import com.drarator.aurora.model.elements.SchedulingCalendar;
import com.drarator.aurora.util.identifiers.Identifier;

import java.util.ArrayList;
import java.util.List;

/**
 * Edits a calendar: fields ID_PROP, "property", "action" and "value". The action "edit" makes the
 * value the property's only value.
 */
public class EditCalendar extends SchedulingMessageRule {
  public static final String TRIGGER_MSG = "EditCalendarMsg";
  public static final String ID_PROP = "id";

  public EditCalendar() {
    super(TRIGGER_MSG);
  }

  @Override
  public void fire(SchedulingRuleActionHandler srah, AuroraMessage msg) throws DomainException {
    Identifier id = (Identifier) msg.getField(ID_PROP);
    // The type test comes before the other fields are read, so a request for a non-calendar fails
    // before anything is set.
    if (!(srah.getElement(id) instanceof SchedulingCalendar)) {
      throw new DomainException(id + " is not a calendar");
    }
    String property = (String) msg.getField("property");
    String action = (String) msg.getField("action");
    if (!"edit".equals(action)) {
      throw new DomainException("Unknown calendar action " + action);
    }
    // A fresh list is built for each edit, e.g. value 8 becomes [8] and replaces whatever list the
    // property held.
    List<Object> values = new ArrayList<>();
    values.add(msg.getField("value"));
    srah.setProperty(id, property, values);
  }
}
