/*
 * Turns the tasks of one MPXJ project into activities of a flow, then links them. The constructor
 * reads the import options from the request once, and makeActivities is then called once per
 * project, with the flow and calendars made for that project beforehand. For each task it keeps,
 * it fills an ordered attribute map from the getters and the optional attributes, creates the
 * activity, and records it both in a map local to the call and in the caller's ActivityData. Only
 * after every activity exists does it turn predecessor relations into constraints. It can then add
 * Start and End milestones around the activities left without a predecessor or a successor.
 */
package com.drarator.aurora.model.rules.imprt.msproject.makers.activities;

import com.drarator.aurora.messaging.AuroraMessage;
import com.drarator.aurora.model.DomainException;
import com.drarator.aurora.model.SchedulingRuleActionHandler;
import com.drarator.aurora.model.rules.imprt.CreationUtilities;
import com.drarator.aurora.model.rules.imprt.msproject.A_AttributeGetter;
import com.drarator.aurora.model.rules.imprt.msproject.ProjectImport;
import com.drarator.aurora.model.rules.imprt.msproject.ProjectImportUtil;
import com.drarator.aurora.model.rules.imprt.msproject.WbsDataTransformer;
import com.drarator.aurora.model.rules.imprt.msproject.data.ActivityData;
import com.drarator.aurora.model.rules.imprt.msproject.data.CalendarData;
import com.drarator.aurora.model.rules.imprt.msproject.makers.flows.FlowsMaker;
import com.drarator.aurora.ui.limitations.AuroraViewerLimiter;
import com.drarator.aurora.ui.logic.RoleManager;
import com.drarator.aurora.util.AttributeValue;
import com.drarator.aurora.util.ProjectXmlLogger;
import com.drarator.aurora.util.ShaiCalendar;
import com.drarator.aurora.util.identifiers.Identifier;
import com.drarator.aurora.util.time.TimeUtils;

import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.sf.mpxj.ProjectFile;
import net.sf.mpxj.Relation;
import net.sf.mpxj.RelationType;
import net.sf.mpxj.Task;

/**
 * Makes the activities of an imported project, one per task that is an activity, and a constraint
 * per relation between two of them; the import's options decide what they hold. A user in the
 * viewer role gets only the tasks the viewer's activity limit allows.
 */
public class ActivitiesMaker {
  /**
   * A relation type missing from this map falls back to "FS" when its constraint is made.
   */
  private static final Map<RelationType, String> RELATIONS = Map.of(RelationType.FINISH_START, "FS", RelationType.START_START, "SS",
      RelationType.FINISH_FINISH, "FF", RelationType.START_FINISH, "SF");

  /** The activity's "IP Number" is the unique id of its task. */
  private static final A_AttributeGetter<Task> IP_NUMBER = new A_AttributeGetter<Task>() {
    @Override
    public void getAttributes(ProjectFile project, Task task, Map<String, Object> attributes) {
      attributes.put("IP Number", String.valueOf(task.getUniqueID()));
    }
  };

  private final SchedulingRuleActionHandler _srah;
  private final ProjectXmlLogger _logger;
  private final boolean _importCriticalPath;
  private final boolean _importScheduleDates;
  private final boolean _roundTripPlanned;
  private final boolean _addCommonStartEnd;
  private final Number _aggressivePercent;
  /**
   * The role is read once, when the maker is built; a role change after that does not affect this
   * maker.
   */
  private final boolean _viewer = RoleManager.getInstance().isAuroraViewer();

  /**
   * @param options the import request, with the options of ProjectImport
   */
  public ActivitiesMaker(SchedulingRuleActionHandler srah, ProjectXmlLogger logger, AuroraMessage options) {
    _srah = srah;
    _logger = logger;
    _importCriticalPath = options.getBooleanField(ProjectImport.IMPORT_CRITICAL_PATH);
    _importScheduleDates = options.getBooleanField(ProjectImport.IMPORT_SCHEDULE_DATES);
    _roundTripPlanned = options.getBooleanField(ProjectImport.ROUND_TRIP_PLANNED);
    _addCommonStartEnd = options.getBooleanField(ProjectImport.ADD_COMMON_START_END);
    // Null when the request has no percent; the aggressive duration is then left as the getters
    // and the round-trip step set it.
    _aggressivePercent = (Number) options.getField(ProjectImport.AGGRESSIVE_PERCENT);
  }

