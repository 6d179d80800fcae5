/*
 * Turns a ProjectOverview into a three-column Swing panel laid out with MigLayout, and records a
 * text copy of each rendered row. build walks the statistic sections in a fixed order, writes a
 * bold header for each section and one row for each visible statistic, then appends an EVM row
 * when the availability is supported. Each build call creates a new RowAppender that owns both the
 * panel and the row list, so getRows reflects the latest build and needs build to have run first.
 */
package com.drarator.aurora.ui.view.reports;

import com.drarator.aurora.model.rules.imprt.msproject.data.evm.EvmChartDataResolver;
import com.drarator.aurora.ui.view.reports.ProjectOverview.DurationInfo;
import com.drarator.aurora.ui.view.reports.ProjectOverview.StatInfo;
import com.drarator.aurora.ui.view.reports.ProjectOverview.StatMap;
import com.dordelio.swingutils.font.FontUtils;
import com.dordelio.swingutils.panel.ScrollablePanelBuilder;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.JLabel;
import javax.swing.JPanel;

import net.miginfocom.swing.MigLayout;

public class ProjectOverviewPanelBuilder {

  private static final int COL_GAP1 = 60;
  private static final int COL_GAP2 = 30;
  private static final int RIGHT_BUFFER = 40;

  private RowAppender _rowAppender;

  public JPanel build(ProjectOverview projectOverview, EvmChartDataResolver.EvmAvailability evmAvailability) {
    // Produces "[]60[right]30[]40": a label column, a right-aligned count column, then a
    // percentage column with trailing space; "wrap 3" ends a row after three cells.
    String colConstraints = String.format("[]%s[right]%s[]%s", COL_GAP1, COL_GAP2, RIGHT_BUFFER);
    JPanel panel = new ScrollablePanelBuilder().setLayoutManager(new MigLayout("wrap 3", colConstraints)).build();
    _rowAppender = new RowAppender(panel);

    getStatMaps(projectOverview).forEach(this::addStatsSection);

    // UNSUPPORTED leaves the row out; AVAILABLE shows Yes and every other value shows No.
    if (evmAvailability != EvmChartDataResolver.EvmAvailability.UNSUPPORTED) {
      _rowAppender.addMiscellaneousRow(
          "Includes EVM info?", evmAvailability == EvmChartDataResolver.EvmAvailability.AVAILABLE ? "Yes" : "No"
      );
    }

    return panel;
  }

  public List<String[]> getRows() {
    return _rowAppender._rows;
  }

  /**
   * Fixes the section order; Job Types is added only when it has at least one entry, while the
   * other sections render a header even when empty, e.g. Constraint Details with no constraint
   * types.
   */
  private static List<StatMap> getStatMaps(ProjectOverview projectOverview) {
    List<StatMap> statMaps = new ArrayList<>();

    statMaps.addAll(Arrays.asList(
        projectOverview._overviewStats, projectOverview._activityStats
    ));

    if (projectOverview._jobTypeStats._statistics.size() > 0) {
      statMaps.add(projectOverview._jobTypeStats);
    }

    statMaps.addAll(Arrays.asList(
        projectOverview._networkStats, projectOverview._constraintTypeStats,
        projectOverview._jobStatusStats, projectOverview._floatStats,
        projectOverview._calendarStats
    ));

    return statMaps;
  }

  /**
   * Renders declared entries first in array order, then entries that setCount added later in
   * insertion order, skipping names already rendered so no statistic appears twice.
   */
  private void addStatsSection(StatMap statMap) {
    _rowAppender.addHeaderRow(statMap._name);

    Set<String> includedStats = new HashSet<>();
    if (statMap._statInfo != null) {
      for (StatInfo stat : statMap._statInfo) {
        addStatRow(stat);
        includedStats.add(stat._name);
      }
    }

    for (Map.Entry<String, StatInfo> entry : statMap._statistics.entrySet()) {
      if (includedStats.contains(entry.getKey())) {
        continue;
      }
      addStatRow(entry.getValue());
    }
  }

  /**
   * Duration entries render as four rows only when at least one duration was counted; plain
   * entries render when their count is positive or they are marked to show at 0, so a count of -1
   * on a hide-at-0 entry is also skipped.
   */
  private void addStatRow(StatInfo statInfo) {
    if (statInfo instanceof DurationInfo) {
      DurationStatistics durationStatistics = ((DurationInfo) statInfo)._durationStatistics;
      if (durationStatistics.getDurationCount() > 0) {
        addDurationRows(durationStatistics);
      }
    } else if (statInfo._count > 0 || statInfo._showIf0) {
      _rowAppender.addCountRow(statInfo);
    }
  }

