/*
 * Builds the default set of tabs after an import. It sets the window title and closes tabs left
 * from an earlier import. It then adds a tabular editor, Gantt charts, a tabular Gantt chart and a
 * second PERT chart, and tunes the PERT chart in the main tab. Burndown and accumulation charts
 * are added only when some activity has a start date. Those charts pick their snapshots either at
 * once or after later snapshot-completion messages. An earned value chart is added only when some
 * flow carries EVM information.
 */
package com.drarator.aurora.model.rules.imprt;

import com.drarator.aurora.messaging.AuroraMessage;
import com.drarator.aurora.messaging.Subscriber;
import com.drarator.aurora.model.elements.SnapshotName;
import com.drarator.aurora.model.rules.AddScheduleSnapshot;
import com.drarator.aurora.model.rules.imprt.msproject.EvmUtils;
import com.drarator.aurora.model.rules.imprt.msproject.Wbs;
import com.drarator.aurora.model.rules.imprt.msproject.post.SortByWbs;
import com.drarator.aurora.model.rules.imprt.msproject.post.SortedWbsListSupplier;
import com.drarator.aurora.model.rules.imprt.msproject.post.WbsSummaryBarsDecorator;
import com.drarator.aurora.ui.logic.GuiFacade;
import com.drarator.aurora.ui.logic.SchedulingGuiDataModel;
import com.drarator.aurora.ui.logic.element.ActivityWrapper;
import com.drarator.aurora.ui.logic.element.FlowWrapper;
import com.drarator.aurora.ui.plugins.AuroraTab;
import com.drarator.aurora.ui.plugins.charts.AccumulatedActivityChartTab;
import com.drarator.aurora.ui.plugins.charts.BurndownChartTab;
import com.drarator.aurora.ui.plugins.gantt.component.GanttPlotPlugin;
import com.drarator.aurora.ui.plugins.gantt.logic.GanttPlotLogic;
import com.drarator.aurora.ui.plugins.pert.component.PertPlotPanel;
import com.drarator.aurora.ui.plugins.pert.component.PertPlotPlugin;
import com.drarator.aurora.ui.plugins.plot.component.labels.LabelConfiguration;
import com.drarator.aurora.ui.plugins.plot.config.PlotDefinition;
import com.drarator.aurora.ui.plugins.plot.events.PlotEventHandler;
import com.drarator.aurora.ui.plugins.plot.events.PlotNeedsEntityResetEvent;
import com.drarator.aurora.ui.plugins.plot.function.CompoundFn;
import com.drarator.aurora.ui.plugins.tabulareditor.TabularEditor;
import com.drarator.aurora.ui.view.MainAuroraTab;
import com.drarator.aurora.ui.view.MainSchedulingTab;
import com.drarator.aurora.ui.view.comparison.CompoundPropertyComparator;
import com.drarator.aurora.ui.view.comparison.PropertyComparator;
import com.drarator.aurora.ui.view.filter.PlotPredicateBuilder;
import com.drarator.aurora.ui.view.helpers.NavigableElementHelper;
import com.drarator.aurora.ui.view.tabs.AuroraTabbedPane;
import com.drarator.aurora.util.ShaiCalendar;
import com.drarator.aurora.util.TimeSpan;
import com.drarator.aurora.util.identifiers.Identifier;
import com.dordelio.utils.ListUtils;

import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;

import javax.swing.JTabbedPane;

