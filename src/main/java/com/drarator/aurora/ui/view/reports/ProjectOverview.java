/*
 * Holds the counts shown in a plan statistics report, grouped into named StatMap sections that the
 * constructor builds with fixed entries and that callers fill through the setter methods. Each
 * StatMap keys StatInfo entries by display name in a LinkedHashMap. Setters look entries up by
 * those same name constants and create an entry when the name is new. linkOverviewCounts points
 * the entries of some sections at the shared activity or constraint count, so a renderer can show
 * each one as a share of that total. It links only the entries that exist when it runs, so it
 * should follow any setter that adds new names.
 */
package com.drarator.aurora.ui.view.reports;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Reports information about the plan
 */

public class ProjectOverview {

  // Constraint statistics names
  public static final String FINISH_TO_START_CONSTRAINTS = "Finish-to-Start Constraints";
  public static final String FINISH_TO_FINISH_CONSTRAINTS = "Finish-to-Finish Constraints";
  public static final String START_TO_START_CONSTRAINTS = "Start-to-Start Constraints";
  public static final String START_TO_FINISH_CONSTRAINTS = "Start-to-Finish Constraints";

  // Overview statistics names
  private static final String ACTIVITIES = "Number of Activities";
  private static final String ACTIVITIES_DESC = "The number of activity instances in the model";
  private static final String BUFFERS = "Number of Buffers";
  private static final String BUFFERS_DESC = "The number of buffers in the model";
  private static final String CONSTRAINTS = "Number of Constraints";
  private static final String CONSTRAINTS_DESC = "The number of constraints in the model";
  private static final String RESOURCES = "Number of Resources";
  private static final String RESOURCES_DESC = "The number of resource instances in the model";

  // Overview statistics names - job status
  private static final String STARTED_ACTIVITIES = "Number of In-Work Activities";
  private static final String STARTED_ACTIVITIES_DESC = "The number of activities that have an actual start date but no actual end date";
  private static final String COMPLETE_ACTIVITIES = "Number of Complete Activities";
  private static final String COMPLETE_ACTIVITIES_DESC = "The number of activities that have an actual end date set";

  // Overview statistics names - network statistics
  private static final String ISOLATED_ACTIVITIES = "Number of Isolated Activities";
  private static final String ISOLATED_ACTIVITIES_DESC = "The number of activities that have neither predecessors nor successors";
  private static final String START_ACTIVITIES = "Number of Start Activities";
  private static final String START_ACTIVITIES_DESC = "The number of activities that do not have predecessors";
  private static final String END_ACTIVITIES = "Number of End Activities";
  private static final String END_ACTIVITIES_DESC = "The number of activities that do not have successors";

  // Activity statistics names
  private static final String ACTIVITIES_WITH_REQS = "Activities with Resource Requirements";
  private static final String ACTIVITIES_WITH_REQS_DESC = "The number of activities that have at least one resource requirement";
  private static final String ACTIVITIES_WITHOUT_REQS = "Activities without Resource Requirements";
  private static final String ACTIVITIES_WITHOUT_REQS_DESC = "The number of activities that do not have resource requirements";
  private static final String ACTIVITY_DURATIONS = "Activity Durations";

  // Job type statistics names
  private static final String ZERO_DURATION_NON_MILESTONE_ACTIVITIES = "Zero Duration Jobs Not Marked as Milestone";

  // Float statistics names
  private static final String ZERO_FLOAT_ACTIVITIES = "Zero Float Activities";
  private static final String ZERO_FLOAT_ACTIVITIES_DESC = "The number of activities with zero float";
  private static final String NEGATIVE_FLOAT_ACTIVITIES = "Negative Float Activities";
  private static final String NEGATIVE_FLOAT_ACTIVITIES_DESC = "The number of activities with negative float";

  // Calendar statistics names
  private static final String TOTAL_CALENDARS = "Total Calendars";
  private static final String TOTAL_CALENDARS_DESC = "The total number of calendars";
  private static final String CALENDARS_IN_USE = "Calendars in Use";
  private static final String CALENDARS_IN_USE_DESC = "The number of calendars in use";

