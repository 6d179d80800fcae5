/*
 * Builds a flow of three activities with durations, optional start dates and an activity_id user
 * attribute, chains them with two constraints, and checks the tabular editor's columns, sorting,
 * filtering, editing and how it follows the model. Most tests use openEditor, which creates a
 * core, the model and an editor outside any window. One test starts the whole application instead.
 * Changes go through onEdt or are followed by an empty onEdt, so the editor's change notice has
 * run before the table is read.
 */
package com.drarator.aurora.ui.plugins.tabulareditor;

import static org.junit.jupiter.api.Assertions.*;

import com.drarator.aurora.Aurora;
import com.drarator.aurora.CoreFacade;
import com.drarator.aurora.model.SchedulingRuleActionHandler;
import com.drarator.aurora.model.rules.imprt.CreationUtilities;
import com.drarator.aurora.model.rules.imprt.DefaultViewUtils;
import com.drarator.aurora.ui.logic.GuiFacade;
import com.drarator.aurora.ui.logic.SchedulingGuiDataModel;
import com.drarator.aurora.ui.view.table.TableSorter;
import com.drarator.aurora.util.AttributeValue;
import com.drarator.aurora.util.ConfigObject;
import com.drarator.aurora.util.Pair;
import com.drarator.aurora.util.ShaiCalendar;
import com.drarator.aurora.util.identifiers.Identifier;
import com.drarator.boeing.ui.plugins.tabulareditor.BoeingTabularEditor;

import java.awt.Window;
import java.util.ArrayList;
import java.util.GregorianCalendar;
import java.util.List;

import javax.swing.JTable;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

/** The "Tabular Editor" over a model of three activities A → B → C. */
class TabularEditorTest {
  /**
   * Set by buildModel; the tests also use it to read properties straight from the model.
   */
  private SchedulingRuleActionHandler _srah;
  /**
   * In creation order: index 0 is A, 1 is B, 2 is C.
   */
  private final List<Identifier> _ids = new ArrayList<>();
  private TabularEditor _editor;

  /** A (1.5 days, starts 2 Jan), B (10 days, no dates), C (4 days, starts 1 Jan); A → B → C. */
  private void buildModel() throws Exception {
    _srah = CoreFacade.getRuleActionHandler();
    Identifier flow = CreationUtilities.createFlow(_srah, null, "F", List.of(), false);
    // Each row holds a name, a duration in days, and a January 2024 day for the start date, or
    // null for no start date.
    Object[][] rows = { { "A", 1.5, 2 }, { "B", 10.0, null }, { "C", 4.0, 1 } };
    for (Object[] row : rows) {
      List<AttributeValue> slots = new ArrayList<>(List.of(new AttributeValue("days duration", row[1]),
          new AttributeValue("user attributes", new ArrayList<>(List.of(new Pair<>("activity_id", "id-" + row[0]))))));
      if (row[2] != null) {
        // GregorianCalendar months count from 0, so month 0 with day 2 is 2 Jan 2024.
        slots.add(new AttributeValue("start date", new ShaiCalendar(new GregorianCalendar(2024, 0, (Integer) row[2]).getTime())));
      }
      _ids.add(CreationUtilities.createActivityInFlow((String) row[0], _srah, flow, null, slots));
    }
    // Two constraints: A→B (i = 0) and B→C (i = 1).
    for (int i = 0; i < 2; i++) {
      _srah.sendRuleMessage("CreateConstraint", new AttributeValue("first", _ids.get(i)), new AttributeValue("second", _ids.get(i + 1)),
          new AttributeValue("relation", "FS"));
    }
  }

  /** An editor outside any window, configured as DefaultViewUtils does. */
  private void openEditor() throws Exception {
    // The core is created before the model is built and before the data model that reads it.
    CoreFacade.createCore(new ConfigObject());
    buildModel();
    SchedulingGuiDataModel dataModel = new SchedulingGuiDataModel();
    SwingUtilities.invokeAndWait(() -> {
      _editor = new BoeingTabularEditor();
      _editor.init(dataModel, new ConfigObject());
      // Columns are set up after init, the same way the application does it.
      DefaultViewUtils.configureTableColumns(_editor);
    });
  }

  private JTable table() {
    return _editor.getUnifiedTable();
  }

  private String cell(int row, String property) {
    // Columns are found by identifier, which is the property name (such as "days duration"), not
    // the header text. getColumnIndex throws IllegalArgumentException when no visible column has
    // that identifier.
    return (String) table().getValueAt(row, table().getColumnModel().getColumnIndex(property));
  }

  private List<String> names() {
    List<String> names = new ArrayList<>();
    // Rows are read in view order, so sorting and filtering change the result.
    for (int row = 0; row < table().getRowCount(); row++) {
      names.add(cell(row, "name"));
    }
    return names;
  }

  private void onEdt(Runnable task) throws Exception {
    SwingUtilities.invokeAndWait(task);
    SwingUtilities.invokeAndWait(() -> { }); // the model-change notice runs on the event thread
  }

