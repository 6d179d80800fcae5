package com.drarator.aurora.util;

/**
 * A named value.
 */
public interface GenericProperty {
  String getName();

  <T> T getValue();
}
