package com.drarator.aurora.model.rules.imprt.msproject.makers.activities;

import com.drarator.aurora.model.rules.imprt.msproject.A_AttributeGetter;
import com.drarator.aurora.model.rules.imprt.msproject.ProjectImport;
import com.drarator.aurora.model.rules.imprt.msproject.ProjectImportUtil;
import com.drarator.aurora.model.rules.imprt.msproject.data.CalendarData;
import com.drarator.aurora.util.AuroraUtil;
import com.drarator.aurora.util.Pair;
import com.drarator.aurora.util.ProjectXmlLogger;
import com.drarator.aurora.util.ShaiCalendar;
import com.drarator.aurora.util.identifiers.Identifier;
import com.drarator.aurora.util.time.TimeUtils;

import java.util.Date;
import java.util.Map;

import net.sf.mpxj.ConstraintType;
import net.sf.mpxj.Duration;
import net.sf.mpxj.ProjectCalendar;
import net.sf.mpxj.ProjectFile;
import net.sf.mpxj.Task;

/**
 * Fills the attribute map for one task and also accumulates state across every task passed through
 * the same instance: whether all are complete, and the earliest and latest actual dates seen.
 */
public class DefaultActivityAttributes extends A_AttributeGetter<Task> {
	public static final String ACTIVITY_ID_USER_ATTRIBUTE_NAME = "activity_id";
	protected A_AttributeGetter<Task> ipGetter;
	protected ProjectXmlLogger logger;
	protected CalendarData calData;
	
	// information about the job instances as a whole
	// - whether all are complete
	// - what is the earliest actual
	boolean _allComplete = true;
	Date _earliestActual = null;
	Date _latestActual = null;
	
	public DefaultActivityAttributes(CalendarData calData, 
									 ProjectXmlLogger logger, 
									 A_AttributeGetter<Task> ipGetter){
		this.ipGetter = ipGetter;
		this.calData = calData;
		this.logger = logger;
	}
	
	//after importing job instances call this to determine whether they are all complete or not
	public boolean isAllComplete(){
		return _allComplete;
	}
	
	/**
	 * True once any processed task had an actual start or finish, because only those set the
	 * earliest actual.
	 */
	public boolean isInWork() {
		if(_earliestActual != null) {
			return true;
		} else {
			return false;
		}
	}
	
	// special purpose functions for finding earliest/latest actual start/end 
	// among the task instances. earliestActual is useful for determining if a job type is in work.
	public Date getEarliestActual() {
		return _earliestActual;
	}
	
	public Date getLatestActual() {
		return _latestActual;
	}
	
