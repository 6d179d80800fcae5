package com.drarator.boeing.ui.view;

import javax.swing.Icon;
import javax.swing.ImageIcon;

/**
 * Icons of the Boeing views.
 */
public class BoeingGuiUtil {
  /** A blank placeholder: no art ships with the program. */
  public static Icon ERROR_ICON = new ImageIcon(BoeingGuiUtil.class.getResource("icons/error.png"));
}
