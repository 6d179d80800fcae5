package com.dordelio.swingutils.table;

import java.util.Objects;

/**
 * Value types for table cells and index ranges.
 */
public class TableUtils {

  /**
   * An inclusive range of row or column indices.
   */
  public static class IntRange {
    public final int _min;
    public final int _max;

    public IntRange(int min, int max) {
      _min = min;
      _max = max;
    }
  }

  /**
   * A cell by row and column. Equal positions are equal keys.
   */
  public static class CellPosition {
    public final int _row;
    public final int _column;

    public CellPosition(int row, int column) {
      _row = row;
      _column = column;
    }

    @Override
    public boolean equals(Object obj) {
      if (!(obj instanceof CellPosition)) {
        return false;
      }
      CellPosition other = (CellPosition) obj;
      return _row == other._row && _column == other._column;
    }

    @Override
    public int hashCode() {
      return Objects.hash(_row, _column);
    }
  }
}
