/*
 * Maps each plugin type name to a class name in a static table and makes a new instance of that
 * class by reflection on every request. A name missing from the table gives null instead of an
 * error, so a caller can try other lookups, as AuroraTabManager does with its own title-to-class
 * map.
 */
package com.drarator.aurora.ui.plugins;

import com.drarator.aurora.util.ConfigObject;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The plugins of the program by title.
 */
public class DefaultPluginFactory implements PluginFactory {
  /**
   * A LinkedHashMap keeps the entries in the order they are put below. The keys match the METADATA
   * titles of the chart and Gantt plugins shown here.
   */
  private static final Map<String, String> PLUGIN_CLASSES = new LinkedHashMap<>();
  static {
    PLUGIN_CLASSES.put("Tabular Editor", "com.drarator.boeing.ui.plugins.tabulareditor.BoeingTabularEditor");
    PLUGIN_CLASSES.put("Gantt Chart", "com.drarator.aurora.ui.plugins.gantt.component.GanttPlotPlugin");
    PLUGIN_CLASSES.put("PERT Chart", "com.drarator.aurora.ui.plugins.pert.component.PertPlotPlugin");
    PLUGIN_CLASSES.put("Tabular Gantt Chart", "com.drarator.aurora.ui.plugins.tabulargantt.TabularGanttPlot");
    PLUGIN_CLASSES.put("Tabular Editor Synchronized", "com.drarator.aurora.ui.plugins.tabulargantt.TabularEditor_Synchronized");
    PLUGIN_CLASSES.put("Gantt Chart Synchronized", "com.drarator.aurora.ui.plugins.tabulargantt.Gantt_Synchronized");
    PLUGIN_CLASSES.put("Burndown Chart", "com.drarator.aurora.ui.plugins.charts.BurndownChartTab");
    PLUGIN_CLASSES.put("Accumulated Activity Chart", "com.drarator.aurora.ui.plugins.charts.AccumulatedActivityChartTab");
    PLUGIN_CLASSES.put("Earned Value Management Chart", "com.drarator.aurora.ui.plugins.charts.EarnedValueManagementChartTab");
  }

  /**
   * @param config the program's configuration; every plugin is offered whatever it says
   */
  public DefaultPluginFactory(ConfigObject config) {
  }

  @Override
  public AuroraTab createPlugin(String typeName) throws ReflectiveOperationException {
    // Any name not in the table finds no class, so the method returns null.
    String className = PLUGIN_CLASSES.get(typeName);
    if (className == null) {
      return null;
    }
    // Each call loads the class and calls its no-argument constructor, so every tab gets its own
    // instance. A missing class, a missing or inaccessible constructor, or a constructor that
    // throws comes out as a ReflectiveOperationException.
    return (AuroraTab) Class.forName(className).getDeclaredConstructor().newInstance();
  }
}
