/*
 * Builds PROGRESS_MSG messages with a "text" field and an integer "percent" field. It hands them
 * to a dispatcher either directly or wrapped in a DelayForNCyclesMessage with a count of 1.
 */
package com.drarator.aurora.util.progress;

import com.drarator.aurora.messaging.AuroraMessage;
import com.drarator.aurora.messaging.DelayForNCyclesMessage;
import com.drarator.aurora.messaging.Dispatcher;

/**
 * Reports the progress of long work as PROGRESS_MSG messages {"text", "percent"}.
 */
public class ProgressSender {
  public static final String PROGRESS_MSG = "ProgressMsg";

  public void sendProgressMessage(Dispatcher dispatcher, String text, int percent) {
    dispatcher.acceptMsg(createMessage(text, percent));
  }

  /** Delivered after the messages already queued. */
  public void queueProgressMessage(Dispatcher dispatcher, String text, int percent) {
    dispatcher.acceptMsg(new DelayForNCyclesMessage(createMessage(text, percent), 1));
  }

  private static AuroraMessage createMessage(String text, int percent) {
    AuroraMessage msg = new AuroraMessage(PROGRESS_MSG);
    msg.setField("text", text);
    // The percent is stored as given, with no clamping, so a value outside 0-100 reaches receivers
    // unchanged.
    msg.setField("percent", percent);
    return msg;
  }
}
