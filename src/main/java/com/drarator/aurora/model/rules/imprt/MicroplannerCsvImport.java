/*
 * Imports a CSV schedule export when fire is called. The rows are first read into activity and
 * constraint lists. Then flows, two fixed calendars, activities and constraints are created in
 * that order, because each step looks up identifiers stored by the step before it. Start and
 * complete messages bracket the work, and progress goes out through the core dispatcher at 0, 20,
 * 40, 60, 80 and 99, with a queued 100. All row data and identifier maps are instance fields that
 * each fire overwrites. If the message asks for it, default view creation is then scheduled on the
 * Swing event thread.
 */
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
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.SwingUtilities;

/**
 * CSV rule for Microplanner.
 */
public class MicroplannerCsvImport extends SchedulingMessageRule
{
    public static final String IMPORT_FROM_MICROPLANNER_CSV = "ImportFromMicroplannerCsv";
    public static final String START_IMPORT_FROM_MICROPLANNER_CSV =
            "StartImportFromMicroplannerCsv";
    public static final String IMPORT_FROM_MICROPLANNER_CSV_COMPLETE =
            "ImportFromMicroplannerCsvComplete";

    /**
     * Message field that holds the CSV path; fire casts it to String.
     */
    public static final String FILE_PATH_PARAM = "filePath";

    /**
     * Boolean message field; when true, default views are built after the import-complete message.
     */
    public static final String CREATE_DEFAULT_VIEWS = "createDefaultViews";

    private static final String PROGRESS_MSG = "Importing...";

    private static final String READING_FILE = "Reading file";
    private static final String CREATING_FLOWS = "Creating flows";
    private static final String CREATING_CALENDARS = "Creating calendars";
    private static final String CREATING_ACTIVITIES = "Creating activities";
    private static final String CREATING_CONSTRAINTS = "Creating constraints";

    /**
     * Only "Finish to Start" rows become constraints; a row of any other type is reported and
     * skipped.
     */
    private static final Map<String, String> CONSTRAINT_RELATION_MAP =
            new ImmutableMap.Builder<String, String>()
        .put("Finish to Start", "FS")
        .build();

    /**
     * Set only in initialize, so fire must not run before initialize.
     */
    private ProgressSender _progressSender;
    private Dispatcher _dispatcher;

    /**
     * Stored by fire before any creation step, because every helper reads it rather than taking it
     * as a parameter.
     */
    private SchedulingRuleActionHandler _srah;

    private FlowData _flowData;
    private List<ActivityRow> _activityData;
    private List<ConstraintRow> _constraintData;

    /**
     * Keyed by calendar name ("Five Day" or "Six Day"), flow name and CSV node ID respectively.
     */
    private Map<String, Identifier> _calendarMap;
    private Map<String, Identifier> _flowMap;
    private Map<String, Identifier> _activitiesMap;


    public MicroplannerCsvImport()
    {
        this(IMPORT_FROM_MICROPLANNER_CSV);
    }


    public MicroplannerCsvImport(String msg)
    {
        super(msg);
    }


    @Override
    public void initialize(
            SchedulingRuleActionHandler srah,
            ConfigObject           config) throws DomainException
    {
        super.initialize(srah, config);

        _progressSender = new ProgressSender();

        _dispatcher = MessagingFacade.coreDispatcher();
    }


    // ============================= Public Methods


    @Override
    @SuppressWarnings("unchecked")
    public void fire(SchedulingRuleActionHandler srah,
            AuroraMessage        msg) throws DomainException
    {
        // Must be set before readFile and the create steps, which all use _srah.
        _srah = srah;
        srah.sendAuroraMessage(
                new AuroraMessage(START_IMPORT_FROM_MICROPLANNER_CSV));

        String filePath = (String) msg.getField(FILE_PATH_PARAM);

        _progressSender.sendProgressMessage(_dispatcher, READING_FILE, 0);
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

        _progressSender.queueProgressMessage(_dispatcher, PROGRESS_MSG, 100);

        srah.sendAuroraMessage(
                new AuroraMessage(IMPORT_FROM_MICROPLANNER_CSV_COMPLETE));


        if ( msg.getBooleanField(CREATE_DEFAULT_VIEWS) )
        {
            createDefaultViews(filePath);
        }
    }


