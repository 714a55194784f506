package unnamed;

/**
 * Reads numbers typed by the user or found in imported files.
 */
public final class NumberParser {

	private NumberParser() {
	}

	/** The number in the text (comma or point as decimal mark), or the fallback when there is none. */
	public static Double parse(String text, Double fallback) {
		if (text == null || text.isBlank()) {
			return fallback;
		}
		try {
			// A comma is read as the decimal point, so "1,5" gives 1.5; text with both marks, such
			// as "1,000.5", fails and gives the fallback.
			return Double.valueOf(text.trim().replace(',', '.'));
		} catch (NumberFormatException e) {
			return fallback;
		}
	}

	/** The number in the text; throws NumberFormatException when there is none or it lies outside [min, max]. */
	public static Double parseInRange(String text, double min, double max) {
		Double value = parse(text, null);
		// Both bounds are inclusive; text that is not a number also throws here.
		if (value == null || value < min || value > max) {
			throw new NumberFormatException(text);
		}
		return value;
	}
}
