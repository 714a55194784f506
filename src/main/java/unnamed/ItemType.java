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

	/**
	 * The provider whose licence data this is (a stored licence, an activation key or code): a named
	 * provider (any case), a Cryptlex key, else a License4J licence text; UNDEFINED for none.
	 */
	public static ItemType fromName(String content) {
		if (content == null || content.isBlank())
			return UNDEFINED;
		// Locale.ROOT, so the names match whatever the default locale is.
		String key = content.trim().toUpperCase(Locale.ROOT);
		for (ItemType type : values()) {
			if (type.name().equals(key))
				return type;
		}
		if (CRYPTLEX_KEY.matcher(key).matches())
			return CRYPTLEX;
		// Any other non-blank text is taken as License4J, whatever its form.
		return LICENSE4J;
	}

	public static ItemType fromContent(String content) {
		return fromName(content);
	}
}