  /**
   * Public so a renderer can read each section directly; each field is assigned in the constructor
   * and the setters below only change the entries inside.
   */
  public StatMap _overviewStats;
  public StatMap _networkStats;
  public StatMap _activityStats;
  public StatMap _jobTypeStats;
  public StatMap _jobStatusStats;
  public StatMap _floatStats;
  public StatMap _calendarStats;
  public StatMap _constraintTypeStats;

  // separated out since it is used elsewhere
  private StatInfo activityCount = new StatInfo(ACTIVITIES, ACTIVITIES_DESC, true);
  private StatInfo constraintCount;

  public ProjectOverview() {
    // showIf0 is false for buffers, so the row can be hidden while the count is 0; the other
    // overview entries stay visible at 0.
    StatInfo bufferCount = new StatInfo(BUFFERS, BUFFERS_DESC, false);
    constraintCount = new StatInfo(
        CONSTRAINTS, CONSTRAINTS_DESC, true);
    StatInfo resourceCount = new StatInfo(RESOURCES, RESOURCES_DESC, true);
    // The array order is the order rows are rendered; the map is keyed by each entry's name, so
    // two entries sharing a name would leave only the later one in the map.
    _overviewStats = new StatMap(
        "Element Overview", 
        new StatInfo[]{activityCount, bufferCount, constraintCount, resourceCount}
    );

    StatInfo startedActivityCount = new StatInfo(STARTED_ACTIVITIES, STARTED_ACTIVITIES_DESC, false);
    StatInfo completeActivityCount = new StatInfo(COMPLETE_ACTIVITIES, COMPLETE_ACTIVITIES_DESC, false);
    _jobStatusStats = new StatMap(
        "Work Status", 
        new StatInfo[]{startedActivityCount, completeActivityCount}
    );

    StatInfo isolatedActivityCount = new StatInfo(ISOLATED_ACTIVITIES, ISOLATED_ACTIVITIES_DESC, true);
    StatInfo startActivityCount = new StatInfo(START_ACTIVITIES, START_ACTIVITIES_DESC, true);
    StatInfo endActivityCount = new StatInfo(END_ACTIVITIES, END_ACTIVITIES_DESC, true);
    _networkStats = new StatMap(
        "Network Details", 
        new StatInfo[]{isolatedActivityCount, startActivityCount, endActivityCount}
    );

    StatInfo activityWithReqsCount = new StatInfo(
        ACTIVITIES_WITH_REQS, ACTIVITIES_WITH_REQS_DESC, true);
    StatInfo activityWithoutReqsCount = new StatInfo(
        ACTIVITIES_WITHOUT_REQS, ACTIVITIES_WITHOUT_REQS_DESC, true);
    // Has no explanation and carries DurationStatistics instead of a count;
    // setActivityDurationStatistics relies on this entry being a DurationInfo when it casts.
    DurationInfo durationStats = new DurationInfo(ACTIVITY_DURATIONS, null, true);
    _activityStats = new StatMap(
        "Activity Details", 
        new StatInfo[]{activityWithReqsCount, activityWithoutReqsCount, durationStats}
    );

    StatInfo zeroFloatActivityCount = new StatInfo(ZERO_FLOAT_ACTIVITIES, ZERO_FLOAT_ACTIVITIES_DESC, true);
    StatInfo negativeFloatActivityCount = new StatInfo(
      NEGATIVE_FLOAT_ACTIVITIES, NEGATIVE_FLOAT_ACTIVITIES_DESC, true);
    _floatStats = new StatMap(
        "Float", 
        new StatInfo[]{zeroFloatActivityCount, negativeFloatActivityCount}
    );

    StatInfo totalCalendarCount = new StatInfo(TOTAL_CALENDARS, TOTAL_CALENDARS_DESC, true);
    StatInfo calendarInUseCount = new StatInfo(CALENDARS_IN_USE, CALENDARS_IN_USE_DESC, true);
    _calendarStats = new StatMap(
        "Calendars", 
        new StatInfo[]{totalCalendarCount, calendarInUseCount}
    );

    // Job types and constraint types start with no entries and their _statInfo stays null, so
    // these maps fill only through setJobTypeCount, setNumZeroDurationNonMilestoneActivities and
    // setConstraintTypeCount, in the order those calls arrive.
    String[] empty = new String[0];
    _jobTypeStats = new StatMap("Job Types", empty);
    _constraintTypeStats = new StatMap("Constraint Details", empty);
  }

