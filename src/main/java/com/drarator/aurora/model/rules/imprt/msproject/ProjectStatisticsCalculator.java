/*
 * Walks every task of every supplied MPXJ ProjectFile and folds them all into one
 * ProjectStatistics through a private Accumulator. calculate skips tasks without an activity type.
 * For each remaining task it works out the duration in hours and the milestone flag for the mode,
 * then hands them to the accumulator. After a file's tasks, that file's assignments and calendars
 * are added. Resources and calendars are counted by unique ID in sets, so an ID seen in several
 * files counts once. The mode selects the duration used, the milestone rule, whether resource
 * calendars count as in use, and the divisor for the average.
 */
package com.drarator.aurora.model.rules.imprt.msproject;

import com.drarator.aurora.ui.view.reports.DurationStatistics;

import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;

import net.sf.mpxj.ActivityType;
import net.sf.mpxj.Duration;
import net.sf.mpxj.ProjectCalendar;
import net.sf.mpxj.ProjectFile;
import net.sf.mpxj.Relation;
import net.sf.mpxj.RelationType;
import net.sf.mpxj.Resource;
import net.sf.mpxj.ResourceAssignment;
import net.sf.mpxj.Task;
import net.sf.mpxj.TimeUnit;

/**
 * Calculates statistics from an imported MS Project schedule.
 */
public final class ProjectStatisticsCalculator {

    /**
     * Calculates project statistics using the semantics of the given mode.
     *
     * @return project statistics
     */
    public ProjectStatistics calculate(List<ProjectFile> projects, ProjectStatisticsMode mode) {
        Objects.requireNonNull(projects, "projects");
        Objects.requireNonNull(mode, "mode");

        Accumulator accumulator = new Accumulator();
        // An empty list yields all counts at zero and a duration summary with a null average, min
        // and max.
        for (ProjectFile project : projects) {
            for (Task task : project.getTasks()) {
                ActivityType activityType = task.getActivityType();
                // Such tasks are left out of every per-activity count, and addCalendars also skips
                // their calendars.
                if (activityType == null) {
                    continue;
                }
                Duration duration = getActivityDuration(task, mode);
                // Null when the task has no duration. A null is not recorded in the duration
                // summary, is not counted as zero-duration, and never makes a LEGACY milestone.
                Double hours = getDurationHours(duration, project);
                boolean milestone = isMilestone(activityType, hours, mode);
                accumulator.addActivity(task, project, hours, milestone);
            }
            accumulator.addAssignedResources(project);
            // Resource calendars are scanned only in MPXJ mode.
            accumulator.addCalendars(project, mode == ProjectStatisticsMode.MPXJ);
        }
        return accumulator.build(mode);
    }

    private static Duration getActivityDuration(Task task, ProjectStatisticsMode mode) {
        if (mode == ProjectStatisticsMode.LEGACY) {
            // A finished task uses its actual duration, and any other task uses its remaining
            // duration. For example, a task with an actual finish and 16h of actual work counts as
            // 16h whatever its planned duration.
            return task.getActualFinish() != null ? task.getActualDuration() : task.getRemainingDuration();
        }
        return task.getDuration();
    }

    private static boolean isMilestone(ActivityType activityType, Double hours, ProjectStatisticsMode mode) {
        if (mode == ProjectStatisticsMode.LEGACY) {
            // Any zero-hour activity is a milestone here regardless of type. As a result,
            // zeroDurationNonMilestoneCount stays zero in this mode.
            return hours != null && hours.doubleValue() == 0.0;
        }
        // Only the activity type decides, so a zero-hour task of another type is counted as a
        // zero-duration non-milestone.
        return activityType == ActivityType.START_MILESTONE || activityType == ActivityType.FINISH_MILESTONE;
    }

    private static Double getDurationHours(Duration duration, ProjectFile project) {
        if (duration == null) {
            return null;
        }
        // Conversion uses each file's own project properties, so day-based durations follow that
        // file's hours-per-day setting. For example, 2 days become 16 hours under 8-hour days.
        return duration.convertUnits(TimeUnit.HOURS, project.getProjectProperties()).getDuration();
    }

    /**
     * Running totals for one calculate call, covering all of its files. A fresh instance is
     * created per call.
     */
    private static class Accumulator {
        private final ProjectStatistics stats = new ProjectStatistics();
        private final DurationStatistics.Builder durationBuilder = new DurationStatistics.Builder();
        /**
         * A resource assigned many times, or in several files, counts once.
         */
        private final Set<Integer> distinctAssignedResourceIDs = new HashSet<>();
        private final Set<Integer> calendarIDs = new HashSet<>();
        private final Set<Integer> usedCalendarIDs = new HashSet<>();

        /**
         * Called once per counted task. Each step updates separate counters, so their order does
         * not change the result.
         */
        void addActivity(Task task, ProjectFile project, Double hours, boolean milestone) {
            stats.activityCount++;
            addRelationships(task);
            addResourceRequirements(task);
            addJobType(milestone);
            addNetworkPosition(task);
            addActivityStatus(task);
            addFloat(task, project);
            addDuration(hours, milestone);
        }

