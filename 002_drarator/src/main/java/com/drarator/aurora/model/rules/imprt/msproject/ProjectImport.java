package com.drarator.aurora.model.rules.imprt.msproject;

import net.sf.mpxj.Duration;
import net.sf.mpxj.ProjectFile;
import net.sf.mpxj.ResourceAssignment;
import net.sf.mpxj.Task;
import net.sf.mpxj.TimeUnit;

/**
 * The MS Project / Primavera import: the formats it reads and the rules it applies to tasks.
 */
public class ProjectImport {

  public enum FileType { PRIMAVERA_XER, MS_PROJECT_MPP }

  /**
   * False for a missing id and for 0, the project summary task, which are not imported.
   */
  public static boolean uniqueIdIsInteresting(Integer uid) {
    return uid != null && uid.intValue() != 0;
  }

  /**
   * The duration in hours, converted with the project's own working-time settings (for example 2
   * days give 16 with 8-hour days). A missing duration gives 0.
   */
  public static double getHoursDuration(Duration duration, ProjectFile project) {
    if (duration == null) {
      return 0;
    }
    return duration.convertUnits(TimeUnit.HOURS, project.getProjectProperties()).getDuration();
  }

  /**
   * True when some assignment of the task names a resource.
   */
  public static boolean hasResourceRequirements(Task task) {
    for (ResourceAssignment assignment : task.getResourceAssignments()) {
      if (assignment.getResource() != null) {
        return true;
      }
    }
    return false;
  }
}
