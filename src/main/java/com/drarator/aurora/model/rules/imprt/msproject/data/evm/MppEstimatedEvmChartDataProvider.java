/*
 * Builds the estimated earned-value input for projects imported from an MS Project MPP file and
 * hands it to a shared EstimatedEvmChartDataCalculator. prepare returns null for any other source
 * format or a missing project. Otherwise it turns each resource assignment on every non-summary
 * task into one AssignmentData record, using the assignment's baseline dates and baseline cost as
 * the plan. The calculator then does all of the chart arithmetic.
 */
package com.drarator.aurora.model.rules.imprt.msproject.data.evm;

import com.drarator.aurora.model.rules.imprt.msproject.EvmUtils;
import com.drarator.aurora.model.rules.imprt.msproject.ProjectImport;
import com.drarator.aurora.model.rules.imprt.msproject.makers.flows.A_FlowsMaker;

import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.List;

import net.sf.mpxj.ProjectFile;
import net.sf.mpxj.ResourceAssignment;
import net.sf.mpxj.Task;

public final class MppEstimatedEvmChartDataProvider implements EvmChartDataProvider {
    /**
     * A single calculator instance per provider; it is used only through prepare.
     */
    private final EstimatedEvmChartDataCalculator calculator = new EstimatedEvmChartDataCalculator();

    @Override
    public EvmChartDataPreparation prepare(A_FlowsMaker.ImportedProject importedProject) {
        if(importedProject == null || importedProject.project == null
                || importedProject.sourceFormat != ProjectImport.FileType.MS_PROJECT_MPP) return null;

        ProjectFile project = importedProject.project;
        return calculator.prepare(project, getAssignmentData(project));
    }

    private static List<EstimatedEvmChartDataCalculator.AssignmentData> getAssignmentData(ProjectFile project) {
        List<EstimatedEvmChartDataCalculator.AssignmentData> assignments = new ArrayList<>();

        for(Task task : project.getTasks()) {
            if(task.getSummary()) continue;
            // The physical percent complete is read once per task, and every assignment of that
            // task shares the same fraction.
            double physicalPercent = EvmUtils.percentageAsFraction(task.getPhysicalPercentComplete());

            for(ResourceAssignment assignment : task.getResourceAssignments()) {
                // The assignment's own actual start is preferred, then the task's actual start,
                // and then the task's scheduled start. The actual finish has no scheduled
                // fallback, so an unfinished assignment can pass a null finish.
                LocalDateTime actualStart = EvmUtils.preferNonNull(assignment.getActualStart(),
                        EvmUtils.preferNonNull(task.getActualStart(), task.getStart()));
                LocalDateTime actualFinish = EvmUtils.preferNonNull(assignment.getActualFinish(),
                        task.getActualFinish());

                // Baseline start, finish and cost describe the plan. Null costs are passed through
                // valueOrZero so the calculator receives numbers.
                assignments.add(new EstimatedEvmChartDataCalculator.AssignmentData(
                        assignment.getBaselineStart(),
                        assignment.getBaselineFinish(),
                        actualStart,
                        actualFinish,
                        EvmUtils.valueOrZero(assignment.getBaselineCost()),
                        EvmUtils.valueOrZero(assignment.getActualCost()),
                        physicalPercent));
            }
        }

        return assignments;
    }
}