        void addAssignedResources(ProjectFile project) {
            for (ResourceAssignment assignment : project.getResourceAssignments()) {
                Resource resource = assignment.getResource();
                if (resource != null && resource.getUniqueID() != null) {
                    distinctAssignedResourceIDs.add(resource.getUniqueID());
                }
            }
        }

        void addCalendars(ProjectFile project, boolean includeResourceCalendars) {
            // The default calendar counts as in use whenever it has a unique ID, even if no task
            // refers to it.
            addUsedCalendar(project.getDefaultCalendar());
            for (ProjectCalendar calendar : project.getCalendars()) {
                if (calendar.getUniqueID() != null) {
                    calendarIDs.add(calendar.getUniqueID());
                }
            }
            for (Task task : project.getTasks()) {
                if (task.getActivityType() != null) {
                    addUsedCalendar(task.getCalendar());
                }
            }
            if (includeResourceCalendars) {
                for (Resource resource : project.getResources()) {
                    addUsedCalendar(resource.getCalendar());
                }
            }
        }

        ProjectStatistics build(ProjectStatisticsMode mode) {
            stats.resourceCount = distinctAssignedResourceIDs.size();
            stats.totalCalendars = calendarIDs.size();
            stats.calendarsInUse = usedCalendarIDs.size();
            // LEGACY divides the total hours by every counted activity, including those whose
            // duration was null or negative and so never recorded. MPXJ divides only by the
            // recorded durations. For example, activities of 4h, 8h and no duration average 6h in
            // MPXJ mode and 4h in LEGACY mode.
            stats.durationStatistics = mode == ProjectStatisticsMode.LEGACY
                    ? durationBuilder.build(stats.activityCount)
                    : durationBuilder.build();
            return stats;
        }

        private void addRelationships(Task task) {
            for (Relation relation : task.getPredecessors()) {
                // Each link is counted on its successor task, so a link between two counted tasks
                // is counted once.
                stats.relationshipCount++;
                RelationType type = relation.getType();
                switch (type) {
                    case FINISH_START:
                        stats.finishStartCount++;
                        break;
                    case FINISH_FINISH:
                        stats.finishFinishCount++;
                        break;
                    case START_START:
                        stats.startStartCount++;
                        break;
                    case START_FINISH:
                        stats.startFinishCount++;
                        break;
                    default:
                        // Unknown relationship types still count toward total constraints.
                        break;
                }
            }
        }

        private void addResourceRequirements(Task task) {
            if (task.getResourceAssignments().isEmpty()) {
                stats.activitiesWithoutResources++;
            } else {
                stats.activitiesWithResources++;
            }
        }

        private void addJobType(boolean milestone) {
            if (milestone) {
                stats.milestoneCount++;
            } else {
                stats.inSequenceCount++;
            }
        }

        private void addNetworkPosition(Task task) {
            boolean hasPredecessors = !task.getPredecessors().isEmpty();
            boolean hasSuccessors = !task.getSuccessors().isEmpty();
            // A task with both predecessors and successors falls through every branch and is
            // counted in none of the three positions.
            if (!hasPredecessors && !hasSuccessors) {
                stats.isolatedActivityCount++;
            } else if (!hasPredecessors) {
                stats.startActivityCount++;
            } else if (!hasSuccessors) {
                stats.endActivityCount++;
            }
        }

        private void addActivityStatus(Task task) {
            // Actual finish is checked first, so a finished task is never also counted as in work.
            if (task.getActualFinish() != null) {
                stats.completeActivityCount++;
            } else if (task.getActualStart() != null) {
                stats.inWorkActivityCount++;
            }
        }

        private void addFloat(Task task, ProjectFile project) {
            Double floatHours = getDurationHours(task.getTotalSlack(), project);
            if (floatHours != null) {
                // Positive float and missing slack leave both counters unchanged.
                if (floatHours.doubleValue() == 0.0) {
                    stats.zeroFloatCount++;
                } else if (floatHours < 0.0) {
                    stats.negativeFloatCount++;
                }
            }
        }

        private void addDuration(Double hours, boolean milestone) {
            // Negative durations stay out of the min, max and total. In LEGACY mode they still
            // count in the average's divisor.
            if (hours != null && hours >= 0.0) {
                durationBuilder.recordDuration(hours);
            }
            if (!milestone && hours != null && hours.doubleValue() == 0.0) {
                stats.zeroDurationNonMilestoneCount++;
            }
        }

        private void addUsedCalendar(ProjectCalendar calendar) {
            // Null calendars and calendars without a unique ID are ignored.
            if (calendar != null && calendar.getUniqueID() != null) {
                usedCalendarIDs.add(calendar.getUniqueID());
            }
        }
    }
}
