package unnamed;

/** Applies the height slider of the {@link PreferencesDialog} to the viewer settings. */
class HeightSliderListener extends PreferencesChangeListener {

	/**
	 * Adds nothing of its own; all its behaviour comes from PreferencesChangeListener.
	 */
	HeightSliderListener(PreferencesDialog owner) {
		super(owner);
	}
}
