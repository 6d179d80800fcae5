package com.drarator.aurora.ui.plugins.tabulareditor;

import com.drarator.aurora.model.ElementProperty;
import com.drarator.aurora.model.rules.imprt.msproject.ProjectImportUtil;
import com.drarator.aurora.ui.logic.SchedulingGuiDataModel;
import com.drarator.aurora.ui.logic.element.ActivityWrapper;
import com.drarator.aurora.ui.logic.element.ConstraintWrapper;
import com.drarator.aurora.ui.logic.element.GuiModelElementWrapper;
import com.drarator.aurora.util.Pair;
import com.drarator.aurora.util.identifiers.Identifier;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import javax.swing.table.AbstractTableModel;

/**
 * The tabular editor's rows and columns: one row per activity of the model, one column per enabled
 * column definition. The definitions cover every property of the activities, one
 * "user attributes.KEY" column per user-attribute key, "start date" and "end date" even when no
 * activity has dates, and the link columns "predecessors", "successors" and "all requirements"
 * worked out from the constraints. Cells hold the shown text.
 */
public class TabularEditorModel extends AbstractTableModel {
  private static final long serialVersionUID = 1L;
  public static final String PREDECESSORS = "predecessors";
  public static final String SUCCESSORS = "successors";
  public static final String ALL_REQUIREMENTS = "all requirements";
  private static final List<String> LINK_COLUMNS = List.of(PREDECESSORS, SUCCESSORS, ALL_REQUIREMENTS);
  /** Columns made even when no activity holds a value, because the synchronized table sorts on them. */
  private static final List<String> DATE_COLUMNS = List.of("start date", "end date");

  private final SchedulingGuiDataModel _dataModel;
  private final List<ColumnDefinition> _allColumns;
  private List<ColumnDefinition> _columns = new ArrayList<>();
  private List<GuiModelElementWrapper> _rows = new ArrayList<>();
  private Map<Identifier, List<ConstraintWrapper>> _constraints = new HashMap<>();
  /** Set once the columns have been chosen; columns found after that start hidden. */
  private boolean _columnsChosen;

  /**
   * @param allColumns the configuration's column list; found columns are added to it
   */
  public TabularEditorModel(SchedulingGuiDataModel dataModel, List<ColumnDefinition> allColumns) {
    _dataModel = dataModel;
    _allColumns = allColumns;
  }

  /** Reads the model again: rows, links, and any new columns. */
  public void refresh() {
    List<ActivityWrapper> activities = new ArrayList<>();
    for (Identifier id : _dataModel.getAllActivityIds()) {
      activities.add(_dataModel.getActivity(id));
    }
    _rows = new ArrayList<>(activities);
    _constraints = new HashMap<>();
    for (Identifier id : _dataModel.getAllConstraintIds()) {
      ConstraintWrapper constraint = _dataModel.getConstraint(id);
      _constraints.computeIfAbsent(constraint.getFirst(), k -> new ArrayList<>()).add(constraint);
      _constraints.computeIfAbsent(constraint.getSecond(), k -> new ArrayList<>()).add(constraint);
    }
    if (addNewColumns(activities)) {
      updateColumns();
    } else {
      fireTableDataChanged();
    }
  }

  /** Shows the enabled columns, in list order, with their names and parsers. */
  public void applyColumnChanges() {
    _columnsChosen = true;
    updateColumns();
  }

  private void updateColumns() {
    _columns = _allColumns.stream().filter(ColumnDefinition::isEnabled).collect(Collectors.toList());
    fireTableStructureChanged();
  }

  private boolean addNewColumns(List<ActivityWrapper> activities) {
    Set<String> keys = new LinkedHashSet<>();
    Set<String> names = new LinkedHashSet<>();
    for (ActivityWrapper activity : activities) {
      names.addAll(activity.getPropertyNames());
      for (Pair<?, ?> pair : userAttributes(activity)) {
        keys.add(ProjectImportUtil.USER_ATTRIBUTES + "." + pair.getFirst());
      }
    }
    names.addAll(DATE_COLUMNS);
    names.addAll(LINK_COLUMNS);
    keys.addAll(names);
    Set<String> known = _allColumns.stream().map(ColumnDefinition::getPropertyName).collect(Collectors.toSet());
    boolean added = false;
    for (String name : keys) {
      if (!known.contains(name)) {
        ColumnDefinition column = new ColumnDefinition(name);
        column.setEnabled(!_columnsChosen);
        _allColumns.add(column);
        added = true;
      }
    }
    return added;
  }

  public ColumnDefinition getColumnDefinition(int modelColumn) {
    return _columns.get(modelColumn);
  }

  public GuiModelElementWrapper getElementAt(int modelRow) {
    return _rows.get(modelRow);
  }

