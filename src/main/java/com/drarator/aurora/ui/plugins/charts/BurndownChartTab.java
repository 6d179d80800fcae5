package com.drarator.aurora.ui.plugins.charts;

import com.drarator.aurora.ui.plugins.PluginMetadata;

/**
 * For each selected snapshot, the number of activities not yet finished at each day.
 */
public class BurndownChartTab extends SnapshotChartTab {
  private static final long serialVersionUID = 1L;

  public static final PluginMetadata METADATA = PluginMetadata.create("title", "Burndown Chart");

  public BurndownChartTab() {
    super("Burndown", "Activities Not Finished");
  }

  @Override
  protected int countAt(int finished, int total) {
    return total - finished;
  }
}
