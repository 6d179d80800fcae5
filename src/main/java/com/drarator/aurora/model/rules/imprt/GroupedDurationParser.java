package com.drarator.aurora.model.rules.imprt;

import com.drarator.aurora.ui.logic.stringparser.DoubleParser;
import com.drarator.aurora.ui.logic.stringparser.StringParserContext;

import java.text.NumberFormat;

/**
 * A formatter that presents durations given in days as hours.
 */
public class GroupedDurationParser extends DoubleParser {
	/**
	 * One shared formatter is built once and reused for every call.
	 */
	private static final NumberFormat NUMBER_FORMAT = createNumberFormat();

	/**
	 * Format the given duration from days to hours with up to five digits past the decimal point.
	 */
	@Override
	public String format(Double val, StringParserContext context) {
		// A null duration is shown as an empty string.
		if (val == null) { return ""; }
		double durationInDays = val.doubleValue();
		// One day is 24 hours, so 1.5 days gives "36" and 0.1 days gives "2.4", with no trailing
		// zeros.
		double durationInHours = durationInDays * 24;
		return NUMBER_FORMAT.format(durationInHours);
	}

	private static NumberFormat createNumberFormat() {
		NumberFormat nf = NumberFormat.getInstance();
		nf.setMinimumFractionDigits(0);
		nf.setMaximumFractionDigits(5);
		return nf;
	}
}
