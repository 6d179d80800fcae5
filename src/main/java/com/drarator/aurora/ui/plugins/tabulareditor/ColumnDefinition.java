package com.drarator.aurora.ui.plugins.tabulareditor;

import com.drarator.aurora.ui.logic.stringparser.DoubleParser;

import java.text.ParseException;

/**
 * One column of the tabular editor: the property it shows, whether it is shown, its header and how
 * its numbers are written and read.
 */
public class ColumnDefinition {
  private static final DoubleParser DEFAULT_PARSER = new DoubleParser();

  private final String _propertyName;
  private boolean _enabled = true;
  private String _customColumnName;
  private DoubleParser _parser;

  public ColumnDefinition(String propertyName) {
    _propertyName = propertyName;
  }

  public String getPropertyName() {
    return _propertyName;
  }

  public boolean isEnabled() {
    return _enabled;
  }

  public void setEnabled(boolean enabled) {
    _enabled = enabled;
  }

  public void setCustomColumnName(String customColumnName) {
    _customColumnName = customColumnName;
  }

  /** The header: the custom name, else the property name. */
  public String getColumnName() {
    return _customColumnName != null ? _customColumnName : _propertyName;
  }

  /** Numbers of this column are written and read through the parser; null for the plain one. */
  public void setParser(DoubleParser parser) {
    _parser = parser;
  }

  /** The cell text: a Double through the parser, anything else as its text, null as blank. */
  public String format(Object value) {
    if (value instanceof Double) {
      return parser().format((Double) value, null);
    }
    return value == null ? "" : value.toString();
  }

  /** True when typed text can replace the current value: a number, a text, or any value with a parser set. */
  public boolean canParse(Object currentValue) {
    return _parser != null || currentValue instanceof Double || currentValue instanceof String;
  }

  /**
   * The new value for the typed text: a Double where the column reads numbers, else the text.
   *
   * @throws ParseException when a number is due and the text is none
   */
  public Object parse(String text, Object currentValue) throws ParseException {
    return _parser != null || currentValue instanceof Double ? parser().parse(text, null) : text;
  }

  private DoubleParser parser() {
    return _parser != null ? _parser : DEFAULT_PARSER;
  }
}
