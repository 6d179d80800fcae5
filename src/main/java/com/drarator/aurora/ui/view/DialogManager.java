package com.drarator.aurora.ui.view;

import com.drarator.aurora.ui.logic.GuiFacade;

import java.awt.Window;

import javax.swing.JFileChooser;

import com.dordelio.swingutils.filechooser.CustomFileChooser;

/**
 * Parents and choosers for the program's dialogs.
 */
public class DialogManager {
  private static final DialogManager INSTANCE = new DialogManager();

  public static DialogManager getInstance() {
    return INSTANCE;
  }

  /** The main window, or null without a GUI. */
  public Window requestDialogParent() {
    return GuiFacade.getMainWindow();
  }

  /** A chooser for saving that asks before it replaces a file. */
  public JFileChooser createSaveFileChooser() {
    CustomFileChooser chooser = new CustomFileChooser();
    chooser.setConfirmOverwriteFile(true);
    return chooser;
  }
}
