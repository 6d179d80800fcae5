/*
 * Supplies the fixed default words for four terms. The map comes from Map.of, so it is
 * unmodifiable, and callers cannot change the defaults in place.
 */
package com.drarator.aurora.util.terminology;

import com.drarator.aurora.ui.logic.defaults.UIDefaultsProvider;

import java.util.Map;

/**
 * The default words for the program's terms.
 */
public class DefaultTerminologyProvider implements UIDefaultsProvider<ConfigurableTermMapping> {

  @Override
  public ConfigurableTermMapping loadDefaults() {
    return new ConfigurableTermMapping(Map.of("activity", "Activity", "flow", "Project", "constraint", "Constraint", "calendar",
        "Calendar"));
  }
}
