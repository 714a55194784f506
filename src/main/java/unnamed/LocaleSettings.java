package unnamed;

import java.util.Locale;

/** The locale numbers are typed and shown in; the default locale unless set. */
public final class LocaleSettings {

    /**
     * Volatile, so a locale set on one thread is seen by the others. Null means the default format
     * locale is followed.
     */
    private static volatile Locale locale;

    private LocaleSettings() {
    }

    public static Locale getLocale() {
        // The field is read once, so the null check and the return see the same value.
        Locale current = locale;
        return current != null ? current : Locale.getDefault(Locale.Category.FORMAT);
    }

    public static void setLocale(Locale newLocale) {
        locale = newLocale;
    }
}
