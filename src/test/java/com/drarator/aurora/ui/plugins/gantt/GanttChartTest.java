/*
 * Builds one flow with three activities and a three-node WBS, then creates a Gantt Chart plugin
 * through AuroraTabManager, as the tab manager would. The tests check what GanttPlotLogic shows:
 * bar order from the comparator, pixel positions and rendered colours, hiding by criteria rules,
 * by a filter decorator and by a fixed date span, WBS summary bars, the filter dialog run when a
 * plot opens, and a tabular Gantt that follows its table's sort and filter. openGantt gives each
 * test a new core and plugin. It stops event batching, and the tests read getEntities right after
 * each change without waiting.
 */
package com.drarator.aurora.ui.plugins.gantt;

import static org.junit.jupiter.api.Assertions.*;

import com.drarator.aurora.CoreFacade;
import com.drarator.aurora.model.SchedulingRuleActionHandler;
import com.drarator.aurora.model.rules.imprt.CreationUtilities;
import com.drarator.aurora.model.rules.imprt.msproject.Wbs;
import com.drarator.aurora.model.rules.imprt.msproject.post.SortByWbs;
import com.drarator.aurora.model.rules.imprt.msproject.post.SortedWbsListSupplier;
import com.drarator.aurora.model.rules.imprt.msproject.post.WbsSummaryBarsDecorator;
import com.drarator.aurora.ui.logic.SchedulingGuiDataModel;
import com.drarator.aurora.ui.logic.element.ActivityWrapper;
import com.drarator.aurora.ui.plugins.AuroraTab;
import com.drarator.aurora.ui.plugins.AuroraTabManager;
import com.drarator.aurora.ui.plugins.DefaultPluginFactory;
import com.drarator.aurora.ui.plugins.gantt.component.GanttPlotPlugin;
import com.drarator.aurora.ui.plugins.gantt.logic.GanttPlotEntity;
import com.drarator.aurora.ui.plugins.gantt.logic.GanttPlotLogic;
import com.drarator.aurora.ui.plugins.pert.logic.FilteredActivitiesPlotDecorator;
import com.drarator.aurora.ui.plugins.plot.criteria.CriteriaRule;
import com.drarator.aurora.ui.plugins.tabulareditor.TabularEditor;
import com.drarator.aurora.ui.plugins.tabulareditor.TabularEditorSorter;
import com.drarator.aurora.ui.view.comparison.CompoundPropertyComparator;
import com.drarator.aurora.ui.view.comparison.PropertyComparator;
import com.drarator.aurora.ui.view.filter.PlotPredicateBuilder;
import com.drarator.aurora.ui.view.table.TableSorter;
import com.drarator.aurora.util.AttributeValue;
import com.drarator.aurora.util.ConfigObject;
import com.drarator.aurora.util.ShaiCalendar;
import com.drarator.aurora.util.identifiers.Identifier;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * A "Gantt Chart", and a "Tabular Gantt Chart", outside any window over A (3-5 Jan, WBS 1.1, critical), B (1-2 Jan, WBS 1.1) and
 * C (4-8 Jan, WBS 1.2, critical); the WBS is 1 → 1.1, 1.2.
 */
class GanttChartTest {
  private SchedulingGuiDataModel _dataModel;
  private GanttPlotPlugin _gantt;
  private GanttPlotLogic _logic;

  /**
   * Midnight local time at the start of the given day.
   */
  private static Date jan(int day) {
    return new GregorianCalendar(2024, 0, day).getTime();
  }

