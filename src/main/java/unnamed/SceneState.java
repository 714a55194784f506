package unnamed;

/**
 * State that the scene's shapes and views share. So far: the shared index table, which shapes
 * read while they fade in (absent until someone sets it).
 */
public class SceneState {

	/**
	 * Null until set. The array itself is handed out and taken, so all readers share it.
	 */
	private static int[] sharedIndices;

	/** Whether the image of a flagged locator (and of any other locator) is drawn highlighted. */
	public static volatile boolean highlightFlagged = true, highlightDefault;
	/** Whether the views refresh the highlighted image when they repaint. */
	public static volatile boolean refreshHighlight = true;
	/** Whether the views draw their heads-up display. */
	public static volatile boolean hudEnabled = true;
	/** Whether a highlighted locator is drawn by the highlight renderer. */
	public static volatile boolean useHighlightRenderer = true;

	public static int[] getSharedIndices() {
		return sharedIndices;
	}

	public static void setSharedIndices(int[] values) {
		sharedIndices = values;
	}

	/** Value range that images are shown in, 0..255: for colour (pc) and grey (gl) images. */
	public static volatile int pcMin = 0, pcMax = 255, glMin = 0, glMax = 255;
	/** Tone adjustment: gain and contrast ratio for colour (pc) and grey (gl) images, and the volume. */
	public static volatile float pcGain = 1f, pcRatio = 1f, glGain = 1f, glRatio = 1f, volume = 1f;

	/** Upper ends, in metres, of the view distance (primary) and near distance (secondary) settings. */
	private static int primaryMax = 1000, secondaryMax = 100;

	public static int getPrimaryMax() {
		return primaryMax;
	}

	public static int getSecondaryMax() {
		return secondaryMax;
	}

	/** Puts the value ranges and tone adjustments back to their defaults. */
	public static void restoreDefaults() {
		// Only the ranges and tone values are reset; the highlight, display and distance settings
		// stay.
		pcMin = glMin = 0;
		pcMax = glMax = 255;
		pcGain = pcRatio = glGain = glRatio = volume = 1f;
	}

	// A factor of 0.1..10 is shown as a slider index of -100..100 (logarithmic, 1 at 0).
	private static int factorToIndex(float factor) {
		// Catches zero, negative values and NaN, all shown as the lowest index.
		if (!(factor > 0f))
			return -100;
		// For example, 2 gives round(0.301 × 100) = 30, 0.5 gives −30, and 20 gives 130, which is
		// clamped to 100.
		return Math.max(-100, Math.min(100, Math.round((float) Math.log10(factor) * 100f)));
	}

	private static float indexToFactor(Integer index) {
		// A null index means the neutral factor 1. Indices are clamped first, so 50 gives 10^0.5 ≈
		// 3.16 and 300 gives 10. Going there and back rounds: 2 → 30 → about 1.995.
		return index == null ? 1f : (float) Math.pow(10.0, Math.max(-100, Math.min(100, index)) / 100.0);
	}

	public static int gainToIndex(float gain) {
		return factorToIndex(gain);
	}

	public static int ratioToIndex(float ratio) {
		return factorToIndex(ratio);
	}

	public static int volumeToIndex(float volume) {
		return factorToIndex(volume);
	}

	public static float indexToGain(Integer index) {
		return indexToFactor(index);
	}

	public static float indexToRatio(Integer index) {
		return indexToFactor(index);
	}

	public static float indexToVolume(Integer index) {
		return indexToFactor(index);
	}
}
