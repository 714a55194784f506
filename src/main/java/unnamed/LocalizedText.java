package unnamed;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.function.Function;

import org.apache.commons.lang3.StringUtils;

public class LocalizedText
{

	private static final String[] STRINGS;

	static {
		setFlag(107);
		String[] decoded = new String[14];
		java.util.Arrays.fill(decoded, "");
		int count = decode(decoded, 0, "", '\u0002', 9);
		decode(decoded, count, "", '\'', 76);
		STRINGS = decoded;
	}

	public static final String DEFAULT_PREFIX = STRINGS[1];

	private Object[] args = null;
	protected String key;
	protected static Locale locale = Locale.getDefault();
	private static final String BUNDLE_NAME = STRINGS[5];

	static {
		cache = new HashMap<>();
	}

	private static Map<String, String> cache;
	private static ResourceBundle bundle = ResourceBundle.getBundle(STRINGS[4], locale);
	private static final Collection<Function<String, String>> resolvers =
			new ArrayList<>(CollectionUtils.fetch(new Function[] { cache::get }));

	public static final LocalizedText EMPTY = ContextKey.EMPTY_TEXT;

	/**
	 * Decodes length-prefixed chunks, each character masked with the key and a seven-step table.
	 */
	private static int decode(String[] target, int count, String data, char firstLength, int key)
	{
		if (data.isEmpty()) {
			return count;
		}
		int[] table = { 17, 70, 44, 51, 45, 75, 103 };
		int length = data.length();
		int chunkLength = firstLength;
		int position = -1;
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
				return count;
			}
			chunkLength = data.charAt(position);
		}
	}

	public static Locale getLocale()
	{
		return locale;
	}

	public String getKey()
	{
		return this.key;
	}

	public void setKey(String key)
	{
		this.key = key;
	}

	/** The same as {@link #getArgs()}: what the text is formatted with. */
	public Object[] getResources()
	{
		return getArgs();
	}

	public Object[] getArgs()
	{
		return this.args;
	}

	public LocalizedText(String key, Object... args)
	{
		this.key = key;
		this.args = args;
		if (isUnresolvedKey()) {
			Log.LOGGER.error(STRINGS[12]);
			this.args = new Object[] { STRINGS[2] };
		}
	}

	public LocalizedText()
	{
		key = "";
		args = new Object[] {};
	}


	public boolean hasText()
	{
		if (key != null) {
			return isKnown(key);
		} else if (!CollectionUtils.isEmpty(args) && args[0] instanceof String) {
			return true;
		}
		return false;
	}

	public static void setLocale(Locale locale)
	{
		LocalizedText.locale = locale;
		bundle = ResourceBundle.getBundle(STRINGS[5], locale);
	}

	@Override
	public String toString()
	{
		if (this.key == null) {
			return (String) this.args[0];
		} else {
			return format(key, this.args);
		}
	}

	public LocalizedText append3(String suffix)
	{
		return new LocalizedText(key + suffix, args);
	}

	protected static void addResolver(Function<String, String> function)
	{
		resolvers.add(function);
	}

	public static boolean isKnown(String key)
	{
		if (key != null) {
			key = StringUtils.stripAccents(key).replaceAll(" ", "");
			if (bundle.containsKey(key)) {
				return true;
			} else {
				for (Function<String, String> resolver : resolvers) {
					String result = resolver.apply(key);
					if (result != null && !result.equals(cache.get(key))) {
						return true;
					}
				}
			}
		}
		return false;
	}

	protected static String resolve(String key)
	{
		if (key == null) {
			Log.LOGGER.error(STRINGS[3]);
			return STRINGS[9];
		}
		String stripped = StringUtils.stripAccents(key).replaceAll(" ", "");
		try {
			for (Function<String, String> resolver : resolvers) {
				String result = resolver.apply(stripped);
				if (result != null) {
					return result;
				}
			}
			return bundle.getString(stripped);
		} catch (MissingResourceException e) {
			String where = new Throwable().getStackTrace()[1].toString();
			if (where.indexOf("") > -1) {
				where = where.substring(where.indexOf(""), where.length());
			}
			if (Log.LOGGER != null) {
				Log.LOGGER.log(Log.FAILURE_LEVEL, STRINGS[10] + where + STRINGS[6] + key + "");
			} else {
				System.err.println(STRINGS[13] + where + STRINGS[7] + key + "");
			}
		} catch (Exception e) {
			System.err.println(STRINGS[8] + key + "");
		}
		cache.put(stripped, "!" + key + "!");
		return "!" + key + "!";
	}

	public static String format(String key, Object... args)
	{
		String format = resolve(key);
		if (CollectionUtils.isEmpty(args)) {
			return format;
		}
		MessageFormat formatter = new MessageFormat(format.replace("", STRINGS[0]));
		StringBuilder result = new StringBuilder(formatter.format(args));
		if (formatter.getFormats().length < args.length) {
			for (int i = formatter.getFormats().length; i < args.length; i++) {
				result.append(" " + args[i]);
			}
		}
		return result.toString();
	}

	public boolean isUnresolvedKey()
	{
		return CollectionUtils.isEmpty(key) && !hasLiteralArg();
	}

	public boolean hasLiteralArg()
	{
		return !CollectionUtils.isEmpty(args) && args[0] instanceof String;
	}

	public @NotNull LocalizedText suffixed()
	{
		return append3(STRINGS[11]);
	}

	public static @Nullable LocalizedText suffixedOrNull(@Nullable LocalizedText suffix)
	{
		return CollectionUtils.isNull(suffix) ? null : suffix.suffixed();
	}

	private static int flag;

	public static void setFlag(int flag)
	{
		LocalizedText.flag = flag;
	}

	public static int getFlag()
	{
		return flag;
	}

	/** 31 while the flag is unset (zero), otherwise 0. */
	public static int unsetFlagValue()
	{
		int flag = getFlag();
		if (flag == 0) {
			return 31;
		}
		return 0;
	}
}
