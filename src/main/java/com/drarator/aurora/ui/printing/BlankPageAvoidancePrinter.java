package com.drarator.aurora.ui.printing;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.List;

import javax.print.attribute.PrintRequestAttributeSet;
import javax.swing.JComponent;

/**
 * A Component_ColumnHeaderPrinter that leaves out the pages on which the component paints nothing
 * but its background. The header does not count as content. When every page is blank, the first
 * one prints.
 */
public class BlankPageAvoidancePrinter extends Component_ColumnHeaderPrinter {
  /** Larger parts are checked at a reduced scale, to bound the memory the check takes. */
  private static final double MAX_CHECK_PIXELS = 4_000_000;

  private Layout _checkedLayout;
  private List<Integer> _pagesWithContent;

  public BlankPageAvoidancePrinter(JComponent component, String title, int pagesWide, PrintRequestAttributeSet attributes) {
    super(component, title, pagesWide, attributes);
  }

  @Override
  protected int sourcePage(Layout layout, int pageIndex) {
    if (!layout.equals(_checkedLayout)) {
      _pagesWithContent = findPagesWithContent(layout);
      _checkedLayout = layout;
    }
    return pageIndex < _pagesWithContent.size() ? _pagesWithContent.get(pageIndex) : -1;
  }

  private List<Integer> findPagesWithContent(Layout layout) {
    List<Integer> pages = new ArrayList<>();
    for (int page = 0; page < layout.pageCount(); page++) {
      if (hasContent(layout.region(page))) {
        pages.add(page);
      }
    }
    if (pages.isEmpty()) {
      pages.add(0);
    }
    return pages;
  }

  /** Paints the region on its background colour and looks for any other colour. */
  private boolean hasContent(Rectangle2D region) {
    double scale = Math.min(1, Math.sqrt(MAX_CHECK_PIXELS / Math.max(1, region.getWidth() * region.getHeight())));
    int width = Math.max(1, (int) Math.ceil(region.getWidth() * scale));
    int height = Math.max(1, (int) Math.ceil(region.getHeight() * scale));
    JComponent component = getComponent();
    int background = (component.isOpaque() && component.getBackground() != null ? component.getBackground() : Color.WHITE).getRGB();
    BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
    Graphics2D g = image.createGraphics();
    g.setColor(new Color(background));
    g.fillRect(0, 0, width, height);
    g.scale(scale, scale);
    paintRegion(g, region);
    g.dispose();
    int[] pixels = image.getRGB(0, 0, width, height, null, 0, width);
    for (int pixel : pixels) {
      if ((pixel & 0xFFFFFF) != (background & 0xFFFFFF)) {
        return true;
      }
    }
    return false;
  }
}