  /**
   * Sets the number of activities.
   * @param count The number of activities.
   */
  public void setNumActivities(int count) { _overviewStats.setCount(ACTIVITIES, count); }
  public void setNumResources(int count) { _overviewStats.setCount(RESOURCES, count); }
  public void setNumConstraints(int count) {_overviewStats.setCount(CONSTRAINTS, count); }
  public void setNumBuffers(int count) { _overviewStats.setCount(BUFFERS, count); }
  public void setNumIsolatedActivities(int count) { _networkStats.setCount(ISOLATED_ACTIVITIES, count); }
  public void setNumStartActivities(int count) { _networkStats.setCount(START_ACTIVITIES, count); }
  public void setNumEndActivities(int count) { _networkStats.setCount(END_ACTIVITIES, count); }

  /**
   * jobType serves as both key and display name; an unseen name adds a new entry that is shown
   * even at 0, and a repeated name overwrites the earlier count.
   */
  public void setJobTypeCount(String jobType, int count) { _jobTypeStats.setCount(jobType, count); }

  /**
   * A name other than the two built-in status names adds an extra entry to the Work Status section
   * rather than updating an existing one.
   */
  public void setJobStatusCount(String jobStatus, int count) { _jobStatusStats.setCount(jobStatus, count); }
  public void setNumCompleteActivities(int count) { _jobStatusStats.setCount(COMPLETE_ACTIVITIES, count); }
  public void setNumStartedActivities(int count) { _jobStatusStats.setCount(STARTED_ACTIVITIES, count); }

  public void setNumActivitiesWithResourceRequirements(int count) {
    _activityStats.setCount(ACTIVITIES_WITH_REQS, count);
  }

  public void setNumActivitiesWithoutResourceRequirements(int count) {
    _activityStats.setCount(ACTIVITIES_WITHOUT_REQS, count);
  }

  public void setActivityDurationStatistics(DurationStatistics durationStatistics) {
    // ACTIVITY_DURATIONS maps to the DurationInfo built in the constructor, which the cast in
    // StatMap.setDurationStatistics requires.
    _activityStats.setDurationStatistics(ACTIVITY_DURATIONS, durationStatistics);
  }

  public void setNumZeroFloatActivities(int count) { _floatStats.setCount(ZERO_FLOAT_ACTIVITIES, count); }
  public void setNumNegativeFloatActivities(int count) {
    _floatStats.setCount(NEGATIVE_FLOAT_ACTIVITIES, count);
  }

  /**
   * Puts an entry into the Job Types section, which otherwise starts empty, so calling this makes
   * that section non-empty.
   */
  public void setNumZeroDurationNonMilestoneActivities(int count) {
    _jobTypeStats.setCount(ZERO_DURATION_NON_MILESTONE_ACTIVITIES, count);
  }

  /**
   * Sets the number of constraints of a given type to a given count.
   *
   * @param type the name of the constraint type
   * @param count the count of this constraint type
   */
  public void setConstraintTypeCount(String type, int count) {
    _constraintTypeStats.setCount(type, count);
  }

  public void setNumTotalCalendars(int count) { _calendarStats.setCount(TOTAL_CALENDARS, count); }
  public void setNumCalendarsInUse(int count) { _calendarStats.setCount(CALENDARS_IN_USE, count); }

