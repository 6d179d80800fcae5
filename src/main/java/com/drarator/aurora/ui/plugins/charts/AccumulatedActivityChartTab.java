package com.drarator.aurora.ui.plugins.charts;

import com.drarator.aurora.ui.plugins.PluginMetadata;

/**
 * For each selected snapshot, the number of activities finished by each day.
 */
public class AccumulatedActivityChartTab extends SnapshotChartTab {
  private static final long serialVersionUID = 1L;

  public static final PluginMetadata METADATA = PluginMetadata.create("title", "Accumulated Activity Chart");

  public AccumulatedActivityChartTab() {
    super("Accumulated Activities", "Activities Finished");
  }

  @Override
  protected int countAt(int finished, int total) {
    return finished;
  }
}
