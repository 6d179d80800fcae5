package com.drarator.aurora.ui.logic.persistence;

import java.io.Serializable;

/**
 * One piece of GUI state kept with the schedule file.
 */
public interface UIStatePacket extends Serializable {
}
