package com.drarator.aurora.util;

/**
 * Bit flags packed in an int.
 */
public class FlagHelpers {

  public static boolean getFlag(int flags, int bit) {
    return (flags & (1 << bit)) != 0;
  }

  public static int setFlag(int flags, int bit, boolean value) {
    return value ? flags | (1 << bit) : flags & ~(1 << bit);
  }
}
