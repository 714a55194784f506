package unnamed;

/**
 * The units in which durations are entered and shown. Durations are held in milliseconds
 * ("base units").
 */
public enum TimeUnit2 {
	MILLISECONDS(1L),
	SECONDS(1000L),
	MINUTES(60_000L),
	HOURS(3_600_000L),
	DAY(86_400_000L);

	private final long millis;

	TimeUnit2(long millis) {
		this.millis = millis;
	}

	/** The amount of the unit in milliseconds. */
	public static double toBaseUnits(double amount, TimeUnit2 unit) {
		// For example 1.5 HOURS gives 5,400,000.
		return amount * unit.millis;
	}

	public static double durationOf(Number amount, TimeUnit2 unit) {
		return toBaseUnits(amount.doubleValue(), unit);
	}

	/** The largest unit that the duration (milliseconds) holds at least once. */
	public static TimeUnit2 largestUnitOf(long millis) {
		TimeUnit2[] units = values();
		// The constants must stay in ascending size. The loop stops before index 0, so 0 gives
		// MILLISECONDS and 90,000 gives MINUTES; negatives are sized by their absolute value.
		for (int i = units.length - 1; i > 0; i--)
			if (Math.abs(millis) >= units[i].millis)
				return units[i];
		return MILLISECONDS;
	}

	public static double convert(double amount, TimeUnit2 unit) {
		return toBaseUnits(amount, unit);
	}
}
