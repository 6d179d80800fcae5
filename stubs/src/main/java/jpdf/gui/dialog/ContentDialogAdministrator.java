// Stand-in for outside code that no package registry serves (the print library of package jpdf).
// It is written from this program's calls alone and does its work with the JDK's printing.
package jpdf.gui.dialog;

/**
 * The limits of the zoom in the print preview.
 */
public final class ContentDialogAdministrator {
  private static float minScaleFactor = 0.1f;
  private static float maxScaleFactor = 4.0f;

  private ContentDialogAdministrator() {
  }

  public static void setMinScaleFactor(float factor) {
    minScaleFactor = factor;
  }

  public static void setMaxScaleFactor(float factor) {
    maxScaleFactor = factor;
  }

  public static float getMinScaleFactor() {
    return minScaleFactor;
  }

  public static float getMaxScaleFactor() {
    return maxScaleFactor;
  }
}
