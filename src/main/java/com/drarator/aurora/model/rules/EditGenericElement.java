/*
 * Rule that handles EditGenericElementMsg and otherwise inherits all editing behaviour from
 * EditRule unchanged.
 */
package com.drarator.aurora.model.rules;

/**
 * Edit a generic element.
 */
public class EditGenericElement extends EditRule {
  public static final String TRIGGER_MSG = "EditGenericElementMsg";

  public EditGenericElement() {
    super(TRIGGER_MSG);
  }

}
