/*
 * Read-only view of the engine that every MessageRule receives: rules by name, property values and
 * globals.
 */
package com.drarator.aurora.model.curator;

import com.drarator.aurora.model.DomainException;
import com.drarator.aurora.util.identifiers.Identifier;

import java.util.List;

/**
 * What any rule may read of the model.
 */
public interface RuleActionHandler {
  MessageRule getRule(String ruleName);

  Object getPropertyValueSingle(Identifier id, String propName) throws DomainException;

  /**
   * In SchedulingRuleActionHandler, copy true clones the list; false returns the model's own list.
   */
  List<?> getPropertyValueMultiple(Identifier id, String propName, boolean copy) throws DomainException;

  Object getGlobal(String name);
}
