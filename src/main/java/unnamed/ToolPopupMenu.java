/*
 * Keeps its AlertButtonManager's popupMenu reference current, clearing it once this menu is hidden
 * while still the owner's active popup.
 */
package unnamed;

import javax.swing.JPopupMenu;

class ToolPopupMenu extends JPopupMenu {

	final AlertButtonManager owner;

	ToolPopupMenu(AlertButtonManager owner) {
		this.owner = owner;
	}

	@Override
	public void setVisible(boolean b) {
		super.setVisible(b);
		// The identity check leaves a newer popup's reference alone when an older menu hides.
		if (!b && owner.popupMenu == this) {
			owner.popupMenu = null;
		}
	}
}
