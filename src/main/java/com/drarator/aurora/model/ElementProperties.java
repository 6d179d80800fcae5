package com.drarator.aurora.model;

/**
 * Marker for the interfaces that hold property-name constants.
 */
public interface ElementProperties {
}
