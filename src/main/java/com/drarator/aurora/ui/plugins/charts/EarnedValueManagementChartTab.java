/*
 * Shows an earned value line chart for one flow, chosen from those EvmUtils finds in the data
 * model. initGraphics collects the flows and selects the first one, and initToolsPanel adds a
 * project selector when there is a choice. initChartPanel turns the selected flow into
 * EvmChartData, then into a three-series dataset and a time-series chart, and then styles the
 * legend, plot, axes and renderer. Picking another flow replaces _flow and rebuilds the chart;
 * with no flows, a styled empty chart shows the no-data message.
 */
package com.drarator.aurora.ui.plugins.charts;

import com.drarator.aurora.model.rules.imprt.msproject.EvmChartDataTransformer;
import com.drarator.aurora.model.rules.imprt.msproject.EvmUtils;
import com.drarator.aurora.model.rules.imprt.msproject.data.evm.EvmBucketUnit;
import com.drarator.aurora.model.rules.imprt.msproject.data.evm.EvmChartData;
import com.drarator.aurora.model.rules.imprt.msproject.data.evm.EvmPoint;
import com.drarator.aurora.ui.logic.element.FlowWrapper;
import com.drarator.aurora.ui.plugins.PluginMetadata;
import com.dordelio.swingutils.combobox.ComboBoxBuilder;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.Date;
import java.util.List;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JToolBar;

import net.miginfocom.swing.MigLayout;

import org.jfree.chart.ChartFactory;
import org.jfree.chart.ChartPanel;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.axis.DateAxis;
import org.jfree.chart.axis.NumberAxis;
import org.jfree.chart.block.BlockBorder;
import org.jfree.chart.plot.XYPlot;
import org.jfree.chart.renderer.xy.XYLineAndShapeRenderer;
import org.jfree.chart.title.LegendTitle;
import org.jfree.chart.ui.RectangleEdge;
import org.jfree.data.time.Day;
import org.jfree.data.time.TimeSeries;
import org.jfree.data.time.TimeSeriesCollection;

/**
 * Earned Value Management chart using JFreeChart.
 */
public class EarnedValueManagementChartTab extends FilterableChartTab<FlowWrapper> {

  public static final PluginMetadata METADATA = PluginMetadata.create("title", "Earned Value Management Chart");

  private static final String CHART_TITLE = "EV Trend (Banana Curve)";
  private static final String PLANNED_VALUE_SERIES_NAME = "BCWS (PV)";
  private static final String EARNED_VALUE_SERIES_NAME = "BCWP (EV)";
  private static final String ACTUAL_COST_SERIES_NAME = "ACWP (AC)";
  private static final String RANGE_AXIS_LABEL = "Cumulative Cost";

  private static final String NO_DATA_MESSAGE = "No EVM data available";
  private static final String DAILY_DATE_FORMAT = "MMM d";
  private static final String LONG_DATE_FORMAT = "MMM yy";
  private static final String COST_FORMAT = "#,##0";

  private static final float PLANNED_LINE_WIDTH = 2.0F;
  private static final float EARNED_LINE_WIDTH = 2.5F;
  private static final float ACTUAL_LINE_WIDTH = 2.0F;
  private static final float[] ACTUAL_LINE_DASH_PATTERN = {6.0F, 4.0F};

  private static final Color BACKGROUND_COLOR = Color.WHITE;
  private static final Color GRIDLINE_COLOR = new Color(220, 220, 220);
  private static final Color PLANNED_VALUE_COLOR = new Color(25, 118, 210);
  private static final Color EARNED_VALUE_COLOR = new Color(46, 125, 50);
  private static final Color ACTUAL_COST_COLOR = new Color(211, 47, 47);

  /**
   * Filled by initGraphics; _flow is the flow currently charted and is null only when the list is
   * empty.
   */
  private List<FlowWrapper> _flowsWithEvmInfo;
  private FlowWrapper _flow;

