/*
 * Builds an estimated cumulative EVM time series from per-assignment dates and costs. prepare only
 * runs checks: a project, assignments and a status date must be present, there must be planned
 * dates, and there must be nonzero planned value, earned value and actual cost within the chart
 * range. When the checks pass it returns a preparation holding the inputs, and the points are
 * computed only when createChartData is called. Points are spaced one bucket apart from the
 * earliest planned start; earned value and actual cost are counted only on points on or before the
 * status date.
 */
package com.drarator.aurora.model.rules.imprt.msproject.data.evm;

import com.drarator.aurora.model.rules.imprt.msproject.EvmUtils;

import java.time.LocalDateTime;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import net.sf.mpxj.ProjectFile;

final class EstimatedEvmChartDataCalculator {

	/**
	 * Projects spanning up to 92 whole days get daily points, spans up to 730 days get weekly
	 * points, and longer spans get monthly points.
	 */
	private static final long DAILY_PROJECT_LENGTH_DAYS = 92;
	private static final long WEEKLY_PROJECT_LENGTH_DAYS = 730;

	EvmChartDataPreparation prepare(ProjectFile project, List<AssignmentData> assignments) {
		if(project == null || assignments == null) {
			return null;
		}
		// The status date separates dates that carry actual values from dates that carry only
		// planned value.
		LocalDateTime statusDate = project.getProjectProperties().getStatusDate();
		if(statusDate == null) {
			return null;
		}
		LocalDateTime projectStart = findProjectStart(assignments);
		LocalDateTime projectFinish = findProjectFinish(assignments);
		if(projectStart == null || projectFinish == null) {
			return null;
		}

		// For example, a span from 1 January to 1 May is 120 days, which is over 92, so the bucket
		// unit is WEEKLY.
		EvmBucketUnit bucketUnit = determineBucketUnit(projectStart, projectFinish);
		LocalDateTime lastChartDate = findLastChartDate(projectStart, projectFinish, bucketUnit);
		// Null when the status date falls before the project start, because then no point can
		// carry actual values.
		LocalDateTime lastActualChartDate = findLastChartDateOnOrBefore(projectStart, projectFinish, statusDate, bucketUnit);
		if(lastActualChartDate == null || !hasUsableEstimatedData(assignments, lastChartDate, lastActualChartDate, statusDate)) {
			return null;
		}

		return new EstimatedPreparation(assignments, projectStart, projectFinish, statusDate, bucketUnit, EvmUtils.getCurrency(project));
	}

	private static LocalDateTime findProjectStart(List<AssignmentData> assignments) {
		return assignments.stream()
				.map(assignment -> assignment.plannedStart)
				.filter(date -> date != null)
				.min(Comparator.naturalOrder())
				.orElse(null);
	}

	private static LocalDateTime findProjectFinish(List<AssignmentData> assignments) {
		return assignments.stream()
				.map(assignment -> assignment.plannedFinish)
				.filter(date -> date != null)
				.max(Comparator.naturalOrder())
				.orElse(null);
	}

	private static EvmBucketUnit determineBucketUnit(LocalDateTime projectStart, LocalDateTime projectFinish) {
		// DAYS.between counts whole 24-hour periods, so times of day matter: 08:00 to 07:00 on the
		// next day counts as 0 days.
		long projectDays = ChronoUnit.DAYS.between(projectStart, projectFinish);
		if(projectDays <= DAILY_PROJECT_LENGTH_DAYS) {
			return EvmBucketUnit.DAILY;
		}
		if(projectDays <= WEEKLY_PROJECT_LENGTH_DAYS) {
			return EvmBucketUnit.WEEKLY;
		}
		return EvmBucketUnit.MONTHLY;
	}

	/**
	 * Returns the latest date of the form start plus k buckets that is not after the finish. This
	 * is the project start itself when the finish is less than one bucket after it.
	 */
	private static LocalDateTime findLastChartDate(LocalDateTime projectStart, LocalDateTime projectFinish, EvmBucketUnit bucketUnit) {
		LocalDateTime lastDate = projectStart;
		LocalDateTime date = projectStart;
		while(!date.isAfter(projectFinish)) {
			lastDate = date;
			date = advance(date, bucketUnit);
		}
		return lastDate;
	}

	private static LocalDateTime findLastChartDateOnOrBefore(LocalDateTime projectStart, LocalDateTime projectFinish, LocalDateTime cutoff, EvmBucketUnit bucketUnit) {
		LocalDateTime lastDate = null;
		LocalDateTime date = projectStart;
		while(!date.isAfter(projectFinish) && !date.isAfter(cutoff)) {
			lastDate = date;
			date = advance(date, bucketUnit);
		}
		return lastDate;
	}

