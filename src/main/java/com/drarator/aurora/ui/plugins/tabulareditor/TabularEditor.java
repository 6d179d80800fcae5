/*
 * Data passes from the data model through TabularEditorModel and TabularEditorSorter to the
 * JTable. The sorter does the sorting and applies the AutoFilterFeature as its row filter, so view
 * indices must be mapped through modelIndex and viewIndex to reach model rows. Column definitions
 * sit in a map keyed by the activity configuration's name, and init must add that entry before it
 * creates the model that reads it. Text typed into a cell or the edit panel is first checked with
 * the model's parse, and only then set through the table. After each model change the table
 * rebuilds its columns and selects the same element again.
 */
package com.drarator.aurora.ui.plugins.tabulareditor;

import com.dordelio.swingutils.event.EventListenerUtils;
import com.drarator.aurora.database.hibernate.HibernateListWrapper;
import com.drarator.aurora.model.rules.imprt.CreationUtilities;
import com.drarator.aurora.ui.logic.SchedulingGuiDataModel;
import com.drarator.aurora.ui.logic.element.GuiModelElementWrapper;
import com.drarator.aurora.ui.plugins.PluginMetadata;
import com.drarator.aurora.ui.plugins.PrintableAuroraTab;
import com.drarator.aurora.ui.plugins.tabulareditor.config.ElementTypeConfiguration;
import com.drarator.aurora.ui.view.table.TableColumnFitter;
import com.drarator.aurora.util.ConfigObject;
import com.dordelio.swingutils.event.SimpleAction;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.text.ParseException;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.DefaultCellEditor;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.JToolBar;
import javax.swing.UIManager;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.TableModelEvent;
import javax.swing.table.TableColumn;
import javax.swing.table.TableModel;

/**
 * The "Tabular Editor" tab: the model's activities as a table, one row each, one column per chosen
 * property. Columns are chosen, named and formatted through getColumnMap() and
 * applyColumnChanges(), or shown and hidden from the header's right-click menu; a header click
 * sorts; the tool bar filters; a typed cell value goes to the model through its edit rules, and
 * the table follows the model.
 */
public class TabularEditor extends PrintableAuroraTab {
  private static final long serialVersionUID = 1L;
  public static final PluginMetadata METADATA = PluginMetadata.create("title", "Tabular Editor");

  private SchedulingGuiDataModel _dataModel;
  protected JTable _table;
  protected AutoFilterFeature _autoFilterFeature;
  /**
   * Both button groups are on by default; createToolBar reads this once, during init.
   */
  private ToolBarSettings _toolBarSettings = new ToolBarSettings(true, true);
  private final ElementTypeConfiguration _currConfiguration = new ElementTypeConfiguration(CreationUtilities.ACTIVITY_TYPE);
  /**
   * Only the entry under the activity configuration's name is used, by the model, the column menu
   * and createModel alike.
   */
  private final Map<String, HibernateListWrapper<ColumnDefinition>> _columnMap = new LinkedHashMap<>();
  private TabularEditorModel _model;
  private TabularEditorSorter _sorter;
  private JPanel _tablePanel;
  private JScrollPane _scrollPane;
  /**
   * A single space keeps the label one text line high while no cell is selected.
   */
  private final JLabel _cellLabel = new JLabel(" ");
  private final JTextField _cellField = new JTextField();
  private final JLabel _rowCountLabel = new JLabel();

  /** Which buttons the tool bar holds: the filter buttons, the sort buttons. The tool bar is there either way. */
  public static class ToolBarSettings {
    private final boolean _filterButtons;
    private final boolean _sortButtons;

    public ToolBarSettings(boolean filterButtons, boolean sortButtons) {
      _filterButtons = filterButtons;
      _sortButtons = sortButtons;
    }
  }

  /** Takes effect in init. */
  public void setToolBarSettings(ToolBarSettings settings) {
    _toolBarSettings = settings;
  }

  @Override
  public void init(SchedulingGuiDataModel dataModel, ConfigObject config) {
    _dataModel = dataModel;
    // The list must be in the map before createModel, which looks it up under the same name.
    _columnMap.put(_currConfiguration.getConfigurationName(true), new HibernateListWrapper<>());
    _model = createModel();
    _sorter = new TabularEditorSorter(_model);
    // The filter sets itself as the sorter's row filter, so the sorter must exist first.
    _autoFilterFeature = new AutoFilterFeature(_model, _sorter);
    _table = new EditorTable();
    // The table shows the sorter, not the model; the overrides in EditorTable act only while this
    // is so.
    _table.setModel(_sorter);
    // Columns keep their own widths and the scroll pane scrolls sideways; the column fitter sets
    // the widths after header changes.
    _table.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
    // Registered for Object, so it serves every column class that has no more specific editor.
    _table.setDefaultEditor(Object.class, new ParsingCellEditor());
    _sorter.setTableHeader(_table.getTableHeader());
    _table.getTableHeader().setComponentPopupMenu(new ColumnMenu());
    _sorter.addSortListener(this::showRowCount);
    // Row and column selection both need a listener: moving to another column in the same row
    // changes only the column selection.
    _table.getSelectionModel().addListSelectionListener(e -> showSelectedCell());
    _table.getColumnModel().getSelectionModel().addListSelectionListener(e -> showSelectedCell());
    _scrollPane = new JScrollPane(_table);
    _tablePanel = new JPanel(new BorderLayout());
    _tablePanel.add(createEditPanel(), BorderLayout.NORTH);
    _tablePanel.add(_scrollPane, BorderLayout.CENTER);
    add(createToolBar(), BorderLayout.NORTH);
    add(_tablePanel, BorderLayout.CENTER);
    // Loads the rows once now; after that, each data model change reloads them.
    _model.refresh();
    dataModel.addModelChangeListener(_model::refresh);
  }

