package com.drarator.aurora.model.curator;

import com.drarator.aurora.messaging.AuroraMessage;
import com.drarator.aurora.model.DomainException;
import com.drarator.aurora.util.ConfigObject;

/**
 * A rule, fired for each message named by its trigger. Its rule name is its simple class name.
 */
public abstract class MessageRule {
  private final String _triggerMsg;

  public MessageRule(String triggerMsg) {
    _triggerMsg = triggerMsg;
  }

  public String getTriggerMsg() {
    return _triggerMsg;
  }

  public String getRuleName() {
    return getClass().getSimpleName();
  }

  /** Called once, after every rule is registered. */
  public void initialize(RuleActionHandler rah, ConfigObject config) throws DomainException {
  }

  public abstract void fire(RuleActionHandler rah, AuroraMessage msg) throws DomainException;
}
