package unnamed;

import javax.swing.JLabel;
import javax.swing.Timer;

/**
 * The status line of a view: shows a short message (with its tip as tool tip) for some
 * seconds, then clears it.
 */
public class StatusPanel extends JLabel {

	private static final long serialVersionUID = 1L;

	/**
	 * A one-shot timer that clears the line through showMessage(null, ...).
	 */
	private final Timer clear = new Timer(0, e -> showMessage(null, 0, null));

	public StatusPanel() {
		// A space rather than empty text keeps the label one line high when cleared.
		super(" ");
		clear.setRepeats(false);
	}

	/** Shows the message for {@code delay} seconds (for good when 0 or less); null clears it. */
	public void showMessage(LocalizedText message, int delay, LocalizedText tip) {
		// This stops a pending clear, so an earlier timeout cannot wipe the new message.
		clear.stop();
		setText(message == null ? " " : message.toString());
		setToolTipText(tip == null ? null : tip.toString());
		if (message != null && delay > 0) {
			// Seconds to milliseconds: 5 gives 5000.
			clear.setInitialDelay(delay * 1000);
			clear.start();
		}
	}
}
