package unnamed;

import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;

/** When the pop-up holding a {@link SettingsPanel2} closes, the panel's context lets it go (the pop-up is closing already). */
class SettingsPopupListener implements PopupMenuListener {

	final SettingsPanel2 owner;

	SettingsPopupListener(SettingsPanel2 owner) {
		this.owner = owner;
	}

	@Override
	public void popupMenuWillBecomeVisible(PopupMenuEvent e) {
		// The panel lays itself out again just before each showing.
		owner.revalidate();
	}

	@Override
	public void popupMenuWillBecomeInvisible(PopupMenuEvent e) {
		AppContext3 context = AppContext3.getInstance();
		if (context != null) {
			// The panel is let go only when the pop-up hides; a cancel does nothing by itself.
			context.unregister(owner);
		}
	}

	@Override
	public void popupMenuCanceled(PopupMenuEvent e) {
	}
}
