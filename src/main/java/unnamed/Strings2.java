/*
 * Manages a second resource bundle beside LocalizedText's own. loadBundle opens the bundle named
 * by BUNDLE_NAME2 for the current locale and, on success, registers lookupBundle as a resolver.
 * applyLocale sets the JVM, Swing and LocalizedText locales, then reloads the bundle from the name
 * in STRINGS[1].
 */
package unnamed;

import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import javax.swing.JComponent;

public class Strings2 extends LocalizedText
{

	private static final String[] STRINGS;

	static {
		String[] decoded = new String[3];
		java.util.Arrays.fill(decoded, "");
		decode(decoded, "", '\u0019', 75);
		STRINGS = decoded;
	}

	/**
	 * Must stay after the static block, since static initializers run in textual order and STRINGS
	 * would otherwise still be null here.
	 */
	private static final String BUNDLE_NAME2 = STRINGS[2];

	/**
	 * Null until loadBundle or applyLocale succeeds; both lookups return null while it is unset.
	 */
	private static ResourceBundle bundle2;

	/**
	 * Decodes length-prefixed chunks, each character masked with the key and a seven-step table.
	 */
	private static void decode(String[] target, String data, char firstLength, int key)
	{
		if (data.isEmpty()) {
			return;
		}
		int[] table = { 58, 34, 77, 113, 59, 46, 93 };
		int length = data.length();
		int chunkLength = firstLength;
		int position = -1;
		int count = 0;
		while (true) {
			position++;
			char[] chars = data.substring(position, position + chunkLength).toCharArray();
			int index = 0;
			do {
				chars[index] = (char) (chars[index] ^ (key ^ table[index % 7]));
				index++;
			} while (index < chars.length);
			target[count++] = new String(chars).intern();
			position += chunkLength;
			if (position >= length) {
				return;
			}
			chunkLength = data.charAt(position);
		}
	}

	public static void loadBundle()
	{
		try {
			bundle2 = ResourceBundle.getBundle(BUNDLE_NAME2, locale);
			// Registered only when the bundle loaded; a missing bundle is just logged and no
			// resolver is added.
			addResolver(Strings2::lookupBundle);
		} catch (MissingResourceException e) {
			Log.LOGGER.error(STRINGS[0] + e.getMessage());
		}
	}

	public static void applyLocale(Locale locale)
	{
		Locale.setDefault(locale);
		JComponent.setDefaultLocale(locale);
		LocalizedText.setLocale(locale);
		// Unlike loadBundle, a MissingResourceException here propagates to the caller.
		bundle2 = ResourceBundle.getBundle(STRINGS[1], locale);
	}

	/**
	 * Returns null for a missing key instead of throwing.
	 */
	private static String lookupBundle(String key) {
		if (bundle2 == null) {
			return null;
		} else {
			try {
				return bundle2.getString(key);
			} catch (MissingResourceException e) {
				return null;
			}
		}
	}

	public static String lookup(String key) {
		if (bundle2 == null) {
			return null;
		} else {
			try {
				return bundle2.getString(key);
			} catch (MissingResourceException e) {
				// A missing key comes back marked, so key title gives "!title!".
				return "!" + CollectionUtils.defaultIfNull(key, "") + "!";
			}
		}
	}

}
