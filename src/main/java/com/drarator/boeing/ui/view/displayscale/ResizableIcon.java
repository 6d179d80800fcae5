package com.drarator.boeing.ui.view.displayscale;

import javax.swing.Icon;

/**
 * Marks an icon that follows the display scale. Such an icon also follows its label's enabled
 * state (PopupMenuButton2).
 */
public interface ResizableIcon extends Icon {
}
