/*
 * Applies each label function in list order to the same element. Non-empty results are joined with
 * single spaces, so a function that returns null or "" adds no stray space.
 */
package com.drarator.aurora.ui.plugins.plot.function;

import com.drarator.aurora.ui.logic.element.GuiModelElementWrapper;

import java.util.ArrayList;
import java.util.List;
import java.util.StringJoiner;
import java.util.function.Function;

/**
 * Several label functions as one: their texts joined by spaces, empty ones left out.
 */
public class CompoundFn implements Function<GuiModelElementWrapper, String> {
  private final List<Function<GuiModelElementWrapper, String>> _functions;

  public CompoundFn(List<? extends Function<GuiModelElementWrapper, String>> functions) {
    _functions = new ArrayList<>(functions);
  }

  /**
   * This is the internal list, not a copy, so changes made through it change what apply joins.
   */
  public List<Function<GuiModelElementWrapper, String>> getFunctionList() {
    return _functions;
  }

  @Override
  public String apply(GuiModelElementWrapper element) {
    StringJoiner text = new StringJoiner(" ");
    for (Function<GuiModelElementWrapper, String> function : _functions) {
      String part = function.apply(element);
      // For parts "A12", "" and "Pump" the result is "A12 Pump"; when every part is empty the
      // result is "".
      if (part != null && !part.isEmpty()) {
        text.add(part);
      }
    }
    return text.toString();
  }
}
