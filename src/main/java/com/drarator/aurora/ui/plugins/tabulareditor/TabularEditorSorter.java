package com.drarator.aurora.ui.plugins.tabulareditor;

import com.drarator.aurora.ui.view.table.TableSorter;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.IntPredicate;

/**
 * The tabular editor's sorted, filtered view. Sorting follows property names, so it stays when
 * columns are shown, hidden or moved; numbers and dates sort by value.
 */
public class TabularEditorSorter extends TableSorter {
  private static final long serialVersionUID = 1L;

  private final TabularEditorModel _editorModel;
  private final List<Runnable> _sortListeners = new CopyOnWriteArrayList<>();
  private IntPredicate _rowFilter;

  public TabularEditorSorter(TabularEditorModel model) {
    super(model);
    _editorModel = model;
  }

  /** Runs after each new order of the rows. */
  public void addSortListener(Runnable listener) {
    _sortListeners.add(listener);
  }

  /** Shows only the model rows the filter accepts; null shows all. */
  public void setRowFilter(IntPredicate rowFilter) {
    _rowFilter = rowFilter;
    reindex();
  }

  @Override
  protected void sorted() {
    _sortListeners.forEach(Runnable::run);
  }

  @Override
  protected boolean isRowShown(int modelRow) {
    return _rowFilter == null || _rowFilter.test(modelRow);
  }

  @Override
  protected Object getColumnKey(int column) {
    return _editorModel.getColumnDefinition(column).getPropertyName();
  }

  @Override
  protected Object getSortValue(int modelRow, int column) {
    return _editorModel.getSortValue(modelRow, column);
  }
}
