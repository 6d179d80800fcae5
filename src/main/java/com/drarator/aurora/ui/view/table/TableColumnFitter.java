/*
 * Sets each column's preferred width to the widest of its rendered header and cells, plus the
 * intercell spacing and padding. fitColumns walks the columns and getPreferredWidth measures one.
 */
package com.drarator.aurora.ui.view.table;

import java.util.Collections;

import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;

/**
 * Sizes a table's columns to their header and cells.
 */
public class TableColumnFitter {
  /**
   * Pixels added on top of the widest content and the intercell spacing.
   */
  private static final int PADDING = 8;

  protected final JTable _table;

  public TableColumnFitter(JTable table) {
    _table = table;
  }

  /** Gives each column its preferred width. */
  public void fitColumns() {
    for (TableColumn column : Collections.list(_table.getColumnModel().getColumns())) {
      column.setPreferredWidth(getPreferredWidth(column.getModelIndex()));
    }
  }

  /** The width that shows the column's header and every cell whole. */
  protected int getPreferredWidth(int modelColumn) {
    // Takes a model index but measures in view indices, so it converts first.
    int viewColumn = _table.convertColumnIndexToView(modelColumn);
    TableColumn column = _table.getColumnModel().getColumn(viewColumn);
    TableCellRenderer header = column.getHeaderRenderer() != null ? column.getHeaderRenderer()
        : _table.getTableHeader().getDefaultRenderer();
    int width = header.getTableCellRendererComponent(_table, column.getHeaderValue(), false, false, -1, viewColumn)
        .getPreferredSize().width;
    for (int row = 0; row < _table.getRowCount(); row++) {
      width = Math.max(width, _table.prepareRenderer(_table.getCellRenderer(row, viewColumn), row, viewColumn).getPreferredSize().width);
    }
    // For example, a header 40 wide, a widest cell of 75 and spacing 1 give 75 + 1 + 8 = 84. With
    // no rows, only the header sets the width.
    return width + _table.getIntercellSpacing().width + PADDING;
  }
}
