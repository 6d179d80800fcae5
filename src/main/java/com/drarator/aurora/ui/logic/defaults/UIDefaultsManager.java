package com.drarator.aurora.ui.logic.defaults;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Loads UI defaults.
 */
public class UIDefaultsManager {
  private static final Logger LOGGER = LoggerFactory.getLogger(UIDefaultsManager.class);

  /** The provider's defaults, or null when they cannot be loaded. */
  public static <T> T loadQuietly(UIDefaultsProvider<T> provider) {
    try {
      return provider.loadDefaults();
    } catch (Exception e) {
      LOGGER.warn("Could not load the UI defaults of " + provider, e);
      return null;
    }
  }
}
