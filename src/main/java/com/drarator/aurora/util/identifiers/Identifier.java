package com.drarator.aurora.util.identifiers;

import java.io.Serializable;

/**
 * The id of a model element; two identifiers with the same text are equal.
 */
public class Identifier implements Serializable {
  private static final long serialVersionUID = 1L;

  private final String _value;

  public Identifier(String value) {
    _value = value;
  }

  @Override
  public boolean equals(Object o) {
    return o instanceof Identifier && _value.equals(((Identifier) o)._value);
  }

  @Override
  public int hashCode() {
    return _value.hashCode();
  }

  @Override
  public String toString() {
    return _value;
  }
}
