package unnamed;

import javax.swing.JOptionPane;

/** How serious a message to the user is; maps to the option pane's message types. */
public enum MessageLevel {
	INFO(JOptionPane.INFORMATION_MESSAGE),
	WARNING(JOptionPane.WARNING_MESSAGE),
	ERROR(JOptionPane.ERROR_MESSAGE),
	QUESTION(JOptionPane.QUESTION_MESSAGE);

	/**
	 * Holds the JOptionPane constant itself, not an ordinal, so reordering the levels does not
	 * change it.
	 */
	private final int optionType;

	MessageLevel(int optionType) {
		this.optionType = optionType;
	}

	/** The JOptionPane message type of this level. */
	public int getOptionType() {
		return optionType;
	}
}
