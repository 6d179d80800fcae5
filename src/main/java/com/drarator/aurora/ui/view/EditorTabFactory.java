package com.drarator.aurora.ui.view;

/**
 * Makes the element editor tabs of a domain.
 */
public interface EditorTabFactory {
}
