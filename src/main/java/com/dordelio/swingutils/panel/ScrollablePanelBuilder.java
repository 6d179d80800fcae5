/*
 * Configures and creates a panel that tells its enclosing scroll pane how far to scroll and
 * whether to stretch it. The builder holds a layout and a width-tracking flag, and each build call
 * makes a new panel from their current values.
 */
package com.dordelio.swingutils.panel;

import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.LayoutManager;
import java.awt.Rectangle;

import javax.swing.JPanel;
import javax.swing.Scrollable;
import javax.swing.SwingConstants;

/**
 * Builds a panel that implements Scrollable, for use as the view of a scroll pane. It can follow
 * the viewport's width, so that only vertical scrolling happens.
 */
public class ScrollablePanelBuilder {
  /**
   * Pixels moved by one arrow click or wheel step, in either direction.
   */
  private static final int UNIT_INCREMENT = 16;

  private LayoutManager _layoutManager = new FlowLayout();
  private boolean _tracksViewportWidth;

  public ScrollablePanelBuilder setLayoutManager(LayoutManager layoutManager) {
    _layoutManager = layoutManager;
    return this;
  }

  public ScrollablePanelBuilder setTracksViewportWidth(boolean tracksViewportWidth) {
    _tracksViewportWidth = tracksViewportWidth;
    return this;
  }

  public JPanel build() {
    return new ScrollablePanel(_layoutManager, _tracksViewportWidth);
  }

  private static class ScrollablePanel extends JPanel implements Scrollable {
    private static final long serialVersionUID = 1L;
    private final boolean _tracksViewportWidth;

    private ScrollablePanel(LayoutManager layoutManager, boolean tracksViewportWidth) {
      super(layoutManager);
      _tracksViewportWidth = tracksViewportWidth;
    }

    @Override
    public Dimension getPreferredScrollableViewportSize() {
      return getPreferredSize();
    }

    @Override
    public int getScrollableUnitIncrement(Rectangle visibleRect, int orientation, int direction) {
      return UNIT_INCREMENT;
    }

    @Override
    public int getScrollableBlockIncrement(Rectangle visibleRect, int orientation, int direction) {
      // One block is one full visible page along the scroll axis: a view 300 pixels high moves 300
      // pixels per page down.
      return orientation == SwingConstants.VERTICAL ? visibleRect.height : visibleRect.width;
    }

    @Override
    public boolean getScrollableTracksViewportWidth() {
      // When true, the panel is sized to the viewport's width, so its layout fits that width and
      // nothing scrolls sideways.
      return _tracksViewportWidth;
    }

    @Override
    public boolean getScrollableTracksViewportHeight() {
      // The panel keeps its preferred height, so content taller than the view scrolls vertically.
      return false;
    }
  }
}
