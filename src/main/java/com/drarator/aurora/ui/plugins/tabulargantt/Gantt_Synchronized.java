/*
 * Gantt chart plugin whose displayed rows can be driven from outside: it removes its own toolbar,
 * menu, y border, popups and dragging, and lets a caller set its stripe height and the list of
 * activities to show. The stored activity list serves two purposes: it is the filter predicate
 * given to the plot logic and the sort order used by the entity comparator, so the chart rows
 * follow the list's order. setStripeHeight splits one row height into bar height and spacing on
 * the vertical scale model, and getXAxisDisplayHeight reports the axis height a caller can match.
 */
package com.drarator.aurora.ui.plugins.tabulargantt;

import com.drarator.aurora.model.rules.imprt.msproject.post.SortedWbsListSupplier;
import com.drarator.aurora.model.rules.imprt.msproject.post.WbsSummaryBarsDecorator;
import com.drarator.aurora.ui.logic.SchedulingGuiDataModel;
import com.drarator.aurora.ui.logic.element.ActivityWrapper;
import com.drarator.aurora.ui.plugins.PluginMetadata;
import com.drarator.aurora.ui.plugins.gantt.component.GanttPlotDisplay;
import com.drarator.aurora.ui.plugins.gantt.component.GanttPlotPanel;
import com.drarator.aurora.ui.plugins.gantt.component.GanttPlotPlugin;
import com.drarator.aurora.ui.plugins.gantt.logic.GanttAxisLogic;
import com.drarator.aurora.ui.plugins.gantt.logic.GanttPlotEntity;
import com.drarator.aurora.ui.plugins.gantt.logic.GanttPlotLogic;
import com.drarator.aurora.ui.plugins.gantt.logic.GanttVerticalScaleModel;
import com.drarator.aurora.ui.plugins.pert.logic.FilteredActivitiesPlotDecorator;
import com.drarator.aurora.ui.plugins.plot.component.PlotDisplay;
import com.drarator.aurora.ui.plugins.plot.control.NoOpPlotElementPopupBehavior;
import com.drarator.aurora.ui.plugins.plot.control.PlotElementControl;
import com.drarator.aurora.ui.plugins.plot.control.PlotElementNoOpDragBehavior;
import com.drarator.aurora.ui.plugins.plot.events.PlotEventHandler;
import com.drarator.aurora.ui.plugins.plot.logic.AxisLogic;
import com.drarator.aurora.ui.plugins.plot.logic.PlotLogic;
import com.drarator.aurora.ui.plugins.plot.logic.SchedulingPlotDisplayLogic;
import com.drarator.aurora.ui.plugins.plot.logic.TemporalAxisLogic;
import com.drarator.aurora.util.ConfigObject;

import java.awt.BorderLayout;
import java.awt.Component;
import java.util.List;
import java.util.function.Predicate;

import javax.swing.JMenu;

public class Gantt_Synchronized extends GanttPlotPlugin {
    public static final String TITLE = "Gantt Chart Synchronized";
    public static final PluginMetadata METADATA = PluginMetadata.create("title", TITLE, "defaults subfolder", "gantt");

    /**
     * Set by setFilteredActivities and null until then; while it is null the comparator falls back
     * to the superclass ordering.
     */
    private List<ActivityWrapper> _filteredActivities;

    @Override
    public void init(SchedulingGuiDataModel dataModel, ConfigObject config) {
        super.init(dataModel, config);

        // The cast relies on the superclass using a BorderLayout with its toolbar in the NORTH
        // slot, and removing that component leaves the chart without a toolbar.
        Component toolBar = ((BorderLayout)getLayout()).getLayoutComponent(BorderLayout.NORTH);
        remove(toolBar);
    }

    @Override
    protected void completeInitialization() {
        // set up the WBS summaries before the superclass initialization
        WbsSummaryBarsDecorator.createConditionalSummaries(SortedWbsListSupplier.get(_dataModel), getPlotLogic());

        super.completeInitialization();

        // Zooms to fit the whole time span once the first rebuild is done, hides the full summary
        // and uses half spacing above the first stripe and below the last.
        getPlotPanel().setZoomOutToFitFullTimeSpanAfterFirstRebuild(true);
        getPlotLogic().getConfiguration().setShowFullSummary(false);
        getPlotLogic().getYAxisLogic().setUseHalfSpacingAboveFirstStripeAndBelowLastStripe(true);

        PlotElementControl plotElementControl = getPlotPanel().getPlotElementControl();

        // disable popups and dragging on plot elements
        plotElementControl.setPopupBehavior(new NoOpPlotElementPopupBehavior());
        plotElementControl.setDragBehavior(new PlotElementNoOpDragBehavior(null));
    }

    @Override
    public JMenu getMenu() {
        // No menu is contributed for this plugin.
        return null;
    }

