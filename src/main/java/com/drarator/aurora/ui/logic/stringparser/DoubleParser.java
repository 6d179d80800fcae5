package com.drarator.aurora.ui.logic.stringparser;

import java.text.NumberFormat;
import java.text.ParseException;
import java.text.ParsePosition;

/**
 * Shows a Double model value as text and reads typed text back: the text is the model value times
 * getModelToViewFactor(), written with getNumberFormat().
 */
public class DoubleParser {

  /** Blank for null. */
  public String format(Double value, StringParserContext context) {
    return value == null ? "" : getNumberFormat().format(value * getModelToViewFactor());
  }

  /**
   * The model value of the text; null for blank text.
   *
   * @throws ParseException when the text is not a number as a whole
   */
  public Double parse(String text, StringParserContext context) throws ParseException {
    String trimmed = text == null ? "" : text.trim();
    if (trimmed.isEmpty()) {
      return null;
    }
    ParsePosition position = new ParsePosition(0);
    Number number = getNumberFormat().parse(trimmed, position);
    if (number == null || position.getIndex() != trimmed.length()) {
      throw new ParseException("Not a number: " + trimmed, Math.max(position.getErrorIndex(), position.getIndex()));
    }
    return number.doubleValue() / getModelToViewFactor();
  }

  /** A new format each call: no grouping, up to two decimals. */
  protected NumberFormat getNumberFormat() {
    NumberFormat format = NumberFormat.getNumberInstance();
    format.setGroupingUsed(false);
    format.setMaximumFractionDigits(2);
    return format;
  }

  /** Shown value = model value × this factor. */
  protected double getModelToViewFactor() {
    return 1.0;
  }
}
