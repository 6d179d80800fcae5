/*
 * Turns an imported MPXJ project into EVM chart data by estimating planned value, earned value and
 * actual cost per bucket date from each resource assignment's dates and costs. prepare flattens
 * non-summary tasks into AssignmentData, takes the project span from the earliest planned start
 * and latest planned finish, and picks a daily, weekly or monthly step from that span. It returns
 * null unless a status date exists and at least one bucket would show nonzero planned value,
 * earned value and actual cost. The returned preparation holds the inputs, and only
 * createChartData walks the bucket dates and spreads each cost linearly over its date range.
 */
package com.drarator.aurora.model.rules.imprt.msproject.data.evm;

import com.drarator.aurora.model.rules.imprt.msproject.EvmUtils;
import com.drarator.aurora.model.rules.imprt.msproject.makers.flows.A_FlowsMaker;

import java.time.LocalDateTime;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import net.sf.mpxj.ProjectFile;
import net.sf.mpxj.ResourceAssignment;
import net.sf.mpxj.Task;

/**
 * Creates EVM chart data estimated from MPXJ assignment dates and costs.
 */
public final class EstimatedEvmChartDataProvider implements EvmChartDataProvider {
	/**
	 * Span limits in whole days between project start and finish, both inclusive: 92 days or fewer
	 * charts daily, up to 730 weekly, and anything longer monthly.
	 */
	private static final long DAILY_PROJECT_LENGTH_DAYS = 92;
	private static final long WEEKLY_PROJECT_LENGTH_DAYS = 730;

	@Override
	public EvmChartDataPreparation prepare(A_FlowsMaker.ImportedProject importedProject) {
		if ((importedProject == null) || (importedProject.project == null)) {
			return null;
		}

		ProjectFile project = importedProject.project;
		// Earned value and actual cost are only computed up to this date, so without it there is
		// nothing to chart.
		LocalDateTime statusDate = project.getProjectProperties().getStatusDate();
		if (statusDate == null) {
			return null;
		}

		List<AssignmentData> assignments = getAssignmentData(project);
		// Both are null only when no assignment has the matching planned date, including when
		// there are no assignments.
		LocalDateTime projectStart = findProjectStart(assignments);
		LocalDateTime projectFinish = findProjectFinish(assignments);
		if ((projectStart == null) || (projectFinish == null)) {
			return null;
		}

		EvmBucketUnit bucketUnit = determineBucketUnit(projectStart, projectFinish);
		LocalDateTime lastChartDate = findLastChartDate(projectStart, projectFinish, bucketUnit);
		// This is null when the status date falls before the project start, because no bucket date
		// then lies on or before it.
		LocalDateTime lastActualChartDate = findLastChartDateOnOrBefore(projectStart, projectFinish, statusDate, bucketUnit);
		if ((lastActualChartDate == null)
				|| !hasUsableEstimatedData(assignments, lastChartDate, lastActualChartDate, statusDate)) {
			return null;
		}

		// Only the prepared inputs are kept here; the points are built later in createChartData.
		return new EstimatedPreparation(
				assignments,
				projectStart,
				projectFinish,
				statusDate,
				bucketUnit,
				EvmUtils.getCurrency(project));
	}

	/**
	 * Each resource assignment on a non-summary task becomes one entry; a task without assignments
	 * contributes nothing.
	 */
	private static List<AssignmentData> getAssignmentData(ProjectFile project) {
		List<AssignmentData> assignments = new ArrayList<>();
		for (Task task : project.getTasks()) {
			if (task.getSummary()) {
				continue;
			}
			// The task's physical percent complete is shared by every assignment of that task, for
			// example 40 becomes 0.4.
			double physicalPercent = percentageAsFraction(task.getPhysicalPercentComplete());
			for (ResourceAssignment assignment : task.getResourceAssignments()) {
				// When the assignment has no actual date of its own, the task's actual date is
				// used.
				LocalDateTime actualStart = firstNonNull(assignment.getActualStart(), task.getActualStart());
				LocalDateTime actualFinish = firstNonNull(assignment.getActualFinish(), task.getActualFinish());
				assignments.add(new AssignmentData(
						assignment.getPlannedStart(),
						assignment.getPlannedFinish(),
						actualStart,
						actualFinish,
						valueOrZero(assignment.getPlannedCost()),
						valueOrZero(assignment.getActualCost()),
						physicalPercent));
			}
		}
		return assignments;
	}

	private static LocalDateTime findProjectStart(List<AssignmentData> assignments) {
		return assignments.stream()
				.map(a -> a.plannedStart)
				.filter(java.util.Objects::nonNull)
				.min(Comparator.naturalOrder())
				.orElse(null);
	}

