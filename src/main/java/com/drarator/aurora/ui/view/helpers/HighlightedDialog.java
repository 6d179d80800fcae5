package com.drarator.aurora.ui.view.helpers;

import java.awt.Color;
import java.awt.Window;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JDialog;

/**
 * A dialog whose contents stand out with a coloured frame.
 */
public class HighlightedDialog extends JDialog {
  private static final long serialVersionUID = 1L;

  /**
   * @param owner may be null
   */
  public HighlightedDialog(Window owner, boolean modal) {
    super(owner, modal ? ModalityType.APPLICATION_MODAL : ModalityType.MODELESS);
  }

  protected void highlightContents() {
    ((JComponent) getContentPane()).setBorder(BorderFactory.createLineBorder(new Color(0x3366CC), 2));
  }
}
