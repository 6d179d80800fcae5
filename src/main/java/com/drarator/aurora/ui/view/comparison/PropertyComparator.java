package com.drarator.aurora.ui.view.comparison;

import com.drarator.aurora.ui.logic.element.GuiModelElementWrapper;

import java.util.Comparator;

/**
 * Orders elements by one property, ascending or descending; elements without a value come last
 * either way.
 */
public class PropertyComparator implements Comparator<GuiModelElementWrapper> {
  private final String _property;
  private final boolean _ascending;

  public PropertyComparator(String property, boolean ascending) {
    _property = property;
    _ascending = ascending;
  }

  @Override
  @SuppressWarnings({ "unchecked", "rawtypes" })
  public int compare(GuiModelElementWrapper e1, GuiModelElementWrapper e2) {
    Comparable key1 = getSortKey(e1);
    Comparable key2 = getSortKey(e2);
    if (key1 == null || key2 == null) {
      return key1 == key2 ? 0 : key1 == null ? 1 : -1;
    }
    int order = key1.compareTo(key2);
    return _ascending ? order : -order;
  }

  /** The value sorted on: the property's value, or its text when it is not Comparable; null when missing. */
  protected Comparable<?> getSortKey(GuiModelElementWrapper element) {
    Object value = element.getPropertyValue(_property);
    return value == null || value instanceof Comparable ? (Comparable<?>) value : value.toString();
  }
}