  @BeforeEach
  void openGantt() throws Exception {
    CoreFacade.createCore(new ConfigObject());
    SchedulingRuleActionHandler srah = CoreFacade.getRuleActionHandler();
    Identifier flow = CreationUtilities.createFlow(srah, null, "F", List.of(), false);
    // The WBS list is not in tree order (1.1 comes before its parent 1), and it is mutable.
    srah.setProperty(flow, "wbs", new ArrayList<>(List.of(new Wbs("1.1", "Design", "1"), new Wbs("1", "All", null),
        new Wbs("1.2", "Build", "1"))));
    // Each row holds the name, start day, end day, wbs id and critical flag.
    Object[][] rows = { { "A", 3, 5, "1.1", true }, { "B", 1, 2, "1.1", false }, { "C", 4, 8, "1.2", true } };
    for (Object[] row : rows) {
      CreationUtilities.createActivityInFlow((String) row[0], srah, flow, null, List.of(new AttributeValue("start date",
          new ShaiCalendar(jan((Integer) row[1]))), new AttributeValue("end date", new ShaiCalendar(jan((Integer) row[2]))),
          new AttributeValue("wbs id", row[3]), new AttributeValue("critical path element", row[4])));
    }
    _dataModel = new SchedulingGuiDataModel();
    _gantt = (GanttPlotPlugin) new AuroraTabManager(new DefaultPluginFactory(new ConfigObject())).instantiatePluginByName("Gantt Chart",
        "Gantt", false, _dataModel, new ConfigObject());
    _logic = _gantt.getPlotLogic();
    _logic.getEventHandler().forceStopBatching();
  }

  private List<String> rows() {
    return names(_logic);
  }

  private static List<String> names(GanttPlotLogic logic) {
    List<String> names = new ArrayList<>();
    logic.getEntities().forEach(entity -> names.add(entity.getGuiModelElement().toString()));
    return names;
  }

  @Test
  void threeBarsLieByTheirDatesInTheComparatorsOrder() {
    // The default order matches start dates in this data: B on day 1, A on day 3, C on day 4.
    assertEquals(List.of("B", "A", "C"), rows());
    List<GanttPlotEntity> bars = _logic.getEntities();
    int[] x = new int[3];
    for (int i = 0; i < 3; i++) {
      x[i] = _logic.getXAxisLogic().toPixel(bars.get(i).getStart());
      // Each bar's end lies to the right of its start.
      assertTrue(_logic.getXAxisLogic().toPixel(bars.get(i).getEnd()) > x[i]);
    }
    assertTrue(x[0] >= 0 && x[0] < x[1] && x[1] < x[2], java.util.Arrays.toString(x));

    // The panels get their preferred size so that the exported image has an area to paint.
    _gantt.getPlotPanel().setSize(_gantt.getPlotPanel().getPreferredSize());
    _gantt.getPrintableColumnHeader().setSize(_gantt.getPrintableColumnHeader().getPreferredSize());
    BufferedImage image = _gantt.getExportableImage(0, 100, false);
    // Bar rows in the image begin below the column header and the plot panel's top inset.
    int top = _gantt.getPrintableColumnHeader().getHeight() + _gantt.getPlotPanel().getInsets().top;
    for (int row = 0; row < 3; row++) {
      // The sample point is 2 px into the bar row: 2 px past a bar's start it must be coloured,
      // and 2 px past its end it must be white.
      int y = top + _logic.getYAxisLogic().getBarTop(row) + 2;
      assertNotEquals(0xFFFFFF, image.getRGB(x[row] + 2, y) & 0xFFFFFF, "bar " + row);
      assertEquals(0xFFFFFF, image.getRGB(_logic.getXAxisLogic().toPixel(bars.get(row).getEnd()) + 2, y) & 0xFFFFFF, "after bar " + row);
    }

    _logic.setComparator(new CompoundPropertyComparator(List.of(new PropertyComparator("name", false))));
    // Sorting by name descending reverses the names.
    assertEquals(List.of("C", "B", "A"), rows());
  }

