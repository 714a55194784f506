package unnamed;

import java.text.SimpleDateFormat;
import java.util.Date;

/** Dates as text. */
public final class DateUtil {

	private DateUtil() {
	}

	/** The date written with the pattern (of {@link SimpleDateFormat}); empty for no date. */
	public static String format(Date date, String pattern) {
		if (date == null)
			return "";
		// A null pattern becomes an empty one; a new formatter per call shares no
		// SimpleDateFormat.
		return new SimpleDateFormat(pattern == null ? "" : pattern).format(date);
	}
}