  /**
   * Sets the total amount that various stats are linked to.
   * E.g. this sets the total activity amount that activity stats are linked to (therefore, the user can see the percentages each of these stats make up).
   */
  public void linkOverviewCounts() {
    // Links are object references, so totals set after this call still show up; entries added by
    // setJobTypeCount or setConstraintTypeCount after this call stay unlinked and get no
    // percentage. Example: with 200 activities and 50 complete, the complete row can show 25%.
    _activityStats.linkAllTo(activityCount);
    _jobStatusStats.linkAllTo(activityCount);
    _jobTypeStats.linkAllTo(activityCount);
    _constraintTypeStats.linkAllTo(constraintCount);
  }

  /**
   * Class representing a map of statistics.
   * Statistics can have a name, explanations, count, and show status.
   * Statistics may also be grouped into a separate map under a given name.
   */
  public static class StatMap {
    public String _name;
    public Map<String, StatInfo> _statistics;
    /**
     * The declared entries in display order; only the StatInfo[] constructor sets it, and it stays
     * null for maps built from a String[], so readers must check it for null.
     */
    public StatInfo[] _statInfo;

    private StatMap(String name, String[] initCategories) {
      _name = name;
      // A zero-length input gets an initial capacity of 20 instead of 0; capacity affects only
      // resizing, not contents.
      _statistics = new LinkedHashMap<>(initCategories.length == 0 ? 20 : initCategories.length);
      for (String category : initCategories) {
        // Entries made from a bare name have no explanation and are shown even when their count is
        // 0.
        _statistics.put(category, new StatInfo(category));
      }
    }

    private StatMap(String name, StatInfo[] statInfo) {
      _name = name;
      _statInfo = statInfo;
      _statistics = new LinkedHashMap<>(_statInfo.length == 0 ? 20 : _statInfo.length);
      for (StatInfo category : _statInfo) {
        _statistics.put(category._name, category);
      }
    }

    /**
     * Looks up by display name and adds a StatInfo with no explanation and showIf0 true when the
     * name is missing, so any name a setter passes ends up rendered; for an existing entry only
     * the count is replaced.
     */
    private void setCount(String category, int count) {
      StatInfo statInfo = _statistics.get(category);
      if (statInfo == null) {
        statInfo = new StatInfo(category);
        _statistics.put(category, statInfo);
      }
      statInfo.setCount(count);
    }

    /**
     * Unlike setCount this creates nothing: the category must already map to a DurationInfo for
     * the cast and call to succeed.
     */
    private void setDurationStatistics(String category, DurationStatistics durationStatistics) {
      ((DurationInfo) _statistics.get(category)).setDurationStatistics(durationStatistics);
    }

    /**
     * Replaces any earlier link on every current entry, including the DurationInfo in the activity
     * section.
     */
    private void linkAllTo(StatInfo totalStat) {
      for (Map.Entry<String, StatInfo> stat : _statistics.entrySet()) {
        stat.getValue()._linkedInfo = totalStat;
      }
    }
  }

  /**
   * _count defaults to 0 and _showIf0 to true; _linkedInfo, when set, is the total this count is
   * shown as a share of.
   */
  public static class StatInfo {
    public String _name;
    public String _explanation;
    public boolean _showIf0 = true;
    public int _count = 0;
    public StatInfo _linkedInfo;

    private StatInfo(String name) {
      _name = name;
    }

    private StatInfo(String name, String explanation, boolean showIf0) {
      this._name = name;
      this._explanation = explanation;
      this._showIf0 = showIf0;
    }

    private void setCount(int count) { _count = count; }
  }

  /**
   * Leaves the inherited count at 0; its data lives in _durationStatistics, which a renderer reads
   * instead of the count.
   */
  public static class DurationInfo extends StatInfo {
    public DurationStatistics _durationStatistics;

    private DurationInfo(String name, String explanation, boolean showIf0) {
      super(name, explanation, showIf0);
    }

    private void setDurationStatistics(DurationStatistics durationStatistics) { _durationStatistics = durationStatistics; }
  }
}
