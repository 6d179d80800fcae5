package com.drarator.aurora.filing.excel;

import com.google.common.collect.ImmutableList;

import java.awt.Color;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import javax.swing.border.Border;

import org.apache.poi.ss.usermodel.BorderStyle;
import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.xssf.usermodel.XSSFCellStyle;
import org.apache.poi.xssf.usermodel.XSSFColor;
import org.apache.poi.xssf.usermodel.extensions.XSSFCellBorder;

/**
 * Turns per-cell Excel border styles into Swing borders, storing each edge shared by two cells
 * only once. Call startNewRow at the start of each row, then processCellStyle once per cell or
 * merged span, repeat for every row, and call build last.
 */
public class CellBordersModelBuilder {
    private static final Color DEFAULT_CELL_BORDER_COLOR = Color.black;

    /**
     * One list per horizontal line (the number of rows plus 1): the first holds the top borders of
     * the first row, each following one the borders below a row. Indexed by column at the inner level.
     */
    private List<List<BorderInfo>> _horizontalBorderInfos;
    private int _row;
    private List<BorderInfo> _topBorders;
    private List<BorderInfo> _bottomBorders;

    /**
     * On the outer level, the list is indexed by row, and on the inner level each list is of size one
     * greater than the number of columns - it is used to generate the vertical borders that are to be
     * drawn between that cell and the next one. Stops at the last border for the last cell in each row.
     * Indexed by column at the inner level.
     */
    private List<List<BorderInfo>> _verticalBorderInfos;
    private int _column;
    private List<BorderInfo> _vertical;

    public CellBordersModelBuilder() {
        _horizontalBorderInfos = new ArrayList<>();

        _verticalBorderInfos = new ArrayList<>();
    }

    /**
     * Should be called at the start of each row when going through the cell styles
     */
    public void startNewRow() {
        // The first row adds two horizontal lines, its top and its bottom. Each later row reuses
        // the previous row's bottom list as its top and adds only its own bottom, so 3 rows give 4
        // horizontal lists.
        if (_horizontalBorderInfos.isEmpty()) {
            _row = 0;
            _topBorders = new ArrayList<>();
            _horizontalBorderInfos.add(_topBorders);
        } else {
            _row++;
            _topBorders = _bottomBorders;
        }

        _bottomBorders = new ArrayList<>();
        _horizontalBorderInfos.add(_bottomBorders);

        _vertical = new ArrayList<>();
        _verticalBorderInfos.add(_vertical);

        _column = 0;
    }

    public void processCellStyle(JTableCellStyle cellStyle) {
        doProcessCellStyle(cellStyle, null);
    }

    public void processCellStyle(JTableCellStyle cellStyleStart, JTableCellStyle cellStyleEnd) {
        doProcessCellStyle(cellStyleStart, cellStyleEnd);
    }

    /**
     * Call only after every row has been processed. The collected lists are read as they are and
     * not reset, so a second call gives the same result.
     */
    public CellBordersModel build() {
        List<List<Border>> horizontalBorders = new ArrayList<>();
        List<Integer> horizontalDividerIndices = new ArrayList<>();
        processHorizontalBorders(horizontalBorders, horizontalDividerIndices);

        List<List<Border>> verticalBorders = new ArrayList<>();
        processVerticalBorders(verticalBorders);

        return new CellBordersModel(horizontalBorders, horizontalDividerIndices, verticalBorders);
    }

