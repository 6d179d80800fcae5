package com.drarator.aurora.model.rules.imprt.msproject;

/**
 * Statistic-calculation mode for MS Project import.
 */
public enum ProjectStatisticsMode {
    /**
     * Chooses the duration source, milestone rule, average divisor and whether resource calendars
     * are counted.
     */
    LEGACY,
    MPXJ
}
