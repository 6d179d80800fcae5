package com.dordelio.swingutils.event;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.AbstractAction;

/**
 * An action that forwards to a listener, optionally with a name for the button or menu item.
 */
public class SimpleAction extends AbstractAction {
  private static final long serialVersionUID = 1L;

  private final ActionListener _listener;

  public SimpleAction(ActionListener listener) {
    _listener = listener;
  }

  public SimpleAction(String name, ActionListener listener) {
    super(name);
    _listener = listener;
  }

  @Override
  public void actionPerformed(ActionEvent evt) {
    _listener.actionPerformed(evt);
  }
}
