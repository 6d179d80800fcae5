package com.dordelio.swingutils.event;

import javax.swing.event.AncestorEvent;
import javax.swing.event.AncestorListener;

/**
 * An AncestorListener whose methods do nothing, so a subclass overrides only the ones it needs.
 */
public abstract class AncestorAdapter implements AncestorListener {

  public AncestorAdapter() {
  }

  @Override
  public void ancestorAdded(AncestorEvent evt) {
  }

  @Override
  public void ancestorRemoved(AncestorEvent evt) {
  }

  @Override
  public void ancestorMoved(AncestorEvent evt) {
  }
}
