package com.drarator.aurora.model.rules.imprt;

import com.drarator.aurora.model.rules.imprt.msproject.Wbs;
import com.drarator.aurora.model.rules.imprt.msproject.post.SortByWbs;
import com.drarator.aurora.model.rules.imprt.msproject.post.SortedWbsListSupplier;
import com.drarator.aurora.model.rules.imprt.msproject.post.WbsSummaryBarsDecorator;
import com.drarator.aurora.ui.logic.GuiFacade;
import com.drarator.aurora.ui.logic.SchedulingGuiDataModel;
import com.drarator.aurora.ui.logic.element.FlowWrapper;
import com.drarator.aurora.ui.plugins.AuroraTab;
import com.drarator.aurora.ui.plugins.gantt.component.GanttPlotPlugin;
import com.drarator.aurora.ui.plugins.gantt.logic.GanttPlotLogic;
import com.drarator.aurora.ui.plugins.pert.component.PertPlotPanel;
import com.drarator.aurora.ui.plugins.pert.component.PertPlotPlugin;
import com.drarator.aurora.ui.plugins.plot.component.labels.LabelConfiguration;
import com.drarator.aurora.ui.plugins.plot.config.PlotDefinition;
import com.drarator.aurora.ui.plugins.plot.events.PlotEventHandler;
import com.drarator.aurora.ui.plugins.plot.events.PlotNeedsEntityResetEvent;
import com.drarator.aurora.ui.plugins.plot.function.CompoundFn;
import com.drarator.aurora.ui.plugins.tabulareditor.ColumnDefinition;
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
import com.dordelio.utils.FilterSet;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import javax.swing.JTabbedPane;

/**
 * Builds the standard set of views after an import: a tabular editor, Gantt charts per project, a
 * tabular Gantt chart and a second PERT chart, then adjusts the main-tab PERT and the table
 * columns.
 */
public class CreateDefaultViewsAction {

	public interface ProjectProxy {
		ShaiCalendar getCurrentTime();
		ShaiCalendar getProjectEnd();
	}

	private static final String ACTIVITY_ID_PROPERTY_NAME = "user attributes.activity_id";
	private static final FilterSet<String> COLUMNS_TO_HIDE = new FilterSet<>(new String[] {
			"percent complete", "job status" });

	/**
	 * Tabs are added in this order: tabular editor, then the Gantt charts for each project in list
	 * order, then the tabular Gantt chart and the PERT chart. An empty project list adds no Gantt
	 * charts.
	 */
	public void run(String fileName, List<ProjectProxy> projects) {
		GuiFacade.getGui().setWindowTitle(constructWindowTitle(fileName));
		// Only the main tab is left, so views from an earlier import are not mixed with the new
		// ones.
		closeAnyTabsFromPreviousImport();
		TabularEditor tabularEditor = (TabularEditor) GuiFacade.getGui().addNewPlot(
				"Tabular Editor", GuiFacade.getGuiDataModel(), false);

		for (ProjectProxy project : projects) {
			ShaiCalendar currentTime = project.getCurrentTime();
			ShaiCalendar projectEnd = project.getProjectEnd();
			// Each project gets every chart twice, first with WBS summary bars and then without.
			for (boolean includeWbsSummaryBars : new boolean[] { true, false }) {
				showGanttChart(null, includeWbsSummaryBars, getGanttTitle("Gantt All", includeWbsSummaryBars));
				// The incomplete-activities chart is only made when the project has a current
				// time. It spans from that time to the project end.
				if (currentTime != null) {
					showGanttChart(new TimeSpan(currentTime, projectEnd),
							includeWbsSummaryBars, getGanttTitle("Gantt Incomplete Activities", includeWbsSummaryBars));
				}
			}
		}
		GuiFacade.getGui().addNewPlot("Tabular Gantt Chart",
				GuiFacade.getGuiDataModel(), false);
		PertPlotPlugin secondPert = (PertPlotPlugin) GuiFacade.getGui().addNewPlot("PERT Chart",
				GuiFacade.getGuiDataModel(), false);
		autoSelectPertPluginInMainTab();
		customizePertPlotInMainTab();
		configureVisibleTableColumns(tabularEditor);
		secondPert.getPlotPanel().setArrangeAfterRebuild(true);
	}


	private void closeAnyTabsFromPreviousImport() {
		JTabbedPane mainTabs = GuiFacade.getMainTabs();
		if (mainTabs instanceof AuroraTabbedPane) {
			((AuroraTabbedPane)mainTabs).getTabControl()
				.closeAllButTheMainTab();
		}
	}

	private String constructWindowTitle(String fileName) {
		String appName = GuiFacade.getGui().getApplicationName();
		return String.format("%s - %s", appName, fileName);
	}
	
	private String getGanttTitle(String title, boolean includeWbsSummaryBars) {
		// For example, "Gantt All" becomes "Gantt All (WBS)".
		return includeWbsSummaryBars ? title + " (WBS)" : title;
	}

