package com.drarator.aurora.ui.view.persistence;

import com.drarator.aurora.ui.logic.persistence.UIStatePacket;

/**
 * The state of the open editor tabs.
 */
public class EditTabStatePacket implements UIStatePacket {
  private static final long serialVersionUID = 1L;
}
