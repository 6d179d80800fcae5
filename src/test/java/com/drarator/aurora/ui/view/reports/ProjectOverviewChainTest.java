/*
 * Builds a small MPXJ project in memory, runs it through ProjectStatisticsCalculator,
 * ProjectOverviewPopulator and ProjectOverviewPanelBuilder, and checks the label and value rows
 * the panel builder produces. rows turns the builder's rows into a map keyed by label, so a later
 * row with the same label would replace an earlier one. The tests show which statistics reach the
 * panel and how the EVM availability decides the EVM row.
 */
package com.drarator.aurora.ui.view.reports;

import static org.junit.jupiter.api.Assertions.*;

import com.drarator.aurora.model.rules.imprt.msproject.ProjectOverviewPopulator;
import com.drarator.aurora.model.rules.imprt.msproject.ProjectStatisticsCalculator;
import com.drarator.aurora.model.rules.imprt.msproject.ProjectStatisticsMode;
import com.drarator.aurora.model.rules.imprt.msproject.data.evm.EvmChartDataResolver.EvmAvailability;

import java.text.NumberFormat;
import java.time.LocalDateTime;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.sf.mpxj.ActivityType;
import net.sf.mpxj.Duration;
import net.sf.mpxj.ProjectFile;
import net.sf.mpxj.Relation;
import net.sf.mpxj.RelationType;
import net.sf.mpxj.Task;
import net.sf.mpxj.TimeUnit;

import org.junit.jupiter.api.Test;

class ProjectOverviewChainTest {

  /** Three activities: A (2 days, in work, zero float) -FS-> B (4 hours, done, -1 day float) -SS-> C (milestone). */
  private static ProjectFile buildProject() {
    ProjectFile project = new ProjectFile();
    project.setDefaultCalendar(project.addDefaultBaseCalendar());
    Task a = addTask(project, ActivityType.TASK_DEPENDENT, Duration.getInstance(2, TimeUnit.DAYS));
    Task b = addTask(project, ActivityType.TASK_DEPENDENT, Duration.getInstance(4, TimeUnit.HOURS));
    Task c = addTask(project, ActivityType.FINISH_MILESTONE, Duration.getInstance(0, TimeUnit.DAYS));
    // Two relations give "Number of Constraints" 2, of which the START_START one is the single
    // start-to-start constraint.
    b.addPredecessor(new Relation.Builder().predecessorTask(a).type(RelationType.FINISH_START));
    c.addPredecessor(new Relation.Builder().predecessorTask(b).type(RelationType.START_START));
    // The only resource is assigned to A alone, giving one resource and one activity with resource
    // requirements.
    a.addResourceAssignment(project.addResource());
    // A has an actual start but no finish, counting as in work; B has both and counts as complete.
    a.setActualStart(LocalDateTime.of(2030, 3, 4, 8, 0));
    a.setTotalSlack(Duration.getInstance(0, TimeUnit.HOURS));
    b.setActualStart(LocalDateTime.of(2030, 3, 6, 8, 0));
    b.setActualFinish(LocalDateTime.of(2030, 3, 6, 12, 0));
    // B's slack of minus one day makes the one negative-float activity; A's zero slack does not
    // count.
    b.setTotalSlack(Duration.getInstance(-1, TimeUnit.DAYS));
    return project;
  }

  private static Task addTask(ProjectFile project, ActivityType type, Duration duration) {
    Task task = project.addTask();
    task.setActivityType(type);
    task.setDuration(duration);
    return task;
  }

  private static Map<String, String> rows(ProjectFile project, EvmAvailability evmAvailability) {
    ProjectOverview overview = new ProjectOverview();
    ProjectOverviewPopulator.populate(
        new ProjectStatisticsCalculator().calculate(List.of(project), ProjectStatisticsMode.MPXJ), overview);
    ProjectOverviewPanelBuilder builder = new ProjectOverviewPanelBuilder();
    builder.build(overview, evmAvailability);
    Map<String, String> rows = new LinkedHashMap<>();
    // Each builder row is a String array of label then value.
    builder.getRows().forEach(row -> rows.put(row[0], row[1]));
    return rows;
  }

  @Test
  void statisticsReachThePanelRows() {
    Map<String, String> rows = rows(buildProject(), EvmAvailability.NOT_AVAILABLE);
    // The expected numbers go through the default locale's format, so the test passes whatever the
    // decimal separator is.
    NumberFormat hours = NumberFormat.getNumberInstance();
    // Average duration: A's 2 days count as 16 hours, plus B's 4 and the milestone's 0, is 20
    // hours over 3 activities, about 6.67; the smallest non-zero duration is B's 4 hours.
    String[] expected = {"Number of Activities", "3", "Number of Constraints", "2", "Number of Resources", "1",
        "Number of Start Activities", "1", "Number of End Activities", "1", "Activities with Resource Requirements", "1",
        "In Sequence", "2", "Milestone", "1", "Start-to-Start Constraints", "1", "Number of In-Work Activities", "1",
        "Number of Complete Activities", "1", "Negative Float Activities", "1", "Includes EVM info?", "No",
        "Average Duration", hours.format(20 / 3.0) + " hours", "Minimum Non-zero Duration", hours.format(4) + " hours"};
    for (int i = 0; i < expected.length; i += 2) {
      assertEquals(expected[i + 1], rows.get(expected[i]), expected[i]);
    }
    // No buffers in the project means the buffer row is left out, not shown as zero.
    assertFalse(rows.containsKey("Number of Buffers"));
  }

  @Test
  void evmRowFollowsTheAvailability() {
    ProjectFile project = buildProject();
    // AVAILABLE shows "Yes", NOT_AVAILABLE shows "No" as above, and UNSUPPORTED drops the row.
    assertEquals("Yes", rows(project, EvmAvailability.AVAILABLE).get("Includes EVM info?"));
    assertFalse(rows(project, EvmAvailability.UNSUPPORTED).containsKey("Includes EVM info?"));
  }
}
