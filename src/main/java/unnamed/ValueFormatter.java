package unnamed;

import java.util.Calendar;
import java.util.Date;

/** Turns the values of survey properties into the text shown in reports. */
public final class ValueFormatter {

	private ValueFormatter() {
	}

	/** The value as text: dates in the configured date format, no value as empty text. */
	public static String format(Object value) {
		if (value == null) {
			return "";
		}
		if (value instanceof Date) {
			return DateUtils.formatDate((Date) value);
		}
		if (value instanceof Calendar) {
			return FormUtils.formatDateTime((Calendar) value);
		}
		return String.valueOf(value);
	}
}
