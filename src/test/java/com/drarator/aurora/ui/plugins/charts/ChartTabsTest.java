/*
 * Builds a fresh core before each test, creates flows and activities directly through
 * CreationUtilities, then opens chart tabs on the event thread and reads the series values out of
 * their JFreeChart plots. The EVM tab reads EVM data stored as JSON in a flow's user attributes
 * and offers a project chooser only when more than one flow has such data. The burndown and
 * accumulated-activity tabs draw one line per snapshot, and snapshots are taken by sending
 * GuiAddSchedSnapshot messages through the dispatcher.
 */
package com.drarator.aurora.ui.plugins.charts;

import static org.junit.jupiter.api.Assertions.*;

import com.drarator.aurora.CoreFacade;
import com.drarator.aurora.messaging.AuroraMessage;
import com.drarator.aurora.messaging.MessagingFacade;
import com.drarator.aurora.model.SchedulingRuleActionHandler;
import com.drarator.aurora.model.elements.SnapshotName;
import com.drarator.aurora.model.rules.imprt.CreationUtilities;
import com.drarator.aurora.model.rules.imprt.msproject.EvmUtils;
import com.drarator.aurora.model.rules.imprt.msproject.data.evm.EvmChartData;
import com.drarator.aurora.model.rules.imprt.msproject.data.evm.EvmPoint;
import com.drarator.aurora.ui.logic.SchedulingGuiDataModel;
import com.drarator.aurora.util.AttributeValue;
import com.drarator.aurora.util.ConfigObject;
import com.drarator.aurora.util.Pair;
import com.drarator.aurora.util.ShaiCalendar;
import com.drarator.aurora.util.identifiers.Identifier;
import com.google.gson.Gson;

import java.awt.Component;
import java.awt.Container;
import java.util.ArrayList;
import java.util.GregorianCalendar;
import java.util.List;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.SwingUtilities;

import org.jfree.chart.ChartPanel;
import org.jfree.chart.plot.XYPlot;
import org.jfree.data.time.TimeSeries;
import org.jfree.data.time.TimeSeriesCollection;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** The chart tabs over a model the test builds; the tabs are made as the tab manager makes them. */
class ChartTabsTest {
  private SchedulingRuleActionHandler _srah;

  @BeforeEach
  void buildCore() throws Exception {
    // A new core for each test, so flows and snapshots from another test do not show up.
    CoreFacade.createCore(new ConfigObject());
    _srah = CoreFacade.getRuleActionHandler();
  }

  private static <T extends FilterableChartTab<?>> T open(T tab) throws Exception {
    // init and then completeInitialization, both on the event thread. The tab's data model is
    // built at this point, so it sees only the elements created before open is called.
    SwingUtilities.invokeAndWait(() -> {
      tab.init(new SchedulingGuiDataModel(), new ConfigObject());
      tab.completeInitialization();
    });
    return tab;
  }

  private static XYPlot plot(FilterableChartTab<?> tab) {
    return ((ChartPanel) tab.getPrintableComponent()).getChart().getXYPlot();
  }

  /**
   * One list for each series in dataset order, holding its item values in order.
   */
  private static List<List<Double>> values(FilterableChartTab<?> tab) {
    List<List<Double>> values = new ArrayList<>();
    for (Object series : ((TimeSeriesCollection) plot(tab).getDataset()).getSeries()) {
      List<Double> line = new ArrayList<>();
      for (int i = 0; i < ((TimeSeries) series).getItemCount(); i++) {
        line.add(((TimeSeries) series).getValue(i).doubleValue());
      }
      values.add(line);
    }
    return values;
  }

  private void flowWithEvm(String name, double scale) throws Exception {
    // Values scale linearly. The third point's false flag leaves it out of the earned and actual
    // lines, so those lines have two items against the planned line's three.
    EvmChartData data = new EvmChartData("EUR", "DAILY", List.of(new EvmPoint("2024-01-01", 10 * scale, 8 * scale, 9 * scale, true),
        new EvmPoint("2024-01-02", 20 * scale, 15 * scale, 18 * scale, true), new EvmPoint("2024-01-03", 30 * scale, 0, 0, false)));
    // The EVM data is stored as Gson JSON in a mutable user-attribute list under
    // EVM_CHART_DATA_KEY.
    CreationUtilities.createFlow(_srah, null, name, List.of(new AttributeValue("user attributes",
        new ArrayList<>(List.of(new Pair<>(EvmUtils.EVM_CHART_DATA_KEY, new Gson().toJson(data)))))), false);
  }

  /**
   * Depth-first search in component order that returns the first match, or null when there is
   * none.
   */
  private static <T extends Component> T find(Container container, Class<T> type) {
    for (Component child : container.getComponents()) {
      if (type.isInstance(child)) {
        return type.cast(child);
      }
      T found = child instanceof Container ? find((Container) child, type) : null;
      if (found != null) {
        return found;
      }
    }
    return null;
  }

