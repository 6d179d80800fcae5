/*
 * Paints the Gantt rows from GanttPlotLogic's entities. The x-axis logic gives pixel positions in
 * time, and the y-axis logic gives row tops and bar heights. The panel is the scrollable view, and
 * its preferred size is the length of both axes. The _fitting flag ties the time scale to the
 * panel width: while it is set, each resize passes the width to the axis and the panel tracks the
 * viewport width, and zoom clears it. Changes from the logic or from the vertical scale model only
 * trigger layout and a repaint.
 */
package com.drarator.aurora.ui.plugins.gantt.component;

import com.dordelio.swingutils.event.EventListenerUtils;
import com.drarator.aurora.ui.logic.element.GuiModelElementWrapper;
import com.drarator.aurora.ui.plugins.gantt.logic.GanttAxisLogic;
import com.drarator.aurora.ui.plugins.gantt.logic.GanttPlotEntity;
import com.drarator.aurora.ui.plugins.gantt.logic.GanttPlotLogic;
import com.drarator.aurora.ui.plugins.plot.component.labels.LabelConfiguration;
import com.drarator.aurora.ui.plugins.plot.config.PlotDefinition;
import com.drarator.aurora.ui.plugins.plot.control.PlotElementControl;
import com.drarator.aurora.ui.plugins.plot.logic.TemporalAxisLogic;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.util.List;
import java.util.function.Function;

import javax.swing.JComponent;
import javax.swing.Scrollable;
import javax.swing.SwingConstants;

/**
 * The Gantt's drawing: a row per entity, each a bar from its start to its end on the time axis with
 * its labels to the right. Milestones are diamonds; summary bars are black with pointed ends. The
 * time axis has a fixed scale, or is fitted to the width until zoomed.
 */
public class GanttPlotPanel extends JComponent implements Scrollable {
  private static final long serialVersionUID = 1L;
  private static final Color BAR_COLOR = new Color(70, 110, 180);
  private static final Color DRAG_COLOR = new Color(200, 40, 40);
  private static final Font SUMMARY_FONT = new Font(Font.SANS_SERIF, Font.PLAIN, 11);

  private final GanttPlotLogic _logic;
  private final PlotElementControl _plotElementControl;
  /**
   * True while the time axis is being fitted to the panel width. While true, resizes refit the
   * axis and there is no horizontal scrolling.
   */
  private boolean _fitting;

  public GanttPlotPanel(GanttPlotLogic logic) {
    _logic = logic;
    setOpaque(true);
    setBackground(Color.WHITE);
    _plotElementControl = new PlotElementControl();
    logic.addChangeListener(this::plotChanged);
    logic.getYAxisLogic().getVerticalScaleModel().addChangeListener(this::plotChanged);
    EventListenerUtils.addComponentResizedListener(this, () -> {
      if (_fitting) {
        _logic.getXAxisLogic().setFitWidth(getWidth());
        repaint();
      }
    });
  }

  public GanttPlotLogic getLogic() {
    return _logic;
  }

  public PlotElementControl getPlotElementControl() {
    return _plotElementControl;
  }

  /** With true, the whole time span is fitted to the width, as soon as there is one, until zoomed. */
  public void setZoomOutToFitFullTimeSpanAfterFirstRebuild(boolean fit) {
    _fitting = fit;
    // Before the first layout the width is 0, so the fit is left to the resize listener.
    if (fit && getWidth() > 0) {
      _logic.getXAxisLogic().setFitWidth(getWidth());
    }
    plotChanged();
  }

  /** Multiplies the scale of the time axis by the factor; fitting stops. */
  public void zoom(double factor) {
    _fitting = false;
    // Example: 10 px per day zoomed by 1.5 becomes 15 px per day. Zoom Out divides by 1.5 the same
    // way.
    _logic.getXAxisLogic().setPixelsPerDay(_logic.getXAxisLogic().getPixelsPerDay() * factor);
    plotChanged();
  }

