package com.drarator.aurora.model.rules.imprt;

import com.google.common.base.MoreObjects;
import com.google.common.collect.ImmutableMap;
import com.drarator.aurora.filing.excel.CSVWrapper;
import com.drarator.aurora.messaging.AuroraMessage;
import com.drarator.aurora.messaging.Dispatcher;
import com.drarator.aurora.messaging.MessagingFacade;
import com.drarator.aurora.model.DomainException;
import com.drarator.aurora.model.SchedulingMessageRule;
import com.drarator.aurora.model.SchedulingRuleActionHandler;
import com.drarator.aurora.model.curator.RuleActionHandler;
import com.drarator.aurora.model.elements.SchedulingCalendar;
import com.drarator.aurora.model.elements.calendar.CalendarException;
import com.drarator.aurora.model.elements.calendar.DailyRoutine;
import com.drarator.aurora.model.elements.calendar.Routine;
import com.drarator.aurora.model.rules.EditCalendar;
import com.drarator.aurora.util.AttributeValue;
import com.drarator.aurora.util.ConfigObject;
import com.drarator.aurora.util.Pair;
import com.drarator.aurora.util.ShaiCalendar;
import com.drarator.aurora.util.identifiers.Identifier;
import com.drarator.aurora.util.progress.ProgressSender;
import com.drarator.boeing.model.elements.BoeingFlow;
import com.dordelio.utils.ListUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.SwingUtilities;

/**
 * Import a microplanner schedule from a CSV file
 */
public class MicroplannerCsvImport extends SchedulingMessageRule {
    /**
     * The message names this rule handles, and the start and completion messages it sends to
     * listeners.
     */
    public static final String IMPORT_FROM_MICROPLANNER_CSV = "ImportFromMicroplannerCsv";
    public static final String START_IMPORT_FROM_MICROPLANNER_CSV = "StartImportFromMicroplannerCsv";
    public static final String IMPORT_FROM_MICROPLANNER_CSV_COMPLETE = "ImportFromMicroplannerCsvComplete";

    /**
     * filePath is read as a String. createDefaultViews is read as a boolean field of the
     * triggering message.
     */
    public static final String FILE_PATH_PARAM = "filePath";
    public static final String CREATE_DEFAULT_VIEWS = "createDefaultViews";

    private static final String PROGRESS_MSG = "Importing...";
    private static final String READING_FILE = "Reading file";
    private static final String CREATING_FLOWS = "Creating flows";
    private static final String CREATING_CALENDARS = "Creating calendars";
    private static final String CREATING_ACTIVITIES = "Creating activities";
    private static final String CREATING_CONSTRAINTS = "Creating constraints";

    // Microplanner constraint types map to FSS enum strings
    // This map is for activities.  Hammocks are treated differently.
    private static final Map<String, String> CONSTRAINT_RELATION_MAP = new ImmutableMap.Builder<String, String>()
        .put("Finish to Start", "FS")
        .build();

    private ProgressSender        _progressSender;
    private Dispatcher            _dispatcher;
    private SchedulingRuleActionHandler _srah;

    // Main data structures
    private FlowData _flowData;
    private List<ActivityRow>   _activityData;
    private List<ConstraintRow> _constraintData;

    // Maps from names to Aurora entities
    private Map<String, Identifier> _calendarMap;
    private Map<String, Identifier> _flowMap;
    private Map<String, Identifier> _activitiesMap;

    public MicroplannerCsvImport() {
        this(IMPORT_FROM_MICROPLANNER_CSV);
    }

    public MicroplannerCsvImport(String msg) {
        super(msg);
    }

    @Override
    public void initialize(SchedulingRuleActionHandler srah, ConfigObject config) throws DomainException {
        super.initialize(srah, config);
        _progressSender = new ProgressSender();
        _dispatcher = MessagingFacade.coreDispatcher();
    }