  private void addDurationRows(DurationStatistics durationStatistics) {
    _rowAppender.addCountRow(
        "Average Duration", getDurationString(durationStatistics.getAverageDurationHours()), null, "The average duration for all jobs that have a duration >= 0");

    _rowAppender.addCountRow("Minimum Duration",
        getDurationString(durationStatistics.getMinDurationHours()),
        null,
        "The minimum duration for all jobs that have a duration >= 0");

    // A null minimum non-zero duration is shown as N/A instead of a number.
    Double minNonZeroDuration = durationStatistics.getMinNonZeroDurationHours();
    String minNonZeroDurationStr = minNonZeroDuration == null ? "N/A" : getDurationString(minNonZeroDuration);
    _rowAppender.addCountRow("Minimum Non-zero Duration",
        minNonZeroDurationStr,
        null,
        "The minimum duration for all jobs that have a duration > 0");

    _rowAppender.addCountRow("Maximum Duration",
        getDurationString(durationStatistics.getMaxDurationHours()),
        null,
        "The maximum duration for all jobs that have a duration >= 0");
  }

  /**
   * Keeps at most two decimals, e.g. 12.5 stays 12.5 and 33.333 becomes 33.33.
   */
  private static String getDoubleStr(double d) {
    return new DecimalFormat("#.##").format(d);
  }

  /**
   * Uses the default locale's number format, e.g. 7.5 becomes "7.5 hours" in an English locale.
   */
  private static String getDurationString(double hoursDuration) {
    return NumberFormat.getNumberInstance().format(hoursDuration) + " hours";
  }

  private static class RowAppender {

    private static final String VERTICAL_PADDING = "gaptop 20";
    private JPanel _panel;
    /**
     * Mirrors each label and value row as a label plus a combined value string, e.g. {"Number of
     * Complete Activities", "50 (25%)"}; header rows are not recorded.
     */
    private List<String[]> _rows= new ArrayList<>();

    private RowAppender(JPanel panel) {
      _panel = panel;
    }

    private void addHeaderRow(String headerText) {
      JLabel headerLabel = createBoldTextLabel(headerText);
      // The first header sits at the top of the panel; every later header gets a top gap of 20 to
      // separate sections.
      if (_panel.getComponentCount() > 0) {
        _panel.add(headerLabel, VERTICAL_PADDING);
      } else {
        _panel.add(headerLabel);
      }
      // The header fills the first two cells and wraps, leaving the percentage column empty.
      _panel.add(createBoldTextLabel("Count"), "wrap");
    }

    private void addCountRow(StatInfo statInfo) {
      if (statInfo._linkedInfo != null) {
        addCountRow(statInfo._name, statInfo._count, statInfo._linkedInfo._count, statInfo._explanation);
      } else {
        addCountRow(statInfo._name, statInfo._count, statInfo._explanation);
      }
    }

    private void addCountRow(String labelText, int count, String tooltip) {
      addCountRow(labelText, count, null, tooltip);
    }

    private void addCountRow(String labelText, int count, Integer total, String tooltip) {
      String countStr = NumberFormat.getIntegerInstance().format(count);
      // A count of -1 is shown as "--" instead of a number, and a total of -1 likewise replaces
      // the percentage with "--".
      if (count == -1) {
        countStr = "--";
      }

      String percentageStr = null;
      if (total != null) {
        if (total == -1) {
          percentageStr = "--";
        } else {
          // Example: a count of 50 with a total of 200 gives 25.0, shown as "25%"; a total of 0
          // gives 0%.
          double percentage = getPercentage(count, total);
          percentageStr = getDoubleStr(percentage) + "%";
        }
      }

      addCountRow(labelText, countStr, percentageStr, tooltip);
    }

    private void addCountRow(String labelText, String countStr, String percentageStr, String tooltip) {
      JLabel label = new JLabel(labelText);
      if (tooltip != null) {
        label.setToolTipText(tooltip);
      }
      _panel.add(label);
      String[] row;
      // With a percentage the row fills all three cells and wraps through "wrap 3"; without one
      // the count cell wraps explicitly, so the next row starts in the label column.
      if (percentageStr != null) {
        _panel.add(new JLabel(countStr));
        String finPercentageStr = String.format("(%s)", percentageStr);
        _panel.add(new JLabel(finPercentageStr));
        row = new String[] {labelText, countStr + " " + finPercentageStr};
      } else {
        _panel.add(new JLabel(countStr), "wrap");
        row = new String[] {labelText, countStr};
      }
      _rows.add(row);
    }

    private void addMiscellaneousRow(String labelText, String valueText) {
      // Always padded at the top because it follows the last section.
      _panel.add(createBoldTextLabel(labelText), VERTICAL_PADDING);
      _panel.add(new JLabel(valueText), "wrap");
      _rows.add(new String[] {labelText, valueText});
    }

    private static JLabel createBoldTextLabel(String labelText) {
      JLabel label = new JLabel(labelText);
      FontUtils.makeFontBold(label);
      return label;
    }

    private static double getPercentage(int count, int total) {
      if (total > 0) {
        return 100.0 * count / total;
      }
      return 0;
    }
  }
}
