package com.drarator.aurora.ui.view.table;

import java.awt.Component;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Comparator;
import java.util.List;
import java.util.stream.IntStream;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.UIManager;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableModel;

/**
 * A sorted and filtered view of a table model. Rows are ordered by the columns given to
 * setSortingStatus, the first given first. A click on a header sorts by that column alone
 * (ascending, descending, unsorted in turn); with Ctrl held the column is added to the others.
 */
public class TableSorter extends AbstractTableModel implements TableModelListener {
  private static final long serialVersionUID = 1L;
  public static final int DESCENDING = -1;
  public static final int NOT_SORTED = 0;
  public static final int ASCENDING = 1;

  protected final TableModel _model;
  /** Sort keys (see getColumnKey) with their status, most significant first. */
  private final List<Directive> _sortingColumns = new ArrayList<>();
  /** View row → model row; null until asked for after a change. */
  private int[] _viewToModel;

  private record Directive(Object key, int status) {
  }

  public TableSorter(TableModel model) {
    _model = model;
    _model.addTableModelListener(this);
  }

  public int getSortingStatus(int column) {
    Object key = getColumnKey(column);
    return _sortingColumns.stream().filter(d -> d.key().equals(key)).mapToInt(Directive::status).findFirst().orElse(NOT_SORTED);
  }

  /** status: ASCENDING (1), DESCENDING (-1) or NOT_SORTED (0); the column becomes the least significant key. */
  public void setSortingStatus(int column, int status) {
    Object key = getColumnKey(column);
    _sortingColumns.removeIf(d -> d.key().equals(key));
    if (status != NOT_SORTED) {
      _sortingColumns.add(new Directive(key, status));
    }
    reindex();
  }

  public void cancelSorting() {
    _sortingColumns.clear();
    reindex();
  }

  /** Sorts on header clicks and shows the sort arrows in the header. */
  public void setTableHeader(JTableHeader header) {
    TableCellRenderer base = header.getDefaultRenderer();
    header.setDefaultRenderer((table, value, selected, focused, row, column) -> {
      Component c = base.getTableCellRendererComponent(table, value, selected, focused, row, column);
      if (c instanceof JLabel) {
        int status = getSortingStatus(table.convertColumnIndexToModel(column));
        ((JLabel) c).setIcon(status == NOT_SORTED ? null
            : UIManager.getIcon(status == ASCENDING ? "Table.ascendingSortIcon" : "Table.descendingSortIcon"));
      }
      return c;
    });
    header.addMouseListener(new MouseAdapter() {
      @Override
      public void mouseClicked(MouseEvent e) {
        JTable table = header.getTable();
        int viewColumn = header.columnAtPoint(e.getPoint());
        if (viewColumn < 0 || e.getButton() != MouseEvent.BUTTON1) {
          return;
        }
        int column = table.convertColumnIndexToModel(viewColumn);
        int next = (getSortingStatus(column) + 2) % 3 - 1; // 0 → 1 → -1 → 0
        if (!e.isControlDown()) {
          _sortingColumns.clear();
        }
        setSortingStatus(column, next);
        header.repaint();
      }
    });
  }

  /** The model row shown at the view row. */
  public int modelIndex(int viewRow) {
    return viewToModel()[viewRow];
  }

  /** The view row of the model row, or -1 when it is filtered out. */
  public int viewIndex(int modelRow) {
    int[] index = viewToModel();
    return IntStream.range(0, index.length).filter(i -> index[i] == modelRow).findFirst().orElse(-1);
  }

  /** Orders and filters the rows again and tells the listeners. */
  public void reindex() {
    _viewToModel = null;
    fireTableDataChanged();
    sorted();
  }

  /** Runs after each new order; does nothing here. */
  protected void sorted() {
  }

  /** True when the model row is shown; all are, here. */
  protected boolean isRowShown(int modelRow) {
    return true;
  }

  /** What identifies a column across column changes; here its index. */
  protected Object getColumnKey(int column) {
    return column;
  }

  /** The value the rows are ordered by; here the cell value. */
  protected Object getSortValue(int modelRow, int column) {
    return _model.getValueAt(modelRow, column);
  }

  /** Nulls first, numbers by value, dates by time, anything else by its text ignoring case. */
  protected int compareValues(Object a, Object b) {
    if (a == null || b == null) {
      return a == b ? 0 : a == null ? -1 : 1;
    }
    if (a instanceof Number && b instanceof Number) {
      return Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue());
    }
    if (a instanceof Calendar && b instanceof Calendar) {
      return ((Calendar) a).compareTo((Calendar) b);
    }
    return String.CASE_INSENSITIVE_ORDER.compare(a.toString(), b.toString());
  }

  private int[] viewToModel() {
    if (_viewToModel == null) {
      Comparator<Integer> order = (r1, r2) -> 0;
      for (Directive directive : _sortingColumns) {
        int column = findColumn(directive.key());
        if (column >= 0) {
          Comparator<Integer> byColumn = (r1, r2) -> compareValues(getSortValue(r1, column), getSortValue(r2, column));
          order = order.thenComparing(directive.status() == DESCENDING ? byColumn.reversed() : byColumn);
        }
      }
      _viewToModel = IntStream.range(0, _model.getRowCount()).filter(this::isRowShown).boxed().sorted(order)
          .mapToInt(Integer::intValue).toArray();
    }
    return _viewToModel;
  }

  private int findColumn(Object key) {
    return IntStream.range(0, _model.getColumnCount()).filter(c -> getColumnKey(c).equals(key)).findFirst().orElse(-1);
  }

  @Override
  public void tableChanged(TableModelEvent e) {
    _viewToModel = null;
    if (e.getFirstRow() == TableModelEvent.HEADER_ROW) {
      fireTableStructureChanged();
    } else {
      fireTableDataChanged();
    }
    sorted();
  }

  @Override
  public int getRowCount() {
    return viewToModel().length;
  }

  @Override
  public int getColumnCount() {
    return _model.getColumnCount();
  }

  @Override
  public String getColumnName(int column) {
    return _model.getColumnName(column);
  }

  @Override
  public Class<?> getColumnClass(int column) {
    return _model.getColumnClass(column);
  }

  @Override
  public boolean isCellEditable(int row, int column) {
    return _model.isCellEditable(modelIndex(row), column);
  }

  @Override
  public Object getValueAt(int row, int column) {
    return _model.getValueAt(modelIndex(row), column);
  }

  @Override
  public void setValueAt(Object value, int row, int column) {
    _model.setValueAt(value, modelIndex(row), column);
  }
}