  @Test
  void evmTabShowsTheStoredCurvesOfTheChosenFlow() throws Exception {
    EarnedValueManagementChartTab empty = open(new EarnedValueManagementChartTab());
    assertEquals(0, plot(empty).getDataset().getSeriesCount());
    // With no flows the plot has no series and shows its no-data message.
    assertEquals("No EVM data available", plot(empty).getNoDataMessage());

    // This flow has no EVM data, so it is not counted as a choice; P1 alone is shown without a
    // chooser.
    CreationUtilities.createFlow(_srah, null, "No data", List.of(), false);
    flowWithEvm("P1", 1);
    EarnedValueManagementChartTab tab = open(new EarnedValueManagementChartTab());
    assertEquals(List.of(List.of(10.0, 20.0, 30.0), List.of(8.0, 15.0), List.of(9.0, 18.0)), values(tab));
    assertEquals("Cumulative Cost (EUR)", plot(tab).getRangeAxis().getLabel());
    assertNull(find(tab, JComboBox.class), "one flow with data needs no chooser");

    flowWithEvm("P2", 2);
    EarnedValueManagementChartTab two = open(new EarnedValueManagementChartTab());
    assertEquals("Project:", find(two, JLabel.class).getText());
    JComboBox<?> projects = find(two, JComboBox.class);
    assertEquals(List.of("P1", "P2"), List.of(projects.getItemAt(0).toString(), projects.getItemAt(1).toString()));
    // Choosing P2 redraws the chart with P2's doubled values.
    SwingUtilities.invokeAndWait(() -> projects.setSelectedIndex(1));
    assertEquals(List.of(List.of(20.0, 40.0, 60.0), List.of(16.0, 30.0), List.of(18.0, 36.0)), values(two));
  }

  private static ShaiCalendar jan(int day) {
    // Each date is at 17:00, so a day's end-of-day count includes activities ending that day.
    return new ShaiCalendar(new GregorianCalendar(2024, 0, day, 17, 0).getTime());
  }

  private static void snapshot(String name) {
    // The snapshot is taken through the dispatcher, as the GUI does, stamped with the current
    // time.
    AuroraMessage msg = new AuroraMessage("GuiAddSchedSnapshot");
    msg.setField("name", name);
    msg.setField("date", new ShaiCalendar());
    MessagingFacade.coreDispatcher().acceptMsg(msg);
  }

  @Test
  @SuppressWarnings("unchecked")
  void snapshotsOfAMovedScheduleGiveTheirOwnLines() throws Exception {
    Identifier flow = CreationUtilities.createFlow(_srah, null, "F", List.of(), false);
    List<Identifier> ids = new ArrayList<>();
    // Three activities start on day 1 and end on days 2, 3 and 4.
    for (int end : new int[] {2, 3, 4}) {
      ids.add(CreationUtilities.createActivityInFlow("A" + end, _srah, flow, null,
          List.of(new AttributeValue("start date", jan(1)), new AttributeValue("end date", jan(end)))));
    }
    snapshot("planned schedule");
    // Before the second snapshot A3 loses its end date and A4 moves to day 6, so the two snapshots
    // differ.
    _srah.setProperty(ids.get(1), "end date", null);
    _srah.setProperty(ids.get(2), "end date", jan(6));
    snapshot("actual schedule");
    snapshot("ignored");

    BurndownChartTab burndown = open(new BurndownChartTab());
    List<SnapshotName> names = (List<SnapshotName>) CoreFacade.getDomainModel().getGlobal("snapshotNames");
    assertEquals(3, plot(burndown).getDataset().getSeriesCount(), "all snapshots until some are selected");
    // Counting unfinished activities at the end of days 1 to 6: the planned snapshot drops by one
    // each day to 0 on day 4; the actual snapshot loses A2 on day 2 and A4 on day 6, and A3 never
    // finishes, so it ends at 1.
    SwingUtilities.invokeAndWait(() -> burndown.selectSnapshots(names.subList(0, 2)));
    // Jan 1 to Jan 6: not finished at the end of each day.
    assertEquals(List.of(List.of(3.0, 2.0, 1.0, 0.0, 0.0, 0.0), List.of(3.0, 2.0, 2.0, 2.0, 2.0, 1.0)), values(burndown));
    // One callout annotation for each selected snapshot.
    assertEquals(2, plot(burndown).getAnnotations().size());
    SwingUtilities.invokeAndWait(() -> burndown.setCallOutSnapshots(false));
    assertEquals(0, plot(burndown).getAnnotations().size());

    AccumulatedActivityChartTab accumulated = open(new AccumulatedActivityChartTab());
    // Called off the event thread; the empty invokeAndWait then waits until the update queued on
    // the event thread has run.
    accumulated.selectSnapshots(names.subList(1, 2));
    SwingUtilities.invokeAndWait(() -> { });
    // Finished activities in the actual snapshot only: A2 on day 2 and A4 on day 6.
    assertEquals(List.of(List.of(0.0, 1.0, 1.0, 1.0, 1.0, 2.0)), values(accumulated));
  }
}
