package unnamed;

import java.util.Locale;

/**
 * The message texts of the dialogs, read from the message bundle of {@link Strings2} in the current locale.
 */
public class BundleMessages extends Strings2
{

	/**
	 * @return the locale the messages are shown in
	 */
	public static Locale currentLocale()
	{
		// The locale comes from Strings2.
		return getLocale();
	}

	/**
	 * Same as {@link #lookup(String)}.
	 *
	 * @param key key of the message
	 * @return the message in the current locale
	 */
	public static String getString(String key)
	{
		// Passes the key through unchanged.
		return lookup(key);
	}
}
