package com.dordelio.swingutils.window;

import java.awt.Window;

/**
 * Collects the steps for opening a window and applies them in show: pack, limit the height,
 * center, then make it visible. A modal dialog blocks in show until it closes.
 */
public class WindowOpener {
  private boolean _pack;
  private boolean _centerOnOwner;
  private boolean _centerOnScreen;
  private Integer _initialMaximumHeight;

  public WindowOpener pack() {
    _pack = true;
    return this;
  }

  public WindowOpener centerOnOwner() {
    _centerOnOwner = true;
    return this;
  }

  public WindowOpener centerOnScreen() {
    _centerOnScreen = true;
    return this;
  }

  public WindowOpener setInitialMaximumHeight(int maximumHeight) {
    _initialMaximumHeight = maximumHeight;
    return this;
  }

  public void show(Window window) {
    if (_pack) {
      window.pack();
    }
    if (_initialMaximumHeight != null && window.getHeight() > _initialMaximumHeight) {
      window.setSize(window.getWidth(), _initialMaximumHeight);
    }
    if (_centerOnOwner) {
      // With no owner this centers on the screen.
      window.setLocationRelativeTo(window.getOwner());
    } else if (_centerOnScreen) {
      window.setLocationRelativeTo(null);
    }
    window.setVisible(true);
  }
}
