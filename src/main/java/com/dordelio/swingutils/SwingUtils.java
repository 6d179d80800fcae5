package com.dordelio.swingutils;

import java.awt.Dimension;

import javax.swing.JComponent;
import javax.swing.Timer;

/**
 * Swing helpers.
 */
public class SwingUtils {

  /** Runs the task once on the event thread after the delay. */
  public static void runOnceAfterDelay(int millis, Runnable task) {
    Timer timer = new Timer(millis, e -> task.run());
    timer.setRepeats(false);
    timer.start();
  }

  /** Sets the component's preferred height and keeps its preferred width. */
  public static void changePreferredHeight(JComponent component, int height) {
    component.setPreferredSize(new Dimension(component.getPreferredSize().width, height));
  }
}
