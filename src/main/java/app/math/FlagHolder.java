/*
 * Holds one process-wide boolean in a static field behind static accessors, and the static
 * initializer switches it on when the class is loaded.
 */
package app.math;

public class FlagHolder {
	private static boolean enabled;
	static {
		if (!isEnabled()) {
			setEnabled(true);
		}
	}

	private FlagHolder() {
	}

	public static void setEnabled(boolean enabled) {
		FlagHolder.enabled = enabled;
	}

	public static boolean isEnabled() {
		return enabled;
	}

	public static boolean isDisabled() {
		if (!isEnabled()) {
			return true;
		}

		return false;
	}
}
