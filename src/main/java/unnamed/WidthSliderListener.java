package unnamed;

/** Applies the width slider of the {@link PreferencesDialog} to the viewer settings. */
class WidthSliderListener extends PreferencesChangeListener {

	/**
	 * Adds nothing of its own; all handling is inherited.
	 */
	WidthSliderListener(PreferencesDialog owner) {
		super(owner);
	}
}
