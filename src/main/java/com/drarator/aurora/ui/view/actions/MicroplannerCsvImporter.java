/*
 * Runs a CSV import picked through Swing dialogs. On an action event it checks the viewer-role
 * import limit, lets the user choose one .csv file and asks whether default views should be
 * created. It then hands a parameter map to the injected message sender under the import message
 * name. The last chosen directory is held in a static field, so every instance reopens the chooser
 * there. Cancelling either dialog ends the action with nothing sent and no use counted.
 */
package com.drarator.aurora.ui.view.actions;

import com.drarator.aurora.model.rules.imprt.MicroplannerCsvImport;
import com.drarator.aurora.ui.limitations.AuroraViewerLimiter;
import com.drarator.aurora.ui.logic.RoleManager;
import com.dordelio.swingutils.window.DialogBuilder;
import com.dordelio.swingutils.window.WindowOpener;
import com.dordelio.swingutils.window.WindowUtils;

import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BiConsumer;

import javax.swing.JCheckBox;
import javax.swing.JFileChooser;
import javax.swing.filechooser.FileNameExtensionFilter;

public class MicroplannerCsvImporter implements ActionListener {
    /**
     * Shared by all instances of the class. It is null until a file is first approved, and in that
     * case the chooser opens at its default directory.
     */
    private static File _lastSelectedDir;
    private BiConsumer<String, Map<String, Object>> _messageSender;

    /**
     * messageSender gets the message name and a newly built parameter map, once for each import
     * that the user does not cancel.
     */
    public MicroplannerCsvImporter(BiConsumer<String, Map<String, Object>> messageSender) {
        _messageSender = messageSender;
    }

    @Override
    public void actionPerformed(ActionEvent evt) {
        Window dialogParent = WindowUtils.getParentWindow(evt);
        boolean auroraViewer = RoleManager.getInstance().isAuroraViewer();
        // The limit is consulted only for viewer-role users; other roles skip the limiter
        // entirely.
        if (auroraViewer && !AuroraViewerLimiter.canImportFile(dialogParent)) {
            return; // No more imports for you!
        }

        JFileChooser chooser = new JFileChooser();
        if (_lastSelectedDir != null) {
            chooser.setCurrentDirectory(_lastSelectedDir);
        }
        chooser.setApproveButtonText("Select File");
        chooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
        chooser.setFileFilter(new FileNameExtensionFilter("Microplanner CSV files", "csv"));

        // Any result other than APPROVE_OPTION, including an error result, ends the action.
        int result = chooser.showOpenDialog(dialogParent);
        if (result != JFileChooser.APPROVE_OPTION) {
            return; // Cancelled
        }

        File file = chooser.getSelectedFile();
        // Stored before the options dialog, so a later cancel still keeps this directory for the
        // next run.
        _lastSelectedDir = file.getParentFile();

        Boolean createDefaultViews = askCreateDefaultViews(dialogParent);
        if (createDefaultViews == null) {
            return; // User cancelled the dialog
        }

        Map<String, Object> params = new HashMap<>();
        params.put(MicroplannerCsvImport.FILE_PATH_PARAM, file.getAbsolutePath());
        params.put(MicroplannerCsvImport.CREATE_DEFAULT_VIEWS, createDefaultViews);
        _messageSender.accept(MicroplannerCsvImport.IMPORT_FROM_MICROPLANNER_CSV, params);
        // The use is counted only after the send, and it uses the role read at the start of the
        // action.
        if (auroraViewer) {
            AuroraViewerLimiter.incrementNumUses();
        }
    }

    /**
     * @return true if the 'create default views' box is checked, false if it is not, null if the user pressed
     *         'Cancel' to cancel the import
     */
    private Boolean askCreateDefaultViews(Window dialogParent) {
        JCheckBox checkBox = new JCheckBox("Create default views on import", true);
        DialogBuilder dialogBuilder = new DialogBuilder().setOwner(dialogParent)
                                                         .setTitle("Import Options")
                                                         .setContent(checkBox);
        DialogBuilder.OkClickListener okClickListener = dialogBuilder.registerOkClickListener();

        new WindowOpener().pack().centerOnOwner().show(dialogBuilder.build());
        // The box starts checked, so pressing OK without touching it gives true; if OK was not
        // clicked the result is null, which the caller treats as cancel.
        return okClickListener.okClicked ? checkBox.isSelected() : null;
    }
}
