package com.drarator.aurora.functions.analysis.criticalpathdrag;

import com.drarator.aurora.CoreFacade;
import com.drarator.aurora.engine.rules.AurUpdateInstance;
import com.drarator.aurora.exceptionhandling.CentralExceptionHandler;
import com.drarator.aurora.messaging.AuroraMessage;
import com.drarator.aurora.messaging.DelayForNCyclesMessage;
import com.drarator.aurora.messaging.MessagingFacade;
import com.drarator.aurora.model.ModelElement;
import com.drarator.aurora.model.SchedulingDomainModel;
import com.drarator.aurora.model.curator.RuleActionHandler;
import com.drarator.aurora.model.rules.AnalyzeSchedule;
import com.drarator.aurora.model.rules.EditActivity;
import com.drarator.aurora.model.rules.ExecuteCompoundEdit;
import com.drarator.aurora.model.rules.imprt.CreationUtilities;
import com.drarator.aurora.util.AttributeValue;
import com.drarator.aurora.util.ConcurrencyLogic;
import com.drarator.aurora.util.MarkTracker;
import com.drarator.aurora.util.Pair;
import com.drarator.aurora.util.ShaiCalendar;
import com.drarator.aurora.util.identifiers.Identifier;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * This little utility class looks at the critical path property data present in the engine in order to determine
 * the best 'drag' number for each activity, basically computing the least of an activity's duration and the minimum
 * slack value of any other activity with overlapping early start/end timeframes.
 */