  public int indexOf(GuiModelElementWrapper element) {
    return _rows.indexOf(element);
  }

  @Override
  public int getRowCount() {
    return _rows.size();
  }

  @Override
  public int getColumnCount() {
    return _columns.size();
  }

  @Override
  public String getColumnName(int column) {
    return _columns.get(column).getColumnName();
  }

  @Override
  public Object getValueAt(int row, int column) {
    ColumnDefinition definition = _columns.get(column);
    return definition.format(getValue(_rows.get(row), definition.getPropertyName()));
  }

  /** The shown text of any property of the row, whether its column is shown or not. */
  public String getText(int row, String propertyName) {
    ColumnDefinition definition = _allColumns.stream().filter(c -> c.getPropertyName().equals(propertyName)).findFirst()
        .orElseGet(() -> new ColumnDefinition(propertyName));
    return definition.format(getValue(_rows.get(row), propertyName));
  }

  /** Numbers and dates order by value, anything else by its text. */
  public Object getSortValue(int row, int column) {
    Object value = getValue(_rows.get(row), _columns.get(column).getPropertyName());
    return value instanceof Number || value instanceof Calendar ? value : getValueAt(row, column);
  }

  /** Plain properties whose value typed text can replace; not the link, user-attribute or fixed ones. */
  @Override
  public boolean isCellEditable(int row, int column) {
    String name = _columns.get(column).getPropertyName();
    GuiModelElementWrapper element = _rows.get(row);
    if (isDerived(name) || element.getElement() == null) {
      return false;
    }
    ElementProperty property = element.getElement().getProperties().getProperty(name);
    boolean fixed = property != null && property.getFlag(ElementProperty.FLAG_USER_VISIBLE)
        && !property.getFlag(ElementProperty.FLAG_USER_EDITABLE);
    return !fixed && _columns.get(column).canParse(element.getPropertyValue(name));
  }

  /**
   * The model value the text stands for in that cell.
   *
   * @throws ParseException when the column reads numbers and the text is none
   */
  public Object parse(int row, int column, String text) throws ParseException {
    String name = _columns.get(column).getPropertyName();
    return _columns.get(column).parse(text, _rows.get(row).getPropertyValue(name));
  }

  /**
   * Parses the text and sets the property through the model's edit rules.
   *
   * @throws IllegalArgumentException when the text does not parse
   */
  @Override
  public void setValueAt(Object text, int row, int column) {
    try {
      _rows.get(row).setPropertyValue(_columns.get(column).getPropertyName(), parse(row, column, (String) text));
    } catch (ParseException e) {
      throw new IllegalArgumentException(e.getMessage(), e);
    }
  }

  private static boolean isDerived(String name) {
    return LINK_COLUMNS.contains(name) || name.startsWith(ProjectImportUtil.USER_ATTRIBUTES + ".");
  }

  private Object getValue(GuiModelElementWrapper element, String name) {
    if (LINK_COLUMNS.contains(name)) {
      return links(element.getId(), name);
    }
    if (name.startsWith(ProjectImportUtil.USER_ATTRIBUTES + ".")) {
      String key = name.substring(ProjectImportUtil.USER_ATTRIBUTES.length() + 1);
      return ProjectImportUtil.getUserAttributeValues(element, key).stream().findFirst().orElse(null);
    }
    Object value = element.getPropertyValue(name);
    return value instanceof Identifier ? name((Identifier) value) : value;
  }

  /** Predecessor names, successor names, or every link as "first relation second". */
  private String links(Identifier id, String column) {
    List<String> texts = new ArrayList<>();
    for (ConstraintWrapper constraint : _constraints.getOrDefault(id, List.of())) {
      String first = name(constraint.getFirst());
      String second = name(constraint.getSecond());
      if (ALL_REQUIREMENTS.equals(column)) {
        texts.add(first + " " + constraint.getPropertyValue("relation") + " " + second);
      } else if (PREDECESSORS.equals(column) ? id.equals(constraint.getSecond()) : id.equals(constraint.getFirst())) {
        texts.add(PREDECESSORS.equals(column) ? first : second);
      }
    }
    return String.join(", ", texts);
  }

  private String name(Identifier id) {
    return new GuiModelElementWrapper(_dataModel, id).toString();
  }

  private static List<Pair<?, ?>> userAttributes(GuiModelElementWrapper element) {
    Object value = element.getPropertyValue(ProjectImportUtil.USER_ATTRIBUTES);
    List<Pair<?, ?>> pairs = new ArrayList<>();
    if (value instanceof List) {
      for (Object item : (List<?>) value) {
        if (item instanceof Pair) {
          pairs.add((Pair<?, ?>) item);
        }
      }
    }
    return pairs;
  }
}
