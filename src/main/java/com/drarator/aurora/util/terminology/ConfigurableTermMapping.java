package com.drarator.aurora.util.terminology;

import java.util.Map;

/**
 * Program terms mapped to the words shown to the user.
 */
public class ConfigurableTermMapping {
  private final Map<String, String> _mappings;

  public ConfigurableTermMapping(Map<String, String> mappings) {
    _mappings = mappings;
  }

  public Map<String, String> getTerminologyMappings() {
    return _mappings;
  }
}
