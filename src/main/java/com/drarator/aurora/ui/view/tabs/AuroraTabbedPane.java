package com.drarator.aurora.ui.view.tabs;

import javax.swing.JTabbedPane;

/**
 * The main window's tabs; the tab at index 0 is the main tab.
 */
public class AuroraTabbedPane extends JTabbedPane {
  private static final long serialVersionUID = 1L;

  private final TabControl _tabControl = new TabControl();

  public TabControl getTabControl() {
    return _tabControl;
  }

  /** Closes tabs. */
  public class TabControl {
    public void closeAllButTheMainTab() {
      while (getTabCount() > 1) {
        removeTabAt(getTabCount() - 1);
      }
    }
  }
}
