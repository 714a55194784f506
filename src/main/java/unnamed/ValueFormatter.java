package unnamed;

import java.util.Calendar;
import java.util.Date;

/** Turns the values of survey properties into the text shown in reports. */
public final class ValueFormatter {

	private final Object owner;
	private final String prefix;
	private final BindingFactory factory;

	/**
	 * No factory, so text always gives empty text.
	 */
	private ValueFormatter() {
		this(null, "", null);
	}

	/** A formatter of the values of the factory, for the owner's items; its texts start with the prefix. */
	public ValueFormatter(Object owner, String prefix, BindingFactory factory) {
		this.owner = owner;
		// A null prefix becomes empty, so "null" is never written.
		this.prefix = prefix == null ? "" : prefix;
		this.factory = factory;
	}

	/** The factory's value for the key as text, after the prefix; empty text without a factory. */
	public String text(Key key) {
		// With a factory, a missing value gives just the prefix.
		return factory == null ? "" : prefix + format(factory.getProperty(key));
	}

	/** The value as text: dates in the configured date format, no value as empty text. */
	public static String format(Object value) {
		if (value == null) {
			return "";
		}
		// Date and Calendar values go through different formatters.
		if (value instanceof Date) {
			return DateUtils.formatDate((Date) value);
		}
		if (value instanceof Calendar) {
			return FormUtils.formatDateTime((Calendar) value);
		}
		return String.valueOf(value);
	}
}
