package unnamed;

import java.util.Locale;
import java.util.Observable;
import java.util.Observer;

/**
 * Binds shown values to the current locale and units: formats lengths and angles for display, reads lengths typed
 * by the user, and tells the observers of each {@link Dimension2} when the locale changes.
 */
@SuppressWarnings("deprecation")
public final class Binder {

    /**
     * Volatile, so a locale set on one thread is seen by formatting on another.
     */
    private static volatile Locale locale = Locale.getDefault();

    private Binder() {
    }

    /**
     * Sets the locale values are formatted in, without telling the observers.
     */
    public static void setLocale(Locale newLocale) {
        // A null locale falls back to the platform default, so formatting never gets null.
        locale = newLocale == null ? Locale.getDefault() : newLocale;
    }

    /**
     * Sets the locale and tells the observers of every dimension, so shown values are formatted again.
     */
    public static void publish(Locale newLocale) {
        // The locale is set before the observers are told, so they format again in the new one.
        setLocale(newLocale);
        for (Dimension2 dimension : Dimension2.values()) {
            dimension.fireUnitChanged();
        }
    }

    /**
     * @param observer   told about changes
     * @param observable the changes of a dimension, see {@link Dimension2#getObservable()}
     */
    public static void observe(Observer observer, Observable observable) {
        observable.addObserver(observer);
    }

    /**
     * @param observer told about changes of the locale and of the unit or format of every dimension
     */
    public static void register(Observer observer) {
        for (Dimension2 dimension : Dimension2.values()) {
            dimension.getObservable().addObserver(observer);
        }
    }

    /**
     * @param observer no longer told about changes, see {@link #register(Observer)}
     */
    public static void remove(Observer observer) {
        for (Dimension2 dimension : Dimension2.values()) {
            dimension.getObservable().deleteObserver(observer);
        }
    }

    /**
     * @param metres a length in metres
     * @return the length as a value with its unit
     */
    public static FileCell<LengthUnit> length(float metres) {
        // The float is widened to double; the cell always carries metres.
        return new FileCell<>(LengthUnit.METRE, Double.valueOf(metres));
    }

    /**
     * @param radians an angle in radians
     * @return the angle in degrees, formatted in the current locale
     */
    public static String angle(float radians) {
        // Gives one decimal with the locale's separator, e.g. 0.5 rad gives "28.6°" in English and
        // "28,6°" in German.
        return String.format(locale, "%.1f\u00b0", Math.toDegrees(radians));
    }

    /**
     * Reads a length typed by the user: a number, optionally followed by a unit symbol; without a symbol the
     * number is in the default unit.
     *
     * @param text      the typed text
     * @param dimension the dimension of the value; only {@link Dimension2#LENGTH} is read
     * @return the length in metres, or null if the text is no length
     */
    public static FileCell<LengthUnit> parse(String text, Dimension2 dimension) {
        if (dimension != Dimension2.LENGTH) {
            return null;
        }
        Double value = LengthUnit.parse(text);
        if (value == null) {
            return null;
        }
        // The parsed number is taken in the default unit and brought to metres, so the cell
        // matches what length() returns.
        double metres = LengthUnit.convert(value.doubleValue(), LengthUnit.getDefault(), LengthUnit.METRE);
        return new FileCell<>(LengthUnit.METRE, Double.valueOf(metres));
    }
}