  /**
   * It is called during init, once the column list for the activity configuration is in the map.
   */
  protected TabularEditorModel createModel() {
    return new TabularEditorModel(_dataModel, _columnMap.get(_currConfiguration.getConfigurationName(true)));
  }

  /**
   * Called on every header-row change, to fit the column widths.
   */
  protected TableColumnFitter createTableColumnFitter(JTable table) {
    return new TableColumnFitter(table);
  }

  public ElementTypeConfiguration getCurrConfiguration() {
    return _currConfiguration;
  }

  /** The column definitions by configuration name; change them, then call applyColumnChanges(). */
  public Map<String, ? extends List<ColumnDefinition>> getColumnMap() {
    // Returns the live map, not a copy; applyColumnChanges reads the edits made to it.
    return _columnMap;
  }

  /** Shows the enabled columns in list order, with their names and parsers. */
  public void applyColumnChanges() {
    _model.applyColumnChanges();
  }

  public JPanel getTablePanel() {
    return _tablePanel;
  }

  public JScrollPane getScrollPane() {
    return _scrollPane;
  }

  public JTable getUnifiedTable() {
    return _table;
  }

  /** The element shown at the view row. */
  public GuiModelElementWrapper getElementAt(int viewRow) {
    // The view row is mapped through the sorter, since sorting and filtering make view and model
    // rows differ; for example, view row 0 may be model row 7.
    return _model.getElementAt(_sorter.modelIndex(viewRow));
  }

  /** The sorted, filtered view (true), or the model itself. */
  public TableModel getTableModel(boolean sorted) {
    return sorted ? _sorter : _model;
  }

  public TabularEditorModel getPrimaryTableModel() {
    return _model;
  }

  @Override
  public JComponent getPrintableComponent() {
    return _table;
  }

  @Override
  public JComponent getPrintableColumnHeader() {
    return _table.getTableHeader();
  }

  private JToolBar createToolBar() {
    JToolBar toolBar = new JToolBar();
    toolBar.setFloatable(false);
    if (_toolBarSettings._filterButtons) {
      toolBar.add(new SimpleAction("Hide blank", e -> {
        // Nothing happens when no column is selected. The identifier is the property name set by
        // EditorTable, so the filter stays tied to that property even if the column is later moved
        // or hidden.
        int column = _table.getSelectedColumn();
        if (column >= 0) {
          _autoFilterFeature.invokeNotBlankFilter((String) _table.getColumnModel().getColumn(column).getIdentifier());
        }
      }));
      toolBar.add(new SimpleAction("Show all rows", e -> _autoFilterFeature.clearFilters()));
    }
    if (_toolBarSettings._sortButtons) {
      toolBar.add(new SimpleAction("Unsort", e -> {
        _sorter.cancelSorting();
        // The header is repainted after the sort is cancelled, so its look follows the sorter's
        // new state.
        _table.getTableHeader().repaint();
      }));
    }
    return toolBar;
  }

  /** The selected cell's header and text; Enter sets the typed text. */
  private JPanel createEditPanel() {
    JPanel panel = new JPanel(new BorderLayout(6, 0));
    panel.setBorder(BorderFactory.createEmptyBorder(2, 4, 2, 4));
    EventListenerUtils.addEnterKeyPressedListener(_cellField, () -> {
      int row = _table.getSelectedRow();
      int column = _table.getSelectedColumn();
      // The text is parsed against the model row only as a check. The value is then set through
      // the table and so passes through the sorter. When the text does not parse, nothing is set
      // and the look and feel gives error feedback, usually a beep.
      if (row >= 0 && column >= 0 && _table.isCellEditable(row, column)) {
        try {
          _model.parse(_sorter.modelIndex(row), _table.convertColumnIndexToModel(column), _cellField.getText());
          _table.setValueAt(_cellField.getText(), row, column);
        } catch (ParseException ex) {
          UIManager.getLookAndFeel().provideErrorFeedback(_cellField);
        }
      }
    });
    panel.add(_cellLabel, BorderLayout.WEST);
    panel.add(_cellField, BorderLayout.CENTER);
    panel.add(_rowCountLabel, BorderLayout.EAST);
    return panel;
  }

