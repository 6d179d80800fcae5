package com.drarator.aurora.ui.logic;

import com.drarator.aurora.util.ConfigObject;

/**
 * The user's role, from the configuration's "aurora_viewer" setting: the Aurora Viewer is the
 * restricted edition, held to the limits of its limitations file.
 */
public class RoleManager {
  private static final RoleManager INSTANCE = new RoleManager();

  private boolean _auroraViewer;

  public static RoleManager getInstance() {
    return INSTANCE;
  }

  public void configure(ConfigObject config) {
    _auroraViewer = config.getBooleanParam("aurora_viewer", false);
  }

  public boolean isAuroraViewer() {
    return _auroraViewer;
  }
}
