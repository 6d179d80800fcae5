/*
 * Fans one compound request out into many rule messages: each map in "Edits" is sent, in list
 * order, to the rule named by "EditMsg", so a single request can carry many edits.
 */
package com.drarator.aurora.model.rules;

import com.drarator.aurora.messaging.AuroraMessage;
import com.drarator.aurora.model.DomainException;
import com.drarator.aurora.model.SchedulingMessageRule;
import com.drarator.aurora.model.SchedulingRuleActionHandler;

import java.util.List;
import java.util.Map;

/**
 * Runs each edit of "Edits" (a map of fields) through the edit rule named by "EditMsg".
 */
public class ExecuteCompoundEdit extends SchedulingMessageRule {
  public static final String TRIGGER_MSG = "ExecuteCompoundEdit";

  public ExecuteCompoundEdit() {
    super(TRIGGER_MSG);
  }

  @Override
  @SuppressWarnings("unchecked")
  public void fire(SchedulingRuleActionHandler srah, AuroraMessage msg) throws DomainException {
    String ruleName = (String) msg.getField("EditMsg");
    for (Map<String, Object> edit : (List<Map<String, Object>>) msg.getField("Edits")) {
      srah.sendRuleMessage(ruleName, edit);
    }
  }
}
