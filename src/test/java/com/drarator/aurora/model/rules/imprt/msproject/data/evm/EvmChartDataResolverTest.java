/*
 * Checks when EvmChartDataResolver offers an EVM chart for an imported project and what it
 * resolves. buildProject makes one task with a single resource assignment that carries baseline
 * dates and cost, plus an actual start, a physical percent complete and an actual cost. An MPP
 * project with a status date yields points; one without a status date, or the same project marked
 * as XER, yields none.
 */
package com.drarator.aurora.model.rules.imprt.msproject.data.evm;

import static org.junit.jupiter.api.Assertions.*;

import com.drarator.aurora.model.rules.imprt.msproject.ProjectImport.FileType;
import com.drarator.aurora.model.rules.imprt.msproject.makers.flows.A_FlowsMaker.ImportedProject;

import java.time.LocalDateTime;

import net.sf.mpxj.ProjectFile;
import net.sf.mpxj.ResourceAssignment;
import net.sf.mpxj.Task;

import org.junit.jupiter.api.Test;

class EvmChartDataResolverTest {
  private static final LocalDateTime START = LocalDateTime.of(2030, 3, 4, 8, 0);
  private final EvmChartDataResolver _resolver = new EvmChartDataResolver();

  /** One task, 10 days with a 1000 baseline, half done and 600 spent by the status date. */
  private static ProjectFile buildProject(boolean withStatusDate) {
    ProjectFile project = new ProjectFile();
    project.setDefaultCalendar(project.addDefaultBaseCalendar());
    project.getProjectProperties().setCurrencyCode("EUR");
    if (withStatusDate) {
      // The status date is five days after the start, about halfway through the nine-day baseline
      // span.
      project.getProjectProperties().setStatusDate(START.plusDays(5));
    }
    Task task = project.addTask();
    task.setActualStart(START);
    task.setPhysicalPercentComplete(50);
    // The baseline dates and costs sit on the assignment, not on the task.
    ResourceAssignment assignment = task.addResourceAssignment(project.addResource());
    assignment.setBaselineStart(START);
    assignment.setBaselineFinish(START.plusDays(9));
    assignment.setBaselineCost(1000);
    assignment.setActualCost(600);
    return project;
  }

  @Test
  void mppProjectWithStatusDateGetsAnEstimatedChart() {
    ImportedProject imported = new ImportedProject(buildProject(true), null, FileType.MS_PROJECT_MPP);

    assertTrue(_resolver.isEvmChartAvailable(imported));
    EvmChartData data = _resolver.resolve(imported);
    assertEquals("EUR", data.getCurrency());
    EvmPoint last = data.getPoints().get(data.getPoints().size() - 1);
    // By the last point the whole 1000 baseline is planned; a tolerance is used because the values
    // are summed over the period.
    assertEquals(1000, last.getPlannedValue(), 1e-9);
    // The last point lies past the status date and carries no actual values.
    assertFalse(last.hasActualValues());
  }

  @Test
  void availabilityFollowsFormatAndData() {
    ImportedProject noStatusDate = new ImportedProject(buildProject(false), null, FileType.MS_PROJECT_MPP);
    assertFalse(_resolver.isEvmChartAvailable(noStatusDate));
    // When isEvmChartAvailable is false, resolve returns null rather than an empty chart.
    assertNull(_resolver.resolve(noStatusDate));
    // The XER providers need XER data, which an MPP-style project lacks.
    assertFalse(_resolver.isEvmChartAvailable(new ImportedProject(buildProject(true), null, FileType.PRIMAVERA_XER)));
  }
}
