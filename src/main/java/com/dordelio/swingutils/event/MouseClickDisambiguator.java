/*
 * Separates single clicks from double clicks on a component that has this added as its mouse
 * listener. A first click is parked and a one-shot Swing timer is restarted. If the timer fires,
 * the parked click goes to the single-click callback; a second click stops the timer, drops the
 * parked click and goes straight to the double-click callback.
 */
package com.dordelio.swingutils.event;

import java.awt.Toolkit;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.function.Consumer;

import javax.swing.Timer;

/**
 * Tells a single click from a double click. The single-click callback fires only once the
 * multi-click interval has passed without a second click; a double click cancels it and fires the
 * double-click callback instead.
 */
public class MouseClickDisambiguator implements MouseListener {
  private static final int DEFAULT_MULTI_CLICK_INTERVAL = 500;

  private Consumer<MouseEvent> _singleClickCallback = evt -> { };
  private Consumer<MouseEvent> _doubleClickCallback = evt -> { };
  private MouseEvent _pendingClick;
  private final Timer _timer;

  public MouseClickDisambiguator() {
    // The delay is read only once, here, so a later change to the system interval is not picked
    // up.
    _timer = new Timer(getMultiClickInterval(), evt -> firePendingSingleClick());
    _timer.setRepeats(false);
  }

  public void setSingleClickCallback(Consumer<MouseEvent> singleClickCallback) {
    _singleClickCallback = singleClickCallback;
  }

  public void setDoubleClickCallback(Consumer<MouseEvent> doubleClickCallback) {
    _doubleClickCallback = doubleClickCallback;
  }

  @Override
  public void mouseClicked(MouseEvent evt) {
    // Click counts of 3 or more match neither branch and are ignored.
    if (evt.getClickCount() == 1) {
      _pendingClick = evt;
      // Restarting, rather than starting, makes each new first click wait a full interval again.
      _timer.restart();
    } else if (evt.getClickCount() == 2) {
      _timer.stop();
      _pendingClick = null;
      _doubleClickCallback.accept(evt);
    }
  }

  private void firePendingSingleClick() {
    MouseEvent click = _pendingClick;
    _pendingClick = null;
    if (click != null) {
      _singleClickCallback.accept(click);
    }
  }

  private static int getMultiClickInterval() {
    Object interval = Toolkit.getDefaultToolkit().getDesktopProperty("awt.multiClickInterval");
    return interval instanceof Integer ? (Integer) interval : DEFAULT_MULTI_CLICK_INTERVAL;
  }

  @Override
  public void mousePressed(MouseEvent evt) {
  }

  @Override
  public void mouseReleased(MouseEvent evt) {
  }

  @Override
  public void mouseEntered(MouseEvent evt) {
  }

  @Override
  public void mouseExited(MouseEvent evt) {
  }
}
