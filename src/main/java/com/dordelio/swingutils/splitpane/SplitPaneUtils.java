package com.dordelio.swingutils.splitpane;

import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

import javax.swing.JSplitPane;

/**
 * Split pane helpers.
 */
public class SplitPaneUtils {

  /**
   * Puts the divider at the proportion (0 to 1) of the pane's size: now when the pane has a size,
   * else once, when it first gets one.
   */
  public static void setInitialDividerLocation(JSplitPane splitPane, double proportion) {
    if (splitPane.getWidth() > 0 && splitPane.getHeight() > 0) {
      splitPane.setDividerLocation(proportion);
      return;
    }
    splitPane.addComponentListener(new ComponentAdapter() {
      @Override
      public void componentResized(ComponentEvent evt) {
        if (splitPane.getWidth() > 0 && splitPane.getHeight() > 0) {
          splitPane.removeComponentListener(this);
          splitPane.setDividerLocation(proportion);
        }
      }
    });
  }
}
