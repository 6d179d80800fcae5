package com.drarator.aurora.model.rules.imprt.msproject;

import com.drarator.aurora.ui.logic.element.GuiModelElementWrapper;
import com.drarator.aurora.util.Pair;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.sf.mpxj.Task;

/**
 * Static helpers of the MS Project / Primavera import.
 */
public class ProjectImportUtil {

  /**
   * False for summary tasks: MS Project summaries and Primavera WBS nodes, which MPXJ reads as
   * summary tasks.
   */
  public static boolean isActivity(Task task) {
    return !task.getSummary();
  }

  public static final String USER_ATTRIBUTES = "user attributes";

  /**
   * The live list of (key, value) user attributes kept in the attribute map; it is made and stored
   * there when missing.
   */
  @SuppressWarnings("unchecked")
  public static List<Pair<String, String>> getUserAttributes(Map<String, Object> attributes) {
    return (List<Pair<String, String>>) attributes.computeIfAbsent(USER_ATTRIBUTES, k -> new ArrayList<Pair<String, String>>());
  }

  /** The element's user-attribute values for the key; never null. */
  @SuppressWarnings("unchecked")
  public static List<String> getUserAttributeValues(GuiModelElementWrapper element, String key) {
    List<String> values = new ArrayList<>();
    List<Pair<String, String>> attributes = (List<Pair<String, String>>) element.getPropertyValue(USER_ATTRIBUTES);
    if (attributes != null) {
      for (Pair<String, String> attribute : attributes) {
        if (key.equals(attribute.getFirst())) {
          values.add(attribute.getSecond());
        }
      }
    }
    return values;
  }
}
