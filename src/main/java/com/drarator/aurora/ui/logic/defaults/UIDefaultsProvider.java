package com.drarator.aurora.ui.logic.defaults;

/**
 * One kind of UI defaults.
 */
public interface UIDefaultsProvider<T> {
  /** The defaults. */
  T loadDefaults() throws Exception;
}