    /**
     * Reads the CSV file.
     */
    private void readFile(String filePath)
    {
        // The document passes null as the first argument and the file path as the second.
        CSVWrapper csvWrapper = new CSVWrapper(null, filePath);

        _flowData = new FlowData();
        _activityData = new ArrayList<ActivityRow>();
        _constraintData = new ArrayList<ConstraintRow>();

        // Starts at 2 with an inclusive upper bound, so row 1 is never read as data.
        for (int i = 2; i <= csvWrapper.getNumberOfEntries(); i++)
        {
            // Columns read: 1 node ID, 2 succeeding ID, 4 flow name, 5 type, 7 description, 8
            // calendar, 9 days duration, and 15 and 16 early start and finish.
            String nodeId = csvWrapper.getStringValueAt(i, 1);

            String succeeding = csvWrapper.getStringValueAt(i, 2);

            String type = csvWrapper.getStringValueAt(i, 5);

            // A row with no succeeding ID describes an activity; any other row describes a
            // relationship from nodeId to succeeding.
            if (succeeding == null)
            {
                String flowName = csvWrapper.getStringValueAt(i, 4);

                // A set, so several activities in one flow produce a single flow.
                _flowData._names.add(flowName);

                ActivityRow activityRow = new ActivityRow();

                activityRow._nodeId = nodeId;
                activityRow._flowName = flowName;
                activityRow._type = type;
                activityRow._description = csvWrapper.getStringValueAt(i, 7);
                activityRow._calendarName = csvWrapper.getStringValueAt(i, 8);
                // A blank duration cell becomes 0 days.
                activityRow._daysDuration =
                        MoreObjects.firstNonNull(csvWrapper.getIntValueAt(i, 9), 0).intValue();
                // Dates are parsed with the day-month-two-digit-year pattern shown.
                activityRow._startEarly = csvWrapper.getDateAt(i, 15, "d-MMM-yy");
                activityRow._finishEarly = csvWrapper.getDateAt(i, 16, "d-MMM-yy");

                _activityData.add(activityRow);
            }
            else
            {
                // Only relationship rows are filtered by "Hammock"; an activity row of that type
                // is still imported.
                if ( "Hammock".equals(type) )
                {
                    continue;
                }

                ConstraintRow constraintRow = new ConstraintRow();

                constraintRow._nodeId = nodeId;
                constraintRow._succeedingId = succeeding;
                constraintRow._type = type;

                _constraintData.add(constraintRow);
            }
        }
    }


    private void createFlows() throws DomainException
    {
        _flowMap = new HashMap<String, Identifier>();

        // HashSet iteration order, so the order in which flows are created is unspecified.
        for ( String flowName : _flowData._names )
        {
            _flowMap.put(flowName, createFlow(flowName));
        }
    }


    /**
     * Creates a flow with the given name.
     */
    protected Identifier createFlow(String flowName) throws DomainException
    {
        return CreationUtilities.createFlow(_srah, null, flowName, Collections.emptyList(), true);
    }


    private void createCalendars() throws DomainException
    {
        _calendarMap = new HashMap<String, Identifier>();

        // Only these two calendars are created, whatever calendar names appear in the CSV.
        _calendarMap.put(
                "Five Day", createCalendar("Five Day", getFiveDayCalendarWorkdays()));

        _calendarMap.put(
                "Six Day", createCalendar("Six Day", getSixDayCalendarWorkdays()));
    }


    @SuppressWarnings("unchecked")
    private Identifier createCalendar(
            String calName,
            Map<Integer, List<Pair<Double, Double>>> workdayShifts)
        throws DomainException
    {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("name", calName);

        // On a null or empty result, the method logs and returns null, and that null is stored in
        // _calendarMap.
        List<?> results = _srah.sendRuleMessage("CreateCalendar", params);
        if ((results == null) || (results.isEmpty()))
        {
            System.out.println(
                    "Failed to create an Aurora calendar for " + calName);
            return null;
        }

        // Check for success
        Identifier calId = (Identifier) results.get(0);

        // The routine edit is sent only when creation returned an identifier.
        if (calId != null)
        {
            Routine routine = buildRoutine(_srah, calId, workdayShifts);

            AttributeValue[] editParams = {
                    new AttributeValue(EditCalendar.ID_PROP, calId),
                    new AttributeValue("property", "routines"),
                    new AttributeValue("action", "edit"),
                    new AttributeValue("value", routine)};

            _srah.sendRuleMessage("EditCalendar", editParams);
        }

        return calId;
    }


