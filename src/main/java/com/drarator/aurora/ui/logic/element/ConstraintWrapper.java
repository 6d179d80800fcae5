/*
 * Handle on a constraint; it reads its two ends from the element's "first" and "second"
 * properties.
 */
package com.drarator.aurora.ui.logic.element;

import com.drarator.aurora.ui.logic.SchedulingGuiDataModel;
import com.drarator.aurora.util.identifiers.Identifier;

/**
 * A constraint: "first" comes before "second".
 */
public class ConstraintWrapper extends GuiModelElementWrapper {

  public ConstraintWrapper(SchedulingGuiDataModel dataModel, Identifier id) {
    super(dataModel, id);
  }

  public Identifier getFirst() {
    // Null when the element is gone or the property is unset.
    return (Identifier) getPropertyValue("first");
  }

  public Identifier getSecond() {
    return (Identifier) getPropertyValue("second");
  }
}