    @Override
    public void fire(SchedulingRuleActionHandler srah, AuroraMessage msg) throws DomainException {
        _srah = srah;

        // Generate a start message, for listeners that need to know
        // when processing has begun and what rule it belongs to.
        AuroraMessage startMessage = new AuroraMessage(START_IMPORT_FROM_MICROPLANNER_CSV);
        srah.sendAuroraMessage(startMessage);

        // Collect the relevant attributes
        String filePath = (String) msg.getField(FILE_PATH_PARAM);

        // Start processing and report progress
        _progressSender.sendProgressMessage(_dispatcher, READING_FILE, 0);
        // The steps run in a fixed order. Activities look up _flowMap and _calendarMap, and
        // constraints look up _activitiesMap, so each step must run after the ones that fill its
        // maps.
        readFile(filePath);
        _progressSender.sendProgressMessage(_dispatcher, CREATING_FLOWS, 20);
        createFlows();
        _progressSender.sendProgressMessage(_dispatcher, CREATING_CALENDARS, 40);
        createCalendars();
        _progressSender.sendProgressMessage(_dispatcher, CREATING_ACTIVITIES, 60);
        createActivities();
        _progressSender.sendProgressMessage(_dispatcher, CREATING_CONSTRAINTS, 80);
        createConstraints();
        _progressSender.sendProgressMessage(_dispatcher, PROGRESS_MSG, 99);

        // Generate a completion message, for listeners that need to know
        // when processing has finished and what rule it belongs to
        _progressSender.queueProgressMessage(_dispatcher, PROGRESS_MSG, 100);
        AuroraMessage completeMessage = new AuroraMessage(IMPORT_FROM_MICROPLANNER_CSV_COMPLETE);
        srah.sendAuroraMessage(completeMessage);

        // Do we want to create default views for the imported structure?
        if (msg.getBooleanField(CREATE_DEFAULT_VIEWS)) {
            // Views are requested after the completion message has been sent. They are built from
            // the flows created in this call.
            createDefaultViews(filePath);
        }
    }

    private void readFile(String filePath) {
        CSVWrapper csvWrapper = new CSVWrapper(null, filePath);

        _flowData = new FlowData();
        _activityData = new ArrayList<>();
        _constraintData = new ArrayList<>();
        // Rows are read from 2 through getNumberOfEntries inclusive, so row 1 is never treated as
        // data.
        for (int i=2; i<=csvWrapper.getNumberOfEntries(); ++i) {    // Start in row 2
            String nodeId = csvWrapper.getStringValueAt(i, 1);
            String succeeding = csvWrapper.getStringValueAt(i, 2);
            String type = csvWrapper.getStringValueAt(i, 5);

            // An empty succeeding column (column 2) marks an activity row. Any other row is a
            // constraint from the node in column 1 to the node in column 2.
            if (succeeding == null) {
                // This is an activity row; enstack into the activity data structure
                String flowName = csvWrapper.getStringValueAt(i, 4);
                // Flow names go into a set, so repeated names across rows give one flow each.
                _flowData._names.add(flowName);


                ActivityRow activityRow = new ActivityRow();
                activityRow._nodeId = nodeId;
                activityRow._flowName = flowName;
                activityRow._type = type;
                activityRow._description = csvWrapper.getStringValueAt(i, 7);
                activityRow._calendarName = csvWrapper.getStringValueAt(i, 8);
                // A missing duration cell becomes 0 rather than failing the row.
                activityRow._daysDuration = MoreObjects.firstNonNull(csvWrapper.getIntValueAt(i, 9),0);
                activityRow._startEarly = csvWrapper.getDateAt(i, 15, "d-MMM-yy");
                activityRow._finishEarly = csvWrapper.getDateAt(i, 16, "d-MMM-yy");
                _activityData.add(activityRow);
            } else {
                // Hammock constraint rows are skipped
                if (!"Hammock".equals(type)) {
                    // This is a constraint row; enstack into the constraint data structure
                    ConstraintRow constraintRow  = new ConstraintRow();
                    constraintRow._nodeId = nodeId;
                    constraintRow._succeedingId = succeeding;
                    constraintRow._type = type;
                    _constraintData.add(constraintRow);
                }
            }
        }
    }

    private void createFlows() throws DomainException {
        _flowMap = new HashMap<>();
        for (String flowName : _flowData._names) {
            _flowMap.put(flowName, createFlow(flowName));
        }
    }

    protected Identifier createFlow(String flowName) throws DomainException {
        return CreationUtilities.createFlow(_srah, null, flowName, Collections.emptyList(), true);
    }

    private void createCalendars() throws DomainException {
        _calendarMap = new HashMap<>();
        _calendarMap.put("Five Day", createCalendar("Five Day", getFiveDayCalendarWorkdays()));
        _calendarMap.put("Six Day", createCalendar("Six Day", getSixDayCalendarWorkdays()));
    }

