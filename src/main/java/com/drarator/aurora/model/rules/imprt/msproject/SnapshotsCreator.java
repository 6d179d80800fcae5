/*
 * Drives a chain of three schedule snapshots through the core message dispatcher, counting
 * completion messages in _count. At each step it overwrites the start and end date properties of
 * each mapped activity, then sends the next trigger. The constructor pairs MPXJ tasks with
 * activity identifiers by task unique ID. createFirstSnapshot must run first: it fills the date
 * caches and subscribes before the baseline trigger goes out. The cached dates are written back
 * when the chain finishes or a step fails, and the subscriber then unsubscribes.
 */
package com.drarator.aurora.model.rules.imprt.msproject;

import com.drarator.aurora.messaging.AuroraMessage;
import com.drarator.aurora.messaging.MessagingFacade;
import com.drarator.aurora.messaging.Subscriber;
import com.drarator.aurora.model.DomainException;
import com.drarator.aurora.model.SchedulingRuleActionHandler;
import com.drarator.aurora.model.rules.AddScheduleSnapshot;
import com.drarator.aurora.model.rules.imprt.msproject.data.ActivityData;
import com.drarator.aurora.util.ShaiCalendar;
import com.drarator.aurora.util.identifiers.Identifier;
import com.drarator.aurora.util.time.TimeUtils;

import java.time.LocalDateTime;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

import net.sf.mpxj.ProjectFile;
import net.sf.mpxj.Task;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Class responsible for creating a baseline plus a planned snapshot and an actual snapshot for the Activities
 * imported from an MS Project file. For more details, see method createFirstSnapshot().
 */
public class SnapshotsCreator implements Subscriber {
	private static final Logger LOGGER = LoggerFactory.getLogger(SnapshotsCreator.class);
	
	private SchedulingRuleActionHandler _srah;
	/**
	 * Both maps are keyed by task unique ID and hold only tasks that have an entry in the activity
	 * data.
	 */
	private Map<Integer, Task> _taskMap;
	private Map<Integer, Identifier> _activityMap;
	/**
	 * Filled by cacheDateValues and read by end() to put the activities' original dates back.
	 */
	private Map<Integer, ShaiCalendar> _startDateCache;
	private Map<Integer, ShaiCalendar> _endDateCache;
	/**
	 * Number of snapshot completion messages received so far: 1 after the baseline, 2 after the
	 * planned snapshot, 3 after the actual one.
	 */
	private int _count = 0;
	
	public SnapshotsCreator(SchedulingRuleActionHandler srah, List<ProjectFile> projects, ActivityData activityData) {
		_srah = srah;
		_taskMap = new HashMap<>();
		_activityMap = new HashMap<>();
		for(ProjectFile project : projects) {
			for(Task task : project.getTasks()) {
				Integer taskId = task.getUniqueID();
				// Tasks with no imported activity are skipped. If several projects share a unique
				// ID, the task from the later project replaces the earlier one in both maps.
				if(activityData.containsKey(taskId)) {
					_taskMap.put(taskId, task);
					_activityMap.put(taskId, activityData.get(taskId));
				}
			}
		}
		
	}
	
	/**
	 * Caches the current start and end dates of the Activities and requests the baseline Snapshot.
	 * Each completed Snapshot triggers the next one: first the planned schedule, then the actual
	 * schedule. After the last one, the cached dates are restored in method end().
	 */
	public void createFirstSnapshot() {
		try {
			cacheDateValues();
		} catch (DomainException exc) {
			logException(exc);
			// When caching fails, no subscription is made and no snapshot is sent, so the
			// activities keep their dates.
			return;
		}
		// The subscription must exist before the trigger is sent so that the baseline's completion
		// reaches receiveMsg.
		MessagingFacade.coreDispatcher().subscribe(this, AddScheduleSnapshot.COMPLETE_MSG);
		sendSnapshotMessage("MPP Baseline");
	}
	
	@Override
	public boolean receiveMsg(AuroraMessage msg) {
		try {
			_count++;
			if(_count == 1) {
				setActivityDates(this::getPlannedStart, this::getPlannedEnd);
				sendSnapshotMessage("planned schedule");
			} else if(_count == 2) {
				setActivityDates(this::getActualStart, this::getActualEnd);
				sendSnapshotMessage("actual schedule");
			} else if(_count == 3) {
				end();
			}
		} catch (DomainException exc) {
			logException(exc);
			// A failed step restores the cached dates and unsubscribes, which ends the chain
			// without any further snapshot.
			end();
		}
		return true;
	}
	
	private void cacheDateValues() throws DomainException {
		_startDateCache = new HashMap<>();
		_endDateCache = new HashMap<>();
		for(Integer taskId : _taskMap.keySet()) {
			Identifier actId = _activityMap.get(taskId);
			// The casts throw ClassCastException if a property value is not a ShaiCalendar.
			_startDateCache.put(taskId, (ShaiCalendar) _srah.getPropertyValueSingle(actId, "start date"));
			_endDateCache.put(taskId, (ShaiCalendar) _srah.getPropertyValueSingle(actId, "end date"));
		}
	}
	
	private void setActivityDates(Function<Task, ShaiCalendar> startGetter, Function<Task, ShaiCalendar> endGetter) throws DomainException {
		for(Integer taskId : _taskMap.keySet()) {
			Identifier actId = _activityMap.get(taskId);
			Task task = _taskMap.get(taskId);
			// A getter's null result, for example a task with no actual start, is written to the
			// property as null.
			_srah.setProperty(actId, "start date", startGetter.apply(task));
			_srah.setProperty(actId, "end date", endGetter.apply(task));
		}
	}

	private ShaiCalendar getPlannedStart(Task task) {
		return toShaiCalendar(task.getPlannedStart());
	}

	private ShaiCalendar getPlannedEnd(Task task) {
		return toShaiCalendar(task.getPlannedFinish());
	}

	private ShaiCalendar getActualStart(Task task) {
		return toShaiCalendar(task.getActualStart());
	}

	private ShaiCalendar getActualEnd(Task task) {
		return toShaiCalendar(task.getActualFinish());
	}

	private ShaiCalendar getCachedStart(Task task) {
		return _startDateCache.get(task.getUniqueID());
	}

	private ShaiCalendar getCachedEnd(Task task) {
		return _endDateCache.get(task.getUniqueID());
	}
	
	private void end() {
		try {
			setActivityDates(this::getCachedStart, this::getCachedEnd);
		} catch (DomainException exc) {
			logException(exc);
		}
		// Unsubscribes even if restoring the dates failed, so later completion messages no longer
		// advance _count.
		MessagingFacade.coreDispatcher().unsubscribe(this, AddScheduleSnapshot.COMPLETE_MSG);
	}
	
	private static void sendSnapshotMessage(String name) {
		AuroraMessage message = new AuroraMessage(AddScheduleSnapshot.TRIGGER_MSG);
		message.setField("name", name);
		message.setField("date", new ShaiCalendar());
		MessagingFacade.coreDispatcher().acceptMsg(message);
	}
	
	private static void logException(Exception exc) {
		LOGGER.error("Error while creating snapshots during project import", exc);
	}

	private static ShaiCalendar toShaiCalendar(LocalDateTime localDateTime) {
		Date date = TimeUtils.getDateFromLocalDateTime(localDateTime);
		// A null Date becomes a null calendar, which leaves the activity date empty.
		return date == null ? null : new ShaiCalendar(date);
	}
}
