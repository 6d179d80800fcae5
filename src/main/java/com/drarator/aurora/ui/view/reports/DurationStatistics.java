/*
 * Summarises activity durations in hours as a count, a total, an average, a minimum, the smallest
 * positive value and a maximum. A mutable Builder accumulates values one at a time through
 * recordDuration, and build freezes a snapshot of them into this immutable object. The divisor for
 * the average is passed to build separately, so callers can average over a different number of
 * items than were recorded. The no-argument build uses the recorded count as the divisor.
 */
package com.drarator.aurora.ui.view.reports;

/**
 * Immutable activity duration statistics.
 */
public final class DurationStatistics {
    private final int durationCount;
    private final double totalDurationHours;
    /**
     * Null when the divisor given to build is zero. The min and max fields are null when nothing
     * was recorded, and the positive minimum is null when no positive value was recorded.
     */
    private final Double averageDurationHours;
    private final Double minDurationHours;
    private final Double minNonZeroDurationHours;
    private final Double maxDurationHours;

    private DurationStatistics(Builder builder, int observationCount) {
        durationCount = builder.durationCount;
        totalDurationHours = builder.totalDurationHours;
        // For example, a total of 12h over an observation count of 3 gives 4.0. A count of 0 gives
        // null instead of NaN or infinity.
        averageDurationHours = (observationCount == 0) ? null : Double.valueOf(totalDurationHours / observationCount);
        minDurationHours = builder.minDurationHours;
        minNonZeroDurationHours = builder.minNonZeroDurationHours;
        maxDurationHours = builder.maxDurationHours;
    }

    public int getDurationCount() {
        return durationCount;
    }

    public double getTotalDurationHours() {
        return totalDurationHours;
    }

    public Double getAverageDurationHours() {
        return averageDurationHours;
    }

    public Double getMinDurationHours() {
        return minDurationHours;
    }

    public Double getMinNonZeroDurationHours() {
        return minNonZeroDurationHours;
    }

    public Double getMaxDurationHours() {
        return maxDurationHours;
    }

    /**
     * Mutable builder for duration statistics.
     */
    public static class Builder {
        private int durationCount;
        private double totalDurationHours;
        private Double minDurationHours;
        private Double minNonZeroDurationHours;
        private Double maxDurationHours;

        public void recordDuration(double durationHours) {
            totalDurationHours += durationHours;
            durationCount++;

            // Both extremes are null before the first call, so the first value sets them both.
            if (minDurationHours == null || durationHours < minDurationHours.doubleValue()) {
                minDurationHours = Double.valueOf(durationHours);
            }
            if (maxDurationHours == null || durationHours > maxDurationHours.doubleValue()) {
                maxDurationHours = Double.valueOf(durationHours);
            }
            // Zero updates the overall minimum but not this one. For example, recording 0, 5 and 3
            // gives a minimum of 0 and a minimum non-zero of 3.
            if (durationHours > 0.0 && (minNonZeroDurationHours == null
                    || durationHours < minNonZeroDurationHours.doubleValue())) {
                minNonZeroDurationHours = Double.valueOf(durationHours);
            }
        }

        public DurationStatistics build() {
            return build(durationCount);
        }

        /**
         * The count may differ from the number of recorded values, but a negative count is
         * rejected before anything is built. The new object copies the builder's values, so later
         * recordDuration calls do not change it.
         */
        public DurationStatistics build(int observationCount) {
            if (observationCount < 0) {
                throw new IllegalArgumentException("observationCount must be nonnegative");
            }
            return new DurationStatistics(this, observationCount);
        }
    }
}
