package com.dordelio.swingutils.scrollpane;

import java.awt.Component;
import java.awt.Container;

import javax.swing.JComponent;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.ScrollPaneConstants;

/**
 * Static helpers for moving a scroll pane's view and for linking scroll bars between panes.
 */
public class ScrollPaneUtils {

	
	/**
	 * Scrolls a JScrollPane to the top.
	 */
	public static void scrollToTop(JScrollPane scrollPane) {
		JScrollBar vscroll = scrollPane.getVerticalScrollBar();
		// Called before the pane is laid out, the minimum and maximum may not yet reflect the
		// view.
		vscroll.setValue(vscroll.getMinimum());
	}
	
	/**
	 * Scrolls a JScrollPane to the bottom.
	 */
	public static void scrollToBottom(JScrollPane scrollPane) {
		JScrollBar vscroll = scrollPane.getVerticalScrollBar();
		// The model clamps value to maximum minus extent, so this lands at the bottom. For
		// example, maximum 1000 and extent 200 give value 800.
		vscroll.setValue(vscroll.getMaximum());
	}
	
	/**
	 * Scrolls to a given component. This only works if the component's parent is a JComponent;
	 * otherwise an error message is printed.
	 * @param component the component instance to scroll to
	 */
	public static void scrollToComponent(final Component component) {
		Container parent = component.getParent();
		// getBounds() is in the parent's coordinates, which is what scrollRectToVisible on that
		// parent expects.
		if (parent instanceof JComponent) {
			((JComponent)parent).scrollRectToVisible(component.getBounds());
		} else {
			System.err.println("ScrollPaneUtils: The parent of 'component' must be a JComponent");
		}
	}
	
	/**
	 * Syncs the horizontal scroll bar of one scroll pane to the horizontal scroll bar of a reference scroll pane.
	 * Any changes made to either scroll pane's horizontal scroll bar will be reflected by the other scroll pane.
	 * @param referenceScrollPane the reference scroll pane
	 * @param syncedScrollPane the scroll pane to sync to the reference scroll pane
	 */
	public static void syncHorizontalScrollBars(JScrollPane referenceScrollPane, JScrollPane syncedScrollPane) {
		syncScrollBars(referenceScrollPane, syncedScrollPane, ScrollPaneConstants.HORIZONTAL_SCROLLBAR);
	}
	
	/**
	 * Syncs the vertical scroll bar of one scroll pane to the vertical scroll bar of a reference scroll pane.
	 * Any changes made to either scroll pane's vertical scroll bar will be reflected by the other scroll pane.
	 * @param referenceScrollPane the reference scroll pane
	 * @param syncedScrollPane the scroll pane to sync to the reference scroll pane
	 */
	public static void syncVerticalScrollBars(JScrollPane referenceScrollPane, JScrollPane syncedScrollPane) {
		syncScrollBars(referenceScrollPane, syncedScrollPane, ScrollPaneConstants.VERTICAL_SCROLLBAR);
	}
	
	/**
	 * Syncs the reference scroll bar with the synced scroll bar by sharing the reference scroll bar's model.
	 * @param referenceScrollPane the reference scroll pane to sync with
	 * @param syncedScrollPane the scroll pane to sync to the reference scroll pane
	 * @param whichScrollBar which of the scroll pane's scroll bars to sync (VERTICAL_SCROLLBAR or HORIZONTAL_SCROLLBAR)
	 */
	private static void syncScrollBars(JScrollPane referenceScrollPane, JScrollPane syncedScrollPane, String whichScrollBar) {
		JScrollBar referenceScrollBar;
		JScrollBar syncScrollBar;
		// Any string other than "VERTICAL_SCROLLBAR" selects the horizontal bars.
		if (ScrollPaneConstants.VERTICAL_SCROLLBAR.equals(whichScrollBar)) {
			referenceScrollBar = referenceScrollPane.getVerticalScrollBar();
			syncScrollBar = syncedScrollPane.getVerticalScrollBar();
		} else {
			referenceScrollBar = referenceScrollPane.getHorizontalScrollBar();
			syncScrollBar = syncedScrollPane.getHorizontalScrollBar();
		}
		// Both bars now share one model, so moving either moves the other. Each pane's layout
		// writes its own range into that model, so views of different sizes contend over it.
		syncScrollBar.setModel(referenceScrollBar.getModel());
	}

}
