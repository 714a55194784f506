package unnamed;

/** Applies the step 1 slider of the {@link PreferencesDialog} to the viewer settings. */
class Step1SliderListener extends PreferencesChangeListener {

	Step1SliderListener(PreferencesDialog owner) {
		// All behaviour comes from PreferencesChangeListener; only the type differs.
		super(owner);
	}
}
