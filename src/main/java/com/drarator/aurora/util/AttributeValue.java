package com.drarator.aurora.util;

import java.io.Serializable;

/**
 * A named value: one field of a message or one property edit.
 */
public class AttributeValue implements Serializable {
  private static final long serialVersionUID = 1L;

  private final String _attribute;
  private final Object _value;

  public AttributeValue(String attribute, Object value) {
    _attribute = attribute;
    _value = value;
  }

  public String getAttribute() {
    return _attribute;
  }

  public Object getValue() {
    return _value;
  }

  @Override
  public String toString() {
    return _attribute + "=" + _value;
  }
}
