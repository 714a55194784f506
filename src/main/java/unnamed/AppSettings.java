package unnamed;

/**
 * The application's switches that the settings dialogs change and the views read: loading and
 * scaling, navigation, logging, bars shown, and the audio adjustment of recordings.
 */
public final class AppSettings {

	/**
	 * Volatile so a switch set from one thread is seen by readers on others. These defaults must
	 * match restoreDefaults.
	 */
	public static volatile boolean autoLoad = true, autoScale = true, useLookAt, snapEnabled = true,
			useSecondaryScale, checkUpdates = true, logToFile, showStatusBar = true, showToolbar = true;
	public static volatile boolean volumeAdjusted, gainAdjusted, gainPerChannel;

	private AppSettings() {
	}

	/** Puts every switch back to its default. */
	public static void restoreDefaults() {
		// Must give the same values as the field initialisers above.
		autoLoad = true;
		autoScale = true;
		useLookAt = false;
		snapEnabled = true;
		useSecondaryScale = false;
		checkUpdates = true;
		logToFile = false;
		showStatusBar = true;
		showToolbar = true;
		volumeAdjusted = false;
		gainAdjusted = false;
		gainPerChannel = false;
	}

	public static void adjustVolume(boolean enabled) {
		volumeAdjusted = enabled;
	}

	/** Turns the gain adjustment on or off, per colour channel for RGB images. */
	public static void adjustGain(boolean enabled, boolean perChannel) {
		gainAdjusted = enabled;
		// Per-channel gain can only be on while gain is on; turning gain off clears it as well.
		gainPerChannel = enabled && perChannel;
	}

	private static volatile TextureQuality level = TextureQuality.MEDIUM;

	/** The texture detail the views load images in. */
	public static TextureQuality getLevel() {
		return level;
	}

	public static void setLevel(TextureQuality quality) {
		// A null quality is ignored, so the level is never null.
		if (quality != null)
			level = quality;
	}
}
