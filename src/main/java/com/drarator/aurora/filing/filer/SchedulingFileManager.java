package com.drarator.aurora.filing.filer;

import com.drarator.aurora.CoreFacade;
import com.drarator.aurora.messaging.AuroraMessage;
import com.drarator.aurora.messaging.MessagingFacade;
import com.drarator.aurora.util.tracking.ChangeTracker;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.nio.file.Files;

/**
 * The schedule file: the domain model written with Java serialization.
 */
public class SchedulingFileManager {
  /** Sent after a save, with the field "file". */
  public static final String SAVED_MSG = "ScheduleFileSaved";
  private static final SchedulingFileManager INSTANCE = new SchedulingFileManager();

  private File _openedFile;
  private long _savedChangeCount;

  public static SchedulingFileManager getInstance() {
    return INSTANCE;
  }

  /** The open file's name, or "Untitled". */
  public static String getCurrentFilename() {
    File file = INSTANCE._openedFile;
    return file == null ? "Untitled" : file.getName();
  }

  /** The open schedule file, or null. */
  public File getOpenedFile() {
    return _openedFile;
  }

  /** A new, empty schedule: no file is open and nothing is unsaved. */
  public void newSchedule() {
    _openedFile = null;
    _savedChangeCount = ChangeTracker.getChangeTracker().getChangeCount();
  }

  /** Whether the model changed since it was last saved (or since the schedule was begun). */
  public boolean hasUnsavedChanges() {
    return ChangeTracker.getChangeTracker().getChangeCount() != _savedChangeCount;
  }

  /** Writes the domain model to the file, which becomes the open file, and tells the GUI. */
  public void saveAs(File file) throws IOException {
    try (ObjectOutputStream out = new ObjectOutputStream(new BufferedOutputStream(Files.newOutputStream(file.toPath())))) {
      out.writeObject(CoreFacade.getDomainModel());
    }
    _openedFile = file;
    _savedChangeCount = ChangeTracker.getChangeTracker().getChangeCount();
    AuroraMessage saved = new AuroraMessage(SAVED_MSG);
    saved.setField("file", file);
    MessagingFacade.uiDispatcher().acceptMsg(saved);
  }
}
