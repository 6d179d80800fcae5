/*
 * Builds the estimated earned-value input for projects imported from a Primavera XER file and
 * passes it to a shared EstimatedEvmChartDataCalculator. prepare returns null for any other source
 * format or a missing project. Otherwise each resource assignment on every non-summary task
 * becomes one AssignmentData record. Unlike the MPP variant, the plan comes from the assignment's
 * planned dates and planned cost rather than baseline values.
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

public final class XerEstimatedEvmChartDataProvider implements EvmChartDataProvider {
    /**
     * One calculator instance per provider, used only through prepare.
     */
    private final EstimatedEvmChartDataCalculator calculator = new EstimatedEvmChartDataCalculator();

    @Override
    public EvmChartDataPreparation prepare(A_FlowsMaker.ImportedProject importedProject) {
        if(importedProject == null || importedProject.project == null
                || importedProject.sourceFormat != ProjectImport.FileType.PRIMAVERA_XER) return null;

        ProjectFile project = importedProject.project;
        return calculator.prepare(project, getAssignmentData(project));
    }

    private static List<EstimatedEvmChartDataCalculator.AssignmentData> getAssignmentData(ProjectFile project) {
        List<EstimatedEvmChartDataCalculator.AssignmentData> assignments = new ArrayList<>();

        for(Task task : project.getTasks()) {
            if(task.getSummary()) continue;
            // The physical percent complete is read once per task and shared by all of its
            // assignments.
            double physicalPercent = EvmUtils.percentageAsFraction(task.getPhysicalPercentComplete());

            for(ResourceAssignment assignment : task.getResourceAssignments()) {
                // Assignment actual dates are preferred over the task's. Unlike the MPP variant,
                // there is no fallback to the task's scheduled start, so a not-started assignment
                // can pass a null actual start.
                LocalDateTime actualStart = EvmUtils.preferNonNull(assignment.getActualStart(), task.getActualStart());
                LocalDateTime actualFinish = EvmUtils.preferNonNull(assignment.getActualFinish(), task.getActualFinish());

                // Planned dates and planned cost stand in for the baseline here; null costs go
                // through valueOrZero.
                assignments.add(new EstimatedEvmChartDataCalculator.AssignmentData(
                        assignment.getPlannedStart(),
                        assignment.getPlannedFinish(),
                        actualStart,
                        actualFinish,
                        EvmUtils.valueOrZero(assignment.getPlannedCost()),
                        EvmUtils.valueOrZero(assignment.getActualCost()),
                        physicalPercent));
            }
        }

        return assignments;
    }
}
