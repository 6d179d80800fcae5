package com.drarator.aurora.ui.view.menu;

/**
 * Builds a domain's context menus on model elements.
 */
public class ContextMenuBuilder {
}
