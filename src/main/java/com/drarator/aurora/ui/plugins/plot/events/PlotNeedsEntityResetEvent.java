package com.drarator.aurora.ui.plugins.plot.events;

/**
 * Asks a plot to build its entities again from the model.
 */
public class PlotNeedsEntityResetEvent {
}
