package com.drarator.aurora.ui.plugins.plot.logic;

import com.drarator.aurora.ui.plugins.plot.component.labels.CustomLabelFunction;
import com.drarator.aurora.ui.plugins.plot.component.labels.LabelConfiguration;
import com.drarator.aurora.ui.plugins.plot.config.PlotDefinition;
import com.drarator.aurora.ui.plugins.plot.config.ScheduleDefinition;
import com.drarator.aurora.ui.plugins.plot.function.CompoundFn;

import java.awt.Font;
import java.util.ArrayList;
import java.util.List;

/**
 * How a scheduling plot looks: its plot definition (an automatic time span, activities drawn
 * without DRAG) and its labels. The default label is the activity ID, when there is one, and the
 * name.
 */
public class SchedulingPlotDisplayLogic {
  private final PlotDefinition _plotDefinition = new PlotDefinition();
  private final LabelManager _labelManager = new LabelManager();

  public SchedulingPlotDisplayLogic() {
    ScheduleDefinition activityDefinition = new ScheduleDefinition();
    activityDefinition.setProperty("critical path drag", false);
    _plotDefinition.setProperty("default activity", activityDefinition);
    // a change of how activities are drawn is a change of the plot definition
    activityDefinition.addChangeListener(() -> _plotDefinition.setProperty("default activity", activityDefinition));
    _plotDefinition.setProperty("auto-update dates", true);

    LabelConfiguration label = new LabelConfiguration();
    label.addEntry(new CompoundFn(List.of(new CustomLabelFunction(List.of("user attributes.activity_id")), new CustomLabelFunction(
        List.of("name")))), new LabelConfiguration.FontItem(new Font(Font.SANS_SERIF, Font.PLAIN, 11), 8));
    _labelManager._labels.add(label);
  }

  public PlotDefinition getPlotDefinition() {
    return _plotDefinition;
  }

  public LabelManager getLabelManager() {
    return _labelManager;
  }

  /**
   * The plot's labels, drawn one after the other.
   */
  public static class LabelManager {
    private final List<LabelConfiguration> _labels = new ArrayList<>();

    public List<LabelConfiguration> getLabels() {
      return _labels;
    }
  }
}
