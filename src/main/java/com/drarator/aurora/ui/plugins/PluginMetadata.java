package com.drarator.aurora.ui.plugins;

import java.util.HashMap;
import java.util.Map;

/**
 * Key/value facts about a plugin, such as its "title".
 */
public class PluginMetadata {
  private final Map<String, String> _values = new HashMap<>();

  /** Keys and values in turn: create("title", "Gantt Chart", ...). */
  public static PluginMetadata create(String... keyValuePairs) {
    PluginMetadata metadata = new PluginMetadata();
    for (int i = 0; i + 1 < keyValuePairs.length; i += 2) {
      metadata._values.put(keyValuePairs[i], keyValuePairs[i + 1]);
    }
    return metadata;
  }

  public String getString(String key) {
    return _values.get(key);
  }
}