	/**
	 * Checks the same three conditions the resolver later applies to the computed points, but
	 * works from assignment data. An assignment counts only if its range starts on or before the
	 * last point that can include it, and the loop returns as soon as all three values are found.
	 */
	private static boolean hasUsableEstimatedData(List<AssignmentData> assignments, LocalDateTime lastChartDate, LocalDateTime lastActualChartDate, LocalDateTime statusDate) {
		boolean hasPlannedValue = false;
		boolean hasEarnedValue = false;
		boolean hasActualCost = false;
		for(AssignmentData assignment : assignments) {
			hasPlannedValue |= assignment.plannedCost != 0.0
					&& assignment.plannedStart != null
					&& assignment.plannedFinish != null
					&& !assignment.plannedStart.isAfter(lastChartDate);

			// An unfinished assignment earns and spends through the status date.
			LocalDateTime earnedThrough = assignment.actualFinish == null ? statusDate : assignment.actualFinish;
			boolean hasActualDateRange = assignment.actualStart != null
					&& earnedThrough != null
					&& !assignment.actualStart.isAfter(lastActualChartDate);
			if(hasActualDateRange) {
				hasEarnedValue |= assignment.plannedCost * assignment.physicalPercent != 0.0;
				hasActualCost |= assignment.actualCost != 0.0;
			}

			if(hasPlannedValue && hasEarnedValue && hasActualCost) {
				return true;
			}
		}
		return false;
	}

	/**
	 * One point per bucket, from the project start up to and including the last bucket date not
	 * after the finish.
	 */
	private static List<EvmPoint> calculatePoints(List<AssignmentData> assignments, LocalDateTime projectStart, LocalDateTime projectFinish, LocalDateTime statusDate, EvmBucketUnit bucketUnit) {
		List<EvmPoint> points = new ArrayList<>();
		LocalDateTime date = projectStart;
		while(!date.isAfter(projectFinish)) {
			points.add(calculatePoint(assignments, date, statusDate));
			date = advance(date, bucketUnit);
		}
		return points;
	}

	private static LocalDateTime advance(LocalDateTime date, EvmBucketUnit bucketUnit) {
		return switch(bucketUnit) {
			case DAILY -> date.plusDays(1);
			case WEEKLY -> date.plusWeeks(1);
			case MONTHLY -> date.plusMonths(1);
			// Only reached if a constant is added to EvmBucketUnit without a matching case here.
			default -> throw new AssertionError("Unexpected bucket unit: " + bucketUnit);
		};
	}

	private static EvmPoint calculatePoint(List<AssignmentData> assignments, LocalDateTime date, LocalDateTime statusDate) {
		double plannedValue = 0.0;
		double earnedValue = 0.0;
		double actualCost = 0.0;
		for(AssignmentData assignment : assignments) {
			plannedValue += prorate(assignment.plannedCost, assignment.plannedStart, assignment.plannedFinish, date);
			// After the status date, earned value and actual cost stay at zero and the point is
			// flagged as having no actual values.
			if(!date.isAfter(statusDate)) {
				LocalDateTime earnedThrough = assignment.actualFinish == null ? statusDate : assignment.actualFinish;
				// Earned value is the planned cost multiplied by physicalPercent, spread evenly
				// from the actual start through earnedThrough.
				earnedValue += prorate(assignment.plannedCost * assignment.physicalPercent, assignment.actualStart, earnedThrough, date);
				actualCost += prorate(assignment.actualCost, assignment.actualStart, earnedThrough, date);
			}
		}
		// LocalDate.toString gives the date in ISO form, for example 2024-03-05.
		return new EvmPoint(date.toLocalDate().toString(), plannedValue, earnedValue, actualCost, !date.isAfter(statusDate));
	}

	/**
	 * Linear proration by calendar days, with both ends counted. For example, a total of 100 from
	 * 1 to 10 January spans 10 days; through 3 January counts 3 elapsed days, giving 30. On or
	 * after the finish it returns the full total, and before the start it returns 0.
	 */
	private static double prorate(double total, LocalDateTime start, LocalDateTime finish, LocalDateTime through) {
		if(start == null || finish == null || through.isBefore(start)) {
			return 0.0;
		}
		if(!through.isBefore(finish)) {
			return total;
		}
		// Forces at least one day, so a start and finish on the same day divide by 1.
		long totalDays = Math.max(1, ChronoUnit.DAYS.between(start, finish) + 1);
		long elapsedDays = ChronoUnit.DAYS.between(start, through) + 1;
		return total * elapsedDays / totalDays;
	}

	private static final class EstimatedPreparation implements EvmChartDataPreparation {

		private final List<AssignmentData> assignments;
		private final LocalDateTime projectStart;
		private final LocalDateTime projectFinish;
		private final LocalDateTime statusDate;
		private final EvmBucketUnit bucketUnit;
		private final String currency;

		private EstimatedPreparation(List<AssignmentData> assignments, LocalDateTime projectStart, LocalDateTime projectFinish, LocalDateTime statusDate, EvmBucketUnit bucketUnit, String currency) {
			// A copy is taken, so later changes to the caller's list do not change the points
			// computed later.
			this.assignments = Collections.unmodifiableList(new ArrayList<>(assignments));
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
	 * Per-assignment inputs that the outer class reads directly. Null dates or zero costs make an
	 * assignment add nothing to the matching series.
	 */
	static final class AssignmentData {

		private final LocalDateTime plannedStart;
		private final LocalDateTime plannedFinish;
		private final LocalDateTime actualStart;
		private final LocalDateTime actualFinish;
		private final double plannedCost;
		private final double actualCost;
		private final double physicalPercent;

		AssignmentData(LocalDateTime plannedStart, LocalDateTime plannedFinish, LocalDateTime actualStart, LocalDateTime actualFinish, double plannedCost, double actualCost, double physicalPercent) {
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
