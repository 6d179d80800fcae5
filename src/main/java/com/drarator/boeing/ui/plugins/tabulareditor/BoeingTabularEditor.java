package com.drarator.boeing.ui.plugins.tabulareditor;

import com.drarator.aurora.ui.plugins.PluginMetadata;
import com.drarator.aurora.ui.plugins.tabulareditor.TabularEditor;

/**
 * The program's "Tabular Editor". WBS summary rows would come from the row layers of
 * WbsRowManipulationHelper, which is out of the build, so the program's tables list
 * activities only.
 */
public class BoeingTabularEditor extends TabularEditor {
  private static final long serialVersionUID = 1L;
  public static final PluginMetadata METADATA = PluginMetadata.create("title", "Tabular Editor");

  /**
   * Whether editors made from now on would add WBS summary rows. Those rows would come from
   * WbsRowManipulationHelper's row layers, which are out of the build, so no editor adds any.
   */
  public static boolean AUTO_CREATE_WBS_SUMMARY_ROWS = true;
}
