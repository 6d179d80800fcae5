package com.drarator.aurora.ui.view;

import com.drarator.aurora.ui.logic.GuiFacade;

import java.awt.Cursor;
import java.awt.Window;
import java.io.File;
import java.util.prefs.Preferences;

/**
 * Static GUI helpers.
 */
public class GuiUtil {
  /**
   * The user's folders, kept across runs in the Java user preferences. Each key names one kind of
   * file dialog.
   */
  private static final Preferences FOLDER_PREFERENCES = Preferences.userRoot().node("com/drarator/aurora/folders");

  /**
   * Remembers the folder last visited for the key; null forgets it.
   */
  public static void updateLastVisitedFolder(String key, File folder) {
    if (folder == null) {
      FOLDER_PREFERENCES.remove(key);
    } else {
      FOLDER_PREFERENCES.put(key, folder.getAbsolutePath());
    }
  }

  /**
   * Returns the folder last visited for the key, or null when none was stored.
   */
  public static String retrieveLastVisitedFolder(String key) {
    return FOLDER_PREFERENCES.get(key, null);
  }

  public static void setWaitCursor() {
    setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
  }

  public static void setDefaultCursor() {
    setCursor(Cursor.getDefaultCursor());
  }

  private static void setCursor(Cursor cursor) {
    if (GuiFacade.hasGui()) {
      GuiFacade.getMainWindow().setCursor(cursor);
    }
  }

  /** Called around an image export; no component paints differently for an image, so nothing is kept. */
  public static void setImageExportInProgress(boolean inProgress) {
  }

  public static void repaintEverything() {
    for (Window window : Window.getWindows()) {
      window.repaint();
    }
  }
}
