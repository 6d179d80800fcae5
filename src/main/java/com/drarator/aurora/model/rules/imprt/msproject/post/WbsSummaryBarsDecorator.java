package com.drarator.aurora.model.rules.imprt.msproject.post;

import com.drarator.aurora.model.rules.imprt.msproject.Wbs;
import com.drarator.aurora.model.rules.imprt.msproject.WbsDataTransformer;
import com.drarator.aurora.ui.logic.element.GuiModelElementWrapper;
import com.drarator.aurora.ui.plugins.gantt.logic.GanttPlotEntity;
import com.drarator.aurora.ui.plugins.gantt.logic.GanttPlotLogic;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * WBS summary bars for a Gantt. A WBS node gets a summary bar only when a shown activity belongs
 * to it or to a node below it; the bar goes above the first such activity (a parent's above its
 * child's) and spans the node's activities. The summary bars are not activities: their element is
 * the Wbs node.
 */
public class WbsSummaryBarsDecorator {
  private final Map<String, Wbs> _nodes = new LinkedHashMap<>();

  private WbsSummaryBarsDecorator(List<Wbs> sortedWbs) {
    sortedWbs.forEach(wbs -> _nodes.put(wbs.getId(), wbs));
  }

  public static void createConditionalSummaries(List<Wbs> sortedWbs, GanttPlotLogic plotLogic) {
    plotLogic.setSummaryDecorator(new WbsSummaryBarsDecorator(sortedWbs)::addSummaries);
  }

  private List<GanttPlotEntity> addSummaries(List<GanttPlotEntity> rows, List<GanttPlotEntity> spanned) {
    Map<String, Date[]> spans = new HashMap<>();
    for (GanttPlotEntity activity : spanned) {
      for (String wbsId : getPath(activity)) {
        Date[] span = spans.computeIfAbsent(wbsId, id -> new Date[] { activity.getStart(), activity.getEnd() });
        span[0] = activity.getStart().before(span[0]) ? activity.getStart() : span[0];
        span[1] = activity.getEnd().after(span[1]) ? activity.getEnd() : span[1];
      }
    }
    List<GanttPlotEntity> result = new ArrayList<>();
    Set<String> placed = new HashSet<>();
    for (GanttPlotEntity row : rows) {
      List<String> path = getPath(row);
      for (int i = path.size() - 1; i >= 0; i--) {
        Date[] span = spans.get(path.get(i));
        if (span != null && placed.add(path.get(i))) {
          result.add(new GanttPlotEntity(_nodes.get(path.get(i)), span[0], span[1], true));
        }
      }
      result.add(row);
    }
    return result;
  }

  /** The activity's node and those above it, bottom up; empty when its node is not listed. */
  private List<String> getPath(GanttPlotEntity activity) {
    List<String> path = new ArrayList<>();
    Object wbsId = ((GuiModelElementWrapper) activity.getGuiModelElement()).getPropertyValue(WbsDataTransformer.WBS_ID_PROPERTY);
    Wbs node = wbsId == null ? null : _nodes.get(wbsId.toString());
    while (node != null && !path.contains(node.getId())) {
      path.add(node.getId());
      node = _nodes.get(node.getParentId());
    }
    return path;
  }
}
