/*
 * Builds a schedule through rule messages on a fresh main window, runs the DRAG menu entries as a
 * user would, and checks the DRAG values, costs, added tabs, a table column and the colour of a
 * Gantt bar. Each test starts from start, which adds a calendar with working days Monday to Friday
 * and four activities in one flow joined finish-to-start. Menu entries that open modal dialogs
 * block the event thread, so a helper thread fills the dialog while it waits. close disposes every
 * window after each test.
 */
package com.drarator.boeing.ui.view.menu;

import static org.junit.jupiter.api.Assertions.*;

import com.drarator.aurora.Aurora;
import com.drarator.aurora.CoreFacade;
import com.drarator.aurora.model.SchedulingRuleActionHandler;
import com.drarator.aurora.model.elements.calendar.DailyRoutine;
import com.drarator.aurora.model.elements.calendar.Routine;
import com.drarator.aurora.model.rules.EditCalendar;
import com.drarator.aurora.model.rules.imprt.CreationUtilities;
import com.drarator.aurora.ui.logic.GuiFacade;
import com.drarator.aurora.ui.logic.SchedulingGuiDataModel;
import com.drarator.aurora.ui.plugins.gantt.component.GanttPlotPanel;
import com.drarator.aurora.ui.plugins.gantt.component.GanttPlotPlugin;
import com.drarator.aurora.ui.plugins.gantt.logic.GanttPlotEntity;
import com.drarator.aurora.ui.plugins.tabulareditor.TabularEditor;
import com.drarator.aurora.ui.view.SchedulingGui;
import com.drarator.aurora.util.AttributeValue;
import com.drarator.aurora.util.ConfigObject;
import com.drarator.aurora.util.ShaiCalendar;
import com.drarator.aurora.util.identifiers.Identifier;

import java.awt.Color;
import java.awt.Window;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JCheckBoxMenuItem;
import javax.swing.JDialog;
import javax.swing.JMenu;
import javax.swing.JPopupMenu;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** The DRAG menu over a chain A→B→C with a short branch A→D→C, on an 8-hour Monday–Friday calendar. */
class DragAnalysisTest {

  @AfterEach
  void close() throws Exception {
    SwingUtilities.invokeAndWait(() -> {
      for (Window window : Window.getWindows()) {
        window.dispose();
      }
    });
  }

  private static Identifier activity(SchedulingRuleActionHandler srah, Identifier flow, Identifier calendar, String name, double hours)
      throws Exception {
    // Every activity gets the same start, Monday 8 January 2024 at 8:00, and a duration passed in
    // days as hours / 24, so 16 hours becomes 0.667 days.
    ShaiCalendar start = new ShaiCalendar(new GregorianCalendar(2024, Calendar.JANUARY, 8, 8, 0).getTime());
    return CreationUtilities.createActivityInFlow(name, srah, flow, null, List.of(new AttributeValue("days duration", hours / 24),
        new AttributeValue("calendar", calendar), new AttributeValue("start date", start)));
  }

  private static void link(SchedulingRuleActionHandler srah, Identifier first, Identifier second) throws Exception {
    srah.sendRuleMessage("CreateConstraint", new AttributeValue("first", first), new AttributeValue("second", second),
        new AttributeValue("relation", "FS"));
  }

  /**
   * Three empty rounds on the event thread let events posted by the menu action, and events those
   * post, run before anything is asserted.
   */
  private static void flushEvents() throws Exception {
    for (int i = 0; i < 3; i++) {
      SwingUtilities.invokeAndWait(() -> { });
    }
  }

  private SchedulingGui _gui;
  private Identifier _a;
  private Identifier _b;
  private Identifier _d;

