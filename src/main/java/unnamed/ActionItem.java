package unnamed;

import javax.swing.Icon;
import javax.swing.JMenuItem;

/** An item of a {@link MenuPopup}: its text and icon; choosing it closes the pop-up and runs its behaviour. */
class ActionItem extends JMenuItem {
	private static final long serialVersionUID = 1L;

	final MenuPopup popup;

	ActionItem(MenuPopup popup, String text, Icon icon, Runnable behavior) {
		super(text, icon);
		this.popup = popup;
		setFont(popup.getFont());
		// Without a behaviour the item is shown greyed out.
		setEnabled(behavior != null);
		addActionListener(e -> {
			// The pop-up is hidden before the behaviour runs.
			popup.setVisible(false);
			if (behavior != null)
				behavior.run();
		});
	}
}
