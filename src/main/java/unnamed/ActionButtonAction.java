package unnamed;

import java.awt.event.ActionEvent;

/** The action of the title button of the {@link MainWindow}: shows what the selected tab holds, the text of the button's title. */
class ActionButtonAction extends MainWindowAction {
	private static final long serialVersionUID = 1L;

	ActionButtonAction(MainWindow owner, String name) {
		super(owner, name, null);
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		// The dialog takes the window's title, and its text is built anew on every click.
		javax.swing.JOptionPane.showMessageDialog(window, owner.buildTitle(), owner.getTitle(), javax.swing.JOptionPane.INFORMATION_MESSAGE);
	}
}