  @BeforeEach
  void start() throws Exception {
    _gui = Aurora.start(new ConfigObject());
    SchedulingRuleActionHandler srah = CoreFacade.getRuleActionHandler();
    // The first value CreateCalendar returns is the new calendar's identifier.
    Identifier calendar = (Identifier) srah.sendRuleMessage("CreateCalendar", Map.of("name", "Day shift")).get(0);
    Routine routine = new Routine(null, null);
    // Calendar.MONDAY to Calendar.FRIDAY are 2 to 6, so Saturday and Sunday get no routine.
    for (int day = Calendar.MONDAY; day <= Calendar.FRIDAY; day++) {
      DailyRoutine daily = new DailyRoutine();
      daily.addShift(8, 8, "Shift 1");
      routine.setDailyRoutineForWeekday(day, daily);
    }
    srah.sendRuleMessage("EditCalendar", new AttributeValue(EditCalendar.ID_PROP, calendar), new AttributeValue("property", "routines"),
        new AttributeValue("action", "edit"), new AttributeValue("value", routine));
    Identifier flow = CreationUtilities.createFlow(srah, null, "Flow", List.of(), false);
    _a = activity(srah, flow, calendar, "A", 16);
    _b = activity(srah, flow, calendar, "B", 8);
    Identifier c = activity(srah, flow, calendar, "C", 16);
    _d = activity(srah, flow, calendar, "D", 4);
    // Path A, B, C takes 16 + 8 + 16 = 40 hours and path A, D, C takes 36, so B is critical and D
    // has 4 hours of float.
    link(srah, _a, _b);
    link(srah, _b, c);
    link(srah, _a, _d);
    link(srah, _d, c);
  }

  /** DRAG > Analyze Critical Path DRAG. */
  private JMenu analyze() throws Exception {
    JMenu drag = _gui.getJMenuBar().getMenu(2);
    SwingUtilities.invokeAndWait(() -> drag.getItem(0).doClick());
    flushEvents();
    return drag;
  }

  /** DRAG > Analyze, then DRAG > Set DRAG Cost Rate with 125. */
  private JMenu analyzeAndSetRate() throws Exception {
    JMenu drag = analyze();
    // Started before the click because Set DRAG Cost Rate opens a modal dialog; it polls every 50
    // ms until the dialog shows.
    new Thread(() -> {
      try {
        while (!setRateIn(findDialog("Set DRAG Cost Rate"))) {
          Thread.sleep(50);
        }
      } catch (Exception e) {
        throw new IllegalStateException(e);
      }
    }).start();
    SwingUtilities.invokeAndWait(() -> drag.getItem(1).doClick());
    return drag;
  }

  @Test
  void analysisFillsDragViewsCostsAndThePredecessorChart() throws Exception {
    JMenu drag = analyzeAndSetRate();

    SchedulingGuiDataModel dataModel = GuiFacade.getGuiDataModel();
    // A's DRAG is its whole 16 hours since nothing runs beside it; B's is the smaller of its 8
    // hours and the 4 hours of float on the parallel D path; D, off the critical path, has none.
    assertEquals(16.0, dataModel.getActivity(_a).getPropertyValue("critical path drag"));
    assertEquals(4.0, dataModel.getActivity(_b).getPropertyValue("critical path drag"));
    assertNull(dataModel.getActivity(_d).getPropertyValue("critical path drag"));
    // On 8-hour days, 16 hours span 2 calendar days and 4 hours fit in 1.
    assertEquals(2, dataModel.getActivity(_a).getPropertyValue("critical path drag in calendar days"));
    assertEquals(1, dataModel.getActivity(_b).getPropertyValue("critical path drag in calendar days"));
    List<String> titles = new ArrayList<>();
    for (int i = 0; i < _gui.getMainTabs().getTabCount(); i++) {
      titles.add(_gui.getMainTabs().getTitleAt(i));
    }
    assertTrue(titles.containsAll(List.of("Tabular Editor CP (Drag)", "Gantt All (Drag)", "Gantt CP (Drag)")), titles.toString());

    // The expected map has one activity with one predecessor and one with two, which on the
    // critical chain are B and C; A, with none, adds no entry.
    assertEquals(Map.of(1, 1L, 2, 1L), new PredecessorCounter(dataModel).getPredecessorCountFrequencyMap());

    // Cost is DRAG in calendar days times the rate: A gives 2 × 125 = 250 and B gives 1 × 125 =
    // 125.
    assertEquals(250.0, dataModel.getActivity(_a).getPropertyValue("critical path drag cost"));
    assertEquals(125.0, dataModel.getActivity(_b).getPropertyValue("critical path drag cost"));
    assertNull(dataModel.getActivity(_d).getPropertyValue("critical path drag cost"));

    // The check right after invokeAndWait only works because the chart dialog does not block the
    // event thread.
    SwingUtilities.invokeAndWait(() -> drag.getItem(2).doClick());
    assertNotNull(findDialog("Critical Path Predecessor Chart"));
  }

