package unnamed;

/** Applies the step 2 slider of the {@link PreferencesDialog} to the viewer settings. */
class Step2SliderListener extends PreferencesChangeListener {

	Step2SliderListener(PreferencesDialog owner) {
		// All behaviour comes from PreferencesChangeListener; only the type differs.
		super(owner);
	}
}
