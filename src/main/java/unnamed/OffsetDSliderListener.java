package unnamed;

/** Applies the offset d slider of the {@link PreferencesDialog} to the viewer settings. */
class OffsetDSliderListener extends PreferencesChangeListener {

	OffsetDSliderListener(PreferencesDialog owner) {
		super(owner);
	}
}
