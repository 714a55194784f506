package unnamed;

import java.util.Locale;
import java.util.regex.Pattern;

/**
 * A unit of length, with its size in metres and the symbol shown after values.
 */
public enum LengthUnit {
	METRE(1.0, "m"),
	DECIMETER(0.1, "dm"),
	CENTIMETER(0.01, "cm"),
	MILLIMETER(0.001, "mm"),
	INCH(0.0254, "in"),
	FOOT(0.3048, "ft");

	/** The unit of the length stamp in build information. */
	public static final LengthUnit UNIT_LENGTH_MM = MILLIMETER;
	/** The unit that pivot and offset coordinates are given in. */
	public static final LengthUnit PIVOT = METRE;

	/**
	 * Volatile so a new default is seen by every thread.
	 */
	private static volatile LengthUnit defaultUnit = METRE;

	private final double factor;
	private final String symbol;

	LengthUnit(final double factor, final String symbol) {
		this.factor = factor;
		this.symbol = symbol;
	}

	/** Metres per one of this unit. */
	public double getFactor() {
		return factor;
	}

	public String getSymbol() {
		return symbol;
	}

	/** The short upper-case tag of this unit, such as {@code MM}. */
	public String getTag() {
		return symbol.toUpperCase(Locale.ROOT);
	}

	/** The unit lengths are shown in. */
	public static LengthUnit getDefault() {
		return defaultUnit;
	}

	public static LengthUnit defaultUnit() {
		return getDefault();
	}

	public static void setDefault(final LengthUnit unit) {
		// Null resets the default to metres.
		defaultUnit = unit == null ? METRE : unit;
	}

	/** A regular expression for this unit's symbol written after a number. */
	public String pattern() {
		// The symbol must follow a digit or point, spaces allowed, and must not be followed by a
		// letter: in "12 mm" the pattern of m fails and that of mm matches.
		return "(?<=[\\d.])\\s*" + Pattern.quote(symbol) + "(?!\\p{L})";
	}

	/** The value (in this unit) with the given number of decimals and the symbol. */
	public String format(final double value, final int decimals) {
		// Negative decimals count as 0; Locale.ROOT always writes a point. MILLIMETER.format(1.5,
		// 2) gives "1.50 mm".
		return String.format(Locale.ROOT, "%." + Math.max(0, decimals) + "f %s", value, symbol);
	}

	/** Converts a length given in {@code from} units to {@code to} units. */
	public static double convert(final double value, final LengthUnit from, final LengthUnit to) {
		// 12 inches in centimetres: 12 * 0.0254 / 0.01 = 30.48.
		return value * from.factor / to.factor;
	}

	/**
	 * Reads a length typed by the user: a number, optionally followed by a unit symbol. The result
	 * is in the default unit; {@code null} if the text is no length.
	 */
	public static Double parse(final String text) {
		if (text == null || text.isBlank()) {
			return null;
		}
		// A comma is taken as the decimal point.
		String s = text.trim().replace(',', '.');
		LengthUnit unit = getDefault();
		int longest = 0;
		for (final LengthUnit u : values()) {
			final int cut = s.length() - u.symbol.length();
			// The longest symbol wins, and the character before it must not be a letter: "5dm" is
			// decimetres, not metres. With no symbol the default unit is kept and nothing is cut.
			if (u.symbol.length() > longest && s.endsWith(u.symbol) && (cut == 0 || !Character.isLetter(s.charAt(cut - 1)))) {
				unit = u;
				longest = u.symbol.length();
			}
		}
		s = s.substring(0, s.length() - longest).trim();
		try {
			// With metres as default, "3 ft" gives 0.9144.
			return convert(Double.parseDouble(s), unit, getDefault());
		} catch (final NumberFormatException e) {
			return null;
		}
	}

	@Override
	public String toString() {
		return symbol;
	}
}