  @Test
  void criteriaTheFilterDecoratorAndAFixedSpanHideBars() {
    // An inclusion rule keeps only activities whose critical path element equals true.
    CriteriaRule.builder(_gantt.getCriteriaModel()).addInclusionTransform()
        .addAndFilter("critical path element", "Boolean", false, "EQUALS", true).addToModel();
    assertEquals(List.of("A", "C"), rows());

    List<ActivityWrapper> kept = new ArrayList<>();
    // The predicate reads the kept list only when the decorator updates, and the list is empty
    // now, so every bar is hidden.
    FilteredActivitiesPlotDecorator<Object> decorator = new FilteredActivitiesPlotDecorator<>(_dataModel, kept::contains, false);
    _logic.setEntityFilterDecorator(decorator);
    assertEquals(List.of(), rows());
    _dataModel.getAllActivityIds().forEach(id -> kept.add(_dataModel.getActivity(id)));
    // Removes A, the first created. After the next update the decorator keeps B and C, and the
    // criteria rule still keeps A and C, which leaves C.
    kept.remove(0);
    assertEquals(List.of(), rows(), "the kept activities count from the last update");
    decorator.updateFilteredActivities(true);
    assertEquals(List.of("C"), rows());

    // A decorator that accepts every activity, so only the criteria rule and the date span filter
    // from here on.
    _logic.setEntityFilterDecorator(new FilteredActivitiesPlotDecorator<>(_dataModel, element -> true, true));
    _logic.getDisplayLogic().getPlotDefinition().setProperty("start date", new ShaiCalendar(jan(6)));
    _logic.getDisplayLogic().getPlotDefinition().setProperty("end date", new ShaiCalendar(jan(9)));
    assertEquals(List.of("A", "C"), rows(), "the span counts only without auto-update");
    _logic.getDisplayLogic().getPlotDefinition().setProperty("auto-update dates", false);
    // With auto-update off, the span from day 6 to day 9 drops A, which ends on day 5, and the
    // axis starts at day 6.
    assertEquals(List.of("C"), rows());
    assertEquals(jan(6), _logic.getXAxisLogic().getStart());
  }

  @Test
  void wbsSummaryBarsSpanTheirChildren() {
    // Sorts by WBS order first and then by start date, so B comes before A under Design.
    _logic.setComparator(new CompoundPropertyComparator(List.of(new SortByWbs(true, SortedWbsListSupplier.get(_dataModel)),
        new PropertyComparator("start date", true))));
    // Adds summary bars for WBS nodes that have shown activities.
    WbsSummaryBarsDecorator.createConditionalSummaries(SortedWbsListSupplier.get(_dataModel), _logic);
    assertEquals(List.of("All", "Design", "B", "A", "Build", "C"), rows());
    List<GanttPlotEntity> bars = _logic.getEntities();
    // The All summary spans B's start (day 1) to C's end (day 8); Design spans day 1 to A's end on
    // day 5.
    assertEquals(List.of(jan(1), jan(8)), List.of(bars.get(0).getStart(), bars.get(0).getEnd()));
    assertEquals(List.of(jan(1), jan(5)), List.of(bars.get(1).getStart(), bars.get(1).getEnd()));
    assertTrue(bars.get(4).isSummary() && !bars.get(5).isSummary());

    CriteriaRule.builder(_gantt.getCriteriaModel()).addInclusionTransform().addAndFilter("name", "String", false, "EQUALS", "A")
        .addToModel();
    // With only A shown, Build has no shown activity and loses its summary.
    assertEquals(List.of("All", "Design", "A"), rows(), "no summary without a shown activity");
    assertEquals(jan(1), _logic.getEntities().get(1).getStart(), "a full summary spans hidden children too");
    _logic.getConfiguration().setShowFullSummary(false);
    // With the full summary off, Design spans only A, so it starts on day 3.
    assertEquals(jan(3), _logic.getEntities().get(1).getStart());
  }