public class CriticalPathDragAnalyzer implements AnalyzeSchedule.AnalysisHelper
    {
    /**
     * Broadcast at the end of runAnalysis, wrapped in a DelayForNCyclesMessage with a delay of 5
     * cycles, after the compound edit has been queued.
     */
    public static final String CP_DRAG_ANALYSIS_COMPLETE = "CriticalPathDragAnalysisComplete";
    public static final boolean DEBUG = false;
    /**
     * These are the handler instances registered with the engine rule. They are kept so that the
     * same objects can be removed in deregisterPropertyHandlers.
     */
    List<CachingPropertyHandler> _propHelpers = new ArrayList<>();
    public static final String CP_EARLY_START = "cp esd";
    public static final String CP_EARLY_END = "cp early end";
    SchedulingDomainModel _dataModel;
    /**
     * Per-activity values captured from engine change notifications, plus the computed drag. It is
     * filled only between prep and completion, and cleared after each analysis.
     */
    Map<Identifier,AnalysisProperties> _actPropertyMap = new HashMap<>();

    public CriticalPathDragAnalyzer()
        {
        }

    @Override public void prepForEngineAnalysis(AuroraMessage triggerMsg)
        {
        // The cache is filled only by change notifications, so the handlers must be registered
        // before the engine run starts.
        registerPropertyHandlers();
        }

    protected void registerPropertyHandlers()
        {
        AurUpdateInstance engineUpdateRule = AurUpdateInstance.getInstance();
        String[] propertiesToHandle = new String[] { CriticalPathDragAnalyzer.CP_EARLY_START, CriticalPathDragAnalyzer.CP_EARLY_END } ;
        for (String prop : propertiesToHandle)
            {
            CachingPropertyHandler handler = new CachingPropertyHandler(prop);
            _propHelpers.add(handler);
            engineUpdateRule.addPropertyHandler(prop, handler);
            }
        }

    @Override public void engineAnalysisComplete(AuroraMessage completeMsg)
        {
        // Order matters: the analysis and edits read the cache and the handlers. Deregistering and
        // clearing come last, even when the analysis fails, which leaves the analyzer ready for
        // the next trigger.
        try
            {
            runAnalysis(completeMsg);
            }
        finally
            {
            deregisterPropertyHandlers();
            _actPropertyMap.clear();
            }
        }

    public void runAnalysis(AuroraMessage completeMsg)
        {
        MarkTracker.markStart("Analyze CP Drag");
        analyzeCriticalPathDrag();
        MarkTracker.markEnd("Analyze CP Drag");

        sendEdits();

        DelayForNCyclesMessage delayMsg = new DelayForNCyclesMessage(new AuroraMessage(CP_DRAG_ANALYSIS_COMPLETE), 5);
        MessagingFacade.coreDispatcher().acceptMsg(delayMsg);
        }

    protected void sendEdits()
        {
        final AuroraMessage msg = new AuroraMessage(ExecuteCompoundEdit.TRIGGER_MSG);
        msg.setField("EditMsg", "EditActivity");
        // One compound edit carries every activity, so it is marked as both first and last.
        msg.setField("is rule", true);
        msg.setField("is first", true);
        msg.setField("is last", true);
        // One entry per cached activity. An empty cache still sends a compound edit whose Edits
        // list is empty.
        final List<Map<String,Object>> params = new ArrayList<>(_actPropertyMap.size());
        for (Identifier actId : _actPropertyMap.keySet())
            {
            Map<String, Object> paramMap = new HashMap<String, Object>();
            paramMap.put(EditActivity.ID_PROP, actId);
            paramMap.put(EditActivity.SLOTS_CHANGED_PROP, getEdits(actId));
            params.add(paramMap);
            }
        msg.setField("Edits", params);
        MessagingFacade.coreDispatcher().acceptMsg(msg);
        }

    protected List<AttributeValue> getEdits(Identifier actId)
        {
        AnalysisProperties properties = _actPropertyMap.get(actId);
        List<AttributeValue> edits = new ArrayList<>(3);
        // This is the value set by computeCriticalPathDrag, which may be null. A cached null is
        // sent as null rather than falling back to the model.
        edits.add(new AttributeValue("critical path drag", getPropertyValue(actId, properties, "critical path drag")));

        /// flag the activity as a critical path element when its slack rounds to zero minutes or less
        Double slackTime = getPropertyValue(actId, properties, "slack time");
        // Slack is in days and is rounded to whole minutes. For example, 0.0003 days is 0.43 min,
        // which rounds to 0 and counts as critical. 0.0004 days is 0.58 min, which rounds to 1 and
        // does not. Negative slack is critical. Null slack is never critical.
        boolean isCpElement = slackTime != null && Math.round(slackTime * 24.0 * 60.0) <= 0;
        edits.add(new AttributeValue("critical path element", isCpElement));

        return edits;
        }

    protected void analyzeCriticalPathDrag()
        {
        _dataModel = CoreFacade.getDomainModel();
        final ConcurrencyLogic<Identifier> earlyTimeframeOverlaps = new ConcurrencyLogic<>();
        for (Identifier actId : _actPropertyMap.keySet())
            {
            AnalysisProperties properties = _actPropertyMap.get(actId);
            ShaiCalendar earlyStart = getPropertyValue(actId, properties, CP_EARLY_START);
            ShaiCalendar earlyEnd = getPropertyValue(actId, properties, CP_EARLY_END);
            // Every cached activity needs both early dates. A missing one throws a
            // NullPointerException here and aborts the whole analysis.
            earlyTimeframeOverlaps.add(actId, earlyStart.getDate(), earlyEnd.getDate());
            }

        // This is a second pass because every activity must be in the overlap index before any
        // span is queried.
        for (Identifier actId : _actPropertyMap.keySet())
            {
            computeCriticalPathDrag(actId, earlyTimeframeOverlaps);
            }
        }

    protected void computeCriticalPathDrag(Identifier actId, ConcurrencyLogic<Identifier> earlyTimeframeOverlaps)
        {
        AnalysisProperties properties = _actPropertyMap.get(actId);
        Double thisJobSlack = getPropertyValue(actId, properties, "slack time");
        Double cpDrag = null;

        // Only critical slack (as getEdits tests it) gets a drag value.
        if (thisJobSlack == null || Math.round(thisJobSlack * 24.0 * 60.0) > 0)
            {
            // unknown or positive slack: not on the critical path, so no drag
            cpDrag = null;
            }
        else
            {
            // go get this job's early start/end and the jobs whose early timeframes intersect it
            final ShaiCalendar earlyStart = getPropertyValue(actId, properties, CP_EARLY_START);
            final ShaiCalendar earlyEnd = getPropertyValue(actId, properties, CP_EARLY_END);
            // The result may include actId itself; getMinSlackOverlappingJob skips it.
            List<Identifier> allActiveForSpan = earlyTimeframeOverlaps.getActive(earlyStart.getDate(), earlyEnd.getDate());

            // now go find the job in allActiveForSpan that has the lowest slack time value; if none is found, the drag is the full duration
            Pair<ModelElement,Double> minSlackOverlap = getMinSlackOverlappingJob(actId, earlyStart, earlyEnd, allActiveForSpan);

            Double activeDurationDays = getPropertyValue(actId, properties, "days duration");
            // Days are converted to hours: 2.5 days is 60 hours. A missing or negative duration
            // leaves the drag null.
            Double activeDurationHours = (activeDurationDays != null && activeDurationDays >= 0.0) ? activeDurationDays * 24.0 : null;
            if (activeDurationHours == null)
                cpDrag = null;
            else
                {
                // Drag is the smaller of duration and least overlapping slack, in hours. For
                // example, with 3 days (72 h) and 0.5 days (12 h), the drag is 12. With 4 days of
                // slack (96 h), it is 72. With no other overlapping job, it is 72.
                Double minSlackHours = (minSlackOverlap == null || minSlackOverlap.second == null) ? null : (minSlackOverlap.second * 24.0);
                if (minSlackHours == null)
                    cpDrag = activeDurationHours;
                else if (minSlackHours >= activeDurationHours)
                    cpDrag = activeDurationHours;
                else
                    cpDrag = minSlackHours;
                }
            }

        // cache the drag value for this activity
        properties.setProperty("critical path drag", cpDrag);
        }

    /**
     * Returns a pair whose members are both null when no other model element overlaps. The pair
     * itself is never null.
     */
    protected Pair<ModelElement,Double> getMinSlackOverlappingJob(Identifier actId, ShaiCalendar earlyStart, ShaiCalendar earlyEnd, List<Identifier> allActiveForSpan)
        {
        Double minSlack = null;
        ModelElement minSlackJob = null;

        for (Identifier currOverlapId : allActiveForSpan)
            {
            if (actId.equals(currOverlapId))
                continue;
            ModelElement overlappingJob = _dataModel.getElement(currOverlapId);
            if (overlappingJob == null)
                continue; // skip elements that are not in the domain model
            // Slack is read from the domain model, not from values cached during the engine run.
            Double jobSlack = (Double) overlappingJob.getPropertyValue("slack time");
            // The first candidate is taken even if its slack is null. A later non-null slack then
            // replaces it.
            if (minSlack == null || (jobSlack != null && jobSlack < minSlack))
                {
                minSlack = jobSlack;
                minSlackJob = overlappingJob;
                }
            }

        return new Pair<>(minSlackJob, minSlack);
        }

    /**
     * Returns the cached analysis value if one was recorded for the property (even if null), otherwise the value from the domain model.
     * @param propName
     * @param <T>
     * @return
     */
    protected <T> T getPropertyValue(Identifier id, AnalysisProperties properties, String propName)
        {
        // A key check rather than a null check, so a cached null (such as a null drag) hides the
        // model's value.
        if (properties.hasProperty(propName))
            return properties.getProperty(propName);

        ModelElement el = _dataModel.getElement(id);
        if (el == null) return null;
        return (T) el.getPropertyValue(propName);
        }

    protected void deregisterPropertyHandlers()
        {
        AurUpdateInstance engineUpdateRule = AurUpdateInstance.getInstance();
        for (CachingPropertyHandler propHandler : _propHelpers)
            {
            // Removal uses the property name the handler was registered under.
            engineUpdateRule.removePropertyHandler(propHandler._propName, propHandler);
            }
        _propHelpers.clear();
        }

    protected AnalysisProperties getAnalysisProperties(Identifier id)
        {
        // Created on first notification for an id. Later notifications reuse the same entry.
        AnalysisProperties properties = _actPropertyMap.get(id);
        if (properties == null)
            {
            properties = new AnalysisProperties(id);
            _actPropertyMap.put(id, properties);
            }
        return properties;
        }

    public class CachingPropertyHandler implements AurUpdateInstance.AurUpdatePropertyHelper
        {
        protected String _propName;

        public CachingPropertyHandler(String propName)
            {
            _propName = propName;
            }

        /**
         * Only activity elements are cached. If the type lookup throws, the exception is reported
         * and the value is still cached.
         */
        @Override public void processChange(Identifier id, RuleActionHandler rah, String propName, Object newValue)
            {
            try
                {
                String type = (String) rah.getPropertyValueSingle(id, "elem_type");
                if (! CreationUtilities.ACTIVITY_TYPE.equals(type))
                    return;
                }
            catch (Exception e)
                {
                CentralExceptionHandler.forServer().handleException(e);
                }

            AnalysisProperties properties = getAnalysisProperties(id);
            // A later notification for the same property overwrites the earlier value.
            properties.setProperty(propName, newValue);
            }
        }

    protected class AnalysisProperties
        {
        Identifier _id;
        Map<String,Object> _properties = new HashMap<>();

        public AnalysisProperties(Identifier id)
            {
            _id = id;
            }

        public void setProperty(String propName, Object val)
            {
            _properties.put(propName, val);
            }

        public <T> T getProperty(String propName)
            {
            return (T) _properties.get(propName);
            }

        public boolean hasProperty(String propName)
            {
            return _properties.containsKey(propName);
            }
        }
    }
