package com.drarator.aurora.ui.view.helpers;

import java.util.regex.Pattern;

import javax.swing.JTextField;
import javax.swing.text.AbstractDocument;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.DocumentFilter;

/**
 * A text field that takes only a number: digits, with a leading minus sign and a decimal point
 * where allowed. Typing that would make anything else is ignored.
 */
public class NumberField extends JTextField {
  private static final long serialVersionUID = 1L;

  private final boolean _allowDecimals;
  private final Pattern _pattern;

  public NumberField(int columns, boolean allowNegative, boolean allowDecimals) {
    super(columns);
    _allowDecimals = allowDecimals;
    _pattern = Pattern.compile((allowNegative ? "-?" : "") + "\\d*" + (allowDecimals ? "(\\.\\d*)?" : ""));
    ((AbstractDocument) getDocument()).setDocumentFilter(new DocumentFilter() {
      @Override
      public void insertString(FilterBypass fb, int offset, String text, AttributeSet attrs) throws BadLocationException {
        replace(fb, offset, 0, text, attrs);
      }

      @Override
      public void replace(FilterBypass fb, int offset, int length, String text, AttributeSet attrs) throws BadLocationException {
        String old = fb.getDocument().getText(0, fb.getDocument().getLength());
        String result = old.substring(0, offset) + (text == null ? "" : text) + old.substring(offset + length);
        if (_pattern.matcher(result).matches()) {
          super.replace(fb, offset, length, text, attrs);
        }
      }
    });
  }

  /** The number shown (a Double with decimals allowed, else a Long); null when there is none. */
  public Number getNumber() {
    // The filter lets only a number or a part of one ("-", ".") in.
    String text = getText();
    if (!text.matches(".*\\d.*")) {
      return null;
    }
    return _allowDecimals ? (Number) Double.valueOf(text) : (Number) Long.valueOf(text);
  }
}
