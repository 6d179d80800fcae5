package com.drarator.aurora.filing.excel;

import com.google.common.primitives.Floats;

import java.awt.Color;
import java.util.ArrayList;
import java.util.List;

import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.xssf.model.StylesTable;
import org.apache.poi.xssf.model.ThemesTable;
import org.apache.poi.xssf.usermodel.XSSFCellStyle;
import org.apache.poi.xssf.usermodel.extensions.XSSFCellFill;
import org.openxmlformats.schemas.spreadsheetml.x2006.main.CTFill;
import org.openxmlformats.schemas.spreadsheetml.x2006.main.CTGradientFill;
import org.openxmlformats.schemas.spreadsheetml.x2006.main.CTGradientStop;

/**
 * Turns an XSSF cell's gradient fill into a JTableCellStyle.GradientFill. The fill is found
 * through the cell format's fill id in the styles table. Only 90-degree gradients are converted,
 * and each stop's color goes through ColorConverter with the themes table. Every other case
 * returns null and the cell keeps its plain colors.
 */
public class GradientFillConverter {
    public static JTableCellStyle.GradientFill getGradientFill(CellStyle cellStyle, StylesTable stylesTable, ThemesTable themesTable) {
        if (cellStyle instanceof XSSFCellStyle) {
            // The fill id is an index into the styles table's list of fills.
            int fillId = (int) ((XSSFCellStyle) cellStyle).getCoreXf().getFillId();
            XSSFCellFill cellFill = stylesTable.getFillAt(fillId);
            CTFill ctFill = cellFill.getCTFill();
            if (ctFill.isSetGradientFill()) {
                return convertGradientFill(ctFill.getGradientFill(), themesTable);
            }
        }
        return null;
    }

    private static JTableCellStyle.GradientFill convertGradientFill(CTGradientFill ctGradientFill, ThemesTable themesTable) {
        double degree = ctGradientFill.getDegree();
        // Any other angle is logged and rejected, so the caller gets null instead of a gradient
        // drawn the wrong way.
        if (degree != 90) {
            System.out.println(String.format("Excel gradient fill degree (%s) not yet supported", degree));
            return null;
        }
        List<Float> distList = new ArrayList<>();
        List<Color> colorList = new ArrayList<>();
        // Positions and colors are built side by side in stop order, so index i of each array
        // describes the same stop.
        for (CTGradientStop stop : ctGradientFill.getStopList()) {
            distList.add((float) stop.getPosition());
            Color color = ColorConverter.convertColor(stop.getColor(), themesTable);
            if (color == null) {
                // A single stop whose color can't be converted discards the whole gradient, so a
                // partial gradient with missing colors is never returned.
                return null;
            }
            colorList.add(color);
        }

        return new JTableCellStyle.GradientFill(Floats.toArray(distList), colorList.toArray(new Color[0]));
    }
}