  @Test
  void theOpeningFilterDialogAddsACriterionUnlessTurnedOff() throws Exception {
    // The plugin's first post-add action is the builder that opens the filter dialog.
    PlotPredicateBuilder builder = (PlotPredicateBuilder) _gantt.getPostAddTabActions().get(0);
    builder.setShowDialogOnPlotOpen(false);
    // Simulates the tab being added, on the event thread; the empty invokeAndWait after it lets
    // any queued dialog appear.
    SwingUtilities.invokeAndWait(() -> builder.actionPerformed(new ActionEvent(_gantt, 0, "tabAdded")));
    SwingUtilities.invokeAndWait(() -> {});
    assertFalse(List.of(Window.getWindows()).stream().anyMatch(window -> window instanceof JDialog && window.isShowing()));

    builder.setShowDialogOnPlotOpen(true);
    SwingUtilities.invokeAndWait(() -> builder.actionPerformed(new ActionEvent(_gantt, 0, "tabAdded")));
    JDialog dialog = null;
    // Polls for the dialog for up to 100 × 50 ms, because it is shown later on the event thread.
    for (int i = 0; i < 100 && dialog == null; i++) {
      Thread.sleep(50);
      dialog = (JDialog) List.of(Window.getWindows()).stream().filter(w -> w instanceof JDialog && w.isShowing()).findFirst().orElse(null);
    }
    JDialog shown = dialog;
    SwingUtilities.invokeAndWait(() -> {
      // Picking name, typing B and firing the text field's action adds the criterion and closes
      // the dialog.
      find(shown, JComboBox.class).setSelectedItem("name");
      find(shown, JTextField.class).setText("B");
      find(shown, JTextField.class).postActionEvent();
    });
    SwingUtilities.invokeAndWait(() -> {});
    assertFalse(shown.isShowing());
    assertEquals(List.of("B"), rows());
  }

  @Test
  void theTabularGanttShowsTheTablesRowsInItsOrder() throws Exception {
    AuroraTab[] tab = new AuroraTab[1];
    // The tabular Gantt is created on the event thread.
    SwingUtilities.invokeAndWait(() -> tab[0] = new AuroraTabManager(new DefaultPluginFactory(new ConfigObject())).instantiatePluginByName(
        "Tabular Gantt Chart", "Tabular Gantt", false, _dataModel, new ConfigObject()));
    JTable table = find(tab[0], JTable.class);
    GanttPlotLogic gantt = find(tab[0], GanttPlotPlugin.class).getPlotLogic();
    TabularEditorSorter sorter = (TabularEditorSorter) table.getModel();
    // A view column index; the sorter is given the model index.
    int name = table.getColumnModel().getColumnIndex("name");
    SwingUtilities.invokeAndWait(() -> {
      // Cancels any existing sort, then sorts by name descending.
      sorter.cancelSorting();
      sorter.setSortingStatus(table.convertColumnIndexToModel(name), TableSorter.DESCENDING);
    });
    SwingUtilities.invokeAndWait(() -> {});
    List<String> tableRows = new ArrayList<>();
    for (int row = 0; row < table.getRowCount(); row++) {
      tableRows.add(String.valueOf(table.getValueAt(row, name)));
    }
    assertEquals(List.of("C", "B", "A"), tableRows);
    assertEquals(tableRows, names(gantt));
    // The Gantt's second row begins one table row height down, so the stripes match the table
    // rows.
    assertEquals(table.getRowHeight(), gantt.getYAxisLogic().toPixel(1), "stripes line up with rows");

    // The row filter reads the primary table model and drops B; the Gantt then shows the remaining
    // rows in table order.
    SwingUtilities.invokeAndWait(() -> sorter.setRowFilter(row -> !"B".equals(find(tab[0], TabularEditor.class).getPrimaryTableModel().getValueAt(row, table
        .convertColumnIndexToModel(name)))));
    SwingUtilities.invokeAndWait(() -> {});
    assertEquals(List.of("C", "A"), names(gantt));
  }

  @SuppressWarnings("unchecked")
  private static <T> T find(Container container, Class<T> type) {
    for (Component child : container.getComponents()) {
      if (type.isInstance(child)) {
        return (T) child;
      }
      T found = child instanceof Container ? find((Container) child, type) : null;
      if (found != null) {
        return found;
      }
    }
    return null;
  }
}
