package unnamed;

import java.text.NumberFormat;
import java.util.Arrays;
import java.util.Locale;

/**
 * A unit values are shown in: its symbol, its size in the base unit of its
 * dimension, and the dimension it measures.
 */
public interface DisplayItem {

    /** The symbol shown after values in this unit. */
    String getDisplayText();

    /** The size of this unit in the base unit of its dimension (metre, square metre, radian...). */
    double getFactor();

    /** The name of the dimension this unit measures (a {@link Dimension2} name). */
    String getDimensionName();

    /** The dimension this unit measures, or null when {@link Dimension2} has none of that name. */
    default Dimension2 getDimension() {
        return dimensionNamed(getDimensionName());
    }

    /**
     * The name must match a constant's name exactly. A null or unknown name gives null, not an
     * exception.
     */
    static Dimension2 dimensionNamed(String name) {
        return Arrays.stream(Dimension2.values()).filter(d -> d.name().equals(name)).findFirst().orElse(null);
    }

    /** A number with at most {@code decimals} fraction digits and at least {@code minInteger} integer digits. */
    static String formatNumber(Number value, int decimals, int minInteger, Locale locale) {
        // A null locale falls back to the JVM default.
        NumberFormat format = NumberFormat.getNumberInstance(locale == null ? Locale.getDefault() : locale);
        // Negative counts become zero.
        format.setMaximumFractionDigits(Math.max(0, decimals));
        format.setMinimumIntegerDigits(Math.max(0, minInteger));
        // Without grouping, 12345.678 with 2 decimals and minInteger 1 gives "12345.68" in an
        // English locale, not "12,345.68".
        format.setGroupingUsed(false);
        // A null value gives an empty string.
        return value == null ? "" : format.format(value);
    }
}