    private void doProcessCellStyle(JTableCellStyle cellStyleStart, JTableCellStyle cellStyleEnd) {
        CellBorderInfo cellBorderInfo = getCellBorderInfo(cellStyleStart);

        BorderInfo topBorderInfo = cellBorderInfo._top;
        // For rows after the first, _topBorders.get(_column) holds the bottom border of the cell
        // above. Every row therefore needs at least as many cells as the row above it, or the get
        // call goes out of range.
        if (_row == 0) {
            // For the first row, just add this top border
            _topBorders.add(topBorderInfo);
        } else if (getDominantBorderInfo(_topBorders.get(_column), topBorderInfo) == topBorderInfo) {
            // The top border replaces the bottom border of the cell above it if it dominates
            _topBorders.set(_column, topBorderInfo);
        }

        BorderInfo leftBorderInfo = cellBorderInfo._left;
        // _vertical.get(_column) is the right border the previous cell in this row just appended.
        // Column 0 has no left neighbour, so its left border is the row's outer edge.
        if (_column == 0) {
            // For the first column, just add this left border
            _vertical.add(leftBorderInfo);
        } else if (getDominantBorderInfo(_vertical.get(_column), leftBorderInfo) == leftBorderInfo) {
            // The left border replaces the right border of the cell to the left of it if it dominates
            _vertical.set(_column, leftBorderInfo);
        }

        // If this is a merged cell, use the border from the styles of the cell at the end of the merged cell
        if (cellStyleEnd != null) {
            // For a merged cell, top and left come from the start cell and bottom and right from
            // the end cell. The merged area's outer edges then follow the cells that own those
            // sides.
            cellBorderInfo = getCellBorderInfo(cellStyleEnd);
        }
        // Add the bottom and right borders to the lists for this row
        _bottomBorders.add(cellBorderInfo._bottom);
        _vertical.add(cellBorderInfo._right);

        // This counts calls, not sheet columns, so a merged span advances it by one.
        _column++;
    }

    private void processHorizontalBorders(List<List<Border>> horizontalBorders, List<Integer> horizontalDividerIndices) {
        for (int index = 0; index < _horizontalBorderInfos.size(); index++) {
            List<BorderInfo> horizontal = _horizontalBorderInfos.get(index);
            List<Border> borders = new ArrayList<>();
            for (BorderInfo borderInfo : horizontal) {
                // A null entry keeps list positions aligned with columns when no border is drawn.
                if (borderInfo._style == BorderStyle.NONE) {
                    borders.add(null);
                    continue;
                }
                // Only line 0 is drawn as a top border. Every other line is drawn as the bottom
                // border of the row above it.
                if (index == 0) {
                    // The top border
                    borders.add(BorderConverter.getTopBorder(borderInfo._style, borderInfo._color));
                } else {
                    // A border below a row
                    borders.add(BorderConverter.getBottomBorder(borderInfo._style, borderInfo._color));
                }
            }
            horizontalBorders.add(borders);
            if (isDivider(horizontal)) {
                horizontalDividerIndices.add(index);
            }
        }
    }

    private void processVerticalBorders(List<List<Border>> verticalBorders) {
        for (List<BorderInfo> vertical : _verticalBorderInfos) {
            List<Border> borders = new ArrayList<>();
            // In each row, entry 0 is the left outer edge. Every later entry is drawn as the right
            // border of the cell before it.
            boolean firstColumn = true;
            for (BorderInfo borderInfo : vertical) {
                if (borderInfo._style == BorderStyle.NONE) {
                    borders.add(null);
                } else if (firstColumn) {
                    borders.add(BorderConverter.getLeftBorder(borderInfo._style, borderInfo._color));
                } else {
                    borders.add(BorderConverter.getRightBorder(borderInfo._style, borderInfo._color));
                }
                firstColumn = false;
            }
            verticalBorders.add(borders);
        }
    }

    private static CellBorderInfo getCellBorderInfo(JTableCellStyle cellStyle) {
        CellBorderInfo cellBorderInfo = new CellBorderInfo();
        if (cellStyle != null) {
            CellStyle excelCellStyle = cellStyle.getCellStyle();
            if (excelCellStyle != null) {
                cellBorderInfo._top._style = excelCellStyle.getBorderTop();
                cellBorderInfo._top._color = getBorderColor(excelCellStyle, XSSFCellBorder.BorderSide.TOP);

                cellBorderInfo._left._style = excelCellStyle.getBorderLeft();
                cellBorderInfo._left._color = getBorderColor(excelCellStyle, XSSFCellBorder.BorderSide.LEFT);

                cellBorderInfo._bottom._style = excelCellStyle.getBorderBottom();
                cellBorderInfo._bottom._color = getBorderColor(excelCellStyle, XSSFCellBorder.BorderSide.BOTTOM);

                cellBorderInfo._right._style = excelCellStyle.getBorderRight();
                cellBorderInfo._right._color = getBorderColor(excelCellStyle, XSSFCellBorder.BorderSide.RIGHT);
            }
        }

        return cellBorderInfo;
    }