public class CreateDefaultViewsAction {
  /**
   * Each project with a current time gets its own incomplete-activities charts. For example, with
   * two projects of which one has a current time, there is one "Gantt All" set and one "Gantt
   * Incomplete Activities" set.
   */
  public void run(String fileName, List<ProjectProxy> projects) {
    GuiFacade.getGui().setWindowTitle(constructWindowTitle(fileName));

    closeAnyTabsFromPreviousImport();

    // The columns are configured only after every other tab has been added.
    TabularEditor tabularEditor = (TabularEditor) addNewPlot("Tabular Editor");// need tabular editor later
    // The charts draw from the shared data model, so one "Gantt All" set serves every project.
    if (!projects.isEmpty()) {
      addGanttCharts(null, "Gantt All");
    }
    for (ProjectProxy project : projects) {
      ShaiCalendar currentTime = project.getCurrentTime();
      // Projects without a current time get no incomplete-activities chart.
      if (currentTime != null) {
        ShaiCalendar projectEnd = project.getProjectEnd();
        addGanttCharts(new TimeSpan(currentTime, projectEnd), "Gantt Incomplete Activities");
      }
    }
    addNewPlot("Tabular Gantt Chart");
    PertPlotPlugin secondPert = (PertPlotPlugin) addNewPlot("PERT Chart");
    autoSelectPertPluginInMainTab();
    customizePertPlotInMainTab();

    DefaultViewUtils.configureTableColumns(tabularEditor);

    
    // The arrange-after-rebuild flag is set on the newly added PERT chart as well as the one in
    // the main tab.
    secondPert.getPlotPanel().setArrangeAfterRebuild(true);
    
    if (someActivityHasStarted()) {
      new BurndownChartAndAccumulatedActivityChartCreator().start();
    }
    if (EvmUtils.someFlowHasEvmInfo(GuiFacade.getGuiDataModel())) {
      addNewPlot("Earned Value Management Chart");
    }
  }

  private void closeAnyTabsFromPreviousImport() {
    JTabbedPane mainTabs = GuiFacade.getMainTabs();
    // With any other kind of tabbed pane, no earlier tabs are closed.
    if (mainTabs instanceof AuroraTabbedPane) {
      ((AuroraTabbedPane) mainTabs).getTabControl().closeAllButTheMainTab();
    }
  }

  private String constructWindowTitle(String fileName) {
    String appName = GuiFacade.getGui().getApplicationName();
    // An application named "App" and a file "plan.mpp" give the title "App - plan.mpp".
    return String.format("%s - %s", appName, fileName);
  }

  private static AuroraTab addNewPlot(String tabType) {
    return GuiFacade.getGui().addNewPlot(tabType, GuiFacade.getGuiDataModel(), false);
  }

  private static AuroraTab addNewPlot(String tabType, String tabTitle) {
    return GuiFacade.getGui().addNewPlot(tabType, tabTitle, GuiFacade.getGuiDataModel(), false);
  }

  /**
   * When WBS entries exist this adds two charts: "<title> (WBS)" with conditional summary bars,
   * and a plain "<title>". Without WBS entries only the plain chart is added. A null span leaves
   * the charts' date settings unchanged.
   */
  private void addGanttCharts(TimeSpan timeSpan, String title) {
    SchedulingGuiDataModel dataModel = GuiFacade.getGuiDataModel();
    List<Wbs> sortedWbsList = SortedWbsListSupplier.get(dataModel);
    if (!sortedWbsList.isEmpty()) {
      GanttPlotPlugin gantt = addGanttChart(timeSpan, title + " (WBS)", /* sortFirstByWbs= */true);
      WbsSummaryBarsDecorator.createConditionalSummaries(sortedWbsList, gantt.getPlotLogic());
    }
    addGanttChart(timeSpan, title, /* sortFirstByWbs= */true);
  }

  /**
   * Public variant that uses the full time span and skips the WBS-first sort.
   */
  public static GanttPlotPlugin addGanttChart(String title) {
    return addGanttChart(/* fullTimeSpan */null, title, /* sortFirstByWbs= */false);
  }

