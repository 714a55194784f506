package unnamed;

/** Applies the offset a slider of the {@link PreferencesDialog} to the viewer settings. */
class OffsetASliderListener extends PreferencesChangeListener {

	OffsetASliderListener(PreferencesDialog owner) {
		super(owner);
	}
}
