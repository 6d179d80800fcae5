package com.dordelio.swingutils.container;

import java.awt.Container;

/**
 * Container helpers.
 */
public class ContainerUtils {

  /** Lays the container out again and repaints it; a null container (not yet placed) is left alone. */
  public static void redrawContainer(Container container) {
    if (container == null) {
      return;
    }
    container.revalidate();
    container.repaint();
  }
}
