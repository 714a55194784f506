package unnamed;

/** Applies the spacing slider of the {@link PreferencesDialog} to the viewer settings. */
class SpacingSliderListener extends PreferencesChangeListener {

	/**
	 * This class overrides nothing and takes all its behaviour from PreferencesChangeListener.
	 */
	SpacingSliderListener(PreferencesDialog owner) {
		super(owner);
	}
}
