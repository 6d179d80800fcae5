package com.drarator.aurora.model.rules.imprt.msproject.makers.activities;

import com.drarator.aurora.model.rules.imprt.msproject.A_AttributeGetter;

import java.util.Map;

import net.sf.mpxj.Duration;
import net.sf.mpxj.ProjectFile;
import net.sf.mpxj.Task;

public class TotalFloat extends A_AttributeGetter<Task> {

  @Override
  public void getAttributes(ProjectFile project, Task entity,
      Map<String, Object> attrs) {
    Duration totalFloat = entity.getTotalSlack();
    // Tasks with no total slack get no attribute.
    if (totalFloat != null) {
      double floatHours = totalFloat.getDuration();
      // Treats the value as hours, whatever its unit: 48 becomes 2.0 days.
      double floatDays = floatHours / 24;
      attrs.put("direct precedence slack time", floatDays);
    }
  }

}
