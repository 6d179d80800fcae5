package com.drarator.aurora.model.propmg.flagset;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The property-map classes known to the program; adding one twice is harmless.
 */
public class BooleanPropertyManager {
  private static final Set<Class<?>> KNOWN_CLASSES = ConcurrentHashMap.newKeySet();

  public static void addKnownClass(Class<?> cls) {
    KNOWN_CLASSES.add(cls);
  }
}
