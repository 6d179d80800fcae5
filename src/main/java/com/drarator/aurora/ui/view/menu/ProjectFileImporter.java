/*
 * Runs the import command: checks the viewer limits, lets the user choose one .mpp or .xer file,
 * then shows the import options dialog. When both are confirmed, it packs the absolute path and
 * the chosen options into one message and dispatches it. Cancelling either dialog ends the action
 * with nothing sent.
 */
package com.drarator.aurora.ui.view.menu;

import com.drarator.aurora.messaging.AuroraMessage;
import com.drarator.aurora.model.rules.imprt.msproject.ProjectImport;
import com.drarator.aurora.ui.limitations.AuroraViewerLimiter;
import com.drarator.aurora.ui.logic.GuiFacade;
import com.drarator.aurora.ui.logic.RoleManager;
import com.dordelio.swingutils.window.WindowUtils;

import java.awt.Frame;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.JFileChooser;
import javax.swing.filechooser.FileNameExtensionFilter;

/**
 * The File-menu command that imports an MS Project (.mpp) or Primavera (.xer) file: it asks for the
 * file and the import options, then sends the request to the ProjectImport rule.
 */
public class ProjectFileImporter implements ActionListener {
  public static final String TITLE = "Import MS Project / Primavera File...";

  /** Static, so the chooser reopens in the folder used last. */
  private static File _lastSelectedDir;

  @Override
  public void actionPerformed(ActionEvent evt) {
    Window parent = WindowUtils.getParentWindow(evt);
    // A viewer over its limits sees no chooser.
    if (RoleManager.getInstance().isAuroraViewer() && !AuroraViewerLimiter.canImportFile(parent)) {
      return;
    }
    // Before the first pick the folder is null, and the chooser then opens in its default folder.
    JFileChooser chooser = new JFileChooser(_lastSelectedDir);
    chooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
    chooser.setFileFilter(new FileNameExtensionFilter("MS Project and Primavera files (*.mpp, *.xer)", "mpp", "xer"));
    if (chooser.showOpenDialog(parent) != JFileChooser.APPROVE_OPTION) {
      return;
    }
    File file = chooser.getSelectedFile();
    // Remembered even when the import is then dropped in the options dialog.
    _lastSelectedDir = file.getParentFile();

    // The options dialog takes a Frame owner; when the event came from another kind of window, the
    // main window owns it instead.
    ImportOptionsDialog options = new ImportOptionsDialog(parent instanceof Frame ? (Frame) parent : GuiFacade.getMainWindow(), true);
    // A false result stops here, with no message sent.
    if (!options.showOptions()) {
      return;
    }
    AuroraMessage msg = new AuroraMessage(ProjectImport.TRIGGER_MSG);
    msg.setField(ProjectImport.FILENAME, file.getAbsolutePath());
    msg.setField(ProjectImport.ADD_COMMON_START_END, options.isAddCommonStartEnd());
    msg.setField(ProjectImport.ROUND_TRIP_PLANNED, options.isRoundTripPlanned());
    // The percentage is sent only when aggressive durations are chosen; otherwise the field
    // carries null.
    msg.setField(ProjectImport.AGGRESSIVE_PERCENT, options.isSetAggressiveDurations() ? options.getAggressiveDurationPercent() : null);
    msg.setField(ProjectImport.IMPORT_CRITICAL_PATH, options.isImportCriticalPath());
    msg.setField(ProjectImport.IMPORT_SCHEDULE_DATES, options.isImportExistingScheduleDates());
    msg.setField(ProjectImport.CREATE_DEFAULT_VIEWS, options.isCreateDefaultViews());
    GuiFacade.getDispatcher().sendMessage(msg);
  }
}
