package unnamed;

import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

/** Fills the language list of a {@link LanguageDialog} each time the dialog is shown. */
class VisibilityAdapter extends ComponentAdapter {

	final LanguageDialog owner;

	VisibilityAdapter(LanguageDialog owner) {
		this.owner = owner;
	}

	@Override
	public void componentShown(ComponentEvent e) {
		// Runs on every showing, so the list is filled again each time, not only the first.
		owner.populateLanguages();
	}
}