	/**
	 * Writes attributes for the given {@code Task}, delegating part of them
	 * to the ipGetter.
	 *
	 */
	@Override
	public void getAttributes(ProjectFile project, Task task, Map<String, Object> attributes){
		
		// *** name
		String name = task.getName();
		if(name == null){
			// A null name is stored as an empty string.
			name = "";
		}
		attributes.put("name", name);
		
		ipGetter.getAttributes(project, task, attributes);
		
		// *** activity id
		String actId = task.getActivityID();
		if(actId != null){
			ProjectImportUtil.getUserAttributes(attributes)
				.add(new Pair<String, String>(ACTIVITY_ID_USER_ATTRIBUTE_NAME, actId));
		}
		
		// *** days duration
		boolean hasDuration = true;
		double durationHours = 0.0;		
		// The current duration wins over the baseline. With neither, no duration attributes are
		// written, but durationHours stays 0, so the task is still typed as a milestone below.
		// Example: 36 hours gives a days duration of 1.5, while safe and aggressive durations keep
		// 36 in hours.
		if(task.getDuration() != null){
			durationHours = ProjectImport.getHoursDuration(task.getDuration(), project);
		} else if(task.getBaselineDuration() != null){
			durationHours = ProjectImport.getHoursDuration(task.getBaselineDuration(), project);
		} else {
			hasDuration = false;
			logger.warning("Duration is null for task: " + name + ".");
		}
		if(hasDuration){
			attributes.put("days duration", durationHours/24);
			attributes.put("safe duration", durationHours);
			attributes.put("aggressive duration", durationHours);
		}
		
		// *** job type: Milestone 
		// *** and remaining duration
		if(AuroraUtil.equals(0.0, durationHours)){
			attributes.put("job type", "Milestone");
		}
		
		Duration remainingDuration = task.getRemainingDuration();
		if(remainingDuration != null){
			// Dividing the hours by 24 stores the value in days.
			double remainingDurationHours = ProjectImport.getHoursDuration(remainingDuration, project);
			attributes.put("remaining duration", remainingDurationHours/24);
		}
				
		// *** process actual and late dates
		Date actualStart = TimeUtils.getDateFromLocalDateTime(task.getActualStart()), actualEnd = TimeUtils.getDateFromLocalDateTime(task.getActualFinish());
		
		// actual dates
		if(actualStart != null){
			attributes.put("actual start", new ShaiCalendar(actualStart));
		}
		if(actualEnd != null){
			attributes.put("actual end", new ShaiCalendar(actualEnd));
			
			attributes.put("job status", "Complete");
		}
		
		// One task without an actual finish makes isAllComplete false for the rest of this
		// instance's life, since nothing here sets it back to true.
		if(actualEnd == null){
			_allComplete = false;
		}	
		
		// Both start and finish feed each bound, so the earliest is the minimum and the latest the
		// maximum over all actual dates of all tasks.
		if(actualStart != null && (_earliestActual == null || actualStart.before(_earliestActual))) {
			_earliestActual = actualStart;
		}
		if(actualEnd != null && (_earliestActual == null || actualEnd.before(_earliestActual))) {
			_earliestActual = actualEnd;
		}
		if(actualStart != null && (_latestActual == null || actualStart.after(_latestActual))) {
			_latestActual = actualStart;
		}
		if(actualEnd != null && (_latestActual == null || actualEnd.after(_latestActual))) {
			_latestActual = actualEnd;
		}
	
		// how to find early start and late finish
		// check start and end
		// check constraints
		
		Date earlyStartDate = TimeUtils.getDateFromLocalDateTime(project.getEarliestStartDate());
		Date lateEndDate = null;
		ConstraintType constraint = task.getConstraintType();
		Date constraintDate = TimeUtils.getDateFromLocalDateTime(task.getConstraintDate());
		boolean hasActuals = actualStart != null || actualEnd != null;
		Date taskStart = TimeUtils.getDateFromLocalDateTime(task.getStart());
		Date taskEnd = TimeUtils.getDateFromLocalDateTime(task.getFinish());
		
		if(constraintDate != null) {
			if(ConstraintType.FINISH_NO_LATER_THAN.equals(constraint)){
				lateEndDate = constraintDate;
			} else if(!hasActuals) {
				// do not assign early start / late finish constraints if there are any actuals
				if(ConstraintType.START_NO_EARLIER_THAN.equals(constraint)){
					earlyStartDate = constraintDate;
				} else if(ConstraintType.MUST_START_ON.equals(constraint)){
					earlyStartDate = constraintDate;
					// For must-start-on, the late end comes from the task finish only when the
					// scheduled start equals the constraint date exactly. Must-finish-on mirrors
					// this for early start.
					if(earlyStartDate.equals(taskStart)){
						lateEndDate = taskEnd;
					}
				} else if(ConstraintType.MUST_FINISH_ON.equals(constraint)) {
					lateEndDate = constraintDate;
					if(lateEndDate.equals(taskEnd)){
						earlyStartDate = taskStart;
					}
				}
			}
		}
		
		// only add early start/late end if set
		if(earlyStartDate != null) {
			attributes.put("early start date", new ShaiCalendar(earlyStartDate));
		}
		if(lateEndDate != null) {
			attributes.put("late end date", new ShaiCalendar(lateEndDate));
		}

		
		
		// *** calendar 
		Identifier calId = null;
		ProjectCalendar cal = task.getCalendar();
		if(cal != null){
			calId = calData.get(cal.getUniqueID());
		}
		// assign default calendar when the task has no resource requirements
		if(calId == null && !ProjectImport.hasResourceRequirements(task)){			
			calId = calData.getDefaultCalendar();
		}
		if(calId != null){
			attributes.put("calendar", calId);
		}		
	}
}
