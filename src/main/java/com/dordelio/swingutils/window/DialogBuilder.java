/*
 * Collects dialog settings through chained setters, and build turns them into a new
 * application-modal dialog. The content goes in the centre with the buttons right-aligned below
 * it, and OK is the root pane's default button. Cancel and the window's close button dispose the
 * dialog without running the validator or the OK runnable.
 */
package com.dordelio.swingutils.window;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.FlowLayout;
import java.awt.Window;
import java.util.function.Supplier;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * Builds a modal dialog with OK and Cancel. OK runs the input validator; only when it passes does
 * OK run the OK runnable, mark the OK listeners and close the dialog.
 */
public class DialogBuilder {
  private Window _owner;
  private String _title;
  private Component _content;
  private boolean _showCancel = true;
  private boolean _textFieldsTriggerOk;
  /**
   * With these defaults, OK always passes and does nothing beyond closing.
   */
  private Supplier<Boolean> _inputValidator = () -> true;
  private Runnable _okRunnable = () -> { };
  /**
   * Stays null until registerOkClickListener is called; only a registered listener gets marked.
   */
  private OkClickListener _okClickListener;

  /** Knows whether OK closed the dialog. */
  public static class OkClickListener {
    public boolean okClicked;
  }

  public DialogBuilder setOwner(Window owner) {
    _owner = owner;
    return this;
  }

  public DialogBuilder setTitle(String title) {
    _title = title;
    return this;
  }

  public DialogBuilder setContent(Component content) {
    _content = content;
    return this;
  }

  public DialogBuilder hideCancelButton() {
    _showCancel = false;
    return this;
  }

  /** Enter in a text field of the content presses OK. */
  public DialogBuilder setTextFieldActionsTriggerOk(boolean trigger) {
    _textFieldsTriggerOk = trigger;
    return this;
  }

  public DialogBuilder setInputValidator(Supplier<Boolean> validator) {
    _inputValidator = validator;
    return this;
  }

  public DialogBuilder setOkRunnable(Runnable okRunnable) {
    _okRunnable = okRunnable;
    return this;
  }

  /**
   * Replaces any earlier listener, so it must be called before build.
   */
  public OkClickListener registerOkClickListener() {
    _okClickListener = new OkClickListener();
    return _okClickListener;
  }

  public JDialog build() {
    JDialog dialog = new JDialog(_owner, _title, JDialog.ModalityType.APPLICATION_MODAL);
    dialog.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
    JButton ok = new JButton("OK");
    // Captured in a local so that a registration made after build does not reach this dialog.
    OkClickListener okClickListener = _okClickListener;
    ok.addActionListener(e -> {
      // A null result from the validator counts as a failure and leaves the dialog open.
      if (Boolean.TRUE.equals(_inputValidator.get())) {
        // Runs before the dialog is disposed.
        _okRunnable.run();
        if (okClickListener != null) {
          okClickListener.okClicked = true;
        }
        dialog.dispose();
      }
    });
    JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
    buttons.add(ok);
    if (_showCancel) {
      JButton cancel = new JButton("Cancel");
      cancel.addActionListener(e -> dialog.dispose());
      buttons.add(cancel);
    }
    if (_content != null) {
      dialog.getContentPane().add(_content, BorderLayout.CENTER);
      if (_textFieldsTriggerOk) {
        addOkTrigger(_content, ok);
      }
    }
    dialog.getContentPane().add(buttons, BorderLayout.SOUTH);
    dialog.getRootPane().setDefaultButton(ok);
    return dialog;
  }

  /**
   * Walks the component tree as it stands at build time, so text fields added later get no
   * trigger. doClick sends them through the same validation as a mouse press.
   */
  private static void addOkTrigger(Component component, JButton ok) {
    if (component instanceof JTextField) {
      ((JTextField) component).addActionListener(e -> ok.doClick());
    } else if (component instanceof Container) {
      for (Component child : ((Container) component).getComponents()) {
        addOkTrigger(child, ok);
      }
    }
  }
}