    private Identifier createCalendar(String calName, Map<Integer, List<Pair<Double,Double>>> workdayShifts) throws DomainException {
        Map<String, Object> params = new HashMap<>();
        params.put("name", calName);
        Identifier calId = null;
        List<?> results = null;
        results = _srah.sendRuleMessage("CreateCalendar", params);
        // On failure this prints a message and returns null, which createCalendars still stores
        // under the calendar name.
        if (results == null || results.isEmpty()) {
            System.out.println("Failed to create an Aurora calendar for " + calName);
        } else {
            // The first result is taken as the new calendar's id.
            calId = (Identifier) results.get(0);
            if(calId != null) {
                // We created it, now edit it so that it will have the desired properties
                Routine routine = buildRoutine(_srah, calId, workdayShifts);
                AttributeValue[] editParams = {
                        new AttributeValue(EditCalendar.ID_PROP, calId),
                        new AttributeValue("property", "routines"),
                        new AttributeValue("action", "edit"),
                        new AttributeValue("value", routine)
                };
                // Setting routines through the EditCalendar rule gives the calendar its weekday
                // shifts. Without this edit it keeps whatever routine it was created with.
                _srah.sendRuleMessage("EditCalendar", editParams);
            }
        }
        return calId;
    }

    private void createActivities() throws DomainException {
        ListUtils.map(_activityData, ad -> ad._type);
        _activitiesMap = new HashMap<>();

        for (ActivityRow activityRow : _activityData) {
            List<AttributeValue> setSlots = new ArrayList<>();
            String nodeId = activityRow._nodeId;
            setSlots.add(new AttributeValue("IP Number", nodeId));
            setSlots.add(new AttributeValue("job type", activityRow._type));
            setSlots.add(new AttributeValue("description", activityRow._description));

            // Need to compute corrected duration
            Identifier calId = _calendarMap.get(activityRow._calendarName);
            setSlots.add(new AttributeValue("calendar", calId));
            SchedulingCalendar cal = (SchedulingCalendar) _srah.getElement(calId);
            double hoursPerDay = cal.getStandardDailyRoutine(null).getTotalHours();
            // This converts working days to 24-hour days. For example, if the calendar totals 8
            // hours a day, a 3-day row gives 3 * 8 / 24 = 1.0.
            double daysDuration = (activityRow._daysDuration * hoursPerDay) / 24.0;
            setSlots.add(new AttributeValue("days duration", daysDuration));
            setSlots.add(new AttributeValue("start date", new ShaiCalendar(activityRow._startEarly)));
            setSlots.add(new AttributeValue("end date", new ShaiCalendar(activityRow._finishEarly)));
            Identifier flowId = _flowMap.get(activityRow._flowName);
            Identifier activityId = CreationUtilities.createActivityInFlow(nodeId, _srah, flowId, null, setSlots);

            // A repeated node ID replaces the earlier entry, so constraints attach to the last
            // activity created with that ID.
            _activitiesMap.put(nodeId, activityId);
        }
    }

    private void createConstraints() throws DomainException {
        ListUtils.map(_constraintData, cd -> cd._type);
        for (ConstraintRow constraintRow : _constraintData) {
            String nodeId = constraintRow._nodeId;
            Identifier pred = _activitiesMap.get(nodeId);
            if (pred == null) {
                System.err.println(String.format("Unknown node ID (%s) in constraint row", nodeId));
                // Returning here ends the whole pass, so every later constraint row is also left
                // uncreated. The same applies to the two checks below.
                return;
            }
            String succeedingId = constraintRow._succeedingId;
            Identifier succ = _activitiesMap.get(succeedingId);
            if (succ == null) {
                System.err.println(String.format("Unknown succeeding ID (%s) in constraint row", succeedingId));
                return;
            }
            // "Finish to Start" is the only mapped type, giving "FS". Any other type stops the
            // pass.
            String type = CONSTRAINT_RELATION_MAP.get(constraintRow._type);
            if (type == null) {
                System.err.println(String.format("Unknown type (%s) in constraint row", constraintRow._type));
                return;
            }

            List<AttributeValue> fieldList = new ArrayList<>();
            fieldList.add(new AttributeValue("type", "temporalConstraintType"));
            fieldList.add(new AttributeValue("first", pred));
            fieldList.add(new AttributeValue("second", succ));
            fieldList.add(new AttributeValue("relation", type));
            // Every constraint gets the same qualifier, zero offset and full importance. Only the
            // endpoints and the relation vary by row.
            fieldList.add(new AttributeValue("qualifier", "LEQ"));
            fieldList.add(new AttributeValue("offset", 0.0));
            fieldList.add(new AttributeValue("importance", 1.0));

            AttributeValue[] fields = fieldList.toArray(new AttributeValue[0]);
            List<?> results = _srah.sendRuleMessage("CreateConstraint", fields);
            if (results == null || results.isEmpty()) {
                System.err.println("Failed to create FS Constraint");
            }
        }
    }

