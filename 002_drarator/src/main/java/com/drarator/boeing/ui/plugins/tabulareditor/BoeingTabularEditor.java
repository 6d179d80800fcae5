package com.drarator.boeing.ui.plugins.tabulareditor;

import com.drarator.aurora.ui.logic.element.ActivityWrapper;
import com.drarator.aurora.ui.logic.element.GuiModelElementWrapper;
import com.drarator.aurora.ui.plugins.PluginMetadata;
import com.drarator.aurora.ui.plugins.tabulareditor.TabularEditor;

import java.util.List;

/**
 * The program's "Tabular Editor": the tabular editor plus WBS summary rows.
 */
public class BoeingTabularEditor extends TabularEditor {
  private static final long serialVersionUID = 1L;
  public static final PluginMetadata METADATA = PluginMetadata.create("title", "Tabular Editor");

  /** Whether editors made from now on add WBS summary rows. */
  public static boolean AUTO_CREATE_WBS_SUMMARY_ROWS = true;

  private final boolean _wbsSummaryRows = AUTO_CREATE_WBS_SUMMARY_ROWS;

  @Override
  protected List<GuiModelElementWrapper> createRows(List<ActivityWrapper> activities) {
    List<GuiModelElementWrapper> rows = super.createRows(activities);
    if (_wbsSummaryRows) {
      addWbsSummaryRows(rows);
    }
    return rows;
  }

  /**
   * WBS HOOK: meant to put one summary row (not an ActivityWrapper) above the activities of each
   * WBS node of the flows. No summary row is made yet, so the table shows only activities.
   */
  protected void addWbsSummaryRows(List<GuiModelElementWrapper> rows) {
  }
}
