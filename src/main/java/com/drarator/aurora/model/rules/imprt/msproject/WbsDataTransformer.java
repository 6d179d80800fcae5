package com.drarator.aurora.model.rules.imprt.msproject;

import com.drarator.aurora.ui.logic.element.FlowWrapper;
import com.drarator.aurora.util.Pair;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Reads the WBS an import stores: the flow's "wbs" property holds its Wbs nodes (a List; parents
 * may follow their children), and each activity's "wbs id" names the node it belongs to.
 */
public class WbsDataTransformer {
  public static final String WBS_PROPERTY = "wbs";
  public static final String WBS_ID_PROPERTY = "wbs id";

  /** The flow's nodes; empty when it has none. */
  public static List<Wbs> getAllWbsInFlow(FlowWrapper flow) {
    List<Wbs> nodes = new ArrayList<>();
    Object stored = flow.getPropertyValue(WBS_PROPERTY);
    if (stored instanceof List) {
      for (Object node : (List<?>) stored) {
        if (node instanceof Wbs) {
          nodes.add((Wbs) node);
        }
      }
    }
    return nodes;
  }

  /** (parent id, child id) for each node whose parent is among the flow's nodes; siblings keep the stored order. */
  public static List<Pair<String, String>> getWbsParentChildPairs(FlowWrapper flow) {
    List<Wbs> nodes = getAllWbsInFlow(flow);
    Set<String> ids = new HashSet<>();
    nodes.forEach(node -> ids.add(node.getId()));
    List<Pair<String, String>> pairs = new ArrayList<>();
    for (Wbs node : nodes) {
      if (ids.contains(node.getParentId())) {
        pairs.add(new Pair<>(node.getParentId(), node.getId()));
      }
    }
    return pairs;
  }
}
