package unnamed;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.Window;

import javax.swing.BorderFactory;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;

/**
 * A small dialog showing the progress of a long task: a heading, a progress bar and a line of
 * text. Its setters may be called from any thread.
 */
public class Helpers extends JDialog {

	private static String[] flags;

	static {
		// One slot. getFlags hands out this array itself, so a write by any caller is seen by all.
		flags = new String[1];
	}

	private final JLabel headingLabel = new JLabel();
	/**
	 * The bar counts to 1000, so a fraction shows in tenths of a percent.
	 */
	private final JProgressBar progressBar = new JProgressBar(0, 1000);
	private final JLabel messageLabel = new JLabel(" ");

	/**
	 * @param determinate whether the bar shows a fraction done (otherwise it just moves)
	 * @param showMessage whether the line of text under the bar is shown
	 * @param message     the first text of that line
	 */
	public Helpers(Window owner, Dialog.ModalityType modality, String title, boolean determinate, boolean showMessage,
			String message) {
		super(owner, title, modality);
		// Closing the window does nothing, so the dialog stays up until its task takes it down.
		setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
		headingLabel.setText(title);
		progressBar.setIndeterminate(!determinate);
		// Percentage text is shown only when the bar measures a fraction done.
		progressBar.setStringPainted(determinate);
		messageLabel.setVisible(showMessage);
		// Goes through invokeLater as well, so the first text appears after the event thread's
		// current work.
		setMessage(message);
		JPanel panel = new JPanel(new BorderLayout(0, 8));
		panel.setBorder(BorderFactory.createEmptyBorder(12, 12, 12, 12));
		panel.add(headingLabel, BorderLayout.NORTH);
		panel.add(progressBar, BorderLayout.CENTER);
		panel.add(messageLabel, BorderLayout.SOUTH);
		setContentPane(panel);
		setSize(420, 140);
		setLocationRelativeTo(owner);
	}

	public static String[] getFlags() {
		return flags;
	}

	public void setHeading(String heading) {
		SwingUtilities.invokeLater(() -> headingLabel.setText(heading));
	}

	/** Shows the fraction done, 0 to 1. */
	public void setProgress(float fraction) {
		// Clamped to 0..1, then scaled: 0.4567 gives 457 of 1000, and -1 gives 0. The value is
		// computed on the caller's thread.
		int value = Math.round(Math.max(0f, Math.min(1f, fraction)) * progressBar.getMaximum());
		SwingUtilities.invokeLater(() -> progressBar.setValue(value));
	}

	public void setMessage(String message) {
		// A single space keeps the text line in the layout when there is no message.
		String text = message == null || message.isEmpty() ? " " : message;
		SwingUtilities.invokeLater(() -> messageLabel.setText(text));
	}

	public JLabel getMessageLabel() {
		return messageLabel;
	}
}
