package unnamed;

/**
 * Optional features of the device the program runs on. Java cannot detect them, so a feature is present
 * when the system property of its name (e.g. {@code -Ddevice.touch_screen=true}) says so; the user can turn
 * a present feature off.
 */
public enum DeviceFeature {
	/** The screen is a touch screen: the interface leaves out controls that need a mouse or keyboard. */
	TOUCH_SCREEN;

	private volatile boolean disabled;

	/** Name of the system property that declares the feature. */
	public String propertyName() {
		// Example: TOUCH_SCREEN gives "device.touch_screen".
		return "device." + name().toLowerCase(java.util.Locale.ROOT);
	}

	/** Whether the device has the feature. */
	public boolean isPresent() {
		// Read anew on each call; only the value "true", in any case, counts.
		return Boolean.getBoolean(propertyName());
	}

	/** Whether the device has the feature and it has not been turned off. */
	public boolean isEnabled() {
		return isPresent() && !disabled;
	}

	public void setEnabled(boolean enabled) {
		// Turning a feature on only clears the user's switch; an absent feature stays off.
		this.disabled = !enabled;
	}
}
