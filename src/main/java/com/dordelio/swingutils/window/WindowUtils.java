package com.dordelio.swingutils.window;

import java.awt.Component;
import java.awt.Window;
import java.awt.event.ActionEvent;

import javax.swing.JPopupMenu;

public class WindowUtils {

  /**
   * Returns the window that holds the event's source, or null. A source inside a popup menu is
   * followed to the component that opened the menu, so a menu item gives the window of its menu
   * bar or of the component it popped up over.
   */
  public static Window getParentWindow(ActionEvent evt) {
    Object source = evt.getSource();
    Component component = source instanceof Component ? (Component) source : null;
    while (component != null) {
      if (component instanceof Window) {
        return (Window) component;
      }
      if (component instanceof JPopupMenu) {
        component = ((JPopupMenu) component).getInvoker();
      } else {
        component = component.getParent();
      }
    }
    return null;
  }

  /**
   * Widens the window to the given width if it is narrower; its height stays.
   */
  public static void makeWindowAtLeastThisWide(Window window, int width) {
    if (window.getWidth() < width) {
      window.setSize(width, window.getHeight());
    }
  }
}