  /** Makes the project's activities in the flow and records them in activityData, then the constraints. */
  public void makeActivities(ProjectFile project, Identifier flowId, CalendarData calendars, ActivityData activityData)
      throws DomainException {
    // All getters write into the same map, so a later getter overwrites any key an earlier one
    // put; the default attributes therefore come first.
    List<A_AttributeGetter<Task>> getters = new ArrayList<>();
    getters.add(new DefaultActivityAttributes(calendars, _logger, IP_NUMBER));
    if (_importCriticalPath) {
      getters.add(new CriticalPath());
    }
    getters.add(new TotalFloat());
    // Holds only this call's activities, so constraints and milestones stay inside one project,
    // while activityData may collect the activities of several projects.
    Map<Integer, Identifier> made = new LinkedHashMap<>();
    for (Task task : project.getTasks()) {
      // Tasks with no unique id or id 0, summary tasks, and tasks beyond the viewer's activity
      // limit are not made.
      if (!ProjectImport.uniqueIdIsInteresting(task.getUniqueID()) || !ProjectImportUtil.isActivity(task)
          || (_viewer && !AuroraViewerLimiter.shouldImportActivity(task))) {
        continue;
      }
      Map<String, Object> attributes = new LinkedHashMap<>();
      for (A_AttributeGetter<Task> getter : getters) {
        getter.getAttributes(project, task, attributes);
      }
      addOptionalAttributes(project, task, attributes);
      // The "wbs id" property is set only when the task has a WBS id.
      if (FlowsMaker.getWbsId(task) != null) {
        attributes.put(WbsDataTransformer.WBS_ID_PROPERTY, FlowsMaker.getWbsId(task));
      }
      Identifier activityId = createActivity(flowId, attributes);
      // If two tasks share a unique id, the later activity replaces the earlier one in both maps,
      // and the earlier one then gets no constraints.
      made.put(task.getUniqueID(), activityId);
      activityData.put(task.getUniqueID(), activityId);
    }
    Set<Identifier> withPredecessor = new HashSet<>();
    Set<Identifier> withSuccessor = new HashSet<>();
    // Runs after every task has been made, so a relation may point to a task that comes later in
    // the task list.
    makeConstraints(project, made, withPredecessor, withSuccessor);
    // With no activity made, no milestones are added.
    if (_addCommonStartEnd && !made.isEmpty()) {
      addCommonStartAndEnd(flowId, calendars, made.values(), withPredecessor, withSuccessor);
    }
  }

  /** Round-trip planned: the planned duration and dates; the aggressive duration; the schedule dates. */
  private void addOptionalAttributes(ProjectFile project, Task task, Map<String, Object> attributes) {
    // Example: a planned duration of 2 days with 8-hour days gives 16 hours, so "days duration" is
    // 16/24, about 0.667, and "safe" and "aggressive" are both 16.
    if (_roundTripPlanned && task.getPlannedDuration() != null) {
      double hours = ProjectImport.getHoursDuration(task.getPlannedDuration(), project);
      attributes.put("days duration", hours / 24);
      attributes.put("safe duration", hours);
      attributes.put("aggressive duration", hours);
    }
    if (_aggressivePercent != null && attributes.get("safe duration") != null) {
      // Scales whichever "safe duration" the map holds; continuing the example, a percent of 75
      // makes the aggressive duration 16 * 75 / 100 = 12.
      attributes.put("aggressive duration", (Double) attributes.get("safe duration") * _aggressivePercent.doubleValue() / 100);
    }
    if (_importScheduleDates) {
      // The planned date is used only with round-trip planned and when the task has one; otherwise
      // the scheduled date is used, and a null date leaves the property unset.
      putDate(attributes, "start date", _roundTripPlanned && task.getPlannedStart() != null ? task.getPlannedStart() : task.getStart());
      putDate(attributes, "end date", _roundTripPlanned && task.getPlannedFinish() != null ? task.getPlannedFinish() : task.getFinish());
    }
  }

  private static void putDate(Map<String, Object> attributes, String name, LocalDateTime date) {
    if (date != null) {
      attributes.put(name, new ShaiCalendar(TimeUtils.getDateFromLocalDateTime(date)));
    }
  }

  private Identifier createActivity(Identifier flowId, Map<String, Object> attributes) throws DomainException {
    List<AttributeValue> slots = new ArrayList<>();
    attributes.forEach((prop, value) -> slots.add(new AttributeValue(prop, value)));
    // Every map entry, the name included, becomes a slot; the name is also passed on its own.
    return CreationUtilities.createActivityInFlow((String) attributes.get("name"), _srah, flowId, null, slots);
  }

