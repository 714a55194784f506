package unnamed;

/** Applies the flag 1 check box of the {@link PreferencesDialog} to the viewer settings. */
class Flag1ChangeListener extends PreferencesChangeListener {

	/**
	 * Only passes the dialog on; the behaviour comes from PreferencesChangeListener.
	 */
	Flag1ChangeListener(PreferencesDialog owner) {
		super(owner);
	}
}
