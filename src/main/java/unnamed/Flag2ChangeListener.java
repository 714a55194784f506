package unnamed;

/** Applies the flag 2 check box of the {@link PreferencesDialog} to the viewer settings. */
class Flag2ChangeListener extends PreferencesChangeListener {

	/**
	 * Only passes the dialog on; the behaviour comes from PreferencesChangeListener.
	 */
	Flag2ChangeListener(PreferencesDialog owner) {
		super(owner);
	}
}
