/*
 * Stores a grid's borders as shared edges, so neighbouring cells read the same slot: horizontal
 * lines are indexed by row boundary, a cell's top at row and bottom at row plus one, and vertical
 * lines by column boundary within each row, left at column and right at column plus one. Row
 * boundaries listed as horizontal dividers cannot be changed through the setters, which silently
 * skip them.
 */
package com.drarator.aurora.filing.excel;

import java.util.List;

import javax.swing.border.Border;

public class CellBordersModel {
	
	private List<List<Border>> _horizontalBorders;
	private List<Integer> _horizontalDividerIndices;
	private List<List<Border>> _verticalBorders;
	
	/**
	 * The lists are kept as given, not copied, so setters write into the caller's lists;
	 * horizontalBorders needs one more list than there are rows, and each vertical list one more
	 * entry than there are columns.
	 */
	public CellBordersModel(List<List<Border>> horizontalBorders, 
							List<Integer> horizontalDividerIndices,
							List<List<Border>> verticalBorders) {
		_horizontalBorders = horizontalBorders;
		_horizontalDividerIndices = horizontalDividerIndices;
		_verticalBorders = verticalBorders;
	}

	public Border getTopBorder(int row, int column) {
		return _horizontalBorders.get(row).get(column);
	}
	
	public void setTopBorder(int row, int column, Border b) {
		if (!topBorderIsPartOfDivider(row)) {
			_horizontalBorders.get(row).set(column, b);
		}
	}
	
	public Border getLeftBorder(int row, int column) {
		return _verticalBorders.get(row).get(column);
	}
	
	public void setLeftBorder(int row, int column, Border b) {
		_verticalBorders.get(row).set(column, b);
	}
	
	public Border getBottomBorder(int row, int column) {
		return _horizontalBorders.get(row + 1).get(column);
	}
	
	/**
	 * Setting row 2's bottom writes the same slot as setting row 3's top, so whichever call comes
	 * last wins.
	 */
	public void setBottomBorder(int row, int column, Border b) {
		if (! bottomBorderIsPartOfDivider(row)) {
			_horizontalBorders.get(row + 1).set(column, b);
		}
	}
	
	public Border getRightBorder(int row, int column) {
		return _verticalBorders.get(row).get(column + 1);
	}
	
	public void setRightBorder(int row, int column, Border b) {
		_verticalBorders.get(row).set(column + 1, b);
	}
	
	public CellBorders getCellBorders(int row, int column) {
		return new CellBorders(getTopBorder(row, column), getLeftBorder(row, column),
							   getBottomBorder(row, column), getRightBorder(row, column));
	}
	
	/**
	 * Example: with dividers [3], setCellBorders(2, c, ...) updates the top, left and right edges
	 * but leaves boundary 3, the bottom edge, unchanged.
	 */
	public void setCellBorders(int row, int column, CellBorders cellBorders) {
		setTopBorder(row, column, cellBorders._top);
		setLeftBorder(row, column, cellBorders._left);
		setBottomBorder(row, column, cellBorders._bottom);
		setRightBorder(row, column, cellBorders._right);
	}
	
	private boolean topBorderIsPartOfDivider(int row) {
		return _horizontalDividerIndices.contains(row);
	}
	
	private boolean bottomBorderIsPartOfDivider(int row) {
		return _horizontalDividerIndices.contains(row + 1);
	}
}