    // activities
    /**
     * Creates activities based on the data read from the CSV file.
     */
    private void createActivities() throws DomainException
    {
        ListUtils.map(_activityData, ad -> ad._type);

        _activitiesMap = new HashMap<String, Identifier>();

        for (ActivityRow activityRow : _activityData)
        {
            List<AttributeValue> setSlots = new ArrayList<AttributeValue>();

            String nodeId = activityRow._nodeId;

            setSlots.add(new AttributeValue("IP Number", nodeId));
            setSlots.add(new AttributeValue("job type", activityRow._type));
            setSlots.add(new AttributeValue("description", activityRow._description));

            // A calendar name other than "Five Day" or "Six Day" (a blank cell included) gets the
            // "Five Day" calendar.
            Identifier calId = _calendarMap.getOrDefault(activityRow._calendarName, _calendarMap.get("Five Day"));
            setSlots.add(new AttributeValue("calendar", calId));

            // Convert days duration into the hours per day of our calendar
            SchedulingCalendar cal = (SchedulingCalendar) _srah.getElement(calId);
            double hoursPerDay = cal.getStandardDailyRoutine(null).getTotalHours();

            double daysDuration = (activityRow._daysDuration * hoursPerDay) / 24.0d;
            setSlots.add(new AttributeValue("days duration", Double.valueOf(daysDuration)));
            setSlots.add(new AttributeValue("start date", new ShaiCalendar(activityRow._startEarly)));
            setSlots.add(new AttributeValue("end date", new ShaiCalendar(activityRow._finishEarly)));

            // Never missing, because readFile added every activity row's flow name to the flow
            // set.
            Identifier flowId = _flowMap.get(activityRow._flowName);

            Identifier activityId =
                    CreationUtilities.createActivityInFlow(nodeId, _srah, flowId, null, setSlots);

            // A duplicate node ID replaces the earlier entry, so constraints link to the last
            // activity created with that ID.
            _activitiesMap.put(nodeId, activityId);
        }
    }


    /**
     * Creates constraints based on the data read from the CSV file.
     */
    private void createConstraints() throws DomainException
    {
        ListUtils.map(_constraintData, cd -> cd._type);

        for (ConstraintRow constraintRow : _constraintData)
        {
            String nodeId = constraintRow._nodeId;

            // The row's own node is the predecessor and its succeeding ID is the successor. Either
            // one that has no imported activity causes the row to be logged and skipped.
            Identifier pred = _activitiesMap.get(nodeId);

            if ( pred == null )
            {
                System.err.println(
                    String.format("Unknown node ID (%s) in constraint row", nodeId));
                continue;
            }

            String succeedingId = constraintRow._succeedingId;

            Identifier succ = _activitiesMap.get(succeedingId);

            if ( succ == null )
            {
                System.err.println(
                    String.format("Unknown succeeding ID (%s) in constraint row", succeedingId));
                continue;
            }

            // Only "Finish to Start" maps to a relation; other types are logged and skipped.
            String relation = CONSTRAINT_RELATION_MAP.get(constraintRow._type);
            if ( relation == null )
            {
                System.err.println(
                    String.format("Unknown type (%s) in constraint row", constraintRow._type));
                continue;
            }

            // AttributeValues needed by rule in constraintTypeParam
            List<AttributeValue> fieldList = new ArrayList<AttributeValue>();
            // Attributes specific to FS constraints
            fieldList.add(new AttributeValue("type", "temporalConstraintType"));
            // The predecessor goes in "first" and the successor in "second", with zero offset and
            // importance 1.
            fieldList.add(new AttributeValue("first", pred));
            fieldList.add(new AttributeValue("second", succ));
            fieldList.add(new AttributeValue("relation", relation));
            fieldList.add(new AttributeValue("qualifier", "LEQ"));
            fieldList.add(new AttributeValue("offset", Double.valueOf(0.)));
            fieldList.add(new AttributeValue("importance", Double.valueOf(1.)));

            List<?> results = _srah.sendRuleMessage("CreateConstraint", fieldList.toArray(new AttributeValue[0]));
            // A failed creation is only logged, and the loop goes on with the next row.
            if ( results == null || results.isEmpty() )
            {
                System.err.println("Failed to create FS Constraint");
            }
        }
    }


    /**
     * Creates the default view configurations.
     */
    private void createDefaultViews(String filePath) throws DomainException
    {
        // The action and the project list are built on the calling thread; only run is deferred to
        // the Swing event thread.
        final CreateDefaultViewsAction createDefaultViewsAction = new CreateDefaultViewsAction();

        // Only the file name, without its directory, is passed to the action.
        String fileName = new File(filePath).getName();

        // Required by the action
        final List<CreateDefaultViewsAction.ProjectProxy> projects = getProjects();

        SwingUtilities.invokeLater(() -> {
            createDefaultViewsAction.run(fileName, projects);
        });
    }


    /**
     * Builds one proxy per created flow; each proxy returns null for both dates.
     */
    private List<CreateDefaultViewsAction.ProjectProxy> getProjects() throws DomainException
    {
        List<CreateDefaultViewsAction.ProjectProxy> projects = new ArrayList<CreateDefaultViewsAction.ProjectProxy>();

        // One proxy per flow
        for ( Identifier flowId : _flowMap.values() )
        {
            // The cast requires every created flow element to be a BoeingFlow; any other type
            // throws ClassCastException here.
            BoeingFlow flow = (BoeingFlow) _srah.getElement(flowId);
            
            // start and finish dates are no longer in the model
            //  so just create empty proxy
            projects.add(new MyProjectProxy());
        }

        return projects;
    }


