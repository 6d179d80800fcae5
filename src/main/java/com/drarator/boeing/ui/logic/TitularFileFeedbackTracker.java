/*
 * Keeps the window title in step with the current file. On each SAVED_MSG, when a GUI exists, it
 * sets the title to the application name, " - " and SchedulingFileManager's current filename.
 */
package com.drarator.boeing.ui.logic;

import com.drarator.aurora.filing.filer.SchedulingFileManager;
import com.drarator.aurora.messaging.Dispatcher;
import com.drarator.aurora.messaging.MessagingFacade;
import com.drarator.aurora.ui.logic.GuiFacade;

/**
 * Shows the open file in the window title: "Aurora - plan.aur". There is one per message bus.
 */
public class TitularFileFeedbackTracker {
  private static TitularFileFeedbackTracker _singleton;

  private final Dispatcher _dispatcher = MessagingFacade.uiDispatcher();

  private TitularFileFeedbackTracker() {
    _dispatcher.subscribe(msg -> {
      if (GuiFacade.hasGui()) {
        GuiFacade.getGui().setWindowTitle(GuiFacade.getGui().getApplicationName() + " - " + SchedulingFileManager.getCurrentFilename());
      }
      return true;
    }, SchedulingFileManager.SAVED_MSG);
  }

  public static synchronized TitularFileFeedbackTracker getSingleton() {
    // A new tracker is built when MessagingFacade returns a different UI dispatcher, so the title
    // subscription sits on the current one.
    if (_singleton == null || _singleton._dispatcher != MessagingFacade.uiDispatcher()) {
      _singleton = new TitularFileFeedbackTracker();
    }
    return _singleton;
  }
}
