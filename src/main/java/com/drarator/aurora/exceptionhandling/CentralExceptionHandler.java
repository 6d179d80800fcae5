package com.drarator.aurora.exceptionhandling;

import com.drarator.aurora.messaging.AuroraMessage;
import com.drarator.aurora.messaging.MessagingFacade;
import com.drarator.aurora.ui.logic.GuiFacade;

import javax.swing.SwingUtilities;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Where exceptions end: each is logged and shown to the user as a (non-fatal) error message. With
 * a GUI, the message is sent once the current event is done, so that the work under way is not
 * held up by the dialog.
 */
public class CentralExceptionHandler {
  private static final Logger LOGGER = LoggerFactory.getLogger(CentralExceptionHandler.class);
  private static final CentralExceptionHandler CLIENT = new CentralExceptionHandler("client");
  private static final CentralExceptionHandler SERVER = new CentralExceptionHandler("server");

  private final String _side;

  private CentralExceptionHandler(String side) {
    _side = side;
  }

  public static CentralExceptionHandler forClient() {
    return CLIENT;
  }

  public static CentralExceptionHandler forServer() {
    return SERVER;
  }

  public void handleException(Exception e) {
    LOGGER.error("Exception on the " + _side + " side", e);
    AuroraMessage msg = new AuroraMessage("FatalErrorMsg");
    msg.setField("message", String.valueOf(e.getMessage()));
    msg.setField("fatal", 0);
    if (GuiFacade.hasGui()) {
      SwingUtilities.invokeLater(() -> MessagingFacade.uiDispatcher().acceptMsg(msg));
    } else {
      MessagingFacade.uiDispatcher().acceptMsg(msg);
    }
  }
}
