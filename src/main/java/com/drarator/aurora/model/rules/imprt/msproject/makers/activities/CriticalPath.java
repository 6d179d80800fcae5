/*
 * Adds the attribute "critical path element" set to true for a task MPXJ reports as critical; a
 * non-critical task gets no entry at all, not a false value.
 */
package com.drarator.aurora.model.rules.imprt.msproject.makers.activities;

import com.drarator.aurora.model.rules.imprt.msproject.A_AttributeGetter;

import java.util.Map;

import net.sf.mpxj.ProjectFile;
import net.sf.mpxj.Task;

public class CriticalPath extends A_AttributeGetter<Task> {

  @Override
  public void getAttributes(ProjectFile project, Task entity,
      Map<String, Object> attrs) {
    if (entity.getCritical()) {
      attrs.put("critical path element", true);
    }
  }

}
