package com.drarator.aurora.util.xer;

import com.drarator.aurora.ui.view.GuiUtil;
import com.dordelio.swingutils.window.WindowUtils;

import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.IOException;
import java.nio.file.Path;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;

public class XerObfuscatorAction implements ActionListener {
    /**
     * Key under which the last folder used in the open dialog is stored, so the next open starts
     * there.
     */
    private static final String DEFAULT_DIRECTORY_KEY = "obfuscate-xer-open";

    @Override
    public void actionPerformed(ActionEvent evt) {
        Window parent = WindowUtils.getParentWindow(evt);
        JFileChooser chooser = new JFileChooser(retrieveLastVisitedFolder());
        if (chooser.showOpenDialog(parent) != JFileChooser.APPROVE_OPTION) {
            return;
        }
        updateLastVisitedFolder(chooser.getSelectedFile().getParentFile());

        Path inputFile = chooser.getSelectedFile().toPath();
        XerObfuscator obfuscator = new XerObfuscator();
        XerObfuscationConfig config;
        try {
            config = obfuscator.inspect(inputFile);
        } catch (IOException exc) {
            JOptionPane.showMessageDialog(parent,
                    "Failed to read XER file:\n" + exc.getMessage(),
                    "XER Obfuscation Error",
                    JOptionPane.ERROR_MESSAGE);
            return;
        }

        XerObfuscationPanel editor = new XerObfuscationPanel(config);
        int result = JOptionPane.showConfirmDialog(parent,
                editor.getPanel(),
                "Obfuscate XER File",
                JOptionPane.OK_CANCEL_OPTION,
                JOptionPane.PLAIN_MESSAGE);
        if (result != JOptionPane.OK_OPTION) {
            return;
        }
        // Runs only after OK, so cancelling leaves the inspected config unused.
        editor.commitEdits();

        chooser.setSelectedFile(new File(inputFile.toString().replaceFirst("(?i)\\.xer$", "_obfuscated.xer")));
        if (chooser.showSaveDialog(parent) != JFileChooser.APPROVE_OPTION) {
            return;
        }
        Path outputFile = chooser.getSelectedFile().toPath();
        try {
            obfuscator.obfuscate(config, outputFile);
        } catch (IOException exc) {
            JOptionPane.showMessageDialog(parent,
                    "Failed to write obfuscated XER file:\n" + exc.getMessage(),
                    "XER Obfuscation Error",
                    JOptionPane.ERROR_MESSAGE);
        }
    }

    private static void updateLastVisitedFolder(File folder) {
        GuiUtil.updateLastVisitedFolder(DEFAULT_DIRECTORY_KEY, folder);
    }

    private static String retrieveLastVisitedFolder() {
        return GuiUtil.retrieveLastVisitedFolder(DEFAULT_DIRECTORY_KEY);
    }
}
