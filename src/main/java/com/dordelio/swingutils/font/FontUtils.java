package com.dordelio.swingutils.font;

import java.awt.Font;

import javax.swing.JComponent;

public class FontUtils {

  /**
   * Gives the component a bold version of its current font.
   */
  public static void makeFontBold(JComponent component) {
    Font font = component.getFont();
    if (font != null) {
      component.setFont(font.deriveFont(font.getStyle() | Font.BOLD));
    }
  }
}
