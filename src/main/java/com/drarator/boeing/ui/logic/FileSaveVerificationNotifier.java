/*
 * On construction, subscribes to SAVED_MSG on the UI dispatcher. For each saved file it reads the
 * content back with Java deserialization and shows an error dialog over the main window when
 * reading fails.
 */
package com.drarator.boeing.ui.logic;

import com.drarator.aurora.filing.filer.SchedulingFileManager;
import com.drarator.aurora.messaging.MessagingFacade;
import com.drarator.aurora.ui.logic.GuiFacade;

import java.io.File;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.nio.file.Files;

import javax.swing.JOptionPane;

/**
 * Reads back each saved schedule file and warns the user when it cannot be read.
 */
public class FileSaveVerificationNotifier {

  public FileSaveVerificationNotifier() {
    MessagingFacade.uiDispatcher().subscribe(msg -> {
      File file = (File) msg.getField("file");
      // Reading the object back checks only that the file deserializes. The object is discarded,
      // and try-with-resources closes the stream.
      try (ObjectInputStream in = new ObjectInputStream(Files.newInputStream(file.toPath()))) {
        in.readObject();
      } catch (IOException | ClassNotFoundException e) {
        JOptionPane.showMessageDialog(GuiFacade.getMainWindow(), "The saved file " + file + " cannot be read back: " + e.getMessage(),
            "Save Failed", JOptionPane.ERROR_MESSAGE);
      }
      return true;
    }, SchedulingFileManager.SAVED_MSG);
  }
}