	private void showGanttChart(TimeSpan timeSpan, boolean includeWbsSummaryBars, String title) {
		SchedulingGuiDataModel dataModel = GuiFacade.getGuiDataModel();
		GanttPlotPlugin gantt = (GanttPlotPlugin) GuiFacade.getGui().addNewPlot(
				"Gantt Chart", title, dataModel, false);
		GanttPlotLogic plotLogic = (GanttPlotLogic) gantt.getPlotLogic();

		sortGanttActivitiesByWbsThenStartThenEnd(dataModel, plotLogic);

		if (includeWbsSummaryBars) {
			WbsSummaryBarsDecorator.createConditionalSummaries(dataModel, plotLogic);
		}
		PlotDefinition plotDefinition = plotLogic.getDisplayLogic()
				.getPlotDefinition();
		if (timeSpan != null) {
			// Auto-update is switched off before the fixed start and end dates are set on the
			// plot.
			plotDefinition.setProperty("auto-update dates", false);
			plotDefinition.setProperty("start date", timeSpan.getStart());
			plotDefinition.setProperty("end date", timeSpan.getEnd());
		}
		// This expects the first label to be a CompoundFn with at least two functions. Only the
		// second function, at index 1, is kept as the label.
		LabelConfiguration labelConfig = plotLogic.getDisplayLogic().getLabelManager().getLabels().get(0);
		CompoundFn compoundFn = (CompoundFn) labelConfig.getFunctions().get(0);
		labelConfig.updateEntries(compoundFn.getFunctionList().subList(1, 2), labelConfig.getFontItems());
		List<ActionListener> postAddTabActions = gantt.getPostAddTabActions();
		// The open-time dialog is suppressed only when a PlotPredicateBuilder is the first
		// post-add action.
		if (!postAddTabActions.isEmpty()) {
			ActionListener first = postAddTabActions.get(0);
			if (first instanceof PlotPredicateBuilder) {
				((PlotPredicateBuilder)first).setShowDialogOnPlotOpen(false);
			}
		}
		// Once the tab is added, batching is stopped so that the entity reset event is handled.
		gantt.addPostAddTabAction((ActionEvent evt) -> {
			PlotEventHandler eventHandler = plotLogic.getEventHandler();
			eventHandler.forceStopBatching();
			eventHandler.postEvent(new PlotNeedsEntityResetEvent());
		});
		gantt.getPlotPanel().setZoomOutToFitFullTimeSpanAfterFirstRebuild(true);
	}

	private void sortGanttActivitiesByWbsThenStartThenEnd(SchedulingGuiDataModel dataModel,
			GanttPlotLogic plotLogic) {
		List<Wbs> sortedWbsList = SortedWbsListSupplier.get(dataModel);
		List<PropertyComparator> comparators = new ArrayList<PropertyComparator>();
		// The WBS ordering is used only when a WBS list exists. Otherwise activities sort by start
		// date and then end date.
		if (!sortedWbsList.isEmpty()) {
			comparators.add(new SortByWbs(true, sortedWbsList));
		}
		comparators.add(new PropertyComparator("start date", true));
		comparators.add(new PropertyComparator("end date", true));
		CompoundPropertyComparator compoundComparator = new CompoundPropertyComparator(comparators);
		plotLogic.setComparator(compoundComparator);
	}

	private void autoSelectPertPluginInMainTab() {
		JTabbedPane mainTabs = GuiFacade.getMainTabs();
		// Clearing first turns selecting index 0 into a real change, so selection listeners fire
		// even if index 0 was already selected.
		mainTabs.getModel().clearSelection();
		mainTabs.setSelectedIndex(0); // first tab on left is always the PERT
	}

	private void customizePertPlotInMainTab() {
		PertPlotPlugin pertPlugin = getPertPluginInMainTab();
		if (pertPlugin == null) return;
		maybeShowActivitiesForAllFlows(pertPlugin);
		PertPlotPanel pertPanel = (PertPlotPanel) pertPlugin.getPlotPanel();
		pertPanel.setArrangeAfterRebuild(true);
		pertPanel.setFitElementsToDisplaySizeAfterRebuild(true);
	}

	private void maybeShowActivitiesForAllFlows(
			PertPlotPlugin pertPlugin) {
		int numActivities = GuiFacade.getGuiDataModel().getAllActivityIds(true).size();
		// With at most 500 activities, all flows are shown. With more, only the first flow is
		// selected in the tree, and nothing is selected if there is no flow.
		if (numActivities <= 500) {
			boolean allFlows = true;
			boolean followFlowTree = false;
			Set<Identifier> flowIds = null;
			pertPlugin.getPlotLogic().updateCurrentFlows(allFlows, followFlowTree, flowIds);
		} else {
			FlowWrapper firstFlow = GuiFacade.getGuiDataModel().getFirstFlowInstance();
			if (firstFlow != null) {
				new NavigableElementHelper(firstFlow)
					.selectElementInTree();
			}
		}
	}

	private void configureVisibleTableColumns(TabularEditor tabularEditor) {
		String elementType = tabularEditor.getCurrConfiguration()
				.getConfigurationName(true);
		// The activity ID column is renamed and shown, and the listed columns are hidden. All
		// changes are applied once, after the loop.
		for (ColumnDefinition colDef : tabularEditor.getColumnMap()
				.get(elementType)) {
			String propertyName = colDef.getPropertyName();
			if (ACTIVITY_ID_PROPERTY_NAME.equals(propertyName)) {
				colDef.setCustomColumnName("Activity ID");
				colDef.setEnabled(true);
			} else if (COLUMNS_TO_HIDE.matches(propertyName)) {
				colDef.setEnabled(false);
			}
		}
		tabularEditor.applyColumnChanges();
	}

	/**
	 * Returns null unless the main tab is a scheduling tab that holds a PERT plugin.
	 */
	private PertPlotPlugin getPertPluginInMainTab() {
		MainAuroraTab mainTab = GuiFacade.getGui().getMainTab();
		if (mainTab instanceof MainSchedulingTab) {
			AuroraTab mainTabPlugin =
					((MainSchedulingTab)mainTab).getPlugin();
			if (mainTabPlugin instanceof PertPlotPlugin) {
				return ((PertPlotPlugin)mainTabPlugin);
			}
		}
		return null;
	}
}
