package com.drarator.aurora.ui.plugins.plot.criteria;

import com.drarator.aurora.ui.logic.element.GuiModelElementWrapper;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.function.Predicate;

/**
 * A rule of a criteria model: filters on element properties that must all match, and its transform.
 * The inclusion transform shows only the elements the rule matches; a rule without a transform
 * changes nothing.
 */
public class CriteriaRule {
  private final List<Predicate<GuiModelElementWrapper>> _andFilters = new ArrayList<>();
  private boolean _inclusion;

  public static Builder builder(CriteriaModel criteriaModel) {
    return new Builder(criteriaModel);
  }

  public boolean isInclusion() {
    return _inclusion;
  }

  public boolean matches(GuiModelElementWrapper element) {
    return _andFilters.stream().allMatch(filter -> filter.test(element));
  }

  /** Values of the type named are compared as such: "Boolean", "String", or numbers ("Double"). */
  private static Object as(String type, Object value) {
    if (value == null) {
      return null;
    }
    switch (type) {
      case "Boolean":
        return value instanceof Boolean ? value : Boolean.valueOf(value.toString().trim());
      case "Double":
        return value instanceof Number ? ((Number) value).doubleValue() : Double.valueOf(value.toString().trim());
      case "String":
        return value.toString();
      default:
        return value;
    }
  }

  /**
   * Builds a rule and adds it to the criteria model.
   */
  public static class Builder {
    private final CriteriaModel _criteriaModel;
    private final CriteriaRule _rule = new CriteriaRule();

    private Builder(CriteriaModel criteriaModel) {
      _criteriaModel = criteriaModel;
    }

    public Builder addInclusionTransform() {
      _rule._inclusion = true;
      return this;
    }

    /**
     * The property must stand in the relation to the value; the relation known is "EQUALS".
     *
     * @param isAggregate kept for the callers; each filtered property holds one value
     * @throws IllegalArgumentException for another relation, or a value that is not of the type
     */
    public Builder addAndFilter(String property, String type, boolean isAggregate, String relation, Object value) {
      if (!"EQUALS".equals(relation)) {
        throw new IllegalArgumentException("Unknown relation " + relation);
      }
      Object wanted = as(type, value);
      Predicate<Object> matches = item -> Objects.equals(as(type, item), wanted);
      _rule._andFilters.add(element -> matches.test(element.getPropertyValue(property)));
      return this;
    }

    public CriteriaRule addToModel() {
      _criteriaModel.addRule(_rule);
      return _rule;
    }
  }
}
