package com.drarator.aurora.ui.plugins.tabulareditor.config;

/**
 * The tabular editor's configuration for one element type: its columns are kept under the type.
 */
public class ElementTypeConfiguration {
  private final String _elementType;

  public ElementTypeConfiguration(String elementType) {
    _elementType = elementType;
  }

  /**
   * The element type, which keys the editor's column map.
   *
   * @param internal the key form (true) or the shown form; both are the element type
   */
  public String getConfigurationName(boolean internal) {
    return _elementType;
  }
}
