/*
 * Orders elements by a list of property comparators taken in turn. The first comparator that tells
 * two elements apart decides, so earlier comparators count for more.
 */
package com.drarator.aurora.ui.view.comparison;

import com.drarator.aurora.ui.logic.element.GuiModelElementWrapper;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * Orders elements by the first of its comparators that tells them apart.
 */
public class CompoundPropertyComparator implements Comparator<GuiModelElementWrapper> {
  private final List<PropertyComparator> _comparators;

  public CompoundPropertyComparator(List<PropertyComparator> comparators) {
    // Copied, so later changes to the caller's list do not change the order.
    _comparators = new ArrayList<>(comparators);
  }

  @Override
  public int compare(GuiModelElementWrapper e1, GuiModelElementWrapper e2) {
    for (PropertyComparator comparator : _comparators) {
      int order = comparator.compare(e1, e2);
      if (order != 0) {
        return order;
      }
    }
    // An empty list, or a tie on every comparator, makes the two elements equal.
    return 0;
  }
}
