package unnamed;

/** Applies the min length slider of the {@link PreferencesDialog} to the viewer settings. */
class MinLengthSliderListener extends PreferencesChangeListener {

	/**
	 * Adds nothing to PreferencesChangeListener beyond binding it to the owner dialog.
	 */
	MinLengthSliderListener(PreferencesDialog owner) {
		super(owner);
	}
}
