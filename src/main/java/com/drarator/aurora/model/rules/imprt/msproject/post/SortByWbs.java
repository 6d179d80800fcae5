package com.drarator.aurora.model.rules.imprt.msproject.post;

import com.drarator.aurora.model.rules.imprt.msproject.Wbs;
import com.drarator.aurora.model.rules.imprt.msproject.WbsDataTransformer;
import com.drarator.aurora.ui.logic.element.GuiModelElementWrapper;
import com.drarator.aurora.ui.view.comparison.PropertyComparator;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Orders activities by where their WBS node ("wbs id") stands in a sorted WBS list; activities
 * outside the list come last.
 */
public class SortByWbs extends PropertyComparator {
  private final Map<String, Integer> _positions = new HashMap<>();

  public SortByWbs(boolean ascending, List<Wbs> sortedWbs) {
    super(WbsDataTransformer.WBS_ID_PROPERTY, ascending);
    for (int i = 0; i < sortedWbs.size(); i++) {
      _positions.put(sortedWbs.get(i).getId(), i);
    }
  }

  @Override
  protected Comparable<?> getSortKey(GuiModelElementWrapper element) {
    Object wbsId = element.getPropertyValue(WbsDataTransformer.WBS_ID_PROPERTY);
    return wbsId == null ? null : _positions.get(wbsId.toString());
  }
}
