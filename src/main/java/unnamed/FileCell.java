package unnamed;

import java.util.Locale;
import java.util.Objects;

/**
 * A quantity: a number with the unit it is given in. Converts between units of
 * the same dimension and formats itself with the unit's symbol.
 *
 * @param <U> the type of the unit
 */
public class FileCell<U> extends Number {

    private static final long serialVersionUID = 1L;

    private final U unit;
    private final double value;

    public FileCell(U unit, Number value) {
        this.unit = unit;
        // A missing value counts as zero.
        this.value = value == null ? 0.0 : value.doubleValue();
    }

    /** The object as a quantity: a quantity itself, a plain number (no unit) or a number as text; else null. */
    @SuppressWarnings("unchecked")
    public static <U> FileCell<U> from(Object value) {
        if (value instanceof FileCell) {
            return (FileCell<U>) value;
        }
        if (value instanceof Number) {
            return new FileCell<>(null, (Number) value);
        }
        if (value != null) {
            // Surrounding blanks are ignored; text that is not a number gives null, while text
            // such as NaN or Infinity still parses.
            try {
                return new FileCell<>(null, Double.parseDouble(value.toString().trim()));
            } catch (NumberFormatException e) {
                return null;
            }
        }
        return null;
    }

    public U getUnit() {
        return unit;
    }

    public double getValue() {
        return value;
    }

    // ---- units ---------------------------------------------------------------

    private static double factor(Object unit) {
        // A plain number has factor 1: it is read as base units of whatever it is converted to.
        if (unit == null) {
            return 1.0;
        }
        if (unit instanceof DisplayItem) {
            return ((DisplayItem) unit).getFactor();
        }
        if (unit instanceof LengthUnit) {
            return ((LengthUnit) unit).getFactor();
        }
        if (unit instanceof TimeUnit2) {
            return TimeUnit2.toBaseUnits(1.0, (TimeUnit2) unit);
        }
        // A unit of an unknown type cannot be converted, whereas dimension and symbol still answer
        // for it.
        throw new IllegalArgumentException("not a unit: " + unit);
    }

    private static Dimension2 dimension(Object unit) {
        if (unit instanceof DisplayItem) {
            return ((DisplayItem) unit).getDimension();
        }
        if (unit instanceof LengthUnit) {
            return Dimension2.LENGTH;
        }
        if (unit instanceof TimeUnit2) {
            return DisplayItem.dimensionNamed("TIME");
        }
        return null;
    }

    private static String symbol(Object unit) {
        if (unit instanceof DisplayItem) {
            return ((DisplayItem) unit).getDisplayText();
        }
        if (unit instanceof LengthUnit) {
            return ((LengthUnit) unit).getSymbol();
        }
        // Units of other types show their name in lower case.
        return unit == null ? "" : unit.toString().toLowerCase(Locale.ROOT);
    }

    /** The dimension of the quantity, or null for a plain number. */
    public Dimension2 getDimension() {
        return dimension(unit);
    }

    public boolean is(Dimension2 dimension) {
        // A plain number, with no dimension, is of no dimension, not even null.
        return dimension != null && dimension == getDimension();
    }

    public boolean hasDimension(Dimension2 dimension) {
        return is(dimension);
    }

    /** Whether the quantity may stand for a value of the dimension (plain numbers fit every dimension). */
    public boolean isValidFor(Dimension2 dimension) {
        Dimension2 own = getDimension();
        // Unlike is, a plain number or a null dimension always fits.
        return dimension == null || own == null || own == dimension;
    }

    /** The same quantity in another unit of its dimension. */
    public <V> FileCell<V> convertTo(V target) {
        Dimension2 from = getDimension();
        Dimension2 to = dimension(target);
        // Conversion is refused only when both dimensions are known and differ; a plain number
        // converts to any unit.
        if (from != null && to != null && from != to) {
            throw new IllegalArgumentException(unit + " cannot be converted to " + target);
        }
        // For example, 2.5 in a unit of factor 1000 gives 2500 in a unit of factor 1.
        return new FileCell<>(target, value * factor(unit) / factor(target));
    }

    public <V> FileCell<V> toUnit(V target) {
        return convertTo(target);
    }

    public <V> FileCell<V> convert(V target) {
        return convertTo(target);
    }

    public <V> FileCell<V> valueIn(V target) {
        return convertTo(target);
    }

    public FileCell<LengthUnit> lengthIn(LengthUnit target) {
        return convertTo(target);
    }

    public FileCell<AngleUnit> angleIn(AngleUnit target) {
        return convertTo(target);
    }

    // ---- text ------------------------------------------------------------------

    public String format(int decimals) {
        return format(decimals, Locale.getDefault());
    }

    /** The value with at most the given number of decimals, followed by the unit's symbol. */
    public String format(int decimals, Locale locale) {
        String number = DisplayItem.formatNumber(value, decimals, 1, locale);
        String sym = symbol(unit);
        return sym.isEmpty() ? number : number + " " + sym;
    }

    public String getDisplayText() {
        return format(3);
    }

    @Override
    public String toString() {
        return getDisplayText();
    }

    // ---- number ----------------------------------------------------------------

    @Override
    public int intValue() {
        // Truncates toward zero; NaN gives 0.
        return (int) value;
    }

    @Override
    public long longValue() {
        return (long) value;
    }

    @Override
    public float floatValue() {
        return (float) value;
    }

    @Override
    public double doubleValue() {
        return value;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof FileCell)) {
            return false;
        }
        FileCell<?> other = (FileCell<?>) o;
        // Double.compare makes NaN equal to NaN and 0.0 differ from -0.0. The same quantity in two
        // units is not equal, so 1000 of one unit is not 1 of a unit 1000 times larger.
        return Double.compare(value, other.value) == 0 && Objects.equals(unit, other.unit);
    }

    @Override
    public int hashCode() {
        return Objects.hash(unit, value);
    }
}
