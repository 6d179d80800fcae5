package com.drarator.aurora.model.rules.imprt.msproject;

import java.io.Serializable;

/**
 * A node of a flow's work breakdown structure: an id, a name, and its parent's id (null at the
 * root). It shows as its name.
 */
public class Wbs implements Serializable {
  private static final long serialVersionUID = 1L;

  private final String _id;
  private final String _name;
  private final String _parentId;

  public Wbs(String id, String name, String parentId) {
    _id = id;
    _name = name;
    _parentId = parentId;
  }

  public String getId() {
    return _id;
  }

  public String getParentId() {
    return _parentId;
  }

  @Override
  public String toString() {
    return _name == null ? _id : _name;
  }
}