  @Test
  void theDragCostColumnIsTurnedOnFromTheTableHeader() throws Exception {
    analyzeAndSetRate();
    JTabbedPane tabs = _gui.getMainTabs();
    JTable table = ((TabularEditor) tabs.getComponentAt(tabs.indexOfTab("Tabular Editor CP (Drag)"))).getUnifiedTable();
    // the extended columns of DefaultViewUtils
    assertEquals("critical path drag (hours)", table.getColumnName(table.getColumnModel().getColumnIndex("critical path drag")));
    SwingUtilities.invokeAndWait(() -> {
      // The header popup lists columns as check items, and the cost column starts unchecked;
      // clicking it adds the column the loop below reads.
      JPopupMenu menu = table.getTableHeader().getComponentPopupMenu();
      menu.show(table.getTableHeader(), 10, 10);
      for (java.awt.Component item : menu.getComponents()) {
        if (((JCheckBoxMenuItem) item).getText().equals("critical path drag cost")) {
          assertFalse(((JCheckBoxMenuItem) item).isSelected());
          ((JCheckBoxMenuItem) item).doClick();
        }
      }
    });
    Map<Object, Object> costs = new HashMap<>();
    for (int row = 0; row < table.getRowCount(); row++) {
      costs.put(table.getValueAt(row, table.getColumnModel().getColumnIndex("name")),
          table.getValueAt(row, table.getColumnModel().getColumnIndex("critical path drag cost")));
    }
    // The table shows costs as text: C, critical with a 16-hour DRAG, also shows 250, and D, off
    // the critical path, shows an empty cell.
    assertEquals(Map.of("A", "250", "B", "125", "C", "250", "D", ""), costs);
  }

  @Test
  void aDragEqualToTheDurationMakesTheWholeBarRed() throws Exception {
    analyze();
    JTabbedPane tabs = _gui.getMainTabs();
    GanttPlotPlugin gantt = (GanttPlotPlugin) tabs.getComponentAt(tabs.indexOfTab("Gantt CP (Drag)"));
    GanttPlotPanel panel = gantt.getPlotPanel();
    // The panel is painted into an image of its own size so single pixels can be read.
    BufferedImage image = new BufferedImage(panel.getWidth(), panel.getHeight(), BufferedImage.TYPE_INT_RGB);
    SwingUtilities.invokeAndWait(() -> panel.paint(image.getGraphics()));
    List<GanttPlotEntity> rows = gantt.getPlotLogic().getEntities();
    int row = rows.indexOf(rows.stream().filter(e -> e.getGuiModelElement().toString().equals("A")).findFirst().get());
    // A: 16 h over Monday 8:00 to Tuesday 16:00, and a DRAG of 16 h
    int y = panel.getInsets().top + gantt.getPlotLogic().getYAxisLogic().getBarTop(row) + 2;
    int x = gantt.getPlotLogic().getXAxisLogic().toPixel(rows.get(row).getStart()) + 1;
    assertEquals(new Color(200, 40, 40).getRGB(), image.getRGB(x, y));
  }

  private static JDialog findDialog(String title) {
    for (Window window : Window.getWindows()) {
      if (window instanceof JDialog && window.isShowing() && title.equals(((JDialog) window).getTitle())) {
        return (JDialog) window;
      }
    }
    return null;
  }

  /** Types the rate into the dialog and presses OK; false while the dialog is not up. */
  private static boolean setRateIn(JDialog dialog) throws Exception {
    // Returning false while the dialog is not yet shown keeps the helper polling.
    if (dialog == null) {
      return false;
    }
    SwingUtilities.invokeAndWait(() -> {
      JTextField field = find(dialog, JTextField.class);
      field.setText("125");
      // Firing the field's action event acts like pressing Enter, which this dialog takes as
      // confirming the rate.
      field.postActionEvent();
    });
    return true;
  }

  /**
   * Depth-first search returning the first component of the given type, or null.
   */
  private static <T> T find(java.awt.Container container, Class<T> type) {
    for (java.awt.Component child : container.getComponents()) {
      if (type.isInstance(child)) {
        return type.cast(child);
      }
      if (child instanceof java.awt.Container) {
        T found = find((java.awt.Container) child, type);
        if (found != null) {
          return found;
        }
      }
    }
    return null;
  }
}
