package com.drarator.aurora.database.hibernate;

import java.util.ArrayList;

/**
 * A list that can be stored with the schedule; the tabular editor keeps its column definitions in
 * one.
 */
public class HibernateListWrapper<T> extends ArrayList<T> {
  private static final long serialVersionUID = 1L;
}
