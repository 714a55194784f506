package unnamed;

/** Applies the length slider of the {@link PreferencesDialog} to the viewer settings. */
class LengthSliderListener extends PreferencesChangeListener {

	/**
	 * Adds nothing to PreferencesChangeListener but its type.
	 */
	LengthSliderListener(PreferencesDialog owner) {
		super(owner);
	}
}
