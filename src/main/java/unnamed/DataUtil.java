package unnamed;

/** Helpers for the packed numeric channels of archives. */
public final class DataUtil {

	private DataUtil() {
	}

	/** The bits needed to store any whole number from min to max (at least 1). */
	public static int computeBitWidth(long min, long max) {
		// Example: min 0 and max 255 span 255, which needs 8 bits; min equal to max gives 1.
		long span = Math.abs(max - min);
		return Math.max(1, 64 - Long.numberOfLeadingZeros(span));
	}

	/**
	 * The number in the text: a whole number as a Long, else a Double. A text that is no number
	 * is an error when strict, else NaN; what names the value in the log.
	 */
	public static Number parseNumber(String text, String what, boolean strict) {
		// Null is read as an empty text, which is no whole number and goes on to parseDouble.
		String trimmed = text == null ? "" : text.trim();
		try {
			return Long.valueOf(trimmed);
		} catch (NumberFormatException e) {
			return ArchiveContext.parseDouble(trimmed, what, strict);
		}
	}
}
