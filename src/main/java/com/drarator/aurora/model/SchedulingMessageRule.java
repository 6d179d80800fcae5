/*
 * Narrows MessageRule's generic handler to SchedulingRuleActionHandler. The overrides cast and
 * forward, so subclasses implement only the scheduling-typed fire and, when needed, initialize.
 */
package com.drarator.aurora.model;

import com.drarator.aurora.messaging.AuroraMessage;
import com.drarator.aurora.model.curator.MessageRule;
import com.drarator.aurora.model.curator.RuleActionHandler;
import com.drarator.aurora.util.ConfigObject;

/**
 * A rule of the scheduling domain: it works through a {@link SchedulingRuleActionHandler}.
 */
public abstract class SchedulingMessageRule extends MessageRule {

  public SchedulingMessageRule(String triggerMsg) {
    super(triggerMsg);
  }

  @Override
  public void initialize(RuleActionHandler rah, ConfigObject config) throws DomainException {
    // The cast throws ClassCastException if the engine passes any other RuleActionHandler.
    initialize((SchedulingRuleActionHandler) rah, config);
  }

  /**
   * Does nothing by default.
   */
  public void initialize(SchedulingRuleActionHandler srah, ConfigObject config) throws DomainException {
  }

  @Override
  public void fire(RuleActionHandler rah, AuroraMessage msg) throws DomainException {
    fire((SchedulingRuleActionHandler) rah, msg);
  }

  public abstract void fire(SchedulingRuleActionHandler srah, AuroraMessage msg) throws DomainException;
}
