package com.drarator.aurora.model.rules.imprt.msproject;

import java.util.Map;

import net.sf.mpxj.ProjectFile;

/**
 * Reads some attributes of one imported entity (a task, for instance) into an attribute map, by
 * property name.
 */
public abstract class A_AttributeGetter<T> {

  public abstract void getAttributes(ProjectFile project, T entity, Map<String, Object> attributes);
}
