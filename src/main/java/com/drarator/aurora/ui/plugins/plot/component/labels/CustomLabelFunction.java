package com.drarator.aurora.ui.plugins.plot.component.labels;

import com.drarator.aurora.model.rules.imprt.msproject.ProjectImportUtil;
import com.drarator.aurora.ui.logic.element.GuiModelElementWrapper;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.StringJoiner;
import java.util.function.Function;

/**
 * A label of the values of the named properties, joined by spaces; missing values are left out.
 * "user attributes.key" names one user attribute. Decimals show with at most one digit.
 */
public class CustomLabelFunction implements Function<GuiModelElementWrapper, String> {
  private final List<String> _propertyNames;

  public CustomLabelFunction(List<String> propertyNames) {
    _propertyNames = new ArrayList<>(propertyNames);
  }

  @Override
  public String apply(GuiModelElementWrapper element) {
    StringJoiner text = new StringJoiner(" ");
    for (String name : _propertyNames) {
      Object value = valueOf(element, name);
      if (value instanceof Double || value instanceof Float) {
        text.add(new DecimalFormat("0.#").format(value));
      } else if (value != null && !value.toString().isEmpty()) {
        text.add(value.toString());
      }
    }
    return text.toString();
  }

  private static Object valueOf(GuiModelElementWrapper element, String name) {
    String prefix = ProjectImportUtil.USER_ATTRIBUTES + ".";
    if (!name.startsWith(prefix)) {
      return element.getPropertyValue(name);
    }
    return ProjectImportUtil.getUserAttributeValues(element, name.substring(prefix.length())).stream().findFirst().orElse(null);
  }
}
