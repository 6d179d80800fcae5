/*
 * Shows a dialog with a scatter chart of how many critical path tasks have each number of
 * predecessors. showDialog asks PredecessorCounter for a map from predecessor count to task count
 * and turns each entry into one point of an XY series. It then places the chart in a dialog
 * centered on the window that sent the event. Both axes use integer tick units, and a custom
 * tooltip reads each point back as a sentence.
 */
package com.drarator.boeing.ui.view.menu;

import com.drarator.aurora.ui.logic.SchedulingGuiDataModel;
import com.dordelio.swingutils.window.WindowOpener;
import com.dordelio.swingutils.window.WindowUtils;

import java.awt.Window;
import java.awt.event.ActionEvent;
import java.util.Map;

import javax.swing.JDialog;

import org.jfree.chart.ChartFactory;
import org.jfree.chart.ChartPanel;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.axis.NumberAxis;
import org.jfree.chart.axis.TickUnitSource;
import org.jfree.chart.labels.XYToolTipGenerator;
import org.jfree.chart.plot.XYPlot;
import org.jfree.chart.renderer.xy.XYShapeRenderer;
import org.jfree.data.xy.XYDataset;
import org.jfree.data.xy.XYSeries;
import org.jfree.data.xy.XYSeriesCollection;

/**
 * Chart that shows how many critical path tasks have 1, 2, 3 ... n predecessors.
 *
 */
public class CriticalPathPredecessorChart {

    public static final String NAME = "Critical Path Predecessor Chart";

    private static final String DIALOG_TITLE = "Critical Path Predecessor Chart";
    private static final String CHART_TITLE = "Predecessors for Critical Path Tasks";
    private static final String X_AXIS_LABEL = "Number of Predecessors";
    private static final String Y_AXIS_LABEL = "Number of CP Tasks";

    /**
     * Shared by both axes so ticks fall on whole numbers, as both counts are integers.
     */
    private static final TickUnitSource TICK_UNITS = NumberAxis.createIntegerTickUnits();
    private static final XYToolTipGenerator TOOL_TIP_GENERATOR = new CustomXYToolTipGenerator();

    private PredecessorCounter _predecessorCounter;

    public CriticalPathPredecessorChart(SchedulingGuiDataModel dataModel) {
        _predecessorCounter = new PredecessorCounter(dataModel);
    }

    /**
     * The counts are rebuilt on every call, so the chart reflects the data model at the moment the
     * action fires.
     */
    public void showDialog(ActionEvent evt) {
        Map<Integer, Long> predecessorCountFrequencyMap = _predecessorCounter.getPredecessorCountFrequencyMap();
        ChartPanel chartPanel = buildChartPanel(predecessorCountFrequencyMap);
        showDialog(evt, chartPanel);
    }

    private ChartPanel buildChartPanel(Map<Integer, Long> predecessorCountFrequencyMap) {
        XYSeries xySeries = new XYSeries("");
        // Each map entry becomes one point, with x the predecessor count and y the number of tasks
        // with that count; an empty map gives a chart with no points.
        predecessorCountFrequencyMap.forEach(xySeries::add);
        XYSeriesCollection dataset = new XYSeriesCollection(xySeries);
        JFreeChart chart = ChartFactory.createXYLineChart(CHART_TITLE, X_AXIS_LABEL, Y_AXIS_LABEL, dataset);
        chart.removeLegend();
        XYPlot plot = (XYPlot) chart.getPlot();
        plot.getDomainAxis()
            .setStandardTickUnits(TICK_UNITS);
        plot.getRangeAxis()
            .setStandardTickUnits(TICK_UNITS);
        // Replaces the renderer made by createXYLineChart so points are drawn as shapes rather
        // than joined lines; the tooltip goes on series 0, the only series.
        XYShapeRenderer renderer = new XYShapeRenderer();
        renderer.setSeriesToolTipGenerator(0, TOOL_TIP_GENERATOR);
        plot.setRenderer(renderer);
        return new ChartPanel(chart);
    }

    private void showDialog(ActionEvent evt, ChartPanel chartPanel) {
        Window parent = WindowUtils.getParentWindow(evt);
        JDialog dialog = new JDialog(parent, DIALOG_TITLE);
        dialog.add(chartPanel);
        new WindowOpener().pack()
            .centerOnOwner()
            .show(dialog);
    }

    private static class CustomXYToolTipGenerator implements XYToolTipGenerator {
        @Override
        public String generateToolTip(XYDataset dataset, int series, int item) {
            // Casts back to int because the series holds doubles; for x=3 and y=1 this returns "1
            // CP task has 3 predecessors".
            int numPreds = (int) dataset.getXValue(series, item);
            int numTasks = (int) dataset.getYValue(series, item);
            String tasks = numTasks == 1 ? "task" : "tasks";
            String hasHave = numTasks == 1 ? "has" : "have";
            String preds = numPreds == 1 ? "predecessor" : "predecessors";
            return String.format("%d CP %s %s %d %s", numTasks, tasks, hasHave, numPreds, preds);
        }
    }

}
