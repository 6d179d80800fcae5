package com.drarator.aurora.ui.view;

import com.drarator.aurora.ui.plugins.AuroraTab;

/**
 * The first tab of the main window, which is never closed.
 */
public abstract class MainAuroraTab extends AuroraTab {
  private static final long serialVersionUID = 1L;

  /** Nothing reads the name back. */
  public void setPlotTypeName(String plotTypeName) {
  }
}
