/*
 * Builds three critical path drag views: a tabular editor with drag columns and two Gantt charts,
 * one over all activities and one filtered to critical path elements. Each Gantt chart goes
 * through showCriticalPathDrag, which turns on critical path drag in its default activity schedule
 * definition and adds a matching label. The tabular editor step briefly changes the static
 * BoeingTabularEditor.AUTO_CREATE_WBS_SUMMARY_ROWS flag and then puts the saved value back, so
 * other editors keep their setting.
 */
package com.drarator.boeing.ui.view.menu;

import com.drarator.aurora.model.rules.imprt.CreateDefaultViewsAction;
import com.drarator.aurora.model.rules.imprt.DefaultViewUtils;
import com.drarator.aurora.ui.logic.GuiFacade;
import com.drarator.aurora.ui.plugins.gantt.component.GanttPlotPlugin;
import com.drarator.aurora.ui.plugins.plot.component.labels.CustomLabelFunction;
import com.drarator.aurora.ui.plugins.plot.component.labels.LabelConfiguration;
import com.drarator.aurora.ui.plugins.plot.config.PlotDefinition;
import com.drarator.aurora.ui.plugins.plot.config.ScheduleDefinition;
import com.drarator.aurora.ui.plugins.plot.criteria.CriteriaRule;
import com.drarator.aurora.ui.plugins.plot.logic.SchedulingPlotDisplayLogic;
import com.drarator.aurora.ui.plugins.tabulareditor.TabularEditor;
import com.drarator.boeing.ui.plugins.tabulareditor.BoeingTabularEditor;

import java.util.Arrays;

/**
 * {@link CreateDefaultViewsAction} doesn't handle critical path drag, so this class creates the critical path
 * drag views.
 *
 */
public class CriticalPathDragAnalysisViewsCreator {

    public void createViews() {
        autoCreateTabularEditor_CP_Drag();
        autoCreateGantt_All_Drag();
        autoCreateGantt_CP_Drag();
    }

    private void autoCreateTabularEditor_CP_Drag() {
        // turn off WBS summary rows in this view
        boolean defaultCreateWbsSummaryRows = BoeingTabularEditor.AUTO_CREATE_WBS_SUMMARY_ROWS;
        // The flag is set before addNewPlot so this editor is created without WBS summary rows;
        // the saved value is restored once the columns are configured.
        BoeingTabularEditor.AUTO_CREATE_WBS_SUMMARY_ROWS = false;

        TabularEditor tabularEditor = (TabularEditor) GuiFacade.getGui().addNewPlot("Tabular Editor",
                "Tabular Editor CP (Drag)",
                GuiFacade.getGuiDataModel(),
                true);
        // add critical path drag columns to the table
        DefaultViewUtils.configureTableColumns(tabularEditor, true);

        // do it back
        BoeingTabularEditor.AUTO_CREATE_WBS_SUMMARY_ROWS = defaultCreateWbsSummaryRows;

    }

    private void autoCreateGantt_All_Drag() {
        GanttPlotPlugin gantt = CreateDefaultViewsAction.addGanttChart("Gantt All (Drag)");
        this.showCriticalPathDrag(gantt);
    }

    private void autoCreateGantt_CP_Drag() {
        GanttPlotPlugin gantt = CreateDefaultViewsAction.addGanttChart("Gantt CP (Drag)");
        // The inclusion transform with an AND filter keeps only activities whose Boolean critical
        // path element property equals true, so this chart differs from Gantt All (Drag) only by
        // this filter.
        CriteriaRule.builder(gantt.getCriteriaModel())
            .addInclusionTransform()
            .addAndFilter("critical path element",
                    "Boolean",
                    false,
                    "EQUALS",
                    true)
            .addToModel();
        this.showCriticalPathDrag(gantt);
    }

    /**
     * Assumes the plot definition holds a default activity property that is a ScheduleDefinition,
     * and that the label manager has at least one label with at least one font item, since get(0)
     * throws otherwise.
     */
    private void showCriticalPathDrag(GanttPlotPlugin gantt) {
        SchedulingPlotDisplayLogic plotDisplayLogic = gantt.getPlotPanel()
            .getLogic()
            .getDisplayLogic();
        PlotDefinition plotDefinition = plotDisplayLogic.getPlotDefinition();
        ScheduleDefinition activityDefinition = (ScheduleDefinition) plotDefinition.getProperty(
                "default activity");
        activityDefinition.setProperty("critical path drag", true);
        LabelConfiguration labelConfig = plotDisplayLogic.getLabelManager()
            .getLabels()
            .get(0);
        // need to extract an existing font from the configuration because the only way to make a FontItem is with
        // (Font, double) constructor
        LabelConfiguration.FontItem toCopy = labelConfig.getFontItems()
            .get(0);
        // The new FontItem copies the font and shrink size of the first entry, so the drag label
        // matches the existing label style.
        LabelConfiguration.FontItem fontItem = new LabelConfiguration.FontItem(toCopy.getFont(), toCopy.getShrinkFontSize());
        labelConfig.addEntry(new CustomLabelFunction(Arrays.asList("critical path drag")), fontItem);
    }

}