  private void plotChanged() {
    revalidate();
    repaint();
  }

  @Override
  public Dimension getPreferredSize() {
    if (isPreferredSizeSet()) {
      return super.getPreferredSize();
    }
    // The top and bottom insets are added because painting shifts everything down by the top
    // inset.
    return new Dimension(_logic.getXAxisLogic().getLength(), _logic.getYAxisLogic().getLength() + getInsets().top + getInsets().bottom);
  }

  @Override
  protected void paintComponent(Graphics graphics) {
    // Works on a copy so the translation and rendering hints do not carry over to the caller's
    // Graphics. The copy is disposed at the end.
    Graphics2D g = (Graphics2D) graphics.create();
    g.setColor(getBackground());
    g.fillRect(0, 0, getWidth(), getHeight());
    g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
    g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
    g.translate(0, getInsets().top);
    TemporalAxisLogic xAxis = _logic.getXAxisLogic();
    GanttAxisLogic yAxis = _logic.getYAxisLogic();
    int height = yAxis.getVerticalScaleModel().getUnscaledHeight();
    PlotDefinition activityDefinition = (PlotDefinition) _logic.getDisplayLogic().getPlotDefinition().getProperty("default activity");
    // Drag is drawn only when the "default activity" plot definition has its "critical path drag"
    // property set to TRUE.
    boolean showDrag = activityDefinition != null && Boolean.TRUE.equals(activityDefinition.getProperty("critical path drag"));
    List<GanttPlotEntity> rows = _logic.getEntities();
    for (int row = 0; row < rows.size(); row++) {
      GanttPlotEntity entity = rows.get(row);
      int top = yAxis.getBarTop(row);
      int x1 = xAxis.toPixel(entity.getStart());
      // Forces every bar to be at least 1 pixel wide.
      int x2 = Math.max(xAxis.toPixel(entity.getEnd()), x1 + 1);
      if (entity.isSummary()) {
        g.setColor(Color.BLACK);
        // A summary is a half-height black bar with full-height triangles at both ends, which make
        // the pointed ends.
        g.fillRect(x1, top, x2 - x1, height / 2);
        g.fillPolygon(new int[] { x1, x1 + height / 2, x1 }, new int[] { top, top, top + height }, 3);
        g.fillPolygon(new int[] { x2, x2 - height / 2, x2 }, new int[] { top, top, top + height }, 3);
        List<LabelConfiguration> labels = _logic.getDisplayLogic().getLabelManager().getLabels();
        // Summaries use the first font item of the first label configuration when there is one,
        // otherwise SUMMARY_FONT.
        boolean hasFont = !labels.isEmpty() && !labels.get(0).getFontItems().isEmpty();
        g.setFont(hasFont ? fitFont(labels.get(0).getFontItems().get(0), yAxis.getVerticalScaleModel().getStripeHeight()) : SUMMARY_FONT);
        drawLabel(g, entity.getGuiModelElement().toString(), x2 + 4, top, height, true);
        continue;
      }
      GuiModelElementWrapper activity = (GuiModelElementWrapper) entity.getGuiModelElement();
      g.setColor(BAR_COLOR);
      // An entity that ends no later than it starts is drawn as a diamond. Example with height 12:
      // half is 7, so the points sit 7 px each side of x1 and 1 px above and below the row. x2 is
      // then moved to the right point so the labels start after the diamond.
      if (!entity.getEnd().after(entity.getStart())) {
        int half = height / 2 + 1;
        int middle = top + height / 2;
        g.fillPolygon(new int[] { x1, x1 + half, x1, x1 - half }, new int[] { top - 1, middle, top + height + 1, middle }, 4);
        x2 = x1 + half;
      } else {
        g.fillRect(x1, top, x2 - x1, height);
        Object drag = activity.getPropertyValue("critical path drag");
        if (showDrag && drag instanceof Number && ((Number) drag).doubleValue() > 0) {
          // DRAG is work time: its share of the activity's work hours ("days duration" is hours / 24)
          Object duration = activity.getPropertyValue("days duration");
          double hours = duration instanceof Number ? ((Number) duration).doubleValue() * 24 : 0;
          // Example: "days duration" 2 gives 48 hours. A drag of 12 hours on a 100 px bar then
          // gives 25 px of red at the bar's right end. The width is capped at the bar's width, and
          // the next lines draw at least 1 px.
          int dragWidth = (int) Math.min(x2 - x1, Math.round(((Number) drag).doubleValue() / hours * (x2 - x1)));
          g.setColor(DRAG_COLOR);
          g.fillRect(x2 - Math.max(dragWidth, 1), top, Math.max(dragWidth, 1), height);
        }
      }
      int x = x2 + 4;
      for (LabelConfiguration label : _logic.getDisplayLogic().getLabelManager().getLabels()) {
        List<Function<GuiModelElementWrapper, String>> functions = label.getFunctions();
        // Each label entry uses the font item at its own index. Entries past the last font item
        // reuse the last one.
        for (int entry = 0; entry < functions.size(); entry++) {
          List<LabelConfiguration.FontItem> fontItems = label.getFontItems();
          g.setFont(fitFont(fontItems.get(Math.min(entry, fontItems.size() - 1)), yAxis.getVerticalScaleModel().getStripeHeight()));
          // Labels run left to right, each starting where the previous one ended.
          x = drawLabel(g, functions.get(entry).apply(activity), x, top, height, false);
        }
      }
    }
    g.dispose();
  }

