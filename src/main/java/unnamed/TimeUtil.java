package unnamed;

import java.util.Calendar;

/**
 * The zoom levels of the time line view: the step (one cell) of each, and how many steps the
 * view's width shows (12 seconds, minutes or hours; a week of days; five weeks; a year of months;
 * ten years).
 */
public enum TimeUtil {
	SECONDLY(Calendar.SECOND, 1, 12),
	MINUTLY(Calendar.MINUTE, 1, 12),
	HOURLY(Calendar.HOUR_OF_DAY, 1, 12),
	/** Steps of a day. */
	HALF_DAY(Calendar.DAY_OF_MONTH, 1, 7),
	WEEKLY(Calendar.DAY_OF_MONTH, 7, 5),
	MONTHLY(Calendar.MONTH, 1, 12),
	YEAR(Calendar.YEAR, 1, 10);

	private final int field;
	private final int amount;
	private final int steps;

	TimeUtil(int field, int amount, int steps) {
		this.field = field;
		this.amount = amount;
		this.steps = steps;
	}

	private double secondsOf(Calendar from, int count) {
		// Works on a clone so the caller's calendar is left unchanged.
		Calendar to = (Calendar) from.clone();
		to.add(field, amount * count);
		// Calendar-aware: a month is 28 to 31 days, and across a daylight-saving change a day is
		// 23 or 25 hours.
		return (to.getTimeInMillis() - from.getTimeInMillis()) / 1000.0;
	}

	/** How many seconds the view's width shows from the given moment (months and years differ in length). */
	public double getSpanSeconds(Calendar from) {
		return secondsOf(from, steps);
	}

	/** How many pixels (at least one) one step from the given moment takes in a view of the width. */
	public int getUnitPixels(Calendar from, int width) {
		// HOURLY in a 600-pixel view: 3,600 / 43,200 × 600 = 50 pixels. A step rounding to 0 still
		// takes 1.
		return Math.max(1, (int) Math.round(width * secondsOf(from, 1) / getSpanSeconds(from)));
	}

	public int stepPixels(Calendar from, int width) {
		return getUnitPixels(from, width);
	}

	/** The level that shows a duration whose largest unit is the given one. */
	public static TimeUtil periodFor(TimeUnit2 unit) {
		switch (unit) {
		case DAY:
			return HALF_DAY;
		case HOURS:
			return HOURLY;
		case MINUTES:
			return MINUTLY;
		// SECONDS and MILLISECONDS both map to SECONDLY.
		default:
			return SECONDLY;
		}
	}

	public static TimeUtil resolve(TimeUnit2 unit) {
		return periodFor(unit);
	}
}
