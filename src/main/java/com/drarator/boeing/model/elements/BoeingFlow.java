package com.drarator.boeing.model.elements;

import com.drarator.aurora.model.GenericModelElement;
import com.drarator.aurora.util.identifiers.Identifier;

/**
 * A flow: a project whose activities name it in their "flow" property.
 */
public class BoeingFlow extends GenericModelElement {
  private static final long serialVersionUID = 1L;
  public static final String FLOW_TYPE = "flow";

  public BoeingFlow() {
  }

  public BoeingFlow(Identifier id) {
    super(id, FLOW_TYPE);
  }
}
