package com.drarator.aurora.ui.logic;

/**
 * How a save is done.
 */
public class FileSaveCoordinator {

  /** The choices of one save. */
  public static class SavePreferences {
    private boolean _forceSaveAs;

    public SavePreferences() {
    }

    public void setForceSaveAs(boolean forceSaveAs) {
      _forceSaveAs = forceSaveAs;
    }

    /** Ask for the file even when one is open. */
    public boolean isForceSaveAs() {
      return _forceSaveAs;
    }
  }
}