  @Test
  void opensInTheMainWindowWithTheDefaultColumns() throws Exception {
    Aurora.start(new ConfigObject());
    buildModel();
    try {
      onEdt(() -> {
        _editor = (TabularEditor) GuiFacade.getGui().addNewPlot("Tabular Editor", "Tabular Editor", GuiFacade.getGuiDataModel(), true);
        DefaultViewUtils.configureTableColumns(_editor);
      });
      assertTrue(_editor.isShowing());
      List<String> headers = new ArrayList<>();
      for (int c = 0; c < table().getColumnCount(); c++) {
        headers.add(table().getColumnName(c));
      }
      // Headers differ from the identifiers that cell uses: "days duration" is headed "active
      // duration (hours)".
      assertEquals(List.of("Activity ID", "name", "active duration (hours)", "start date", "end date", "predecessors", "successors",
          "all requirements"), headers);
      assertEquals(List.of("A", "B", "C"), names());
      assertEquals("id-A", cell(0, "user attributes.activity_id"));
      // 1.5 days is shown as 36 hours (1.5 × 24).
      assertEquals("36", cell(0, "days duration"));
      assertEquals("2024-01-02 00:00", cell(0, "start date"));
      assertEquals("A", cell(1, "predecessors"));
      assertEquals("C", cell(1, "successors"));
      // B's cell lists every constraint that touches B.
      assertEquals("A FS B, B FS C", cell(1, "all requirements"));
    } finally {
      SwingUtilities.invokeAndWait(() -> {
        for (Window window : Window.getWindows()) {
          window.dispose();
        }
      });
    }
  }

  @Test
  void sortsByValueAndFiltersBlankRows() throws Exception {
    openEditor();
    // The table's model is the sorter that wraps the rows, so sorting status is set here.
    TableSorter sorter = (TableSorter) table().getModel();
    int hours = table().getColumnModel().getColumnIndex("days duration");
    onEdt(() -> sorter.setSortingStatus(hours, TableSorter.DESCENDING));
    assertEquals(List.of("B", "C", "A"), names()); // 240 > 96 > 36: numbers, not texts
    onEdt(() -> sorter.setSortingStatus(hours, TableSorter.ASCENDING));
    assertEquals(List.of("A", "C", "B"), names());
    // Keeps only rows with a non-blank start date, which drops B.
    onEdt(() -> _editor._autoFilterFeature.invokeNotBlankFilter("start date"));
    assertEquals(List.of("A", "C"), names());
    // getElementAt uses the view index: row 1 after filtering is C, which is _ids index 2.
    assertEquals(_ids.get(2), _editor.getElementAt(1).getId());
    // the sort follows the property when the columns change
    onEdt(() -> DefaultViewUtils.configureTableColumns(_editor, true));
    assertEquals(List.of("A", "C"), names());
    onEdt(() -> sorter.setSortingStatus(table().getColumnModel().getColumnIndex("start date"), TableSorter.ASCENDING));
    onEdt(() -> sorter.setSortingStatus(hours, TableSorter.NOT_SORTED));
    // Only the start-date sort is left: C (1 Jan) comes before A (2 Jan).
    assertEquals(List.of("C", "A"), names());
    onEdt(() -> _editor._autoFilterFeature.clearFilters());
    // Clearing the filters brings back all three rows.
    assertEquals(3, table().getRowCount());
  }

  @Test
  void anEditReachesTheModelThroughTheColumnsParser() throws Exception {
    openEditor();
    int hours = table().getColumnModel().getColumnIndex("days duration");
    // 60 hours typed into the column is stored as 60 / 24 = 2.5 days.
    onEdt(() -> table().setValueAt("60", 0, hours));
    assertEquals(2.5, _srah.getPropertyValueSingle(_ids.get(0), "days duration"));
    assertEquals("60", cell(0, "days duration"));
    onEdt(() -> table().setValueAt("A2", 0, table().getColumnModel().getColumnIndex("name")));
    assertEquals("A2", _srah.getPropertyValueSingle(_ids.get(0), "name"));
    // The new name shows up in B's predecessors column, which is worked out from the model.
    assertEquals("A2", cell(1, "predecessors"));
    // text that is not a number as a whole is refused and changes nothing
    onEdt(() -> assertThrows(IllegalArgumentException.class, () -> table().setValueAt("12abc", 0, hours)));
    assertEquals(2.5, _srah.getPropertyValueSingle(_ids.get(0), "days duration"));
    // worked-out columns, and dates with no parser, take no typing
    assertFalse(table().isCellEditable(0, table().getColumnModel().getColumnIndex("predecessors")));
    assertFalse(table().isCellEditable(0, table().getColumnModel().getColumnIndex("user attributes.activity_id")));
    assertFalse(table().isCellEditable(0, table().getColumnModel().getColumnIndex("start date")));
  }

  @Test
  void followsTheModel() throws Exception {
    openEditor();
    // Drains the notices left over from opening, so that only the changes below are pending.
    onEdt(() -> { });
    // These changes are made straight from the test thread, and the empty onEdt below waits for
    // their notices. A duration of 0.5 days is shown as "12" hours.
    _srah.setProperty(_ids.get(2), "days duration", 0.5);
    _srah.setProperty(_ids.get(1), "note", "new property"); // found after configuration: starts hidden
    CreationUtilities.createActivityInFlow("D", _srah, (Identifier) _srah.getPropertyValueSingle(_ids.get(0), "flow"), null,
        new ArrayList<>());
    onEdt(() -> { });
    assertEquals(List.of("A", "B", "C", "D"), names());
    assertEquals("12", cell(2, "days duration"));
    // A property found after configuration gets no visible column, so looking it up throws.
    assertThrows(IllegalArgumentException.class, () -> table().getColumnModel().getColumnIndex("note"));
    // It is kept in the "activity" column list as a disabled column.
    assertTrue(_editor.getColumnMap().get("activity").stream().anyMatch(c -> c.getPropertyName().equals("note") && !c.isEnabled()));
  }
}
