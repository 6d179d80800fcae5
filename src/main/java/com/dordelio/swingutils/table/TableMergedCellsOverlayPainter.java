package com.dordelio.swingutils.table;

/**
 * Holds the span type for merged table cells; a span covers a range of rows and a range of
 * columns.
 */
public class TableMergedCellsOverlayPainter {

  public static class CellSpan {
    public final TableUtils.IntRange _rowRange;
    public final TableUtils.IntRange _columnRange;

    public CellSpan(TableUtils.IntRange rowRange, TableUtils.IntRange columnRange) {
      _rowRange = rowRange;
      _columnRange = columnRange;
    }
  }
}