  /**
   * One constraint per relation whose two tasks became activities; lags are work time in days of
   * 24 h. Notes the activities that got a predecessor and those that got a successor.
   */
  private void makeConstraints(ProjectFile project, Map<Integer, Identifier> made, Set<Identifier> withPredecessor,
      Set<Identifier> withSuccessor) throws DomainException {
    for (Task task : project.getTasks()) {
      // A task that was not made gets an empty relation list, so its relations are skipped.
      Identifier succ = made.get(task.getUniqueID());
      for (Relation relation : succ == null ? List.<Relation>of() : task.getPredecessors()) {
        Task predTask = relation.getPredecessorTask();
        Identifier pred = made.get(predTask.getUniqueID());
        if (pred == null) {
          // Tasks left out by the viewer's limit are dropped without a word.
          if (!_viewer || AuroraViewerLimiter.wasTaskImported(predTask)) {
            _logger.warning("Relation from " + predTask.getName() + " to " + task.getName() + " dropped: " + predTask.getName()
                + " is not an activity");
          }
          continue;
        }
        // Example: a lag of 1 working day with 8-hour days is 8 hours, giving an offset of 8/24,
        // about 0.333; a negative lag gives a negative offset.
        double lagDays = ProjectImport.getHoursDuration(relation.getLag(), project) / 24;
        createConstraint(pred, succ, RELATIONS.getOrDefault(relation.getType(), "FS"), lagDays);
        // These two sets decide which activities get linked to the common Start and End
        // milestones.
        withSuccessor.add(pred);
        withPredecessor.add(succ);
      }
    }
  }

  /**
   * A "Start" milestone before every activity without a predecessor and an "End" milestone after
   * every one without a successor, at the earliest start and the latest end.
   */
  private void addCommonStartAndEnd(Identifier flowId, CalendarData calendars, Collection<Identifier> activities,
      Set<Identifier> withPredecessor, Set<Identifier> withSuccessor) throws DomainException {
    // The dates are read back from the activities as the model stored them; when none has the
    // property, the milestone gets no dates.
    Identifier start = createMilestone(flowId, "Start", calendars, getOuterDate(activities, "start date", true));
    Identifier end = createMilestone(flowId, "End", calendars, getOuterDate(activities, "end date", false));
    for (Identifier activity : activities) {
      // An activity with neither a predecessor nor a successor gets both links.
      if (!withPredecessor.contains(activity)) {
        createConstraint(start, activity, "FS", 0);
      }
      if (!withSuccessor.contains(activity)) {
        createConstraint(activity, end, "FS", 0);
      }
    }
  }

  private Identifier createMilestone(Identifier flowId, String name, CalendarData calendars, ShaiCalendar date) throws DomainException {
    Map<String, Object> attributes = new LinkedHashMap<>();
    attributes.put("name", name);
    // A zero-length milestone, on the project's default calendar when there is one.
    attributes.put("days duration", 0.0);
    attributes.put("job type", "Milestone");
    if (calendars.getDefaultCalendar() != null) {
      attributes.put("calendar", calendars.getDefaultCalendar());
    }
    if (date != null) {
      attributes.put("start date", date);
      // The end date gets its own clone rather than the same instance as the start date.
      attributes.put("end date", date.clone());
    }
    return createActivity(flowId, attributes);
  }

  /** A copy of the earliest (or latest) value of the date property; null when none has one. */
  private ShaiCalendar getOuterDate(Collection<Identifier> activities, String property, boolean earliest) throws DomainException {
    ShaiCalendar outer = null;
    for (Identifier activity : activities) {
      ShaiCalendar date = (ShaiCalendar) _srah.getPropertyValueSingle(activity, property);
      // The comparison is strict, so among equal dates the first one found is kept.
      if (date != null && (outer == null || (earliest ? date.before(outer) : date.after(outer)))) {
        outer = date;
      }
    }
    // Returns a clone of the found date, not the instance read from the activity.
    return outer == null ? null : (ShaiCalendar) outer.clone();
  }

  private void createConstraint(Identifier pred, Identifier succ, String relation, double offsetDays) throws DomainException {
    // Every constraint uses the LEQ qualifier and an importance of 1; only the relation and the
    // offset vary.
    List<?> created = _srah.sendRuleMessage("CreateConstraint", new AttributeValue("type", "temporalConstraintType"),
        new AttributeValue("first", pred), new AttributeValue("second", succ), new AttributeValue("relation", relation),
        new AttributeValue("qualifier", "LEQ"), new AttributeValue("offset", Double.valueOf(offsetDays)),
        new AttributeValue("importance", Double.valueOf(1.)));
    // A failed constraint is only logged; the import goes on.
    if (created.isEmpty()) {
      _logger.warning("Failed to create the " + relation + " constraint from " + pred + " to " + succ);
    }
  }
}
