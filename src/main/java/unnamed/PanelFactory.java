package unnamed;

import javax.swing.JComponent;

/** Makes the panels of the preferences dialog's tabs ready to be shown. */
final class PanelFactory {

	private PanelFactory() {
	}

	/**
	 * Binds the profile panel to the current context (fills its combo box with the profiles and
	 * wires it) and gives it back as the tab's component.
	 */
	@SuppressWarnings("unchecked")
	static <T extends JComponent> T build(ProfilePanel panel) {
		panel.setFieldsStyle(AppContext3.getCurrent());
		// Unchecked: if the caller's T is not a type the panel has, a ClassCastException is thrown
		// where the result is assigned.
		return (T) panel;
	}
}
