package com.drarator.aurora.ui.view.menu;

import com.drarator.aurora.exceptionhandling.CentralExceptionHandler;
import com.drarator.aurora.filing.filer.SchedulingFileManager;
import com.drarator.aurora.messaging.AuroraMessage;
import com.drarator.aurora.messaging.MessagingFacade;
import com.drarator.aurora.ui.logic.FileSaveCoordinator;
import com.drarator.aurora.ui.view.DialogManager;
import com.drarator.aurora.ui.view.SchedulingGui;

import java.awt.event.ActionListener;
import java.io.File;
import java.io.IOException;

import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JToolBar;

/**
 * The main window's menu bar, with its tool bar, Save As and Exit.
 */
public class SchedulingMenuBar extends JMenuBar {
  private static final long serialVersionUID = 1L;
  public static final String SAVE_AS = "Save As...";
  public static final String EXIT = "Exit";

  protected final SchedulingGui _gui;
  protected final JMenu _fileMenu = new JMenu("File");
  private final JToolBar _toolBar = new JToolBar();

  public SchedulingMenuBar(SchedulingGui gui) {
    _gui = gui;
    _toolBar.setFloatable(false);
    add(_fileMenu);
  }

  public JToolBar getToolBar() {
    return _toolBar;
  }

  /** Adds an item, and with onToolBar a tool-bar button too. */
  protected JMenuItem addItem(JMenu menu, String text, ActionListener action, boolean onToolBar) {
    JMenuItem item = menu.add(text);
    item.addActionListener(action);
    if (onToolBar) {
      JButton button = new JButton(text);
      button.addActionListener(action);
      _toolBar.add(button);
    }
    return item;
  }

  protected JMenuItem addItem(JMenu menu, Action action, boolean onToolBar) {
    JMenuItem item = menu.add(action);
    if (onToolBar) {
      _toolBar.add(action);
    }
    return item;
  }

  /** Save As and Exit, the last items of the File menu. */
  protected void addSaveAndExitItems() {
    addItem(_fileMenu, SAVE_AS, e -> saveAs(), true);
    _fileMenu.addSeparator();
    addItem(_fileMenu, EXIT, e -> attemptExit(), false);
  }

  /** Asks for a file and writes the schedule to it; false when the user cancels or it fails. */
  public boolean saveAs() {
    JFileChooser chooser = DialogManager.getInstance().createSaveFileChooser();
    File opened = SchedulingFileManager.getInstance().getOpenedFile();
    if (opened != null) {
      chooser.setSelectedFile(opened);
    }
    return chooser.showSaveDialog(_gui) == JFileChooser.APPROVE_OPTION && saveTo(chooser.getSelectedFile());
  }

  /** Writes the schedule to the file; false when it fails. */
  private static boolean saveTo(File file) {
    try {
      SchedulingFileManager.getInstance().saveAs(file);
      return true;
    } catch (IOException e) {
      CentralExceptionHandler.forClient().handleException(e);
      return false;
    }
  }

  /** Asks about unsaved changes, then ends the program. */
  public void attemptExit() {
    if (SchedulingFileManager.getInstance().hasUnsavedChanges()) {
      int answer = JOptionPane.showConfirmDialog(_gui, "Save the schedule before exiting?", "Exit", JOptionPane.YES_NO_CANCEL_OPTION);
      if (answer == JOptionPane.CANCEL_OPTION || answer == JOptionPane.CLOSED_OPTION || (answer == JOptionPane.YES_OPTION && !saveAs())) {
        return;
      }
    }
    performImmediateExit();
  }

  /**
   * Saves (asking for the file when there is none or preferences force it), then exits.
   *
   * @param exitIfNotSaved exit even when the save is cancelled or fails
   */
  public void performImmediateSaveAndExit(FileSaveCoordinator.SavePreferences preferences, boolean exitIfNotSaved) {
    File opened = SchedulingFileManager.getInstance().getOpenedFile();
    boolean saved = preferences.isForceSaveAs() || opened == null ? saveAs() : saveTo(opened);
    if (saved || exitIfNotSaved) {
      performImmediateExit();
    }
  }

  public void performImmediateExit() {
    MessagingFacade.uiDispatcher().acceptMsg(new AuroraMessage("GuiWindowDestroyed"));
  }
}
