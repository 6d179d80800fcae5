package com.drarator.aurora.model.rules.imprt.msproject.data;

import com.drarator.aurora.util.identifiers.Identifier;

import java.util.HashMap;

/**
 * The activities an import made, by the unique id of the MPXJ task each came from.
 */
public class ActivityData extends HashMap<Integer, Identifier> {
  private static final long serialVersionUID = 1L;
}
