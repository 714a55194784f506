package unnamed;

import java.awt.Color;
import java.io.File;
import java.math.BigInteger;
import java.nio.file.Path;

import app.math.Approximable;
import app.math.PointD3;

import org.jogamp.vecmath.Point3d;

/**
 * Turning property values into text and back: colors, points, booleans, numbers and paths.
 */
public final class ColorUtils {

	private ColorUtils() {
	}

	/** A color as "r,g,b", or "r,g,b,a" when it isn't opaque. */
	public static String toText(Color color) {
		String text = color.getRed() + "," + color.getGreen() + "," + color.getBlue();
		// Alpha is appended only when it isn't 255. For example, Color(10, 20, 30) gives
		// "10,20,30", and the same color with alpha 128 gives "10,20,30,128".
		return color.getAlpha() == 255 ? text : text + "," + color.getAlpha();
	}

	/** A point or vector as its three coordinates separated by spaces. */
	public static String toText(Approximable value) {
		Point3d p = value.toPoint3d();
		return p.x + " " + p.y + " " + p.z;
	}

	/** Reads three coordinates (separated by spaces, commas or semicolons, brackets allowed); null if the text isn't one. */
	public static Approximable parseValue(String text) {
		if (text == null)
			return null;
		// Brackets become spaces and are trimmed off before splitting, so "(1, 2; 3)" gives three
		// parts. Empty or blank text gives a single empty part, and so null.
		String[] parts = text.replaceAll("[()\\[\\]{}]", " ").trim().split("[\\s,;]+");
		if (parts.length != 3)
			return null;
		try {
			return new PointD3(Double.parseDouble(parts[0]), Double.parseDouble(parts[1]), Double.parseDouble(parts[2]));
		} catch (NumberFormatException e) {
			return null;
		}
	}

	/** A yes/no value from a Boolean, a number (not zero) or text (true/false, yes/no, on/off, 1/0); null otherwise. */
	public static Boolean toBoolean(Object value) {
		if (value instanceof Boolean)
			return (Boolean) value;
		if (value instanceof Number)
			return ((Number) value).doubleValue() != 0;
		if (value instanceof String) {
			switch (((String) value).trim().toLowerCase()) {
			case "true": case "yes": case "on": case "1":
				return Boolean.TRUE;
			case "false": case "no": case "off": case "0":
				return Boolean.FALSE;
			default:
				return null;
			}
		}
		return null;
	}

	public static Byte orDefault(Object value, byte fallback) {
		// byteValue keeps only the low eight bits, so 300 becomes 44 and 1.9 becomes 1. Any value
		// that isn't a Number, including null, gives the fallback.
		return value instanceof Number ? ((Number) value).byteValue() : fallback;
	}

	/** Whether the text is a whole number. */
	public static boolean isInteger(String text) {
		// Only an optional sign and digits are accepted: "+12" passes, while "1.0" and "1e3" fail.
		// There is no length limit, so a passing text may not fit in an int or long.
		return text != null && text.trim().matches("[+-]?\\d+");
	}

	/** Whether the text is a number. */
	public static boolean isNumeric(String text) {
		if (text == null)
			return false;
		try {
			// Double.parseDouble also accepts forms such as "NaN", "Infinity", "1e3" and "2d", so
			// these count as numeric.
			Double.parseDouble(text.trim());
			return true;
		} catch (NumberFormatException e) {
			return false;
		}
	}

	/** Whether the number is of a whole-number type. */
	public static boolean isIntegral(Number value) {
		// Other whole-number types, such as AtomicInteger, count as not integral.
		return value instanceof Integer || value instanceof Long || value instanceof Short || value instanceof Byte
				|| value instanceof BigInteger;
	}

	/** A path value from a path value, a Path, a File or text. */
	public static Browser toBrowser(Object value) {
		if (value instanceof Browser)
			return (Browser) value;
		if (value instanceof Path || value instanceof File || value instanceof String)
			return new Browser(value.toString(), Path.class);
		// Anything else, including null, gives an empty path value and never null.
		return new Browser("", Path.class);
	}
}
