package com.drarator.aurora.ui.plugins.pert.component;

import com.drarator.aurora.ui.logic.SchedulingGuiDataModel;
import com.drarator.aurora.ui.plugins.PluginMetadata;
import com.drarator.aurora.ui.plugins.PrintableAuroraTab;
import com.drarator.aurora.ui.plugins.pert.logic.PertPlotLogic;
import com.drarator.aurora.util.ConfigObject;

import java.awt.BorderLayout;
import java.awt.Color;

import javax.swing.JComponent;
import javax.swing.JScrollPane;

/**
 * The plugin "PERT Chart": the activities of the current flows and their constraints as a network.
 * It shows every flow until told otherwise.
 */
public class PertPlotPlugin extends PrintableAuroraTab {
  private static final long serialVersionUID = 1L;

  public static final PluginMetadata METADATA = PluginMetadata.create("title", "PERT Chart");

  private PertPlotLogic _plotLogic;
  private PertPlotPanel _plotPanel;

  /** Builds the chart over the data model; the configuration is not read. */
  @Override
  public void init(SchedulingGuiDataModel dataModel, ConfigObject config) {
    _plotLogic = new PertPlotLogic(dataModel);
    _plotPanel = new PertPlotPanel(_plotLogic);
    JScrollPane scrollPane = new JScrollPane(_plotPanel);
    scrollPane.getViewport().setBackground(Color.WHITE);
    add(scrollPane, BorderLayout.CENTER);
    _plotLogic.rebuild();
  }

  public PertPlotLogic getPlotLogic() {
    return _plotLogic;
  }

  public PertPlotPanel getPlotPanel() {
    return _plotPanel;
  }

  @Override
  public JComponent getPrintableComponent() {
    return _plotPanel;
  }
}
