package unnamed;

/** Applies the max distance slider of the {@link PreferencesDialog} to the viewer settings. */
class MaxDistanceSliderListener extends PreferencesChangeListener {

	/**
	 * Adds nothing to PreferencesChangeListener beyond binding it to the owner dialog.
	 */
	MaxDistanceSliderListener(PreferencesDialog owner) {
		super(owner);
	}
}
