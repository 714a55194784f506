package unnamed;

/** Applies the min distance slider of the {@link PreferencesDialog} to the viewer settings. */
class MinDistanceSliderListener extends PreferencesChangeListener {

	/**
	 * Adds nothing to PreferencesChangeListener beyond binding it to the owner dialog.
	 */
	MinDistanceSliderListener(PreferencesDialog owner) {
		super(owner);
	}
}
