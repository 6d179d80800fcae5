package com.dordelio.swingutils.filechooser;

import java.io.File;

import javax.swing.JFileChooser;

/**
 * File chooser helpers.
 */
public class FileChooserUtils {

  /** Opens the chooser in the folder and, for a folder chooser, selects it. */
  public static void setSelectedDirectory(JFileChooser chooser, File folder) {
    if (folder == null) {
      return;
    }
    chooser.setCurrentDirectory(folder);
    if (chooser.getFileSelectionMode() == JFileChooser.DIRECTORIES_ONLY) {
      chooser.setSelectedFile(folder);
    }
  }
}
