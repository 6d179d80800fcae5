package com.drarator.aurora.ui.plugins.tabulargantt;

import com.drarator.aurora.ui.logic.SchedulingGuiDataModel;
import com.drarator.aurora.ui.plugins.PluginMetadata;
import com.drarator.aurora.ui.plugins.plot.events.PlotNeedsEntityResetEvent;
import com.drarator.aurora.ui.plugins.split.SplitAuroraTabVertical;
import com.drarator.aurora.util.ConfigObject;
import com.dordelio.swingutils.event.EventListenerUtils;
import com.dordelio.swingutils.scrollpane.ScrollPaneUtils;
import com.dordelio.swingutils.splitpane.SplitPaneUtils;

import java.awt.BorderLayout;
import java.awt.Component;

import javax.swing.JScrollPane;

/**
 * Vertical split of a synchronized tabular editor and Gantt chart, with table rows and Gantt
 * stripes kept aligned.
 */
public class TabularGanttPlot extends SplitAuroraTabVertical {
	public static final PluginMetadata METADATA = PluginMetadata.create("title", "Tabular Gantt Chart", "defaults subfolder", "tabular_gantt");

	private TabularEditor_Synchronized _tabularEditor;
	private Gantt_Synchronized _ganttPlugin;
	
	@Override
	public void init(SchedulingGuiDataModel dataModel, ConfigObject config) {
		super.init(dataModel, config);
		hideTheSplitPlotToolBar();

		_tabularEditor = (TabularEditor_Synchronized) loadPluginByName(true, TabularEditor_Synchronized.TITLE);
		_ganttPlugin = (Gantt_Synchronized) loadPluginByName(false, Gantt_Synchronized.TITLE);

		SplitPaneUtils.setInitialDividerLocation(_splitPane, 0.5);
		// The header height has to follow the x-axis height, so alignment is redone on every
		// resize of the axis display.
		EventListenerUtils.addComponentResizedListener(_ganttPlugin.getPlotDisplay().getActiveXAxisDisplay(), this::alignVertically);
	}

	protected void completeInitialization() {
		super.completeInitialization();
		
		// The supplier is set before the first alignment. Each later table sort posts an entity
		// reset so the chart re-sorts its rows.
		_ganttPlugin.setActivitiesSupplier(_tabularEditor::getVisibleActivities);
		alignVertically();
		_tabularEditor.addTableSortedListener(() -> _ganttPlugin.getPlotLogic().postEvent(new PlotNeedsEntityResetEvent()));
	}
	
	protected boolean suppressTabularEditorLinkWarning() {
		return true;
	}
	
	private void hideTheSplitPlotToolBar() {
		Component toolBar = ((BorderLayout) getLayout()).getLayoutComponent(BorderLayout.WEST);
		remove(toolBar);
	}

	/**
	 * Header height matches the axis height and stripe height matches row height. Always showing
	 * both horizontal scroll bars keeps both viewports the same height.
	 */
	private void alignVertically() {
		_tabularEditor.setTableHeaderHeight(_ganttPlugin.getXAxisDisplayHeight());
		_ganttPlugin.setStripeHeight(_tabularEditor.getTableRowHeight());

		JScrollPane tabularEditorScrollPane = _tabularEditor.getScrollPane();
		JScrollPane ganttPlotScrollPane = _ganttPlugin.getPlotDisplay().getScrollPane();
		ScrollPaneUtils.syncVerticalScrollBars(tabularEditorScrollPane, ganttPlotScrollPane);
		tabularEditorScrollPane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_ALWAYS);
		ganttPlotScrollPane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_ALWAYS);
	}

}
