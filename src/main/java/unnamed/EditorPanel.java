package unnamed;

import javax.swing.JButton;
import javax.swing.JPanel;

/** A panel editing one page (plan) of the context; its button selects the page in the context. */
class EditorPanel extends JPanel {
	private static final long serialVersionUID = 1L;

	private final AppContext3 controller;
	/** The page the panel edits. */
	final Page selection;

	EditorPanel(AppContext3 controller, Page selection) {
		this.controller = controller;
		this.selection = selection;
		// The button's text is the page title at creation and doesn't follow later renames.
		JButton button = new JButton(selection.getTitle());
		// The listener gets this panel, the page and the command "select".
		button.addActionListener(new EditorButtonListener(this, selection, "select", button));
		add(button);
	}

	/** The context the page is selected in. */
	AppContext3 getController() {
		return controller;
	}
}
