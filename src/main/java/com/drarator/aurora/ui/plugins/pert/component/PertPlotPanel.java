package com.drarator.aurora.ui.plugins.pert.component;

import com.drarator.aurora.ui.logic.element.ActivityWrapper;
import com.drarator.aurora.ui.logic.element.ConstraintWrapper;
import com.drarator.aurora.ui.plugins.pert.logic.PertPlotLogic;
import com.drarator.aurora.util.identifiers.Identifier;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.event.HierarchyBoundsAdapter;
import java.awt.event.HierarchyEvent;
import java.awt.geom.AffineTransform;
import java.awt.geom.Line2D;
import java.awt.geom.Path2D;
import java.awt.geom.PathIterator;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import javax.swing.JPanel;
import javax.swing.JViewport;

/**
 * Draws the PERT chart: each shown activity as a box with its name, each constraint as an arrow
 * from predecessor to successor. Boxes stand in columns by their longest chain of predecessors and
 * in rows in the order the activities were made. A box keeps its place while it stays shown, unless
 * the panel is asked to arrange after each rebuild; a box newly shown takes the first free row of its
 * column.
 */
public class PertPlotPanel extends JPanel {
  private static final long serialVersionUID = 1L;

  private static final int BOX_WIDTH = 130;
  private static final int BOX_HEIGHT = 40;
  private static final int COLUMN_GAP = 60;
  private static final int ROW_GAP = 25;
  private static final int MARGIN = 20;
  private static final int ARROW_SIZE = 8;

  private final PertPlotLogic _logic;
  /** The place of each shown activity's box at scale 1. */
  final Map<Identifier, Rectangle> _bounds = new HashMap<>();
  private final Runnable _modelListener;
  private boolean _arrangeAfterRebuild;
  private boolean _fitAfterRebuild;
  private boolean _fitPending;
  private double _scale = 1.0;

  public PertPlotPanel(PertPlotLogic logic) {
    _logic = logic;
    _modelListener = logic::rebuild;
    setBackground(Color.WHITE);
    logic.addRebuildListener(this::rebuilt);
    // the display size is known only once laid out, so a fit waits for it
    addHierarchyBoundsListener(new HierarchyBoundsAdapter() {
      @Override
      public void ancestorResized(HierarchyEvent e) {
        if (_fitPending) {
          _fitPending = !fitToDisplay();
        }
      }
    });
  }

  public void setArrangeAfterRebuild(boolean arrange) {
    _arrangeAfterRebuild = arrange;
  }

  public void setFitElementsToDisplaySizeAfterRebuild(boolean fit) {
    _fitAfterRebuild = fit;
  }

  /** The model is followed only while the panel is displayable. */
  @Override
  public void addNotify() {
    super.addNotify();
    _logic.getDataModel().addModelChangeListener(_modelListener);
    _logic.rebuild();
  }

  @Override
  public void removeNotify() {
    _logic.getDataModel().removeModelChangeListener(_modelListener);
    super.removeNotify();
  }

  private void rebuilt() {
    _bounds.keySet().retainAll(_logic.getActivities().stream().map(ActivityWrapper::getId).collect(Collectors.toSet()));
    arrange(_arrangeAfterRebuild);
    _fitPending = _fitAfterRebuild && !fitToDisplay();
    revalidate();
    repaint();
  }

  /** Places all shown boxes, or only those without a place yet. */
  public void arrange(boolean all) {
    Map<Identifier, Integer> columns = _logic.computeColumns();
    List<Rectangle> taken = all ? new ArrayList<>() : new ArrayList<>(_bounds.values());
    for (ActivityWrapper activity : _logic.getActivities()) {
      if (all || !_bounds.containsKey(activity.getId())) {
        Rectangle box = new Rectangle(MARGIN + columns.get(activity.getId()) * (BOX_WIDTH + COLUMN_GAP), MARGIN, BOX_WIDTH, BOX_HEIGHT);
        while (taken.stream().anyMatch(box::intersects)) {
          box.y += BOX_HEIGHT + ROW_GAP;
        }
        taken.add(box);
        _bounds.put(activity.getId(), box);
      }
    }
  }

  /** Shrinks the chart to the display, never enlarging it; false while the display has no size. */
  public boolean fitToDisplay() {
    Dimension display = getParent() instanceof JViewport ? ((JViewport) getParent()).getExtentSize() : getSize();
    if (display.width <= 0 || display.height <= 0) {
      return false;
    }
    Dimension chart = getChartSize();
    _scale = Math.min(1.0, Math.min(display.width / (double) chart.width, display.height / (double) chart.height));
    revalidate();
    repaint();
    return true;
  }

  private Dimension getChartSize() {
    Rectangle all = new Rectangle(0, 0, 1, 1);
    _logic.getActivities().forEach(a -> all.add(_bounds.get(a.getId())));
    return new Dimension(all.width + MARGIN, all.height + MARGIN);
  }

