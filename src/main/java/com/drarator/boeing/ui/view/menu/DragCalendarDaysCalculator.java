package com.drarator.boeing.ui.view.menu;

import com.drarator.aurora.model.elements.calendar.Routine;
import com.drarator.aurora.ui.logic.GuiFacade;
import com.drarator.aurora.ui.logic.SchedulingGuiDataModel;
import com.drarator.aurora.ui.logic.element.ActivityWrapper;
import com.drarator.aurora.ui.logic.element.SchedulingCalendarWrapper;
import com.drarator.aurora.util.identifiers.Identifier;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * For handling the calculation of DRAG in calendar days.
 */
public class DragCalendarDaysCalculator
{
	/**
	 * Lookup map of Aurora calendar ids to the average work-day length in hours,
	 * pre-calculated once per calendar.
	 */
	private Map<Identifier, Double> _averageWorkDayLengthMap;
	
	public DragCalendarDaysCalculator()
	{
		// Lengths are computed once here, so later calendar changes need a new calculator.
		_averageWorkDayLengthMap = buildAverageWorkDayLengthMap();
	}
	
	public void setDragCalendarDaysOnAllActivities()
	{
		SchedulingGuiDataModel dataModel = GuiFacade.getGuiDataModel();

		for (Identifier activityId: dataModel.getAllActivityIds(true))
		{
			ActivityWrapper activity = dataModel.getActivity(activityId);
			// SetDragCostRateAction prices activities from this property, so run this before
			// setting a rate.
			activity.setPropertyValue("critical path drag in calendar days", calculateDragCalendarDays(activity));
		}
	}

	/**
	 * @return map of Aurora calendar ids to average work-day lengths in hours
	 */
	private Map<Identifier, Double> buildAverageWorkDayLengthMap() 
	{
		Map<Identifier, Double> map = new HashMap<>();
		
		SchedulingGuiDataModel dataModel = GuiFacade.getGuiDataModel();
		
		for (Identifier calendarId: dataModel.getAllCalendarIds())
		{
			SchedulingCalendarWrapper calendar = dataModel.getCalendarElement(calendarId);
			map.put(calendarId, getAverageWorkDayLength(calendar));
		}
		
		return map;
	}
	
	/**
	 * Calculate the average work-day length in hours for a calendar.
	 * @return null if the calendar has no routines or no working time
	 */
	private Double getAverageWorkDayLength(SchedulingCalendarWrapper calendar)
	{
		List<Routine> routines = calendar.getRoutines();
		
		if (routines.isEmpty())
		{
			return null;
		}
		else
		{
			boolean includeNonWorkdays = false;
			// Only the first routine sets the length, averaged over workdays alone since
			// non-workdays are excluded.
			int workDayLengthSeconds = routines.get(0).getAverageWorkDayLength(includeNonWorkdays);
			
			if (workDayLengthSeconds == 0)
			{
				// no working time: no length to convert by
				return null;
			}
			else
			{
				// divide to convert to hours
				double workDayLengthHours = (double) workDayLengthSeconds / 60 / 60;
				// For example 28800 seconds / 60 / 60 gives 8.0 hours.
				return workDayLengthHours;
			}
		}
	}
	
	/**
	 * @return Integer to indicate DRAG in calendar days, 
	 * or null if DRAG hours is not available or if
	 * there is not enough information to convert
	 * DRAG hours to days.
	 */
	private Integer calculateDragCalendarDays(ActivityWrapper activity)
	{
		Double dragHours = (Double) activity.getPropertyValue("critical path drag");
		Identifier calendarId = (Identifier) activity.getPropertyValue("calendar");
		
		if ((dragHours == null) || (calendarId == null))
		{
			return null;
		}
		else
		{
			// Calendars created after construction, or with no routines, have no usable entry
			// here, so the result is null.
			Double workDayLengthHours = _averageWorkDayLengthMap.get(calendarId);
			
			if (workDayLengthHours == null)
			{
				// no work-day length known for this calendar, so can't convert
				return null;
			}
			else if (dragHours == 0)
			{
				// special case for zero drag: round to zero days
				return 0;
			}
			else
			{
				// round the days up to be integer.
				double dragCalendarDays = Math.ceil(dragHours / workDayLengthHours);
			
				// Math.ceil counts any partial day as a whole one: 10 drag hours on an 8-hour
				// calendar is 1.25, stored as 2 days.
				return (int) dragCalendarDays;
			}
		}
	}
}