    /**
     * @return  Map of workdays (1 = Sunday) to the shifts [start, duration]
     */
    private Map<Integer, List<Pair<Double, Double>>> getFiveDayCalendarWorkdays()
    {
        // Calendar.MONDAY to FRIDAY are keys 2 to 6.
        return getCalendarWorkdays(Calendar.MONDAY, Calendar.FRIDAY);
    }


    /**
     * @return  Map of workdays (1 = Sunday) to the shifts [start, duration]
     */
    private Map<Integer, List<Pair<Double, Double>>> getSixDayCalendarWorkdays()
    {
        // Calendar.MONDAY to SATURDAY are keys 2 to 7.
        return getCalendarWorkdays(Calendar.MONDAY, Calendar.SATURDAY);
    }


    private Map<Integer, List<Pair<Double, Double>>> getCalendarWorkdays(
            int startDay,
            int endDay)
    {
        Map<Integer, List<Pair<Double, Double>>> workdays =
                new HashMap<Integer, List<Pair<Double, Double>>>();

        // One list instance is shared by every workday entry in the returned map.
        List<Pair<Double, Double>> shifts = new ArrayList<Pair<Double, Double>>();

        // 1 shift: 0700 to 1500
        shifts.add(new Pair<Double, Double>(7.0, 8.0));

        // Inclusive range; a startDay greater than endDay yields an empty map.
        for (int i = startDay; i <= endDay; i++)
        {
            workdays.put(i, shifts);
        }

        return workdays;
    }


    /**
     * Builds the routines that define the work schedule for the
     * specified calendar.
     */
    private static Routine buildRoutine(
            RuleActionHandler                      srah,
            Identifier                             calendarId,
            Map<Integer, List<Pair<Double, Double>>> workdayShifts)
        throws DomainException
    {
        // When the calendar already has routines, the first is copied and edited. Otherwise a new
        // routine is built spanning the global start_of_time to end_of_time.
        List<?> routines =
                srah.getPropertyValueMultiple(calendarId, "routines", false);
        Routine routine;

        if ( (routines == null) || (routines.isEmpty()) )
        {
            ShaiCalendar startOfTime =
                    (ShaiCalendar) srah.getGlobal("start_of_time");
            ShaiCalendar endOfTime =
                    (ShaiCalendar) srah.getGlobal("end_of_time");

            routine = new Routine(startOfTime, endOfTime);
        }
        else
        {
            // get the first and only routine
            routine = new Routine((Routine) routines.get(0));
        }

        // Now add the DailyRoutine for each weekday, based on workdayShifts
        for (int i = Calendar.SUNDAY; i <= Calendar.SATURDAY; i++)
        {
            List<Pair<Double, Double>> shifts = workdayShifts.get(i);

            DailyRoutine daily = new DailyRoutine();

            if ((shifts != null) && (shifts.size() > 0))
            {
                // Shifts are named "Shift 1", "Shift 2", and so on, in list order within each day.
                int shiftCounter = 1;
                for (Pair<Double, Double> pair : shifts)
                {
                    try {
                        daily.addShift(
                                pair.getFirst().doubleValue(),
                                pair.getSecond().doubleValue(),
                                String.format("Shift %d", shiftCounter++));
                    } catch (CalendarException exc) {
                        // A rejected shift aborts the whole routine build as a DomainException,
                        // with the CalendarException as its cause.
                        throw new DomainException(
                                "Exception while calling addShift",
                                exc);
                    }
                }
            }
            routine.setDailyRoutineForWeekday(i, daily);
        }

        return routine;
    }


// =================================================================
// Inner classes


    private static class FlowData
    {
        /**
         * Distinct flow names collected from the activity rows.
         */
        private Set<String> _names = new HashSet<String>();
    }


    /**
     * One CSV row whose succeeding column is empty.
     */
    private static class ActivityRow
    {
        private String _nodeId;
        private String _flowName;
        private String _type;
        private String _description;
        private String _calendarName;
        private int    _daysDuration;
        private Date   _startEarly;
        private Date   _finishEarly;
    }


    /**
     * One CSV row with a succeeding ID that is not of type "Hammock".
     */
    private static class ConstraintRow
    {
        private String _nodeId;
        private String _succeedingId;
        private String _type;
    }


    /**
     * Supplies null for both the current time and the project end.
     */
    private static class MyProjectProxy implements CreateDefaultViewsAction.ProjectProxy
    {
        /** {@inheritDoc} */
        @Override
        public ShaiCalendar getCurrentTime()
        {
            return null;
        }


        /** {@inheritDoc} */
        @Override
        public ShaiCalendar getProjectEnd()
        {
            return null;
        }
    }
}
