package com.drarator.aurora.ui.plugins.plot.criteria;

import com.drarator.aurora.ui.logic.element.GuiModelElementWrapper;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A plot's criteria: which elements it shows. With no inclusion rule every element shows;
 * otherwise an element shows when one of the inclusion rules matches it.
 */
public class CriteriaModel {
  private final List<CriteriaRule> _rules = new CopyOnWriteArrayList<>();
  private final List<Runnable> _listeners = new CopyOnWriteArrayList<>();

  public void addRule(CriteriaRule rule) {
    _rules.add(rule);
    _listeners.forEach(Runnable::run);
  }

  public boolean accepts(GuiModelElementWrapper element) {
    boolean anyInclusion = false;
    for (CriteriaRule rule : _rules) {
      if (rule.isInclusion()) {
        anyInclusion = true;
        if (rule.matches(element)) {
          return true;
        }
      }
    }
    return !anyInclusion;
  }

  public void addChangeListener(Runnable listener) {
    _listeners.add(listener);
  }
}
