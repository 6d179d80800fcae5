/*
 * Converts Apache POI spreadsheet colors into AWT colors for Swing painting. It returns null when
 * a color can't be resolved, and callers then use their own default. The first method handles
 * resolved XSSF colors. The second reads a raw color element: it looks a theme color up in the
 * workbook's themes table and passes it to the first method, or it reads explicit ARGB bytes.
 */
package com.drarator.aurora.filing.excel;

import java.awt.Color;

import org.apache.poi.xssf.model.ThemesTable;
import org.apache.poi.xssf.usermodel.XSSFColor;
import org.openxmlformats.schemas.spreadsheetml.x2006.main.CTColor;

public class ColorConverter {
    public static Color convertColor(org.apache.poi.ss.usermodel.Color excelColor) {
        if (excelColor instanceof XSSFColor) {
            // The tinted RGB array is preferred and only its first three bytes are read. Masking
            // with 0xFF turns Java's signed bytes into the 0–255 range that Color expects.
            byte[] rgb = ((XSSFColor) excelColor).getRGBWithTint();
            if (rgb != null) {
                return new Color(rgb[0] & 0xFF, rgb[1] & 0xFF, rgb[2] & 0xFF);
            }
            byte[] argb = ((XSSFColor) excelColor).getARGB();
            if (argb != null) {
                // In the ARGB fallback, alpha comes first in the array, so it is passed as Color's
                // fourth argument.
                return new Color(argb[1] & 0xFF, argb[2] & 0xFF, argb[3] & 0xFF, argb[0] & 0xFF);
            }
        }
        // Any color that is not an XSSFColor gives null.
        return null;
    }

    public static Color convertColor(CTColor excelColor, ThemesTable themesTable) {
        if (excelColor.isSetTheme()) {
            long theme = excelColor.getTheme();
            if (themesTable != null) {
                XSSFColor themeColor = themesTable.getThemeColor((int) theme);
                if (themeColor != null) {
                    // The cell's tint is copied onto the theme color, so the tinted RGB branch of
                    // the first method picks it up.
                    themeColor.setTint(excelColor.getTint());
                    Color color = convertColor(themeColor);
                    if (color != null) {
                        return color;
                    }
                }
            }
            // A theme color that can't be resolved gives null. It does not fall through to the RGB
            // branch below.
            System.out.println(String.format("Excel gradient fill color theme (%s) not yet supported", theme));
            return null;
        }
        if (excelColor.isSetRgb()) {
            byte[] rgb = excelColor.getRgb();
            return new Color(rgb[1] & 0xFF, rgb[2] & 0xFF, rgb[3] & 0xFF, rgb[0] & 0xFF);
        }
        System.out.println(String.format("Excel gradient fill color (%s) not yet supported", excelColor));
        return null;
    }
}