  @Override
  protected void initGraphics() {
    // Both fields are set before delegating to super.initGraphics, because initToolsPanel and
    // initChartPanel read them.
    _flowsWithEvmInfo = EvmUtils.getFlowsWithEvmInfo(_dataModel);
    _flow = _flowsWithEvmInfo.isEmpty() ? null : _flowsWithEvmInfo.get(0);
    super.initGraphics();
  }

  @Override
  protected JToolBar initToolsPanel() {
    JToolBar toolsPanel = super.initToolsPanel();
    // With a single flow there is nothing to choose, so no selector is added.
    if (_flowsWithEvmInfo.size() > 1) {
      JComboBox<FlowWrapper> flowComboBox = new ComboBoxBuilder<FlowWrapper>()
          .setItems(_flowsWithEvmInfo)
          .setSelectionListener(this::handleFlowSelected)
          .build();
      JPanel wrapper = new JPanel(new MigLayout());
      wrapper.add(new JLabel("Project:"));
      wrapper.add(flowComboBox);
      toolsPanel.add(wrapper);
    }
    return toolsPanel;
  }

  @Override
  protected ChartPanel initChartPanel() {
    JFreeChart chart;
    if (_flow == null) {
      chart = createNoDataChart();
    } else {
      chart = createEvmChart(EvmChartDataTransformer.getEvmChartData(_flow));
    }
    return ChartUtils.createChartPanel(chart);
  }

  /**
   * Stores the selection where initChartPanel reads it, then calls rebuildChart.
   */
  private void handleFlowSelected(FlowWrapper flow) {
    _flow = flow;
    rebuildChart();
  }

  private static JFreeChart createEvmChart(EvmChartData chartData) {
    TimeSeriesCollection dataset = createDataset(chartData);
    JFreeChart chart = createChart(dataset, chartData.getCurrency());
    configureChart(chart, chartData.getBucketUnit());
    return chart;
  }

  /**
   * Uses the same styling as a real chart, so the empty plot shows NO_DATA_MESSAGE on the same
   * background; the null bucket unit selects the month-and-year date format.
   */
  private static JFreeChart createNoDataChart() {
    JFreeChart chart = createChart(new TimeSeriesCollection(), null);
    configureChart(chart, null);
    return chart;
  }

  /**
   * Series are added in the order planned, earned, actual, which makes them indices 0, 1 and 2;
   * createRenderer sets colour and stroke by those indices, so the two must change together.
   */
  private static TimeSeriesCollection createDataset(EvmChartData chartData) {
    TimeSeries plannedValueSeries = new TimeSeries(PLANNED_VALUE_SERIES_NAME);
    TimeSeries earnedValueSeries = new TimeSeries(EARNED_VALUE_SERIES_NAME);
    TimeSeries actualCostSeries = new TimeSeries(ACTUAL_COST_SERIES_NAME);

    for (EvmPoint point : chartData.getPoints()) {
      Day day = new Day(toDate(point.getDate()));
      plannedValueSeries.addOrUpdate(day, point.getPlannedValue());
      // Earned value and actual cost are plotted only for points that have actual values, so those
      // two lines can stop short of the planned line; addOrUpdate keeps the last value when two
      // points fall on the same day.
      if (point.hasActualValues()) {
        earnedValueSeries.addOrUpdate(day, point.getEarnedValue());
        actualCostSeries.addOrUpdate(day, point.getActualCost());
      }
    }

    TimeSeriesCollection dataset = new TimeSeriesCollection();
    dataset.addSeries(plannedValueSeries);
    dataset.addSeries(earnedValueSeries);
    dataset.addSeries(actualCostSeries);
    return dataset;
  }

  private static JFreeChart createChart(TimeSeriesCollection dataset, String currency) {
    String rangeAxisLabel = RANGE_AXIS_LABEL;
    // A currency of "EUR" gives "Cumulative Cost (EUR)"; a null or blank currency leaves the label
    // without a suffix.
    if (currency != null && !currency.isBlank()) {
      rangeAxisLabel += String.format(" (%s)", currency);
    }
    // The arguments after the dataset turn on the legend and tooltips and turn off URLs; the
    // x-axis has no label.
    return ChartFactory.createTimeSeriesChart(
        CHART_TITLE,
        null,
        rangeAxisLabel,
        dataset,
        true,
        true,
        false);
  }