  @Override
  public Dimension getPreferredSize() {
    Dimension chart = getChartSize();
    return new Dimension((int) (chart.width * _scale), (int) (chart.height * _scale));
  }

  @Override
  protected void paintComponent(Graphics graphics) {
    super.paintComponent(graphics);
    Graphics2D g = (Graphics2D) graphics.create();
    g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
    g.scale(_scale, _scale);
    g.setColor(Color.DARK_GRAY);
    g.setStroke(new BasicStroke(1.5f));
    for (ConstraintWrapper constraint : _logic.getConstraints()) {
      Rectangle from = _bounds.get(constraint.getFirst());
      Rectangle to = _bounds.get(constraint.getSecond());
      if (from != null && to != null) {
        drawArrow(g, from, to);
      }
    }
    FontMetrics metrics = g.getFontMetrics();
    for (ActivityWrapper activity : _logic.getActivities()) {
      Rectangle box = _bounds.get(activity.getId());
      g.setColor(new Color(0xDDE8F8));
      g.fillRoundRect(box.x, box.y, box.width, box.height, 10, 10);
      g.setColor(Color.BLACK);
      g.drawRoundRect(box.x, box.y, box.width, box.height, 10, 10);
      String name = fit(String.valueOf(activity.getPropertyValue("name")), metrics, box.width - 8);
      g.drawString(name, box.x + (box.width - metrics.stringWidth(name)) / 2,
          box.y + (box.height + metrics.getAscent() - metrics.getDescent()) / 2);
    }
    g.dispose();
  }

  /** The text, cut with "..." to the width. */
  private static String fit(String text, FontMetrics metrics, int width) {
    if (metrics.stringWidth(text) <= width) {
      return text;
    }
    while (!text.isEmpty() && metrics.stringWidth(text + "...") > width) {
      text = text.substring(0, text.length() - 1);
    }
    return text + "...";
  }

  /** The arrow's line, with a head at the second box along its last segment. */
  private void drawArrow(Graphics2D g, Rectangle from, Rectangle to) {
    Path2D line = arrowPath(from, to);
    g.draw(line);
    double[] point = new double[6];
    double[] last = new double[4];
    for (PathIterator it = line.getPathIterator(null); !it.isDone(); it.next()) {
      it.currentSegment(point);
      last = new double[] {last[2], last[3], point[0], point[1]};
    }
    Path2D head = new Path2D.Double();
    head.moveTo(0, 0);
    head.lineTo(-ARROW_SIZE, -ARROW_SIZE / 2.0);
    head.lineTo(-ARROW_SIZE, ARROW_SIZE / 2.0);
    head.closePath();
    AffineTransform at = AffineTransform.getTranslateInstance(last[2], last[3]);
    at.rotate(last[2] - last[0], last[3] - last[1]);
    g.fill(at.createTransformedShape(head));
  }

  /**
   * A line between the boxes' edges on the way from centre to centre; where that would cross another
   * shown box, one from the first's right edge through the column gaps and the row gap above both.
   */
  Path2D arrowPath(Rectangle from, Rectangle to) {
    Point start = edgePoint(from, to);
    Point end = edgePoint(to, from);
    Path2D path = new Path2D.Double(new Line2D.Double(start, end));
    if (_logic.getActivities().stream().map(a -> _bounds.get(a.getId()))
        .anyMatch(box -> !box.equals(from) && !box.equals(to) && box.intersectsLine(start.x, start.y, end.x, end.y))) {
      int y = Math.min(from.y, to.y) - ROW_GAP / 2;
      path = new Path2D.Double();
      path.moveTo(from.getMaxX(), from.getCenterY());
      path.lineTo(from.getMaxX() + COLUMN_GAP / 2, from.getCenterY());
      path.lineTo(from.getMaxX() + COLUMN_GAP / 2, y);
      path.lineTo(to.x - COLUMN_GAP / 2, y);
      path.lineTo(to.x - COLUMN_GAP / 2, to.getCenterY());
      path.lineTo(to.x, to.getCenterY());
    }
    return path;
  }

  /** Where the line from the box's centre toward the other's centre leaves the box. */
  private static Point edgePoint(Rectangle box, Rectangle other) {
    double dx = other.getCenterX() - box.getCenterX();
    double dy = other.getCenterY() - box.getCenterY();
    double t = Math.min(dx == 0 ? Double.MAX_VALUE : box.width / 2.0 / Math.abs(dx),
        dy == 0 ? Double.MAX_VALUE : box.height / 2.0 / Math.abs(dy));
    t = Math.min(t, 1.0);
    return new Point((int) Math.round(box.getCenterX() + dx * t), (int) Math.round(box.getCenterY() + dy * t));
  }
}
