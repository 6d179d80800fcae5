package com.drarator.aurora.ui.view.globaldisplay;

/**
 * A global value shown at the top of the main window; it shows as its toString.
 */
public interface I_GlobalProperty {
}
