package com.drarator.aurora.ui.printing;

import com.drarator.aurora.ui.logic.persistence.UIStatePacket;

/**
 * The GUI's default print settings in the session state.
 */
public class PrinterSettingsStatePacket implements UIStatePacket {
  private static final long serialVersionUID = 1L;
}
