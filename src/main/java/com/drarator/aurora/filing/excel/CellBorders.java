/*
 * Holds a cell's top, left, bottom and right borders in final fields; the no-argument form leaves
 * all four null.
 */
package com.drarator.aurora.filing.excel;

import javax.swing.border.Border;

public class CellBorders {
	public final Border _top;
	public final Border _left;
	public final Border _bottom;
	public final Border _right;
	
	public CellBorders() {
		this(null, null, null, null);
	}

	public CellBorders(Border top, Border left, Border bottom, Border right) {
		_top = top;
		_left = left;
		_bottom = bottom;
		_right = right;
	}
}