  /** The font, shrunk to fit the stripe but not below its shrink size. */
  private static Font fitFont(LabelConfiguration.FontItem fontItem, int stripeHeight) {
    Font font = fontItem.getFont();
    // Example: a 14-point font in a 12 px stripe with shrink size 8 becomes min(14, 10) = 10,
    // which is above 8. In a 6 px stripe it would be 4, so the shrink size 8 is used.
    return font.deriveFont((float) Math.max(fontItem.getShrinkFontSize(), Math.min(font.getSize2D(), stripeHeight - 2)));
  }

  /** Draws the text centred on the bar's height; returns where the next text goes. */
  private static int drawLabel(Graphics2D g, String text, int x, int top, int height, boolean bold) {
    if (text == null || text.isEmpty()) {
      return x;
    }
    if (bold) {
      g.setFont(g.getFont().deriveFont(Font.BOLD));
    }
    g.setColor(Color.BLACK);
    // Puts the baseline so that the text's ascent-to-descent span is centred on the bar's height.
    g.drawString(text, x, top + (height + g.getFontMetrics().getAscent() - g.getFontMetrics().getDescent()) / 2);
    // Adds the width of a trailing space, so consecutive labels are kept apart.
    return x + g.getFontMetrics().stringWidth(text + " ");
  }

  @Override
  public Dimension getPreferredScrollableViewportSize() {
    return getPreferredSize();
  }

  @Override
  public int getScrollableUnitIncrement(Rectangle visibleRect, int orientation, int direction) {
    if (orientation == SwingConstants.VERTICAL) {
      // Scrolls by one row vertically, and horizontally by one day, never less than 1 px.
      return _logic.getYAxisLogic().getVerticalScaleModel().getStripeHeight();
    }
    return Math.max(1, (int) _logic.getXAxisLogic().getPixelsPerDay());
  }

  @Override
  public int getScrollableBlockIncrement(Rectangle visibleRect, int orientation, int direction) {
    // A block scroll moves by one full visible page.
    return orientation == SwingConstants.VERTICAL ? visibleRect.height : visibleRect.width;
  }

  @Override
  public boolean getScrollableTracksViewportWidth() {
    // While fitting, the panel takes the viewport width, so there is no horizontal scroll bar. The
    // height is never tracked, so rows scroll vertically.
    return _fitting;
  }

  @Override
  public boolean getScrollableTracksViewportHeight() {
    return false;
  }
}
