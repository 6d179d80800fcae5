/*
 * Copies a finished ProjectStatistics into a ProjectOverview in one static call, keeping no state
 * of its own. Both arguments are checked before any setter runs, so a null argument leaves the
 * overview unchanged. Plain counts go to dedicated setters. Job-type and relationship-type counts
 * go to keyed setters under fixed display labels.
 */
package com.drarator.aurora.model.rules.imprt.msproject;

import com.drarator.aurora.ui.view.reports.ProjectOverview;

import java.util.Objects;

/**
 * Copies imported MS Project statistics into the UI-facing {@link ProjectOverview} model.
 */
public final class ProjectOverviewPopulator {

    /**
     * Private, so the class is used only through its static method.
     */
    private ProjectOverviewPopulator() {
    }

    /**
     * Populates the overview from the supplied statistics.
     *
     * @param statistics imported MS Project statistics
     * @param overview destination overview bean
     */
    public static void populate(ProjectStatistics statistics, ProjectOverview overview) {
        Objects.requireNonNull(statistics, "statistics");
        Objects.requireNonNull(overview, "overview");

        overview.setNumActivities(statistics.getActivityCount());
        // For statistics built by ProjectStatisticsCalculator, every predecessor relation is
        // reported here as a constraint, whatever its type. The four typed counts set below can
        // therefore sum to less than this value.
        overview.setNumConstraints(statistics.getRelationshipCount());
        overview.setNumResources(statistics.getResourceCount());

        overview.setNumIsolatedActivities(statistics.getIsolatedActivityCount());
        overview.setNumStartActivities(statistics.getStartActivityCount());
        overview.setNumEndActivities(statistics.getEndActivityCount());

        // For statistics from the calculator, each activity lands in exactly one of these two
        // labels, so the two values add up to the activity count.
        overview.setJobTypeCount("In Sequence", statistics.getInSequenceCount());
        overview.setJobTypeCount("Milestone", statistics.getMilestoneCount());
        overview.setNumZeroDurationNonMilestoneActivities(statistics.getZeroDurationNonMilestoneCount());

        // Only activities with an actual start but no actual finish are reported as started.
        // Finished activities are counted as complete and not also as started.
        overview.setNumStartedActivities(statistics.getInWorkActivityCount());
        overview.setNumCompleteActivities(statistics.getCompleteActivityCount());
        overview.setNumActivitiesWithResourceRequirements(statistics.getActivitiesWithResources());
        overview.setNumActivitiesWithoutResourceRequirements(statistics.getActivitiesWithoutResources());
        overview.setActivityDurationStatistics(statistics.getDurationStatistics());

        overview.setNumZeroFloatActivities(statistics.getZeroFloatCount());
        overview.setNumNegativeFloatActivities(statistics.getNegativeFloatCount());

        overview.setConstraintTypeCount("Finish-to-Start Constraints", statistics.getFinishStartCount());
        overview.setConstraintTypeCount("Start-to-Start Constraints", statistics.getStartStartCount());
        overview.setConstraintTypeCount("Finish-to-Finish Constraints", statistics.getFinishFinishCount());
        overview.setConstraintTypeCount("Start-to-Finish Constraints", statistics.getStartFinishCount());

        overview.setNumTotalCalendars(statistics.getTotalCalendars());
        overview.setNumCalendarsInUse(statistics.getCalendarsInUse());
    }
}
