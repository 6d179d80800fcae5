/*
 * Holds two values, either may be null, with value equality: pairs are equal when both fields are
 * equal by Objects.equals, and the hash is built from the same two fields.
 */
package com.drarator.aurora.util;

import java.io.Serializable;
import java.util.Objects;

/**
 * Two values; the fields are public and also reachable through getters.
 */
public class Pair<A, B> implements Serializable {
  private static final long serialVersionUID = 1L;

  /**
   * Both fields are public and mutable, and the hash follows them, so change them only while the
   * pair is not a key in a hash-based collection.
   */
  public A first;
  public B second;

  public Pair(A first, B second) {
    this.first = first;
    this.second = second;
  }

  public A getFirst() {
    return first;
  }

  public B getSecond() {
    return second;
  }

  @Override
  public boolean equals(Object o) {
    return o instanceof Pair && Objects.equals(first, ((Pair<?, ?>) o).first) && Objects.equals(second, ((Pair<?, ?>) o).second);
  }

  @Override
  public int hashCode() {
    return Objects.hash(first, second);
  }

  @Override
  public String toString() {
    return "(" + first + ", " + second + ")";
  }
}
