package unnamed;

/** A separating line between groups of entries of a menu; it has no text and does nothing when chosen. */
public class MenuSeparator extends MenuAction {

	public MenuSeparator() {
		super(LocalizedText.EMPTY, null);
		// Disabled, so choosing it runs nothing; its action is null as well.
		setEnabled(false);
	}

	@Override
	public boolean isSeparator() {
		return true;
	}
}