  private void showSelectedCell() {
    int row = _table.getSelectedRow();
    int column = _table.getSelectedColumn();
    // The bounds checks cover a selection index left past the current row or column count.
    boolean cell = row >= 0 && column >= 0 && row < _table.getRowCount() && column < _table.getColumnCount();
    _cellLabel.setText(cell ? _table.getColumnName(column) + ":" : " ");
    _cellField.setText(cell ? String.valueOf(_table.getValueAt(row, column)) : "");
    _cellField.setEditable(cell && _table.isCellEditable(row, column));
  }

  private void showRowCount() {
    // Example: "40 of 120 rows (not blank: name, duration)" with two not-blank filters; with no
    // filter the suffix is empty.
    String filters = _autoFilterFeature == null || _autoFilterFeature.getNotBlankProperties().isEmpty() ? ""
        : " (not blank: " + String.join(", ", _autoFilterFeature.getNotBlankProperties()) + ")";
    _rowCountLabel.setText(_sorter.getRowCount() + " of " + _model.getRowCount() + " rows" + filters);
  }

  /** Names columns by property, fits them after column changes, and keeps the selected element selected. */
  private class EditorTable extends JTable {
    private static final long serialVersionUID = 1L;
    private GuiModelElementWrapper _selected;

    @Override
    public void createDefaultColumnsFromModel() {
      super.createDefaultColumnsFromModel();
      // JTable also builds columns in its constructor, before the sorter is installed, so
      // identifiers are set only once the sorter is the model.
      if (getModel() == _sorter) {
        for (TableColumn column : Collections.list(getColumnModel().getColumns())) {
          // Each identifier becomes its column's property name, which the "Hide blank" button
          // reads.
          column.setIdentifier(_model.getColumnDefinition(column.getModelIndex()).getPropertyName());
        }
      }
    }

    @Override
    public void valueChanged(ListSelectionEvent e) {
      super.valueChanged(e);
      int row = getSelectedRow();
      // The element is remembered rather than the row index, so the selection can follow the
      // element when sorting or a refresh moves its row.
      _selected = getModel() == _sorter && row >= 0 && row < getRowCount() ? getElementAt(row) : null;
    }

    @Override
    public void tableChanged(TableModelEvent e) {
      // The element and column are read before super.tableChanged, which may clear the selection
      // and, through valueChanged, overwrite _selected.
      GuiModelElementWrapper selected = _selected;
      int column = getSelectedColumn();
      super.tableChanged(e);
      if (getModel() != _sorter) {
        return;
      }
      // A header-row event means the column structure changed, so the rebuilt columns are fitted
      // again.
      if (e.getFirstRow() == TableModelEvent.HEADER_ROW) {
        createTableColumnFitter(this).fitColumns();
      }
      // The element is mapped to its model row and then to its view row; a negative result leaves
      // the selection as super.tableChanged left it.
      int row = selected == null ? -1 : _sorter.viewIndex(_model.indexOf(selected));
      if (row >= 0) {
        // The old column is clamped into the new range; for example, column 5 becomes 2 when three
        // columns remain.
        changeSelection(row, Math.max(0, Math.min(column, getColumnCount() - 1)), false, false);
      }
    }
  }

  /** A right-click on the header: one check item per column definition; checked columns are shown. */
  private class ColumnMenu extends JPopupMenu {
    private static final long serialVersionUID = 1L;

    @Override
    public void show(Component invoker, int x, int y) {
      // The items are rebuilt at each opening, so names and check states match the current column
      // definitions.
      removeAll();
      for (ColumnDefinition column : _columnMap.get(_currConfiguration.getConfigurationName(true))) {
        JCheckBoxMenuItem item = new JCheckBoxMenuItem(column.getColumnName(), column.isEnabled());
        item.addActionListener(e -> {
          column.setEnabled(item.isSelected());
          // Each toggle reapplies all column changes, which rebuilds the table's columns.
          applyColumnChanges();
        });
        add(item);
      }
      super.show(invoker, x, y);
    }
  }

  /** Types into a cell: text that does not parse is refused with a red border. */
  private class ParsingCellEditor extends DefaultCellEditor {
    private static final long serialVersionUID = 1L;
    private int _modelRow;
    private int _modelColumn;

    ParsingCellEditor() {
      super(new JTextField());
    }

    @Override
    public Component getTableCellEditorComponent(JTable table, Object value, boolean selected, int row, int column) {
      // Model row and column are stored when editing starts, since stopCellEditing gets no
      // coordinates and the view positions can differ from the model's.
      _modelRow = _sorter.modelIndex(row);
      _modelColumn = table.convertColumnIndexToModel(column);
      ((JComponent) getComponent()).setBorder(BorderFactory.createLineBorder(Color.BLACK));
      return super.getTableCellEditorComponent(table, value, selected, row, column);
    }

    @Override
    public boolean stopCellEditing() {
      try {
        // Parsing here only checks the text; on success super.stopCellEditing lets the table store
        // it through setValueAt.
        _model.parse(_modelRow, _modelColumn, (String) getCellEditorValue());
      } catch (ParseException e) {
        ((JComponent) getComponent()).setBorder(BorderFactory.createLineBorder(Color.RED));
        // Returning false keeps the editor open, so the text can be corrected.
        return false;
      }
      return super.stopCellEditing();
    }
  }
}