    /**
     * The higher-ranked style wins. Because the sort is stable, borderInfo2 wins on equal rank, so
     * the current cell replaces its neighbour's edge, colour included.
     */
    private static BorderInfo getDominantBorderInfo(BorderInfo borderInfo1, BorderInfo borderInfo2) {
        List<BorderInfo> borderInfos = new ArrayList<>(Arrays.asList(borderInfo1, borderInfo2));
        borderInfos.sort(new BorderInfoComparator());
        return borderInfos.get(1);
    }

    /**
     * Falls back to black when the style is not XSSF, has no colour for that side, or the colour
     * cannot be converted.
     */
    private static Color getBorderColor(CellStyle cellStyle, XSSFCellBorder.BorderSide borderSide) {
        if (cellStyle instanceof XSSFCellStyle) {
            XSSFColor excelColor = ((XSSFCellStyle) cellStyle).getBorderColor(borderSide);
            if (excelColor != null) {
                Color color = ColorConverter.convertColor(excelColor);
                if (color != null) {
                    return color;
                }
            }
        }
        return DEFAULT_CELL_BORDER_COLOR;
    }

    /**
     * Returns true if the most frequent border in the list is not NONE and makes up
     * more than 90% of the list.
     */
    private static boolean isDivider(List<BorderInfo> horizontal) {
        // Counts entries equal in both style and colour, so THIN black and THIN red are tallied
        // separately.
        Map<BorderInfo, Integer> borderCount = new HashMap<>();
        for (BorderInfo border : horizontal) {
            Integer count = borderCount.get(border);
            borderCount.put(border, count == null ? 1 : count + 1);
        }
        BorderStyle maxBorderStyle = null;
        int maxCount = 0;
        for (Map.Entry<BorderInfo, Integer> mapEntry : borderCount.entrySet()) {
            int count = mapEntry.getValue();
            if (count > maxCount) {
                maxBorderStyle = mapEntry.getKey()._style;
                maxCount = count;
            }
        }
        // An empty list leaves maxBorderStyle null, and 0/0 gives NaN, which is not greater than
        // 0.9, so the result is false.
        if (maxBorderStyle == BorderStyle.NONE) {
            return false;
        }
        // If there are more than 90% of one type of border in the list, display a divider line
        double percentage = (double) maxCount / horizontal.size();
        // The comparison is strict. With 10 cells, 10 equal borders give 1.0 and a divider, but 9
        // give 0.9 and none.
        return percentage > 0.9;
    }

    private static class CellBorderInfo {
        private BorderInfo _top = new BorderInfo();
        private BorderInfo _left = new BorderInfo();
        private BorderInfo _bottom = new BorderInfo();
        private BorderInfo _right = new BorderInfo();
    }

    /**
     * Equality and hash use style and colour so instances can serve as HashMap keys in isDivider.
     * Do not change a field after the instance is used as a key.
     */
    private static class BorderInfo {
        private BorderStyle _style = BorderStyle.NONE;
        private Color _color;

        @Override
        public int hashCode() {
            return _style.hashCode() + (_color == null ? 0 : _color.hashCode());
        }

        @Override
        public boolean equals(Object obj) {
            if (!(obj instanceof BorderInfo)) {
                return false;
            }
            BorderInfo other = (BorderInfo) obj;
            return other._style == _style && Objects.equals(other._color, _color);
        }
    }

    private static class BorderInfoComparator implements Comparator<BorderInfo> {
        /**
         * Later entries dominate earlier ones. A style not listed here gets -1 from indexOf and so
         * ranks even below NONE.
         */
        private static final List<BorderStyle> SORTED_BORDER_STYLES = ImmutableList.of(BorderStyle.NONE, BorderStyle.THIN, BorderStyle.MEDIUM, BorderStyle.THICK, BorderStyle.DASHED, BorderStyle.MEDIUM_DASHED, BorderStyle.DOUBLE);

        @Override
        public int compare(BorderInfo borderInfo1, BorderInfo borderInfo2) {
            int index1 = SORTED_BORDER_STYLES.indexOf(borderInfo1._style);
            int index2 = SORTED_BORDER_STYLES.indexOf(borderInfo2._style);
            return index1 - index2;
        }
    }
}
