/*
 * Holds the counts and the duration summary gathered from one or more imported MS Project files,
 * as a mutable record. The fields and the constructor are package-private, so only code in this
 * package can create and fill it. The calculator's accumulator is the code that writes it, and
 * outside callers get read-only getters. Every int starts at zero, and durationStatistics starts
 * at null until the accumulator's build step sets the summary fields.
 */
package com.drarator.aurora.model.rules.imprt.msproject;

import com.drarator.aurora.ui.view.reports.DurationStatistics;

/**
 * Statistics calculated from an imported MS Project schedule.
 */
public final class ProjectStatistics {
    /**
     * Counts every task with a non-null activity type across all files. withResources plus
     * withoutResources equals this value, and so does milestone plus inSequence.
     */
    int activityCount;
    /**
     * Adds one per predecessor relation of a counted activity, so it is at least the sum of the
     * four typed counts below.
     */
    int relationshipCount;
    /**
     * Counts distinct resource unique IDs seen on assignments, not the resources defined in the
     * files.
     */
    int resourceCount;
    int activitiesWithResources;
    int activitiesWithoutResources;
    DurationStatistics durationStatistics;

    int milestoneCount;
    int inSequenceCount;
    int zeroDurationNonMilestoneCount;
    /**
     * An isolated activity has neither predecessors nor successors. A start activity has only
     * successors, and an end activity has only predecessors. An activity with both counts in none
     * of these three.
     */
    int isolatedActivityCount;
    int startActivityCount;
    int endActivityCount;
    int finishStartCount;
    int finishFinishCount;
    int startStartCount;
    int startFinishCount;
    /**
     * Counts activities that have started but not finished. A task with an actual finish is
     * counted in completeActivityCount instead.
     */
    int inWorkActivityCount;
    int completeActivityCount;
    int zeroFloatCount;
    int negativeFloatCount;
    /**
     * Counts the distinct calendar IDs defined in the files. calendarsInUse is collected from a
     * separate set of referenced IDs, so it is not bounded by this value.
     */
    int totalCalendars;
    int calendarsInUse;

    /**
     * Package-private, so instances are created only inside this package.
     */
    ProjectStatistics() {
    }

    public int getActivityCount() {
        return activityCount;
    }

    public int getRelationshipCount() {
        return relationshipCount;
    }

    public int getResourceCount() {
        return resourceCount;
    }

    public int getActivitiesWithResources() {
        return activitiesWithResources;
    }

    public int getActivitiesWithoutResources() {
        return activitiesWithoutResources;
    }

    public DurationStatistics getDurationStatistics() {
        return durationStatistics;
    }

    public int getMilestoneCount() {
        return milestoneCount;
    }

    public int getInSequenceCount() {
        return inSequenceCount;
    }

    public int getZeroDurationNonMilestoneCount() {
        return zeroDurationNonMilestoneCount;
    }

    public int getIsolatedActivityCount() {
        return isolatedActivityCount;
    }

    public int getStartActivityCount() {
        return startActivityCount;
    }

    public int getEndActivityCount() {
        return endActivityCount;
    }

    public int getFinishStartCount() {
        return finishStartCount;
    }

    public int getFinishFinishCount() {
        return finishFinishCount;
    }

    public int getStartStartCount() {
        return startStartCount;
    }

    public int getStartFinishCount() {
        return startFinishCount;
    }

    public int getInWorkActivityCount() {
        return inWorkActivityCount;
    }

    public int getCompleteActivityCount() {
        return completeActivityCount;
    }

    public int getZeroFloatCount() {
        return zeroFloatCount;
    }

    public int getNegativeFloatCount() {
        return negativeFloatCount;
    }

    public int getTotalCalendars() {
        return totalCalendars;
    }

    public int getCalendarsInUse() {
        return calendarsInUse;
    }
}
