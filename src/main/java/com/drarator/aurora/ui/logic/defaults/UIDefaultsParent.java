package com.drarator.aurora.ui.logic.defaults;

/**
 * Something that owns UI defaults.
 */
public interface UIDefaultsParent {
  Iterable<UIDefaultsProvider<?>> getDefaultsProviders();
}
