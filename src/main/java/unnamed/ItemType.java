package unnamed;

import java.util.Locale;
import java.util.regex.Pattern;

/** The licence provider a licence file or activation code belongs to. */
public enum ItemType {
	UNDEFINED,
	CRYPTLEX,
	LICENSE4J;

	/** Cryptlex activation keys: groups of six letters or digits joined by dashes. */
	private static final Pattern CRYPTLEX_KEY = Pattern.compile("[A-Z0-9]{6}(-[A-Z0-9]{6}){2,}");

	/** The provider of the given name (any case), UNDEFINED for none. */
	public static ItemType fromName(String name) {
		if (name == null)
			return UNDEFINED;
		String key = name.trim().toUpperCase(Locale.ROOT);
		for (ItemType type : values()) {
			if (type.name().equals(key))
				return type;
		}
		return UNDEFINED;
	}

	/** The provider whose licence data this is: a named provider, a Cryptlex key, else a License4J licence text. */
	public static ItemType fromContent(String content) {
		if (content == null || content.isBlank())
			return UNDEFINED;
		ItemType named = fromName(content);
		if (named != UNDEFINED)
			return named;
		if (CRYPTLEX_KEY.matcher(content.trim().toUpperCase(Locale.ROOT)).matches())
			return CRYPTLEX;
		return LICENSE4J;
	}
}
