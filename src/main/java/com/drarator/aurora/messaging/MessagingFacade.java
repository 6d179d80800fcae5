package com.drarator.aurora.messaging;

import com.drarator.aurora.ui.logic.GuiMessageHandler;

/**
 * The one message bus: the core and the GUI see the same dispatcher.
 */
public class MessagingFacade {
  private static GuiMessageHandler _dispatcher = new GuiMessageHandler();

  public static Dispatcher coreDispatcher() {
    return _dispatcher;
  }

  public static Dispatcher uiDispatcher() {
    return _dispatcher;
  }

  public static GuiMessageHandler getGuiMessageHandler() {
    return _dispatcher;
  }

  /** Replaces the bus with an empty one, for a newly built core. */
  public static void createDispatcher() {
    _dispatcher = new GuiMessageHandler();
  }
}
