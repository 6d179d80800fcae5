/*
 * Vertical split tab that loads the synchronized table and Gantt plugins and keeps their rows
 * aligned. It matches the table header height to the Gantt x axis height and the Gantt stripe
 * height to the table row height, and redoes this whenever the x axis display is resized. After
 * initialization it links the vertical scroll bars and gives the Gantt the table's visible
 * activities. It repeats this each time the table is sorted, so the Gantt filters and orders its
 * rows the same way as the table.
 */
package com.drarator.aurora.ui.plugins.tabulargantt;

import com.drarator.aurora.ui.logic.SchedulingGuiDataModel;
import com.drarator.aurora.ui.plugins.PluginMetadata;
import com.drarator.aurora.ui.plugins.split.SplitAuroraTabVertical;
import com.drarator.aurora.util.ConfigObject;
import com.dordelio.swingutils.event.EventListenerUtils;
import com.dordelio.swingutils.scrollpane.ScrollPaneUtils;
import com.dordelio.swingutils.splitpane.SplitPaneUtils;

import java.awt.BorderLayout;
import java.awt.Component;

import javax.swing.JScrollPane;

public class TabularGanttPlot extends SplitAuroraTabVertical {
    public static final boolean SYNCH_SCROLLBARS = true;
    public static final PluginMetadata METADATA = PluginMetadata.create("title", "Tabular Gantt Chart", "defaults subfolder", "tabular_gantt");

    private TabularEditor_Synchronized _tabularEditor;
    private Gantt_Synchronized _ganttPlugin;

    @Override
    public void init(SchedulingGuiDataModel dataModel, ConfigObject config) {
        super.init(dataModel, config);
        hideTheSplitPlotToolBar();

        // The casts require the named plugins to be these classes, and the Gantt plugin must be
        // loaded before the resize listener below is attached to its x axis display.
        _tabularEditor = (TabularEditor_Synchronized) loadPluginByName(true, TabularEditor_Synchronized.TITLE);
        _ganttPlugin = (Gantt_Synchronized) loadPluginByName(false, Gantt_Synchronized.TITLE);

        // place the divider in the middle
        SplitPaneUtils.setInitialDividerLocation(_splitPane, 0.50);

        // realign the gantt rows with the table rows whenever the x axis display is resized
        EventListenerUtils.addComponentResizedListener(_ganttPlugin.getPlotDisplay().getActiveXAxisDisplay(), this::syncActivityYPositions);
    }

    @Override
    protected void completeInitialization() {
        super.completeInitialization();
        // Heights are aligned before the scroll bars are linked and the first activity list is
        // pushed.
        syncActivityYPositions();

        if (SYNCH_SCROLLBARS) {
            ScrollPaneUtils.syncVerticalScrollBars(_tabularEditor.getScrollPane(), _ganttPlugin.getPlotDisplay().getScrollPane());
        }

        syncVisibleActivities();

        _tabularEditor.addTableSortedListener(this::syncVisibleActivities);
    }

    @Override
    protected boolean suppressTabularEditorLinkWarning() {
        return true;
    }

    private void hideTheSplitPlotToolBar() {
        // hide toolbar
        Component toolBar = ((BorderLayout)getLayout()).getLayoutComponent(BorderLayout.WEST);
        remove(toolBar);
    }

    private void syncActivityYPositions() {
        // The header takes the x axis height so the first table row starts level with the first
        // stripe, and each stripe takes the table row height.
        _tabularEditor.setTableHeaderHeight(_ganttPlugin.getXAxisDisplayHeight());
        _ganttPlugin.setStripeHeight(_tabularEditor.getTableRowHeight());

        // always show the horizontal scroll bar in both plugins
        _tabularEditor.getScrollPane().setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_ALWAYS);
        // With the bar shown in both views, neither viewport loses height that the other keeps, so
        // linked vertical scrolling stays row for row.
        _ganttPlugin.getPlotDisplay().getScrollPane().setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_ALWAYS);
    }

    private void syncVisibleActivities() {
        // Passes a fresh list on each call; the Gantt replaces its filter and orders its rows by
        // this list.
        _ganttPlugin.setFilteredActivities(_tabularEditor.getVisibleActivities());
    }
}
