package unnamed;

/** Checks a measured size against a specified one. */
public final class SizeValidator {

	private SizeValidator() {
	}

	/**
	 * Whether the measured width x height matches the specified a x b (either way round) within the
	 * tolerance; a mismatch is noted in the log when one is given.
	 */
	public static boolean isValid(double width, double height, double a, double b, double tolerance, StringListStore log) {
		// Either orientation matches, so 210 x 297 fits 297 x 210. The tolerance is absolute and
		// inclusive; && binds before ||.
		boolean valid = Math.abs(width - a) <= tolerance && Math.abs(height - b) <= tolerance
				|| Math.abs(width - b) <= tolerance && Math.abs(height - a) <= tolerance;
		if (!valid && log != null)
			log.addEntry(StringListStore.warnKey, width + " x " + height + " / " + a + " x " + b);
		return valid;
	}
}
