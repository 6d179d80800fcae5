package com.drarator.aurora.filing.excel;

import java.awt.Color;
import java.awt.Font;
import java.awt.font.TextAttribute;
import java.util.HashMap;
import java.util.Map;

import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.FontUnderline;
import org.apache.poi.xssf.usermodel.XSSFCellStyle;
import org.apache.poi.xssf.usermodel.XSSFColor;
import org.apache.poi.xssf.usermodel.XSSFFont;

/**
 * Holds the rendering attributes a Swing table cell needs, all read once from a POI CellStyle in
 * the constructor. These are background and font colors, bold, italic and strikethrough flags, and
 * an AWT text-attribute map. deriveFont applies them to a renderer's base font. The gradient fill
 * is never read here: it is only set from outside through setGradientFill.
 */
public class JTableCellStyle {
    /**
     * With the no-argument constructor this is null, and every derived field keeps its default:
     * null colors, false flags, null attributes and no gradient.
     */
    private CellStyle _cellStyle;
    private Color _backgroundColor;
    private Color _foregroundColor;
    private boolean _bold;
    private boolean _italic;
    private boolean _strikethrough;
    private Map<TextAttribute, Object> _textAttributes;
    private GradientFill _gradientFill;

    public JTableCellStyle() {
        this(null);
    }

    public JTableCellStyle(CellStyle cellStyle) {
        _cellStyle = cellStyle;
        if (cellStyle != null) {
            // The background is taken from the fill's foreground color, not from its background
            // color.
            _backgroundColor = getBackgroundColor(cellStyle);
            // The text color comes from the cell's font and is only resolved for XSSF styles.
            // Otherwise it stays null.
            _foregroundColor = getForegroundColor(cellStyle);
            TextStyle textStyle = getTextStyle(cellStyle);
            _bold = textStyle._bold;
            _italic = textStyle._italic;
            _strikethrough = textStyle._strikethrough;
            // Stays null unless strikethrough or underline is set. Underline has no flag field of
            // its own and lives only in this map.
            _textAttributes = getTextAttributes(textStyle);
        }
    }

    /**
     * Colors, flags, the POI style and the gradient fill are shared with the original. Only the
     * attribute map is duplicated, so a change to the copy's map leaves this style's map
     * untouched.
     */
    public JTableCellStyle copy() {
        JTableCellStyle copy = new JTableCellStyle();
        copy._cellStyle = _cellStyle;
        copy._backgroundColor = _backgroundColor;
        copy._foregroundColor = _foregroundColor;
        copy._bold = _bold;
        copy._italic = _italic;
        copy._strikethrough = _strikethrough;
        copy._textAttributes = _textAttributes == null ? null : new HashMap<>(_textAttributes);
        copy._gradientFill = _gradientFill;
        return copy;
    }

    public CellStyle getCellStyle() {
        return _cellStyle;
    }

    public Color getBackgroundColor() {
        return _backgroundColor;
    }

    public void setBackgroundColor(Color color) {
        _backgroundColor = color;
    }

    public Color getForegroundColor() {
        return _foregroundColor;
    }

    public void setForegroundColor(Color color) {
        _foregroundColor = color;
    }

    public boolean isBold() {
        return _bold;
    }

    public boolean isItalic() {
        return _italic;
    }

    public boolean isStrikethrough() {
        return _strikethrough;
    }

    public Map<TextAttribute, Object> getTextAttributes() {
        return _textAttributes;
    }

    public GradientFill getGradientFill() {
        return _gradientFill;
    }

    public void setGradientFill(GradientFill gradientFill) {
        _gradientFill = gradientFill;
    }

    /**
     * Applies style to a font in three steps. Bold replaces the base font's style with plain bold.
     * Italic is then ORed onto whatever style the font has, so a bold, italic cell ends up
     * BOLD|ITALIC. The text attributes are applied last.
     */
    public Font deriveFont(Font baseFont) {
        Font newFont = baseFont;
        if (_bold) {
            newFont = newFont.deriveFont(Font.BOLD);
        }
        if (_italic) {
            newFont = newFont.deriveFont(newFont.getStyle() | Font.ITALIC);
        }
        if (_textAttributes != null) {
            newFont = newFont.deriveFont(_textAttributes);
        }
        return newFont;
    }

    private static Color getBackgroundColor(CellStyle cellStyle) {
        org.apache.poi.ss.usermodel.Color color = cellStyle.getFillForegroundColorColor();
        // Gives null both when POI reports no fill color and when ColorConverter can't map it.
        return color == null ? null : ColorConverter.convertColor(color);
    }

    private static Color getForegroundColor(CellStyle cellStyle) {
        if (cellStyle instanceof XSSFCellStyle) {
            XSSFFont font = ((XSSFCellStyle) cellStyle).getFont();
            XSSFColor color = font.getXSSFColor();
            return color == null ? null : ColorConverter.convertColor(color);
        }
        return null;
    }

    private static TextStyle getTextStyle(CellStyle cellStyle) {
        TextStyle textStyle = new TextStyle();
        if (cellStyle instanceof XSSFCellStyle) {
            XSSFFont cellFont = ((XSSFCellStyle) cellStyle).getFont();
            if (cellFont != null) {
                textStyle._bold = cellFont.getBold();
                textStyle._italic = cellFont.getItalic();
                textStyle._strikethrough = cellFont.getStrikeout();
                // Any underline kind other than none, such as single or double, counts as
                // underlined.
                textStyle._underline = cellFont.getUnderline() != FontUnderline.NONE.getByteValue();
            }
        }
        return textStyle;
    }

    private static Map<TextAttribute, Object> getTextAttributes(TextStyle textStyle) {
        Map<TextAttribute, Object> attributes = new HashMap<>();
        if (textStyle._strikethrough) {
            attributes.put(TextAttribute.STRIKETHROUGH, true);
        }
        if (textStyle._underline) {
            attributes.put(TextAttribute.UNDERLINE, TextAttribute.UNDERLINE_ON);
        }
        // An empty map becomes null, so deriveFont skips attribute derivation for plain text.
        return attributes.size() > 0 ? attributes : null;
    }

    /**
     * Temporary holder for the font flags read in getTextStyle. Only bold, italic and
     * strikethrough are copied into the style's fields.
     */
    private static class TextStyle {
        private boolean _bold;
        private boolean _italic;
        private boolean _strikethrough;
        private boolean _underline;
    }

    /**
     * Gradient stops as two parallel arrays: each position in _dist pairs with the color at the
     * same index in _colors. The arrays are stored as passed, without copying.
     */
    public static class GradientFill {
        private final float[] _dist;
        private final Color[] _colors;

        public GradientFill(float[] dist, Color[] colors) {
            _dist = dist;
            _colors = colors;
        }
    }
}