	private static LocalDateTime findProjectFinish(List<AssignmentData> assignments) {
		return assignments.stream()
				.map(a -> a.plannedFinish)
				.filter(java.util.Objects::nonNull)
				.max(Comparator.naturalOrder())
				.orElse(null);
	}

	/**
	 * ChronoUnit.DAYS counts whole 24-hour periods, so 100 days from start to finish gives WEEKLY
	 * and 800 gives MONTHLY.
	 */
	private static EvmBucketUnit determineBucketUnit(LocalDateTime projectStart, LocalDateTime projectFinish) {
		long projectDays = ChronoUnit.DAYS.between(projectStart, projectFinish);
		if (projectDays <= DAILY_PROJECT_LENGTH_DAYS) {
			return EvmBucketUnit.DAILY;
		} else if (projectDays <= WEEKLY_PROJECT_LENGTH_DAYS) {
			return EvmBucketUnit.WEEKLY;
		} else {
			return EvmBucketUnit.MONTHLY;
		}
	}

	/**
	 * Bucket dates start at projectStart and step by the unit, so with weekly steps from 1 Jan to
	 * a 20 Jan finish the dates are 1, 8 and 15 Jan, and 15 Jan is returned.
	 */
	private static LocalDateTime findLastChartDate(LocalDateTime projectStart, LocalDateTime projectFinish, EvmBucketUnit bucketUnit) {
		LocalDateTime lastDate = projectStart;
		for (LocalDateTime date = projectStart; !date.isAfter(projectFinish); date = advance(date, bucketUnit)) {
			lastDate = date;
		}
		return lastDate;
	}

	private static LocalDateTime findLastChartDateOnOrBefore(
			LocalDateTime projectStart,
			LocalDateTime projectFinish,
			LocalDateTime cutoff,
			EvmBucketUnit bucketUnit) {
		LocalDateTime lastDate = null;
		// The loop stops at whichever comes first, the finish or the cutoff, and returns the last
		// date reached.
		for (LocalDateTime date = projectStart; !date.isAfter(projectFinish) && !date.isAfter(cutoff); date = advance(date, bucketUnit)) {
			lastDate = date;
		}
		return lastDate;
	}

	/**
	 * Predicts from the dates alone whether the charted series could all be nonzero, without
	 * building every point, and returns as soon as all three flags are set.
	 */
	private static boolean hasUsableEstimatedData(
			List<AssignmentData> assignments,
			LocalDateTime lastChartDate,
			LocalDateTime lastActualChartDate,
			LocalDateTime statusDate) {
		boolean hasPlannedValue = false;
		boolean hasEarnedValue = false;
		boolean hasActualCost = false;
		for (AssignmentData assignment : assignments) {
			// A planned start no later than the last bucket date means prorate gives some share of
			// the planned cost at that bucket.
			hasPlannedValue |= (assignment.plannedCost != 0)
					&& (assignment.plannedStart != null)
					&& (assignment.plannedFinish != null)
					&& !assignment.plannedStart.isAfter(lastChartDate);

			// An unfinished assignment earns through the status date, matching how calculatePoint
			// treats it.
			LocalDateTime earnedThrough = (assignment.actualFinish == null) ? statusDate : assignment.actualFinish;
			boolean hasActualDateRange = (assignment.actualStart != null)
					&& (earnedThrough != null)
					&& !assignment.actualStart.isAfter(lastActualChartDate);
			if (hasActualDateRange) {
				// Earned value is planned cost times physical fraction, so a task at 0 percent
				// earns nothing even if it has started.
				hasEarnedValue |= (assignment.plannedCost * assignment.physicalPercent) != 0;
				hasActualCost |= assignment.actualCost != 0;
			}

			if (hasPlannedValue && hasEarnedValue && hasActualCost) {
				return true;
			}
		}
		return false;
	}

	private static List<EvmPoint> calculatePoints(
			List<AssignmentData> assignments,
			LocalDateTime projectStart,
			LocalDateTime projectFinish,
			LocalDateTime statusDate,
			EvmBucketUnit bucketUnit) {
		List<EvmPoint> points = new ArrayList<>();
		for (LocalDateTime date = projectStart; !date.isAfter(projectFinish); date = advance(date, bucketUnit)) {
			points.add(calculatePoint(assignments, date, statusDate));
		}
		return points;
	}

	private static LocalDateTime advance(LocalDateTime date, EvmBucketUnit bucketUnit) {
		switch (bucketUnit) {
			case DAILY: return date.plusDays(1);
			case WEEKLY: return date.plusWeeks(1);
			case MONTHLY: return date.plusMonths(1);
			default: throw new AssertionError("Unexpected bucket unit: " + bucketUnit);
		}
	}

