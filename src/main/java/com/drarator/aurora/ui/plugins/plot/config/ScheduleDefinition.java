package com.drarator.aurora.ui.plugins.plot.config;

/**
 * How a plot draws activities: with "critical path drag" (Boolean) true, each bar shows the
 * activity's DRAG as a red end part.
 */
public class ScheduleDefinition extends PlotDefinition {
}
