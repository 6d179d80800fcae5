package com.drarator.aurora.ui.view.helpers;

import com.drarator.aurora.util.ShaiCalendar;

import java.util.Calendar;
import java.util.Date;
import java.util.function.Consumer;

import net.sourceforge.jdatepicker.impl.JDatePanelImpl;
import net.sourceforge.jdatepicker.impl.JDatePickerImpl;
import net.sourceforge.jdatepicker.impl.UtilDateModel;

/**
 * Builds a date picker (a text field with a calendar button) that reports each change of the
 * picked day.
 */
public class DatePickerBuilder {
  private Consumer<ShaiCalendar> _dateConsumer = cal -> { };

  /**
   * The consumer gets the picked day at 00:00, or null when the date is cleared.
   */
  public DatePickerBuilder setDateConsumer(Consumer<ShaiCalendar> dateConsumer) {
    _dateConsumer = dateConsumer;
    return this;
  }

  public JDatePickerImpl build() {
    UtilDateModel model = new UtilDateModel();
    Consumer<ShaiCalendar> dateConsumer = _dateConsumer;
    // The model also reports month and year browsing; with no day picked its value stays null.
    model.addChangeListener(evt -> dateConsumer.accept(toDay(model.getValue())));
    return new JDatePickerImpl(new JDatePanelImpl(model));
  }

  private static ShaiCalendar toDay(Date date) {
    if (date == null) {
      return null;
    }
    ShaiCalendar day = new ShaiCalendar(date);
    day.set(Calendar.HOUR_OF_DAY, 0);
    day.set(Calendar.MINUTE, 0);
    day.set(Calendar.SECOND, 0);
    day.set(Calendar.MILLISECOND, 0);
    return day;
  }
}
