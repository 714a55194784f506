package unnamed;

import bibliothek.gui.dock.action.DefaultDockActionSource;
import bibliothek.gui.dock.action.actions.SimpleButtonAction;

import java.awt.event.ActionListener;

import javax.swing.Icon;

/** Makes the buttons of the dockables' title bars. */
public final class ActionFactory {

	private ActionFactory() {
	}

	/**
	 * Adds a button to the source: its text is looked up under the title key, its tooltip under
	 * the tooltip key, its icon (when there is one) is the image the title names, at the size.
	 */
	public static SimpleButtonAction addButton(DefaultDockActionSource source, String title, String tooltip, int iconSize,
			ActionListener listener) {
		SimpleButtonAction action = new SimpleButtonAction();
		action.setText(Strings2.lookup(title));
		// A null tooltip key leaves the button without a tooltip instead of looking one up.
		action.setTooltip(tooltip == null ? null : Strings2.lookup(tooltip));
		// The title is also the icon's name; a null or empty title skips the icon lookup.
		Icon icon = title == null || title.isEmpty() ? null : IconLoader.loadIconFromString(title, iconSize);
		if (icon != null) {
			action.setIcon(icon);
		}
		// Without a listener the button is added but does nothing when clicked.
		if (listener != null) {
			action.addActionListener(listener);
		}
		source.add(action);
		return action;
	}

	/**
	 * Same as addButton.
	 */
	public static SimpleButtonAction createAction(DefaultDockActionSource source, String title, String tooltip, int iconSize,
			ActionListener listener) {
		return addButton(source, title, tooltip, iconSize, listener);
	}
}
