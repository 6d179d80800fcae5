/*
 * Keeps a browser-like list of visited main tabs and a position in it. The tab-selected listener
 * records each selection the user makes, and the Back and Forward buttons move the position
 * through the list. Recording starts only once initialize has run.
 */
package com.drarator.aurora.ui.view.history;

import com.dordelio.swingutils.event.EventListenerUtils;
import com.drarator.aurora.ui.view.SchedulingGui;

import java.awt.Component;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JTabbedPane;
import javax.swing.JToolBar;

/**
 * Back and Forward through the tabs the user has visited. Active only when
 * SchedulingGui.SUPPORT_HISTORY_NAVIGATION is set.
 */
public class HistoryNavigationManager {
  private final SchedulingGui _gui;
  private final List<Component> _history = new ArrayList<>();
  /**
   * -1 while the history is empty; otherwise the index in _history of the tab now shown.
   */
  private int _position = -1;
  /**
   * Set while go selects a tab, so the listener does not record that move as a new visit.
   */
  private boolean _navigating;
  private final JToolBar _toolBar = new JToolBar();
  private final JButton _back = new JButton("Back");
  private final JButton _forward = new JButton("Forward");

  public HistoryNavigationManager(SchedulingGui gui) {
    _gui = gui;
    _toolBar.setFloatable(false);
    _toolBar.add(_back);
    _toolBar.add(_forward);
    _back.addActionListener(e -> go(-1));
    _forward.addActionListener(e -> go(1));
    updateButtons();
  }

  /** Starts following the selected tab. */
  public void initialize() {
    JTabbedPane tabs = _gui.getMainTabs();
    EventListenerUtils.addTabSelectedListener(tabs, () -> {
      if (!_navigating && tabs.getSelectedComponent() != null) {
        // A new visit after going back drops the forward entries. With history A, B, C at position
        // 0, selecting D leaves A, D.
        _history.subList(_position + 1, _history.size()).clear();
        _history.add(tabs.getSelectedComponent());
        _position = _history.size() - 1;
        updateButtons();
      }
    });
  }

  private void go(int step) {
    JTabbedPane tabs = _gui.getMainTabs();
    int target = _position + step;
    // Skips entries whose tab has been closed. If none remains in that direction, the position
    // stays where it was.
    while (target >= 0 && target < _history.size() && tabs.indexOfComponent(_history.get(target)) < 0) {
      target += step;
    }
    if (target >= 0 && target < _history.size()) {
      _position = target;
      _navigating = true;
      tabs.setSelectedComponent(_history.get(target));
      _navigating = false;
    }
    updateButtons();
  }

  private void updateButtons() {
    _back.setEnabled(_position > 0);
    _forward.setEnabled(_position < _history.size() - 1);
  }

  public Component getToolBar() {
    return _toolBar;
  }
}
