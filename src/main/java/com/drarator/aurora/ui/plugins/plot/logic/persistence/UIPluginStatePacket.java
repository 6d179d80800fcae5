package com.drarator.aurora.ui.plugins.plot.logic.persistence;

import com.drarator.aurora.ui.logic.persistence.UIStatePacket;

/**
 * The state of the open plugin tabs.
 */
public class UIPluginStatePacket implements UIStatePacket {
  private static final long serialVersionUID = 1L;
}
