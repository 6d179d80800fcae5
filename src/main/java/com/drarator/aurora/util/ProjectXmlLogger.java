package com.drarator.aurora.util;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The log of a project import: what it could not take over from the file.
 */
public class ProjectXmlLogger {
  private static final Logger LOGGER = LoggerFactory.getLogger(ProjectXmlLogger.class);

  public void warning(String message) {
    LOGGER.warn(message);
  }
}