    private void createDefaultViews(String filePath) throws DomainException {
        CreateDefaultViewsAction createDefaultViewsAction = new CreateDefaultViewsAction();
        String fileName = new File(filePath).getName();
        List<CreateDefaultViewsAction.ProjectProxy> projects = getProjects();

        // The file name and project list are computed on the calling thread. Only the view
        // creation itself is deferred to the Swing event thread.
        SwingUtilities.invokeLater(() -> createDefaultViewsAction.run(fileName, projects));
    }

    private List<CreateDefaultViewsAction.ProjectProxy> getProjects() throws DomainException {
        List<CreateDefaultViewsAction.ProjectProxy> projects = new ArrayList<>();
        for (Identifier flowId : _flowMap.values()) {
            BoeingFlow flow = (BoeingFlow) _srah.getElement(flowId);
            projects.add(new MyProjectProxy());
        }
        return projects;
    }

    ////////////////////////////////////////////////////////////////////////////////////////
    // Fixed workday shifts for the built-in calendars
    private Map<Integer, List<Pair<Double, Double>>> getFiveDayCalendarWorkdays() {
        // Weekdays 2 through 6 get the shift. Weekdays 1 and 7 get none.
        return getCalendarWorkdays(2, 6);
    }

    private Map<Integer, List<Pair<Double, Double>>> getSixDayCalendarWorkdays() {
        // This is the same as the five-day calendar, with weekday 7 added.
        return getCalendarWorkdays(2, 7);
    }

    private Map<Integer, List<Pair<Double, Double>>> getCalendarWorkdays(int startDay, int endDay) {
        Map<Integer, List<Pair<Double, Double>>> workdays = new HashMap<>();

        List<Pair<Double, Double>> shifts = new ArrayList<>();
        // A single list is shared by every weekday in the map. buildRoutine only reads it.
        shifts.add(new Pair(7.0, 8.0));

        for (int i=startDay; i<=endDay; ++i) {
            workdays.put(i, shifts);
        }

        return workdays;
    }

    private static Routine buildRoutine(RuleActionHandler srah, Identifier calendarId, Map<Integer, List<Pair<Double, Double>>> workdayShifts) throws DomainException {
        List<Routine> routines = srah.getPropertyValueMultiple(calendarId, "routines", false);
        Routine routine;
        // With no existing routine, the new one spans the start_of_time to end_of_time globals.
        // Otherwise the first existing routine is used as the base.
        if (routines == null || routines.isEmpty()) {
            ShaiCalendar startOfTime = (ShaiCalendar) srah.getGlobal("start_of_time");
            ShaiCalendar endOfTime = (ShaiCalendar) srah.getGlobal("end_of_time");
            routine = new Routine(startOfTime, endOfTime);
        } else {
            routine = new Routine(routines.get(0));
        }

        // All seven weekdays are replaced. A day missing from workdayShifts gets an empty
        // DailyRoutine, which clears any shifts it had before.
        for (int i=1; i<=7; i++) {
            List<Pair<Double, Double>> shifts = workdayShifts.get(i);
            DailyRoutine daily = new DailyRoutine();
            if (shifts != null && shifts.size() > 0) {
                // Shifts are named "Shift 1", "Shift 2" and so on, in list order, restarting for
                // each weekday.
                int shiftCounter = 1;
                for (Pair<Double, Double> pair : shifts) {
                    try {
                        daily.addShift(pair.getFirst(), pair.getSecond(),
                                String.format("Shift %d", shiftCounter++));
                    } catch (CalendarException exc) {
                        // CalendarException is wrapped so that callers only need to handle
                        // DomainException.
                        throw new DomainException("Exception while calling addShift", exc);
                    }
                }
            }
            routine.setDailyRoutineForWeekday(i, daily);
        }
        return routine;
    }

    ////////////////////////////////////////////////////////////////////////////////////////
    // Private classes
    private static class FlowData {
        /**
         * A set keeps flow names unique. Iteration order is not defined, so flows are not created
         * in file order.
         */
        private Set<String> _names = new HashSet();
    }
    private static class ActivityRow {
        private String _nodeId;
        private String _flowName;
        private String _type;
        private String _description;
        private String _calendarName;
        private int  _daysDuration;
        private Date _startEarly;
        private Date _finishEarly;
    }
    private static class ConstraintRow {
        private String _nodeId;
        private String _succeedingId;
        private String _type;
    }

    // Needed in order to call CreateDefaultViewsAction
    private static class MyProjectProxy implements CreateDefaultViewsAction.ProjectProxy {

        @Override
        public ShaiCalendar getCurrentTime() {
            return null;
        }

        @Override
        public ShaiCalendar getProjectEnd() {
            return null;
        }
    }
}
