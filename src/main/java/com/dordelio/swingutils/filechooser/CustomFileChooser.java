package com.dordelio.swingutils.filechooser;

import java.io.File;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;

/**
 * A file chooser that can ask before a save replaces an existing file.
 */
public class CustomFileChooser extends JFileChooser {
  private static final long serialVersionUID = 1L;

  private boolean _confirmOverwriteFile;

  public CustomFileChooser() {
  }

  public void setConfirmOverwriteFile(boolean confirmOverwriteFile) {
    _confirmOverwriteFile = confirmOverwriteFile;
  }

  @Override
  public void approveSelection() {
    File file = getSelectedFile();
    if (_confirmOverwriteFile && getDialogType() == SAVE_DIALOG && file != null && file.exists()) {
      int answer = JOptionPane.showConfirmDialog(this,
          file.getName() + " already exists.\nDo you want to replace it?",
          "Confirm Save As", JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE);
      // No keeps the chooser open, so another name can be picked.
      if (answer != JOptionPane.YES_OPTION) {
        return;
      }
    }
    super.approveSelection();
  }
}
