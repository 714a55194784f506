package unnamed;

/**
 * Switches of the flow checks in the message dialogs. The alternate flag is set in normal runs,
 * which makes list loops check their bound before the first pass.
 */
public final class PreferenceFlags {
	/**
	 * Off unless setFlag turns it on.
	 */
	private static boolean flag;
	/**
	 * No setter exists, so this stays true.
	 */
	private static boolean altFlag = true;

	private PreferenceFlags() {
	}

	public static boolean getFlag() {
		return flag;
	}

	public static void setFlag(boolean value) {
		flag = value;
	}

	public static boolean getAltFlag() {
		return altFlag;
	}
}