    public void setStripeHeight(int stripeHeight) {
        // assume we are dealing with ratios 10:13, (10:13 == 23 pts)
        final double denominator = 23.0;
        // Example: a stripeHeight of 23 gives a height of round(10/23*23) = 10 and spacing of
        // round(13/23*23) = 13, while a stripeHeight of 20 gives 9 (from 8.70) and 11 (from
        // 11.30).
        int unscaledHeight = (int)Math.round(10.0/denominator * stripeHeight);
        int unscaledSpacing = (int)Math.round(13.0/denominator * stripeHeight);
        int leftoverSpace = stripeHeight - (unscaledHeight + unscaledSpacing);
        if (leftoverSpace > 0) {
            unscaledSpacing += leftoverSpace;
        }
        // keep the spacing even by moving one point to the height
        if (unscaledSpacing % 2 == 1){
            // The sum is kept, so 10 and 13 become 11 and 12, and 9 and 11 become 10 and 10.
            unscaledHeight++;
            unscaledSpacing--;
        }

        // Both values go to the y axis vertical scale model as unscaled sizes, and their sum
        // equals stripeHeight.
        GanttVerticalScaleModel scaleModel = getPlotLogic().getYAxisLogic().getVerticalScaleModel();
        scaleModel.setUnscaledHeight(unscaledHeight);
        scaleModel.setUnscaledSpacing(unscaledSpacing);
    }

    public void setFilteredActivities(List<ActivityWrapper> filteredActivities) {
        _filteredActivities = filteredActivities;

        // The bound method reference evaluates the list at once, so the list must not be null;
        // each test is a linear contains lookup on the list.
        Predicate<Object> predicate = _filteredActivities::contains;

        // Each call builds a new decorator, updates it and then installs it on the plot logic in
        // place of any earlier one.
        FilteredActivitiesPlotDecorator entityFilterDecorator = new FilteredActivitiesPlotDecorator<>(_dataModel, predicate, false);
        entityFilterDecorator.updateFilteredActivities(false);
        getPlotLogic().setEntityFilterDecorator(entityFilterDecorator);
    }

    @Override
    protected PlotDisplay createPlotDisplay() {
        return new MyGanttPlotDisplay(getDataModel(), _plotPanel, getEventHandler());
    }

    @Override
    protected PlotLogic createPlotLogic(AxisLogic<?> xAxisLogic, AxisLogic<?> yAxisLogic) {
        // The casts assume the superclass supplies these exact axis logic types.
        return new MyGanttPlotLogic(getDataModel(), (TemporalAxisLogic)xAxisLogic, (GanttAxisLogic)yAxisLogic, _displayLogic, _eventHandler);
    }

    public int getXAxisDisplayHeight() {
        return getPlotDisplay().getActiveXAxisDisplay().getHeight();
    }

    private class MyGanttPlotDisplay extends GanttPlotDisplay {
        private MyGanttPlotDisplay(SchedulingGuiDataModel dataModel, GanttPlotPanel panel, PlotEventHandler eventHandler) {
            super(dataModel, panel, eventHandler);
        }

        /**
         * Left empty so that no y border is set up around the plot.
         */
        @Override
        protected void initYBorder(){
        }

    }

    /**
     * Gantt plot logic that differs from the superclass only in the comparator it creates for
     * ordering entities.
     */
    private class MyGanttPlotLogic extends GanttPlotLogic {

        private MyGanttPlotLogic(SchedulingGuiDataModel dataModel, TemporalAxisLogic xAxisLogic, GanttAxisLogic yAxisLogic, SchedulingPlotDisplayLogic displayLogic, PlotEventHandler eventHandler) {
            super(dataModel, xAxisLogic, yAxisLogic, displayLogic, true, eventHandler);
        }

        @Override
        protected EntityComparator createEntityComparator() {
            return new MyEntityComparator();
        }

        // orders the entities as in the filtered activity list, if one is set
        private class MyEntityComparator extends EntityComparator {
            @Override
            protected int doCompare(GanttPlotEntity e1, GanttPlotEntity e2) {
                if (_filteredActivities == null) {
                    return super.doCompare(e1, e2);
                }

                // Once a list is set, these casts require each compared entity to wrap an
                // ActivityWrapper.
                ActivityWrapper act1 = (ActivityWrapper)e1.getGuiModelElement();
                ActivityWrapper act2 = (ActivityWrapper)e2.getGuiModelElement();

                // Positions in the list decide the order, so [A, B, C] puts C after A because 2 >
                // 0. An entity missing from the list gets index -1 and sorts before every listed
                // one, and two missing entities compare equal.
                return Integer.compare(_filteredActivities.indexOf(act1), _filteredActivities.indexOf(act2));
            }
        }
    }

}
