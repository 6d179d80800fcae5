/*
 * Read-only result of MergedCellsModelBuilder. It maps each merged region's top-left cell to its
 * bottom-right cell in sheet coordinates. It also holds the spans for the left context table and
 * the spans for the date table, whose columns are renumbered from zero.
 */
package com.drarator.aurora.filing.excel;

import com.dordelio.swingutils.table.TableMergedCellsOverlayPainter;
import com.dordelio.swingutils.table.TableUtils;

import java.util.List;
import java.util.Map;

public class MergedCellsModel {
    private Map<TableUtils.CellPosition, TableUtils.CellPosition> _cellSpanStartEndMap;
    private List<TableMergedCellsOverlayPainter.CellSpan> _contextTableCellSpans;
    private List<TableMergedCellsOverlayPainter.CellSpan> _dateTableCellSpans;

    public MergedCellsModel(Map<TableUtils.CellPosition, TableUtils.CellPosition> cellSpanStartEndMap,
                            List<TableMergedCellsOverlayPainter.CellSpan> contextTableCellSpans,
                            List<TableMergedCellsOverlayPainter.CellSpan> dateTableCellSpans) {
        _cellSpanStartEndMap = cellSpanStartEndMap;
        _contextTableCellSpans = contextTableCellSpans;
        _dateTableCellSpans = dateTableCellSpans;
    }

    public TableUtils.CellPosition getCellSpanEnd(int row, int column) {
        // Returns null when the given cell is not the top-left corner of a span, including cells
        // inside a merged region.
        return _cellSpanStartEndMap.get(new TableUtils.CellPosition(row, column));
    }

    public List<TableMergedCellsOverlayPainter.CellSpan> getContextTableCellSpans() {
        return _contextTableCellSpans;
    }

    public List<TableMergedCellsOverlayPainter.CellSpan> getDateTableCellSpans() {
        return _dateTableCellSpans;
    }
}
