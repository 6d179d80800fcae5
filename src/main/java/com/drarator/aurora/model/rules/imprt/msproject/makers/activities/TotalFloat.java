/*
 * Copies a task's total slack into the attribute map as a number of days, using
 * ProjectImport.getHoursDuration so that any duration unit is first turned into hours.
 */
package com.drarator.aurora.model.rules.imprt.msproject.makers.activities;

import com.drarator.aurora.model.rules.imprt.msproject.A_AttributeGetter;
import com.drarator.aurora.model.rules.imprt.msproject.ProjectImport;

import java.util.Map;

import net.sf.mpxj.Duration;
import net.sf.mpxj.ProjectFile;
import net.sf.mpxj.Task;

public class TotalFloat extends A_AttributeGetter<Task> {

  @Override
  public void getAttributes(ProjectFile project, Task entity,
      Map<String, Object> attrs) {
    Duration totalFloat = entity.getTotalSlack();
    // A task with no slack value gets no attribute, not a zero.
    if (totalFloat != null) {
      double floatHours = ProjectImport.getHoursDuration(totalFloat, project);
      // Converted to hours with the project's settings: 48 hours become 2.0 days.
      double floatDays = floatHours / 24;
      attrs.put("direct precedence slack time", floatDays);
    }
  }

}
