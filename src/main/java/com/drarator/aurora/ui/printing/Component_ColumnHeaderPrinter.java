package com.drarator.aurora.ui.printing;

import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.geom.Rectangle2D;
import java.awt.print.PageFormat;

import javax.print.attribute.PrintRequestAttributeSet;
import javax.swing.JComponent;

import jpdf.printer.AbstractPrinter;

/**
 * Prints a component over as many pages as it needs, shrunk (never enlarged) so that its width
 * fills the given number of pages across. A column header, when set, is printed above the part of
 * the component on every page, over the same columns. Pages run across, then down.
 */
public class Component_ColumnHeaderPrinter extends AbstractPrinter {
  private final JComponent _component;
  private final int _pagesWide;
  private JComponent _subheader;

  /**
   * @param pagesWide how many pages across the component's width is shrunk to fit (at least 1)
   */
  public Component_ColumnHeaderPrinter(JComponent component, String title, int pagesWide, PrintRequestAttributeSet attributes) {
    super(title, attributes);
    _component = component;
    _pagesWide = Math.max(1, pagesWide);
  }

  /** The column header repeated at the top of each page; null for none. */
  public void setSubheaderComponent(JComponent header) {
    _subheader = header;
  }

  /**
   * How the component falls on pages: the scale, the size of one page's part in component units,
   * the header's height, and the grid of pages.
   */
  protected record Layout(double scale, double columnWidth, double rowHeight, double headerHeight, int columns, int rows,
      double width, double height) {
    int pageCount() {
      return columns * rows;
    }

    /** The part of the component (header excluded) on a page of the grid. */
    Rectangle2D region(int page) {
      double x = (page % columns) * columnWidth;
      double y = (page / columns) * rowHeight;
      return new Rectangle2D.Double(x, y, Math.min(columnWidth, width - x), Math.min(rowHeight, height - y));
    }
  }

  protected Layout layout(PageFormat body) {
    Dimension size = sizeOf(_component);
    double headerHeight = _subheader == null ? 0 : sizeOf(_subheader).height;
    double scale = size.width <= 0 ? 1 : Math.min(1, _pagesWide * body.getImageableWidth() / size.width);
    double columnWidth = body.getImageableWidth() / scale;
    double pageHeight = body.getImageableHeight() / scale;
    if (pageHeight - headerHeight < pageHeight / 4) {
      // a header that leaves too little room for the component is left out
      headerHeight = 0;
    }
    double rowHeight = pageHeight - headerHeight;
    int columns = Math.max(1, (int) Math.ceil(size.width / columnWidth - 1e-9));
    int rows = Math.max(1, (int) Math.ceil(size.height / rowHeight - 1e-9));
    return new Layout(scale, columnWidth, rowHeight, headerHeight, columns, rows, size.width, size.height);
  }

  /** The page of the layout's grid that prints as the page asked for, or -1 past the last. */
  protected int sourcePage(Layout layout, int pageIndex) {
    return pageIndex < layout.pageCount() ? pageIndex : -1;
  }

  @Override
  protected int printBody(Graphics2D g, PageFormat body, int pageIndex) {
    Layout layout = layout(body);
    int page = sourcePage(layout, pageIndex);
    if (page < 0) {
      return NO_SUCH_PAGE;
    }
    g.translate(body.getImageableX(), body.getImageableY());
    g.scale(layout.scale(), layout.scale());
    Rectangle2D region = layout.region(page);
    if (layout.headerHeight() > 0) {
      Graphics2D header = (Graphics2D) g.create();
      header.clip(new Rectangle2D.Double(0, 0, region.getWidth(), layout.headerHeight()));
      header.translate(-region.getX(), 0);
      _subheader.printAll(header);
      header.dispose();
      g.translate(0, layout.headerHeight());
    }
    paintRegion(g, region);
    return PAGE_EXISTS;
  }

  /** Paints a region of the component with its top left corner at the origin. */
  protected void paintRegion(Graphics2D g, Rectangle2D region) {
    Graphics2D part = (Graphics2D) g.create();
    part.clip(new Rectangle2D.Double(0, 0, region.getWidth(), region.getHeight()));
    part.translate(-region.getX(), -region.getY());
    _component.printAll(part);
    part.dispose();
  }

  protected JComponent getComponent() {
    return _component;
  }

  /** The component's size, or its preferred size when it was never laid out. */
  private static Dimension sizeOf(JComponent component) {
    Dimension size = component.getSize();
    if (size.width <= 0 || size.height <= 0) {
      size = component.getPreferredSize();
      component.setSize(size);
      component.doLayout();
    }
    return size;
  }
}
