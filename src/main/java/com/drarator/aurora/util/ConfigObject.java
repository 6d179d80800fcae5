package com.drarator.aurora.util;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * The configuration: plain key=value settings.
 */
public class ConfigObject {
  private final Properties _params = new Properties();

  public ConfigObject() {
  }

  /** Reads the settings from a properties stream. */
  public ConfigObject(InputStream in) throws IOException {
    _params.load(in);
  }

  public Boolean getBooleanParam(String name, boolean dflt) {
    String value = _params.getProperty(name);
    return value == null ? dflt : Boolean.valueOf(value.trim());
  }
}
