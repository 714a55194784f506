package unnamed;

/**
 * Something whose properties can be read and edited: the target that property entries, widgets
 * and menu actions work on.
 */
public interface Context3 {

	/** The value of the property; null when the target has none for the key. */
	default Object getValue(Key key) {
		return null;
	}

	/**
	 * How the widget of the property can be used: enabled while the target has a value for the
	 * key, disabled otherwise.
	 */
	default AccessMode createState(Key key, Object context) {
		// A null key is disabled without a lookup; with the default getValue, every key is
		// disabled.
		return key != null && getValue(key) != null ? AccessMode.ENABLED : AccessMode.DISABLED;
	}
}
