/*
 * Wraps a GanttPlotPanel in a PlotDisplay with a two-row time axis component. The axis takes its
 * width from the panel and its scale from the panel's TemporalAxisLogic, so it is laid out and
 * repainted again whenever the plot posts an event or the panel is resized. Painting walks day by
 * day from the axis start to its end. It draws a month line and label on the first day and on
 * every first of a month, and day or Monday ticks below when they are far enough apart.
 */
package com.drarator.aurora.ui.plugins.gantt.component;

import com.dordelio.swingutils.event.EventListenerUtils;
import com.drarator.aurora.ui.logic.SchedulingGuiDataModel;
import com.drarator.aurora.ui.plugins.plot.component.PlotDisplay;
import com.drarator.aurora.ui.plugins.plot.events.PlotEventHandler;
import com.drarator.aurora.ui.plugins.plot.logic.TemporalAxisLogic;
import com.drarator.aurora.util.time.TimeUtils;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.text.SimpleDateFormat;
import java.util.Calendar;

import javax.swing.BorderFactory;
import javax.swing.JComponent;

/**
 * The Gantt panel in its scroll pane, under a time axis of months and, where there is room, days or
 * the Mondays of weeks.
 */
public class GanttPlotDisplay extends PlotDisplay {
  private static final long serialVersionUID = 1L;

  protected final GanttPlotPanel _panel;

  /**
   * @param dataModel the data model the panel shows
   */
  public GanttPlotDisplay(SchedulingGuiDataModel dataModel, GanttPlotPanel panel, PlotEventHandler eventHandler) {
    // The axis component shares the panel's x-axis logic, so its ticks line up with the bars.
    super(panel, new TimeAxisDisplay(panel.getLogic().getXAxisLogic(), panel));
    _panel = panel;
    Component axisDisplay = getActiveXAxisDisplay();
    // The axis's preferred width follows the panel, so it has to be laid out again, not just
    // repainted.
    eventHandler.addListener(event -> {
      axisDisplay.revalidate();
      axisDisplay.repaint();
    });
    EventListenerUtils.addComponentResizedListener(panel, () -> {
      axisDisplay.revalidate();
      axisDisplay.repaint();
    });
    initYBorder();
  }

  /** Leaves a margin above the first row and below the last. */
  protected void initYBorder() {
    // Adds 4 pixels above and below. GanttPlotPanel adds these insets to its preferred height and
    // shifts its painting down by the top inset.
    _panel.setBorder(BorderFactory.createEmptyBorder(4, 0, 4, 0));
  }

  /**
   * The time axis: months in the upper row, days or weeks in the lower one.
   */
  private static class TimeAxisDisplay extends JComponent {
    private static final long serialVersionUID = 1L;

    private final TemporalAxisLogic _axis;
    private final JComponent _plot;

    private TimeAxisDisplay(TemporalAxisLogic axis, JComponent plot) {
      _axis = axis;
      _plot = plot;
      setFont(new Font(Font.SANS_SERIF, Font.PLAIN, 11));
      setOpaque(true);
      setBackground(new Color(240, 240, 240));
    }

    @Override
    public Dimension getPreferredSize() {
      // Before the first layout the panel's width is 0, so its preferred width is used.
      int width = _plot.getWidth() > 0 ? _plot.getWidth() : _plot.getPreferredSize().width;
      // Two rows of text plus 4 pixels of padding.
      return new Dimension(width, 2 * getFontMetrics(getFont()).getHeight() + 4);
    }

    @Override
    protected void paintComponent(Graphics g) {
      g.setColor(getBackground());
      g.fillRect(0, 0, getWidth(), getHeight());
      g.setColor(Color.GRAY);
      int rowHeight = getHeight() / 2;
      g.drawLine(0, rowHeight, getWidth(), rowHeight);
      g.drawLine(0, getHeight() - 1, getWidth(), getHeight() - 1);
      g.setFont(getFont());
      FontMetrics metrics = g.getFontMetrics();
      double pixelsPerDay = _axis.getPixelsPerDay();
      // Example: at 20 px per day every day gets a tick. At 3 px per day a week spans 21 px, so
      // only Mondays get one. At 2 px per day (14 px per week) the lower row stays empty.
      int daysPerTick = pixelsPerDay >= 16 ? 1 : pixelsPerDay * 7 >= 16 ? 7 : 0;
      SimpleDateFormat monthFormat = new SimpleDateFormat("MMM yyyy");
      Calendar day = Calendar.getInstance();
      // Moves the start back to midnight, so every tick falls on a day boundary.
      day.setTime(TimeUtils.getDateFromLocalDateTime(TimeUtils.getLocalDate(_axis.getStart()).atStartOfDay()));
      // These hold the right edge of the last label drawn in each row. A label that would overlap
      // is skipped, but its tick line is still drawn.
      int monthTextEnd = Integer.MIN_VALUE;
      int dayTextEnd = Integer.MIN_VALUE;
      boolean first = true;
      while (!day.getTime().after(_axis.getEnd())) {
        // The first day can begin before the axis start, so its negative pixel is clamped to the
        // left edge.
        int x = Math.max(0, _axis.toPixel(day.getTime()));
        g.setColor(Color.DARK_GRAY);
        // first makes sure the partly shown opening month also gets a label.
        if (first || day.get(Calendar.DAY_OF_MONTH) == 1) {
          g.drawLine(x, 0, x, getHeight());
          String month = monthFormat.format(day.getTime());
          if (x > monthTextEnd) {
            g.drawString(month, x + 3, rowHeight - metrics.getDescent() - 1);
            monthTextEnd = x + metrics.stringWidth(month) + 6;
          }
        }
        if (daysPerTick == 1 || (daysPerTick == 7 && day.get(Calendar.DAY_OF_WEEK) == Calendar.MONDAY)) {
          g.drawLine(x, rowHeight, x, getHeight());
          String dayText = Integer.toString(day.get(Calendar.DAY_OF_MONTH));
          if (x > dayTextEnd) {
            g.drawString(dayText, x + 2, getHeight() - metrics.getDescent() - 2);
            dayTextEnd = x + metrics.stringWidth(dayText) + 4;
          }
        }
        first = false;
        day.add(Calendar.DAY_OF_MONTH, 1);
      }
    }
  }
}
