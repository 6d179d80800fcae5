package com.drarator.aurora.model.rules.imprt.msproject.makers.flows;

import com.drarator.aurora.model.DomainException;
import com.drarator.aurora.model.SchedulingRuleActionHandler;
import com.drarator.aurora.model.rules.imprt.CreationUtilities;
import com.drarator.aurora.model.rules.imprt.msproject.EvmChartDataTransformer;
import com.drarator.aurora.model.rules.imprt.msproject.ProjectImportUtil;
import com.drarator.aurora.model.rules.imprt.msproject.Wbs;
import com.drarator.aurora.model.rules.imprt.msproject.WbsDataTransformer;
import com.drarator.aurora.util.AttributeValue;
import com.drarator.aurora.util.Pair;
import com.drarator.aurora.util.ProjectXmlLogger;
import com.drarator.aurora.util.identifiers.Identifier;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.sf.mpxj.ProjectFile;
import net.sf.mpxj.ProjectProperties;
import net.sf.mpxj.Task;

import org.apache.commons.io.FilenameUtils;

/**
 * Makes the flow of an imported project: named after the project, with the project's id and its
 * EVM chart data as user attributes, and its summary tasks as the WBS.
 */
public class FlowsMaker extends A_FlowsMaker {
  public static final String PROJECT_ID_USER_ATTRIBUTE_NAME = "project_id";

  private final SchedulingRuleActionHandler _srah;
  private final ProjectXmlLogger _logger;

  public FlowsMaker(SchedulingRuleActionHandler srah, ProjectXmlLogger logger) {
    _srah = srah;
    _logger = logger;
  }

  public Identifier makeFlow(ImportedProject imported) throws DomainException {
    String name = getFlowName(imported);
    Map<String, Object> attributes = new LinkedHashMap<>();
    String projectId = imported.project.getProjectProperties().getProjectID();
    if (projectId != null) {
      ProjectImportUtil.getUserAttributes(attributes).add(new Pair<>(PROJECT_ID_USER_ATTRIBUTE_NAME, projectId));
    }
    try {
      EvmChartDataTransformer.encodeEvmChartDataInUserAttributesOfFlow(imported, attributes);
    } catch (RuntimeException exc) {
      // A file whose EVM data cannot be charted is still imported, without the chart.
      _logger.warning("No EVM chart for " + name + ": " + exc.getMessage());
    }
    List<Wbs> wbs = getWbs(imported.project);
    if (!wbs.isEmpty()) {
      attributes.put(WbsDataTransformer.WBS_PROPERTY, wbs);
    }
    List<AttributeValue> slots = new ArrayList<>();
    attributes.forEach((prop, value) -> slots.add(new AttributeValue(prop, value)));
    return CreationUtilities.createFlow(_srah, null, name, slots, true);
  }

  /** The id of the task's WBS node, its parent summary task; null for a task at the top. */
  public static String getWbsId(Task task) {
    Task parent = task.getParentTask();
    return parent == null ? null : String.valueOf(parent.getUniqueID());
  }

  /**
   * The WBS nodes: every summary task (MS Project summaries, the project summary task among them,
   * and Primavera WBS nodes), each under its parent.
   */
  private static List<Wbs> getWbs(ProjectFile project) {
    List<Wbs> nodes = new ArrayList<>();
    for (Task task : project.getTasks()) {
      if (!ProjectImportUtil.isActivity(task)) {
        nodes.add(new Wbs(String.valueOf(task.getUniqueID()), task.getName(), getWbsId(task)));
      }
    }
    return nodes;
  }

  /** The project's name, else its title, else the file's name. */
  private static String getFlowName(ImportedProject imported) {
    ProjectProperties properties = imported.project.getProjectProperties();
    if (properties.getName() != null && !properties.getName().isBlank()) {
      return properties.getName();
    }
    if (properties.getProjectTitle() != null && !properties.getProjectTitle().isBlank()) {
      return properties.getProjectTitle();
    }
    return imported.sourceFile == null ? "Project" : FilenameUtils.getBaseName(imported.sourceFile.toString());
  }
}
