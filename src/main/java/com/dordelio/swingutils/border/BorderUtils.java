/*
 * Draws a dashed border on the top and bottom, or on the left and right, of a component. Each
 * factory packs its two thicknesses into a new Insets for a private Border, which paints each side
 * thicker than 0 as a row of filled dashes and reserves that space as its insets.
 */
package com.dordelio.swingutils.border;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Insets;

import javax.swing.border.Border;

/**
 * Dashed borders drawn on some sides only. Only a side with a thickness above 0 is drawn, and the
 * insets equal the thicknesses.
 */
public class BorderUtils {

  public static Border createTopBottomDashedBorder(int top, int bottom, Color color, int dashLength, int dashSpacing) {
    return new DashedSidesBorder(new Insets(top, 0, bottom, 0), color, dashLength, dashSpacing);
  }

  public static Border createLeftRightDashedBorder(int left, int right, Color color, int dashLength, int dashSpacing) {
    return new DashedSidesBorder(new Insets(0, left, 0, right), color, dashLength, dashSpacing);
  }

  private static class DashedSidesBorder implements Border {
    private final Insets _thickness;
    private final Color _color;
    private final int _dashLength;
    private final int _dashSpacing;

    private DashedSidesBorder(Insets thickness, Color color, int dashLength, int dashSpacing) {
      _thickness = thickness;
      _color = color;
      // A dash of length 0 would draw nothing, and a step of 0 would never end.
      _dashLength = Math.max(1, dashLength);
      // Negative spacing is raised to 0, so the dashes touch and form a solid line.
      _dashSpacing = Math.max(0, dashSpacing);
    }

    @Override
    public void paintBorder(Component c, Graphics g, int x, int y, int width, int height) {
      // Drawing happens on a copy so the colour set here does not carry over to the caller's
      // Graphics, and finally releases the copy even if drawing throws.
      Graphics g2 = g.create();
      try {
        // A null colour falls back to the component's foreground, read again at each paint.
        g2.setColor(_color != null ? _color : c.getForeground());
        paintHorizontal(g2, x, y, width, _thickness.top);
        paintHorizontal(g2, x, y + height - _thickness.bottom, width, _thickness.bottom);
        paintVertical(g2, x, y, height, _thickness.left);
        paintVertical(g2, x + width - _thickness.right, y, height, _thickness.right);
      } finally {
        g2.dispose();
      }
    }

    private void paintHorizontal(Graphics g, int x, int y, int width, int thickness) {
      if (thickness <= 0) {
        return;
      }
      // Each step moves one dash plus one gap, and the last dash is clipped to the edge: width 9,
      // dash 4, gap 2 gives a 4-wide dash at 0 and a 3-wide dash at 6, then 12 ends the loop.
      for (int pos = x; pos < x + width; pos += _dashLength + _dashSpacing) {
        g.fillRect(pos, y, Math.min(_dashLength, x + width - pos), thickness);
      }
    }

    private void paintVertical(Graphics g, int x, int y, int height, int thickness) {
      if (thickness <= 0) {
        return;
      }
      for (int pos = y; pos < y + height; pos += _dashLength + _dashSpacing) {
        g.fillRect(x, pos, thickness, Math.min(_dashLength, y + height - pos));
      }
    }

    @Override
    public Insets getBorderInsets(Component c) {
      // A negative thickness paints nothing, so it also reserves no space.
      return new Insets(Math.max(0, _thickness.top), Math.max(0, _thickness.left),
          Math.max(0, _thickness.bottom), Math.max(0, _thickness.right));
    }

    @Override
    public boolean isBorderOpaque() {
      // The gaps between dashes are left unpainted, so whatever is behind shows through.
      return false;
    }
  }
}
