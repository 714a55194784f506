package unnamed;

import java.awt.Component;

import javax.swing.JPopupMenu;

/**
 * {@link PopupMenuInstaller} attaches a {@link PopupTriggerMouseListener} for a {@link JPopupMenu} to the given component.
 */
public class PopupMenuInstaller {

	/**
	 * {@link PopupMenuInstaller#attachPopupMenu(Component, JPopupMenu)} attaches a new {@link PopupTriggerMouseListener} to the given component.
	 * 
	 * @param component
	 *            component the popup menu should be attached to
	 * @param popup
	 *            the popup menu handed to the listener
	 */
	public static void attachPopupMenu(Component component, JPopupMenu popup) {
		component.addMouseListener(new PopupTriggerMouseListener(popup));
	}
}