  private static GanttPlotPlugin addGanttChart(TimeSpan timeSpan, String title, boolean sortFirstByWbs) {
    GanttPlotPlugin gantt = (GanttPlotPlugin) addNewPlot("Gantt Chart", title);
    GanttPlotLogic plotLogic = gantt.getPlotLogic();
    if (sortFirstByWbs) {
      sortGanttActivitiesByWbsThenStartThenEnd(GuiFacade.getGuiDataModel(), plotLogic);
    }
    PlotDefinition plotDefinition = plotLogic.getDisplayLogic().getPlotDefinition();
    if (timeSpan != null) {
      // Automatic date updating is switched off and the start and end dates are fixed to the span.
      plotDefinition.setProperty("auto-update dates", false);
      plotDefinition.setProperty("start date", timeSpan.getStart());
      plotDefinition.setProperty("end date", timeSpan.getEnd());
    }
    

    // The first label's first function must be a CompoundFn with at least two functions. Only the
    // function at index 1 is kept, because subList(1, 2) covers that single entry.
    LabelConfiguration labelConfig = plotLogic.getDisplayLogic().getLabelManager().getLabels().get(0);
    CompoundFn compoundFn = (CompoundFn) labelConfig.getFunctions().get(0);
    labelConfig.updateEntries(compoundFn.getFunctionList().subList(1, 2), labelConfig.getFontItems());

    List<ActionListener> postAddTabActions = gantt.getPostAddTabActions();
    // A PlotPredicateBuilder in first place is told not to show its dialog when the plot opens.
    if (!postAddTabActions.isEmpty()) {
      ActionListener first = postAddTabActions.get(0);
      if (first instanceof PlotPredicateBuilder) {
        ((PlotPredicateBuilder) first).setShowDialogOnPlotOpen(false);
      }
    }
    
    // Rerun the entity reset logic once the tab has been added, so the
    // visible entities reflect the dates in the plot definition.
    gantt.addPostAddTabAction(evt -> {
      PlotEventHandler eventHandler = plotLogic.getEventHandler();
      eventHandler.forceStopBatching();
      eventHandler.postEvent(new PlotNeedsEntityResetEvent());
    });
    
    // Applies to every Gantt chart created here, whether or not its dates are fixed.
    gantt.getPlotPanel().setZoomOutToFitFullTimeSpanAfterFirstRebuild(true);
    
    return gantt;
  }

  /**
   * Orders activities by WBS when any WBS exists, then by start date, then by end date, all
   * ascending. Two activities in the same WBS with equal start dates are therefore ordered by the
   * earlier end date.
   */
  private static void sortGanttActivitiesByWbsThenStartThenEnd(SchedulingGuiDataModel dataModel, GanttPlotLogic plotLogic) {
    List<Wbs> sortedWbsList = SortedWbsListSupplier.get(dataModel);
    List<PropertyComparator> comparators = new ArrayList<>();
    if (!sortedWbsList.isEmpty()) {
      comparators.add(new SortByWbs(true, sortedWbsList));
    }
    comparators.add(new PropertyComparator("start date", /* ascending= */true));
    comparators.add(new PropertyComparator("end date", /* ascending= */true));
    plotLogic.setComparator(new CompoundPropertyComparator(comparators));
  }


  private void autoSelectPertPluginInMainTab() {
    // clear the selection, then select the main tab
    JTabbedPane mainTabs = GuiFacade.getMainTabs();
    // With Swing's default selection model, clearing first makes the following select of index 0
    // fire a change even if index 0 was already selected.
    mainTabs.getModel().clearSelection();
    mainTabs.setSelectedIndex(0);
  }

  private void customizePertPlotInMainTab() {
    PertPlotPlugin pertPlugin = getPertPluginInMainTab();
    // Nothing is customized unless the main tab hosts a PERT plugin.
    if (pertPlugin == null) {
      return;
    }
    
    maybeShowActivitiesForAllFlows(pertPlugin);
    
    PertPlotPanel pertPanel = pertPlugin.getPlotPanel();
    pertPanel.setArrangeAfterRebuild(true);
    pertPanel.setFitElementsToDisplaySizeAfterRebuild(true);
  }

  private void maybeShowActivitiesForAllFlows(PertPlotPlugin pertPlugin) {
    int numActivities = GuiFacade.getGuiDataModel().getAllActivityIds(true).size();
    // With 500 activities every flow is shown. With 501 only the first flow is selected in the
    // tree, and nothing happens if there is no flow at all.
    if (numActivities <= 500) {
      final boolean allFlows = true;
      final boolean followFlowTree = false;
      final Set<Identifier> flowIds = null;
      pertPlugin.getPlotLogic().updateCurrentFlows(allFlows , followFlowTree, flowIds);
    }
    else { // for large projects, just select the first flow
      FlowWrapper firstFlow = GuiFacade.getGuiDataModel().getFirstFlowInstance();
      if (firstFlow != null) {
        new NavigableElementHelper(firstFlow).selectElementInTree();
      }
    }
  }