  private static void configureChart(JFreeChart chart, EvmBucketUnit bucketUnit) {
    chart.setBackgroundPaint(BACKGROUND_COLOR);
    chart.getTitle().setFont(new Font(Font.SANS_SERIF, Font.BOLD, 14));
    configureLegend(chart.getLegend());

    XYPlot plot = chart.getXYPlot();
    configurePlot(plot);
    // The casts hold because createTimeSeriesChart builds a plot with a DateAxis domain and a
    // NumberAxis range.
    configureDateAxis((DateAxis) plot.getDomainAxis(), bucketUnit);
    configureCostAxis((NumberAxis) plot.getRangeAxis());
    plot.setRenderer(createRenderer());
  }

  private static void configureLegend(LegendTitle legend) {
    if (legend == null) {
      return;
    }
    legend.setPosition(RectangleEdge.TOP);
    legend.setFrame(BlockBorder.NONE);
  }

  private static void configurePlot(XYPlot plot) {
    plot.setBackgroundPaint(BACKGROUND_COLOR);
    plot.setDomainGridlinePaint(GRIDLINE_COLOR);
    plot.setRangeGridlinePaint(GRIDLINE_COLOR);
    plot.setDomainCrosshairVisible(true);
    plot.setRangeCrosshairVisible(true);
    plot.setNoDataMessage(NO_DATA_MESSAGE);
  }

  private static void configureDateAxis(DateAxis axis, EvmBucketUnit bucketUnit) {
    // DAILY buckets label ticks with month and day; any other unit, or null, labels them with
    // month and two-digit year.
    String dateFormat = bucketUnit == EvmBucketUnit.DAILY ? DAILY_DATE_FORMAT : LONG_DATE_FORMAT;
    axis.setDateFormatOverride(new SimpleDateFormat(dateFormat));
  }

  private static void configureCostAxis(NumberAxis axis) {
    // Ticks get grouping separators and no decimals, so 1234567.8 is shown as 1,234,568.
    axis.setNumberFormatOverride(new DecimalFormat(COST_FORMAT));
    // Keeps zero on the axis so the cumulative curves are drawn against a zero baseline.
    axis.setAutoRangeIncludesZero(true);
  }

  private static XYLineAndShapeRenderer createRenderer() {
    // Lines are on and shapes off, so data points are joined without markers; the actual cost line
    // is dashed, with 6-unit dashes and 4-unit gaps.
    XYLineAndShapeRenderer renderer = new XYLineAndShapeRenderer(true, false);
    renderer.setSeriesPaint(0, PLANNED_VALUE_COLOR);
    renderer.setSeriesPaint(1, EARNED_VALUE_COLOR);
    renderer.setSeriesPaint(2, ACTUAL_COST_COLOR);
    renderer.setSeriesStroke(0, new BasicStroke(PLANNED_LINE_WIDTH));
    renderer.setSeriesStroke(1, new BasicStroke(EARNED_LINE_WIDTH));
    renderer.setSeriesStroke(2, new BasicStroke(ACTUAL_LINE_WIDTH, BasicStroke.CAP_BUTT, BasicStroke.JOIN_BEVEL, 0.0F,
        ACTUAL_LINE_DASH_PATTERN, 0.0F));
    return renderer;
  }

  private static Date toDate(String date) {
    // Expects ISO dates of the form yyyy-MM-dd and throws DateTimeParseException otherwise;
    // midnight in the system zone is used so that the Day built from the result, which also uses
    // the default zone, falls on the parsed date.
    LocalDate localDate = LocalDate.parse(date);
    return Date.from(localDate.atStartOfDay(ZoneId.systemDefault()).toInstant());
  }
}
