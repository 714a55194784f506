package unnamed;

import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;

/** When the pop-up holding a {@link SettingsPanel2} closes, the panel is hidden (and let go by its context) too. */
class SettingsPopupListener implements PopupMenuListener {

	final SettingsPanel2 owner;

	SettingsPopupListener(SettingsPanel2 owner) {
		this.owner = owner;
	}

	@Override
	public void popupMenuWillBecomeVisible(PopupMenuEvent e) {
		owner.revalidate();
	}

	@Override
	public void popupMenuWillBecomeInvisible(PopupMenuEvent e) {
		owner.setVisible(false);
	}

	@Override
	public void popupMenuCanceled(PopupMenuEvent e) {
		owner.setVisible(false);
	}
}
