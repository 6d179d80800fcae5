/*
 * Times named steps. markStart stores a System.nanoTime reading in a static map shared by all
 * threads, and markEnd takes that reading back and logs the elapsed whole milliseconds.
 */
package com.drarator.aurora.util;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Times named steps: markEnd logs the milliseconds since the markStart of the same name.
 */
public class MarkTracker {
  private static final Logger LOGGER = LoggerFactory.getLogger(MarkTracker.class);
  private static final Map<String, Long> _starts = new ConcurrentHashMap<>();

  public static void markStart(String name) {
    _starts.put(name, System.nanoTime());
  }

  public static void markEnd(String name) {
    // Removing the start times each start once: a second markEnd for the same name finds null and
    // logs the warning.
    Long start = _starts.remove(name);
    if (start == null) {
      LOGGER.warn("{}: end marked with no start", name);
    } else {
      LOGGER.info("{}: {} ms", name, (System.nanoTime() - start) / 1_000_000);
    }
  }
}
