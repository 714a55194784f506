/*
 * A popup menu that, once hidden while still its SuggestionPanel's current popup, clears that
 * reference and refreshes the panel's owner.
 */
package unnamed;

import javax.swing.JPopupMenu;

class NodePopupMenu extends JPopupMenu {

	final SuggestionPanel owner;

	NodePopupMenu(SuggestionPanel owner) {
		this.owner = owner;
	}

	@Override
	public void setVisible(boolean b) {
		super.setVisible(b);

		// The identity check keeps an older menu that hides late from clearing a newer popup the
		// owner has since installed.
		if (!b && owner.popup == this) {
			owner.popup = null;
			SuggestionPanel.getOwner(owner).refresh();
		}
	}
}
