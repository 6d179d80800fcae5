/*
 * Draws a step chart of activity counts by day, with one series per schedule snapshot. It reads
 * the snapshot list and each snapshot's per-activity date arrays from two data-model globals.
 * initChartPanel finds the day range, then builds each series by adding up finishes day by day and
 * passing the running total to countAt, so each subclass chooses what is plotted. Changing the
 * selection or the callout flag swaps in a newly built chart on the Swing event thread.
 */
package com.drarator.aurora.ui.plugins.charts;

import com.drarator.aurora.model.elements.SnapshotName;
import com.drarator.aurora.model.rules.AddScheduleSnapshot;
import com.drarator.aurora.util.ShaiCalendar;
import com.drarator.aurora.util.identifiers.Identifier;
import com.drarator.aurora.util.time.TimeUtils;

import java.awt.Color;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.SwingUtilities;

import org.jfree.chart.ChartFactory;
import org.jfree.chart.ChartPanel;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.annotations.XYPointerAnnotation;
import org.jfree.chart.axis.DateAxis;
import org.jfree.chart.axis.DateTickUnit;
import org.jfree.chart.axis.DateTickUnitType;
import org.jfree.chart.axis.TickUnits;
import org.jfree.chart.axis.NumberAxis;
import org.jfree.chart.plot.XYPlot;
import org.jfree.chart.renderer.xy.XYStepRenderer;
import org.jfree.chart.ui.TextAnchor;
import org.jfree.data.time.Day;
import org.jfree.data.time.TimeSeries;
import org.jfree.data.time.TimeSeriesCollection;

/**
 * A chart of activity counts by day, one line per selected schedule snapshot, over the days from
 * the earliest date to the latest end date of those snapshots.
 */
public abstract class SnapshotChartTab extends FilterableChartTab<SnapshotName> {
  private static final long serialVersionUID = 1L;

  private static final String NO_DATA_MESSAGE = "No snapshots to show";

  private final String _chartTitle;
  private final String _rangeAxisLabel;
  /**
   * Callouts stay on until setCallOutSnapshots(false) is called.
   */
  private boolean _callOutSnapshots = true;
  /** The snapshots to draw; null draws every snapshot there is. */
  private List<SnapshotName> _selectedSnapshots;

  protected SnapshotChartTab(String chartTitle, String rangeAxisLabel) {
    _chartTitle = chartTitle;
    _rangeAxisLabel = rangeAxisLabel;
  }

  /** The value drawn for a day, given how many of the snapshot's activities have finished by its end. */
  protected abstract int countAt(int finished, int total);

  /** Whether each line is labelled with its snapshot's name. */
  public void setCallOutSnapshots(boolean callOut) {
    _callOutSnapshots = callOut;
    rebuildChartOnEdt();
  }

  public void selectSnapshots(List<SnapshotName> snapshots) {
    // The list is copied, so later changes to the caller's list do not change what is drawn.
    _selectedSnapshots = new ArrayList<>(snapshots);
    rebuildChartOnEdt();
  }

  private void rebuildChartOnEdt() {
    // Swing components must be changed on the event thread. A call from another thread queues the
    // rebuild, so the chart changes after this method returns.
    if (SwingUtilities.isEventDispatchThread()) {
      rebuildChart();
    } else {
      SwingUtilities.invokeLater(this::rebuildChart);
    }
  }