	/**
	 * Planned value is summed at every date, but earned value and actual cost stay at zero for
	 * dates after the status date.
	 */
	private static EvmPoint calculatePoint(List<AssignmentData> assignments, LocalDateTime date, LocalDateTime statusDate) {
		double plannedValue = 0;
		double earnedValue = 0;
		double actualCost = 0;

		for (AssignmentData assignment : assignments) {
			plannedValue += prorate(assignment.plannedCost, assignment.plannedStart, assignment.plannedFinish, date);

			if (date.isAfter(statusDate)) {
				continue;
			}

			// An assignment without an actual finish is spread from its actual start up to the
			// status date.
			LocalDateTime earnedThrough = (assignment.actualFinish == null) ? statusDate : assignment.actualFinish;
			earnedValue += prorate(
					assignment.plannedCost * assignment.physicalPercent,
					assignment.actualStart,
					earnedThrough,
					date);
			actualCost += prorate(assignment.actualCost, assignment.actualStart, earnedThrough, date);
		}

		// The label is the ISO date without the time, and the last flag marks whether the point is
		// on or before the status date.
		return new EvmPoint(date.toLocalDate().toString(), plannedValue, earnedValue, actualCost, !date.isAfter(statusDate));
	}

	/**
	 * Spreads a total evenly by calendar day: nothing before start, the full total from finish on,
	 * and a proportional share between them.
	 */
	private static double prorate(double total, LocalDateTime start, LocalDateTime finish, LocalDateTime through) {
		if ((start == null) || (finish == null) || through.isBefore(start)) {
			return 0;
		} else if (!through.isBefore(finish)) {
			return total;
		}

		// Both day counts include the first day, so for start 1 Jan and finish 10 Jan at the same
		// time of day, through 4 Jan gives 4 of 10 days; a same-day range counts as one day.
		long totalDays = Math.max(1, ChronoUnit.DAYS.between(start, finish) + 1);
		long elapsedDays = ChronoUnit.DAYS.between(start, through) + 1;
		return total * elapsedDays / totalDays;
	}

	/**
	 * A missing percentage counts as zero, and 75 becomes 0.75.
	 */
	private static double percentageAsFraction(Number percentage) {
		return (percentage == null) ? 0 : percentage.doubleValue() / 100;
	}

	private static double valueOrZero(Number value) {
		return value == null ? 0 : value.doubleValue();
	}

	private static LocalDateTime firstNonNull(LocalDateTime preferred, LocalDateTime fallback) {
		return (preferred == null) ? fallback : preferred;
	}

	/**
	 * Holds everything prepare validated so the chart points can be computed later from a fixed
	 * copy of the assignments.
	 */
	private static final class EstimatedPreparation implements EvmChartDataPreparation {
		private final List<AssignmentData> assignments;
		private final LocalDateTime projectStart;
		private final LocalDateTime projectFinish;
		private final LocalDateTime statusDate;
		private final EvmBucketUnit bucketUnit;
		private final String currency;

		private EstimatedPreparation(
				List<AssignmentData> assignments,
				LocalDateTime projectStart,
				LocalDateTime projectFinish,
				LocalDateTime statusDate,
				EvmBucketUnit bucketUnit,
				String currency) {
			// List.copyOf gives an unmodifiable copy, so later changes to the caller's list do not
			// affect the chart.
			this.assignments = List.copyOf(assignments);
			this.projectStart = projectStart;
			this.projectFinish = projectFinish;
			this.statusDate = statusDate;
			this.bucketUnit = bucketUnit;
			this.currency = currency;
		}

		@Override
		public EvmChartData createChartData() {
			List<EvmPoint> points = calculatePoints(assignments, projectStart, projectFinish, statusDate, bucketUnit);
			return new EvmChartData(currency, bucketUnit.name(), points);
		}
	}

	/**
	 * One resource assignment reduced to the dates and costs prorate needs, with null costs
	 * already replaced by zero.
	 */
	private static final class AssignmentData {
		private final LocalDateTime plannedStart;
		private final LocalDateTime plannedFinish;
		private final LocalDateTime actualStart;
		private final LocalDateTime actualFinish;
		private final double plannedCost;
		private final double actualCost;
		private final double physicalPercent;

		private AssignmentData(
				LocalDateTime plannedStart,
				LocalDateTime plannedFinish,
				LocalDateTime actualStart,
				LocalDateTime actualFinish,
				double plannedCost,
				double actualCost,
				double physicalPercent) {
			this.plannedStart = plannedStart;
			this.plannedFinish = plannedFinish;
			this.actualStart = actualStart;
			this.actualFinish = actualFinish;
			this.plannedCost = plannedCost;
			this.actualCost = actualCost;
			this.physicalPercent = physicalPercent;
		}
	}
}
