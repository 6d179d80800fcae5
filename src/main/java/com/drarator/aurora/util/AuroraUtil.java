package com.drarator.aurora.util;

public class AuroraUtil {
  private static final double TOLERANCE = 1e-9;

  /** Equality with a small tolerance, for values that went through arithmetic. */
  public static boolean equals(double a, double b) {
    return Math.abs(a - b) < TOLERANCE;
  }
}