  @Override
  @SuppressWarnings("unchecked")
  protected ChartPanel initChartPanel() {
    List<SnapshotName> snapshots = _selectedSnapshots != null ? _selectedSnapshots
        : (List<SnapshotName>) _dataModel.getGlobal(AddScheduleSnapshot.SNAPSHOT_NAMES_GLOBAL);
    Map<String, Map<Identifier, ShaiCalendar[]>> allDates =
        (Map<String, Map<Identifier, ShaiCalendar[]>>) _dataModel.getGlobal(AddScheduleSnapshot.SNAPSHOT_DATES_GLOBAL);
    List<SnapshotName> shown = new ArrayList<>();
    LocalDate first = null;
    LocalDate last = null;
    for (SnapshotName snapshot : snapshots) {
      // A snapshot with no entry in the dates global is skipped, so the chart can have fewer lines
      // than there are snapshots.
      Map<Identifier, ShaiCalendar[]> dates = allDates == null ? null : allDates.get(snapshot.getName());
      if (dates == null) {
        continue;
      }
      shown.add(snapshot);
      for (ShaiCalendar[] startAndEnd : dates.values()) {
        // first takes the earliest of every date in the array, start or end. last, below, takes
        // only the latest end date.
        for (ShaiCalendar date : startAndEnd) {
          LocalDate day = toDay(date);
          if (day != null && (first == null || day.isBefore(first))) {
            first = day;
          }
        }
        // Index 1 is read as the end date, so each array needs at least two entries.
        LocalDate end = toDay(startAndEnd[1]);
        if (end != null && (last == null || end.isAfter(last))) {
          last = end;
        }
      }
    }

    TimeSeriesCollection dataset = new TimeSeriesCollection();
    List<LocalDate> calloutDays = new ArrayList<>();
    // If no shown snapshot has any date, first stays null and the dataset stays empty, so the plot
    // shows NO_DATA_MESSAGE.
    if (first != null) {
      // last is still null when starts exist but every end is null. The range then shrinks to the
      // single day first.
      last = last == null ? first : last;
      // The k-th of n series (k counted from 1) gets its callout on first plus k*span/(n+1) days,
      // using integer division. With a 30-day span and two series, that is day 10 and day 20.
      for (SnapshotName snapshot : shown) {
        Map<LocalDate, Integer> finishes = new HashMap<>();
        Map<Identifier, ShaiCalendar[]> dates = allDates.get(snapshot.getName());
        for (ShaiCalendar[] startAndEnd : dates.values()) {
          LocalDate end = toDay(startAndEnd[1]);
          if (end != null) {
            // Counts how many activities end on each day. merge adds 1 to a day that already has a
            // count.
            finishes.merge(end, 1, Integer::sum);
          }
        }
        // dates.size() is the total, so activities with a null end count toward it but never count
        // as finished.
        dataset.addSeries(createSeries(snapshot, finishes, dates.size(), first, last));
        // Each line is called out at its own share of the span, so the labels stand apart.
        calloutDays.add(first.plusDays((calloutDays.size() + 1) * ChronoUnit.DAYS.between(first, last) / (shown.size() + 1)));
      }
    }

    // The arguments ask for a legend and tooltips but no URLs, and leave the time axis without a
    // label.
    JFreeChart chart = ChartFactory.createTimeSeriesChart(_chartTitle, null, _rangeAxisLabel, dataset, true, true, false);
    chart.setBackgroundPaint(Color.WHITE);
    XYPlot plot = chart.getXYPlot();
    plot.setBackgroundPaint(Color.WHITE);
    plot.setDomainGridlinePaint(Color.LIGHT_GRAY);
    plot.setRangeGridlinePaint(Color.LIGHT_GRAY);
    plot.setNoDataMessage(NO_DATA_MESSAGE);
    // whole days only, so no two ticks show the same day
    TickUnits dayUnits = new TickUnits();
    // Every unit is a whole number of days. DateAxis picks the smallest one whose labels fit.
    for (int days : new int[] { 1, 2, 7, 14, 28, 91, 182, 364 }) {
      dayUnits.add(new DateTickUnit(DateTickUnitType.DAY, days, new SimpleDateFormat("MMM d")));
    }
    ((DateAxis) plot.getDomainAxis()).setStandardTickUnits(dayUnits);
    ((NumberAxis) plot.getRangeAxis()).setStandardTickUnits(NumberAxis.createIntegerTickUnits());
    // The step renderer keeps each count flat until the day it changes, instead of sloping between
    // days.
    XYStepRenderer renderer = new XYStepRenderer();
    plot.setRenderer(renderer);
    if (_callOutSnapshots) {
      // calloutDays holds one entry per series, in the same order as shown. So index i picks the
      // matching snapshot, series and renderer colour.
      for (int i = 0; i < calloutDays.size(); i++) {
        plot.addAnnotation(createCallout(shown.get(i), dataset.getSeries(i), calloutDays.get(i), renderer, i));
      }
    }
    return ChartUtils.createChartPanel(chart);
  }

  private TimeSeries createSeries(SnapshotName snapshot, Map<LocalDate, Integer> finishes, int total, LocalDate first,
      LocalDate last) {
    TimeSeries series = new TimeSeries(snapshot.getName());
    int finished = 0;
    // Adds one point per day, from first to last inclusive. Example: total 5 with finishes {Mar 2:
    // 1, Mar 4: 2} over Mar 1–4 gives running totals 0, 1, 1, 3, so a burndown plots 5, 4, 4, 2.
    for (LocalDate day = first; !day.isAfter(last); day = day.plusDays(1)) {
      finished += finishes.getOrDefault(day, 0);
      series.add(new Day(toDate(day)), countAt(finished, total));
    }
    return series;
  }

  private static XYPointerAnnotation createCallout(SnapshotName snapshot, TimeSeries series, LocalDate day,
      XYStepRenderer renderer, int index) {
    Day period = new Day(toDate(day));
    String label = snapshot.getName();
    if (snapshot.getDate() != null) {
      label += " (" + new SimpleDateFormat("MMM d").format(snapshot.getDate().getTime()) + ")";
    }
    // Labels go alternately above and below their lines.
    double angle = index % 2 == 0 ? -Math.PI / 4 : Math.PI / 4;
    // The arrow points at the series value on the callout day. That day lies within first..last,
    // so the series always has a point there.
    XYPointerAnnotation callout = new XYPointerAnnotation(label, period.getFirstMillisecond(),
        series.getValue(period).doubleValue(), angle);
    callout.setTextAnchor(TextAnchor.CENTER_LEFT);
    // The label and arrow use the line's own colour, so each callout can be matched to its line.
    callout.setPaint(renderer.lookupSeriesPaint(index));
    callout.setArrowPaint(renderer.lookupSeriesPaint(index));
    return callout;
  }

  private static LocalDate toDay(ShaiCalendar date) {
    // A null calendar means the date is unset and gives a null day, which the callers skip.
    return date == null ? null : TimeUtils.getLocalDate(date.getTime());
  }

  private static Date toDate(LocalDate day) {
    // Each day is placed at its midnight, so points and callouts fall on day boundaries.
    return TimeUtils.getDateFromLocalDateTime(day.atStartOfDay());
  }
}
