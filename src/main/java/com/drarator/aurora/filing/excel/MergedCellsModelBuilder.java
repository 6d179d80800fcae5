package com.drarator.aurora.filing.excel;

import com.dordelio.swingutils.table.TableMergedCellsOverlayPainter;
import com.dordelio.swingutils.table.TableUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Splits a sheet's merged-cell regions between two side-by-side tables: context columns before the
 * first date column and date columns from it on. addCellSpan is called once per region and build
 * then hands the collected state to a MergedCellsModel. A region crossing the boundary is cut into
 * one span for each table, and date-side spans are shifted so their columns start at zero.
 */
public class MergedCellsModelBuilder {
    private int _firstDateColumn;
    /** The column index of last context column */
    private int _lastContextColumn;
    private Map<TableUtils.CellPosition, TableUtils.CellPosition> _cellSpanStartEndMap;
    private List<TableMergedCellsOverlayPainter.CellSpan> _contextTableCellSpans;
    private List<TableMergedCellsOverlayPainter.CellSpan> _dateTableCellSpans;

    public MergedCellsModelBuilder(int firstDateColumn) {
        _firstDateColumn = firstDateColumn;
        // Every column below the first date column belongs to the context table. For example, a
        // first date column of 3 gives context columns 0–2.
        _lastContextColumn = firstDateColumn - 1;
        _cellSpanStartEndMap = new HashMap<>();
        _contextTableCellSpans = new ArrayList<>();
        _dateTableCellSpans = new ArrayList<>();
    }

    public void addCellSpan(int firstRow, int lastRow, int firstColumn, int lastColumn) {
        TableUtils.IntRange rowRange = new TableUtils.IntRange(firstRow, lastRow);
        // Example with first date column 3: a region over columns 1–5 becomes context columns 1–2
        // and date columns 3–5, and the date part is stored as 0–2.
        if (mergedCellsSpanTableSplit(firstColumn, lastColumn)) {
            // Handle merged cells that span the split between the context and date tables
            int numRows = lastRow - firstRow + 1;
            // A part is added when the region has at least one row, or when it still covers more
            // than one column on that side.
            if (numRows > 0 || firstColumn < _lastContextColumn) {
                addCellSpan(new TableMergedCellsOverlayPainter.CellSpan(rowRange, new TableUtils.IntRange(firstColumn, _lastContextColumn)));
            }
            if (numRows > 0 || _firstDateColumn < lastColumn) {
                addCellSpan(new TableMergedCellsOverlayPainter.CellSpan(rowRange, new TableUtils.IntRange(_firstDateColumn, lastColumn)));
            }
        } else {
            addCellSpan(new TableMergedCellsOverlayPainter.CellSpan(rowRange, new TableUtils.IntRange(firstColumn, lastColumn)));
        }
    }

    public MergedCellsModel build() {
        return new MergedCellsModel(_cellSpanStartEndMap, _contextTableCellSpans, _dateTableCellSpans);
    }

    private boolean mergedCellsSpanTableSplit(int firstColumn, int lastColumn) {
        // A region crosses the split when it starts at or before the last context column and ends
        // at or after the first date column.
        return firstColumn <= _lastContextColumn && lastColumn >= _firstDateColumn;
    }

    private void addCellSpan(TableMergedCellsOverlayPainter.CellSpan cellSpan) {
        // Handle merged cells based on whether they are over the context table or the date table
        TableUtils.CellPosition start = new TableUtils.CellPosition(cellSpan._rowRange._min, cellSpan._columnRange._min);
        TableUtils.CellPosition end = new TableUtils.CellPosition(cellSpan._rowRange._max, cellSpan._columnRange._max);
        // The key is the span's start in sheet columns, date spans included. A second span with
        // the same start replaces the earlier entry.
        _cellSpanStartEndMap.put(start, end);

        if (cellSpan._columnRange._max <= _lastContextColumn) {
            // Merged cells are over the context table
            _contextTableCellSpans.add(cellSpan);
        } else if (cellSpan._columnRange._min >= _firstDateColumn) {
            // Merged cells are over the date table
            TableUtils.IntRange adjustedColumnRange = adjustColumnRangeForDateTable(cellSpan._columnRange);
            // The date table has its own column numbering, so the shifted range is stored instead
            // of the sheet range.
            _dateTableCellSpans.add(new TableMergedCellsOverlayPainter.CellSpan(cellSpan._rowRange, adjustedColumnRange));
        } else {
            // A span that still straddles the boundary is reported on standard error and kept out
            // of both lists, but it stays in the start/end map.
            printInvalidCellSpan(cellSpan);
        }
    }

    private TableUtils.IntRange adjustColumnRangeForDateTable(TableUtils.IntRange columnRange) {
        // Example: columns 3–5 with first date column 3 become 0–2.
        return new TableUtils.IntRange(columnRange._min - _firstDateColumn, columnRange._max - _firstDateColumn);
    }

    private void printInvalidCellSpan(TableMergedCellsOverlayPainter.CellSpan cellSpan) {
        System.err.println("Invalid CellSpan:");
        System.err.println(String.format("Rows: %s-%s", cellSpan._rowRange._min, cellSpan._rowRange._max));
        System.err.println("First date column: " + _firstDateColumn);
        System.err.println("Cell span start column: " + cellSpan._columnRange._min);
        System.err.println("Cell span end column: " + cellSpan._columnRange._max);
    }
}
