/*
 * Tests how Excel data built in memory with Apache POI is converted into the program's table
 * display models. Cell styles become background colors and border models, gradient fills become
 * gradients, and merged regions become cell spans split between a context table and a date table.
 * JUnit makes a new instance per test, so each test gets a fresh workbook.
 */
package com.drarator.aurora.filing.excel;

import static org.junit.jupiter.api.Assertions.*;

import com.dordelio.swingutils.table.TableMergedCellsOverlayPainter.CellSpan;
import com.dordelio.swingutils.table.TableUtils.CellPosition;

import java.awt.Color;
import java.awt.Insets;
import java.awt.image.BufferedImage;
import java.util.List;

import javax.swing.JPanel;
import javax.swing.border.Border;

import org.apache.poi.ss.usermodel.BorderStyle;
import org.apache.poi.ss.usermodel.FillPatternType;
import org.apache.poi.ss.util.CellRangeAddress;
import org.apache.poi.xssf.usermodel.XSSFCellStyle;
import org.apache.poi.xssf.usermodel.XSSFColor;
import org.apache.poi.xssf.usermodel.XSSFSheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.apache.poi.xssf.usermodel.extensions.XSSFCellFill;
import org.junit.jupiter.api.Test;
import org.openxmlformats.schemas.spreadsheetml.x2006.main.CTFill;
import org.openxmlformats.schemas.spreadsheetml.x2006.main.CTGradientFill;

class ExcelConvertersTest {
  private final XSSFWorkbook _workbook = new XSSFWorkbook();

  @Test
  void cellStyleBecomesBackgroundAndBorders() {
    XSSFCellStyle style = _workbook.createCellStyle();
    // A solid fill of RGB 0,128,0 must come out as the AWT background Color(0,128,0).
    style.setFillForegroundColor(new XSSFColor(new byte[] {0, (byte) 128, 0}, null));
    style.setFillPattern(FillPatternType.SOLID_FOREGROUND);
    style.setBorderTop(BorderStyle.THIN);
    style.setBorderBottom(BorderStyle.DASHED);
    style.setBottomBorderColor(new XSSFColor(new byte[] {0, 0, (byte) 255}, null));
    style.setBorderLeft(BorderStyle.DOUBLE);
    JTableCellStyle cellStyle = new JTableCellStyle(style);
    assertEquals(new Color(0, 128, 0), cellStyle.getBackgroundColor());

    CellBordersModelBuilder builder = new CellBordersModelBuilder();
    // The row is started first, so the one style processed lands at row 0, column 0 of the built
    // model.
    builder.startNewRow();
    builder.processCellStyle(cellStyle);
    CellBordersModel model = builder.build();
    JPanel cell = new JPanel();
    // The insets carry the line widths: THIN and DASHED give 1 pixel, and DOUBLE gives 3 on the
    // left.
    assertEquals(new Insets(1, 0, 0, 0), model.getTopBorder(0, 0).getBorderInsets(cell));
    assertEquals(new Insets(0, 3, 0, 0), model.getLeftBorder(0, 0).getBorderInsets(cell));
    Border bottom = model.getBottomBorder(0, 0);
    assertEquals(new Insets(0, 0, 1, 0), bottom.getBorderInsets(cell));

    // Dashes of 4 with gaps of 2, on the bottom edge only.
    BufferedImage image = new BufferedImage(12, 4, BufferedImage.TYPE_INT_ARGB);
    bottom.paintBorder(cell, image.getGraphics(), 0, 0, 12, 4);
    StringBuilder bottomRow = new StringBuilder();
    // Each pixel of row 3 is written '-' only when exactly blue. Row 0 must stay 0, the untouched
    // transparent value of a new TYPE_INT_ARGB image.
    for (int x = 0; x < 12; x++) {
      bottomRow.append(image.getRGB(x, 3) == Color.BLUE.getRGB() ? '-' : ' ');
      assertEquals(0, image.getRGB(x, 0));
    }
    assertEquals("----  ----  ", bottomRow.toString());
  }

  @Test
  void onlyVerticalGradientsConvert() {
    CTFill fill = CTFill.Factory.newInstance();
    CTGradientFill gradient = fill.addNewGradientFill();
    gradient.setDegree(90);
    gradient.addNewStop().addNewColor().setRgb(new byte[] {(byte) 0xFF, (byte) 0xFF, 0, 0});
    gradient.addNewStop().addNewColor().setRgb(new byte[] {(byte) 0xFF, 0, 0, (byte) 0xFF});
    // Stops at 0 and 1 span the whole cell. Degree 90 is expected to convert; after the same
    // CTFill is changed to 45, the lookup is expected to give null.
    gradient.getStopArray(0).setPosition(0);
    gradient.getStopArray(1).setPosition(1);
    XSSFCellStyle style = _workbook.createCellStyle();
    style.getCoreXf().setFillId(_workbook.getStylesSource().putFill(new XSSFCellFill(fill, null)));

    assertNotNull(GradientFillConverter.getGradientFill(style, _workbook.getStylesSource(), _workbook.getTheme()));
    gradient.setDegree(45);
    assertNull(GradientFillConverter.getGradientFill(style, _workbook.getStylesSource(), _workbook.getTheme()));
  }

  @Test
  void mergedRegionsSplitAtTheFirstDateColumn() {
    XSSFSheet sheet = _workbook.createSheet();
    sheet.addMergedRegion(new CellRangeAddress(0, 1, 1, 5));
    sheet.addMergedRegion(new CellRangeAddress(2, 2, 4, 6));
    // Column 3 is the first date column. Columns before it go to the context table, and a region
    // crossing it is split there.
    MergedCellsModelBuilder builder = new MergedCellsModelBuilder(3);
    for (CellRangeAddress region : sheet.getMergedRegions()) {
      builder.addCellSpan(region.getFirstRow(), region.getLastRow(), region.getFirstColumn(), region.getLastColumn());
    }
    MergedCellsModel model = builder.build();

    // The region at rows 0-1, columns 1-5 splits into columns 1-2, ending at (1,2), and columns
    // 3-5, ending at (1,5). Cell (0,2) is inside a span but does not start one, so it has no end.
    assertEquals(new CellPosition(1, 2), model.getCellSpanEnd(0, 1));
    assertEquals(new CellPosition(1, 5), model.getCellSpanEnd(0, 3));
    assertEquals(new CellPosition(2, 6), model.getCellSpanEnd(2, 4));
    assertNull(model.getCellSpanEnd(0, 2));
    assertEquals(1, model.getContextTableCellSpans().size());
    CellSpan second = model.getDateTableCellSpans().get(1);
    // Date spans count columns from the split, so the second region's columns 4-6 become 1-3.
    assertEquals(List.of(2, 1, 3), List.of(model.getDateTableCellSpans().size(), second._columnRange._min, second._columnRange._max));
  }
}
