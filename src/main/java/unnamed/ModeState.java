package unnamed;

/**
 * The render mode chosen last on the render page of the {@link PreferencesDialog}: true for the
 * point cloud, false for the image; null until the page was left once.
 */
class ModeState {

	final PreferencesDialog owner;
	/**
	 * Boxed so that null can stand for a page that was never left.
	 */
	Boolean value;

	ModeState(PreferencesDialog owner) {
		this.owner = owner;
	}
}
