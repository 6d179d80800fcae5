package com.drarator.aurora.ui.plugins.tabulareditor;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.function.IntPredicate;

/**
 * The tabular editor's row filters: "not blank" on properties hides the rows whose text for any of
 * them is blank. The filters follow property names, so they hold for hidden columns too.
 */
public class AutoFilterFeature implements IntPredicate {
  private final TabularEditorModel _model;
  private final TabularEditorSorter _sorter;
  private final Set<String> _notBlankProperties = new LinkedHashSet<>();

  public AutoFilterFeature(TabularEditorModel model, TabularEditorSorter sorter) {
    _model = model;
    _sorter = sorter;
    _sorter.setRowFilter(this);
  }

  /** Hides the rows whose text for the property is blank. */
  public void invokeNotBlankFilter(String propertyName) {
    _notBlankProperties.add(propertyName);
    _sorter.reindex();
  }

  /** Shows every row again. */
  public void clearFilters() {
    _notBlankProperties.clear();
    _sorter.reindex();
  }

  public Set<String> getNotBlankProperties() {
    return Collections.unmodifiableSet(_notBlankProperties);
  }

  @Override
  public boolean test(int modelRow) {
    return _notBlankProperties.stream().noneMatch(p -> _model.getText(modelRow, p).isBlank());
  }
}
