package com.drarator.aurora.ui.printing;

/**
 * Marks a printable component that may leave whole pages blank; it is printed so that blank pages
 * are left out.
 */
public interface BlankPageCheck {
}