  /**
   * Returns null when the main tab is not a scheduling tab or its plugin is not a PERT plugin.
   */
  private PertPlotPlugin getPertPluginInMainTab() {
    MainAuroraTab mainTab = GuiFacade.getGui().getMainTab();
    if (mainTab instanceof MainSchedulingTab) {
      AuroraTab mainTabPlugin = ((MainSchedulingTab)mainTab).getPlugin();
      if (mainTabPlugin instanceof PertPlotPlugin) {
        return (PertPlotPlugin)mainTabPlugin;
      }
    }
    return null;
  }

  /**
   * Stops at the first activity whose start date is non-null. With no activities the result is
   * false.
   */
  private boolean someActivityHasStarted() {
    SchedulingGuiDataModel dataModel = GuiFacade.getGuiDataModel();
    for (Identifier activityId : dataModel.getAllActivityIds(true)) {
      ActivityWrapper activity = dataModel.getActivity(activityId);
      if (activity.getPropertyValue("start date") != null) {
        return true;
      }
    }
    return false;
  }
  
  /**
   * Creates the two charts and tries to select snapshots at once. If fewer than two matching
   * snapshots exist yet, it subscribes to snapshot-completion messages. It retries on each message
   * until the selection succeeds, then unsubscribes.
   */
  private class BurndownChartAndAccumulatedActivityChartCreator implements Subscriber {
    private BurndownChartTab _burndownChart;
    private AccumulatedActivityChartTab _accumulatedActivitiesChart;

    private void start() {
      _burndownChart = (BurndownChartTab) addNewPlot("Burndown Chart", "Burndown by Day");
      _accumulatedActivitiesChart = (AccumulatedActivityChartTab) addNewPlot("Accumulated Activity Chart", "Accumulation by Day");

      Arrays.asList(_burndownChart, _accumulatedActivitiesChart).forEach(chart -> chart.setCallOutSnapshots(false));

      // The subscription is skipped when the snapshots already exist.
      if (selectSnapshotsIfCreated()) {
        return;
      }
      GuiFacade.getDispatcher().subscribeToMessage(AddScheduleSnapshot.COMPLETE_MSG, this);
    }

    @Override
    public boolean receiveMsg(AuroraMessage msg) {
      // The message result is true either way. The subscription is dropped only after success, so
      // a failed attempt waits for the next message.
      if (selectSnapshotsIfCreated()) {
        GuiFacade.getDispatcher().unsubscribeToMessage(this, AddScheduleSnapshot.COMPLETE_MSG);
      }
      return true;
    }

    private boolean selectSnapshotsIfCreated() {
      List<SnapshotName> snapshots = getInterestingSnapshots();
      // For example, when only "planned schedule" exists the charts are left unselected and false
      // is returned.
      if (snapshots.size() < 2) {
        return false;// failure
      }
      Arrays.asList(_burndownChart, _accumulatedActivitiesChart).forEach(chart -> chart.selectSnapshots(snapshots));
      return true;// success
    }

    private List<SnapshotName> getInterestingSnapshots() {
      List<SnapshotName> snapshots = (List<SnapshotName>) GuiFacade.getGuiDataModel().getGlobal(AddScheduleSnapshot.SNAPSHOT_NAMES_GLOBAL);
      return ListUtils.getFilteredList(snapshots, this::isInteresting);
    }

    private boolean isInteresting(SnapshotName snapshotName) {
      String name = snapshotName.getName();
      // The match is exact and case-sensitive, and a null name never matches.
      return (name != null) && (name.equals("planned schedule") || name.equals("actual schedule"));
    }
  }

  /**
   * Supplies per-project times to run. A null current time skips that project's
   * incomplete-activities charts.
   */
  public interface ProjectProxy {
    ShaiCalendar getCurrentTime();
    ShaiCalendar getProjectEnd();
  }
}
