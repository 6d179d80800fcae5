package com.dordelio.swingutils.container;

import java.awt.Container;

/**
 * Container helpers.
 */
public class ContainerUtils {

  /** Lays the container out again and repaints it. */
  public static void redrawContainer(Container container) {
    container.revalidate();
    container.repaint();
  }
}
