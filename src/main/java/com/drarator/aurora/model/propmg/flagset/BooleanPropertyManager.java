package com.drarator.aurora.model.propmg.flagset;


/**
 * The property-map classes known to the program; adding one twice is harmless.
 */
public class BooleanPropertyManager {
  /** Nothing asks for the known classes back, so none is kept. */
  public static void addKnownClass(Class<?> cls) {
  }
}
