/*
 * Builds a borderless, non-resizable dialog that shows a message label above a 352-pixel progress
 * bar, centred on its parent. Callers can reach the bar through getProgressBar and switch it
 * between running without an end and showing a value with setBusy. They can also append the
 * current title and message to a dated log file in the application's directory with saveToFile.
 * The title and message text come from a string table that is filled once when the class loads.
 */
package unnamed;

import java.awt.Frame;

import javax.swing.GroupLayout;
import javax.swing.GroupLayout.Alignment;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JProgressBar;

public class ProgressDialog extends JDialog {

	private static final long serialVersionUID = 1L;
	private JLabel messageLabel;
	private JProgressBar progressBar;

	public ProgressDialog(Frame parent, boolean modal) {
		super(parent, modal);
		initComponents();
		// Centring comes after initComponents, because its pack gives the dialog the size that the
		// centring uses.
		this.setLocationRelativeTo(parent);
	}

	private void initComponents() {
		progressBar = new JProgressBar();
		messageLabel = new JLabel();
		setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
		setTitle(strings[0]);
		setResizable(false);
		// Undecorating is only allowed before the dialog becomes displayable, so it must stay
		// ahead of the pack call below.
		setUndecorated(true);
		// This later setting replaces the earlier close operation, so close requests from the
		// window system are ignored and code must hide or dispose the dialog.
		setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);

		progressBar.setIndeterminate(true);

		messageLabel.setText(strings[1]);

		GroupLayout layout = new GroupLayout(getContentPane());
		getContentPane().setLayout(layout);
		// Horizontally, a stretchable leading gap pushes the fixed-width bar to the trailing edge,
		// while the label sits on its own row, indented 155 pixels.
		layout.setHorizontalGroup(layout.createParallelGroup(Alignment.LEADING)
				.addGroup(Alignment.TRAILING,
						layout.createSequentialGroup()
								.addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
								.addComponent(progressBar, GroupLayout.PREFERRED_SIZE, 352,
										GroupLayout.PREFERRED_SIZE)
								.addContainerGap())
				.addGroup(layout.createSequentialGroup().addGap(155, 155, 155).addComponent(messageLabel)
						.addContainerGap()));
		// Vertically, the layout stacks a 19-pixel top gap, the label, an 18-pixel gap, the
		// 25-pixel-high bar, and then a container gap.
		layout.setVerticalGroup(layout.createParallelGroup(Alignment.LEADING)
				.addGroup(Alignment.TRAILING,
						layout.createSequentialGroup().addGap(19, 19, 19).addComponent(messageLabel)
								.addGap(18, 18, 18).addComponent(progressBar, GroupLayout.PREFERRED_SIZE, 25,
										GroupLayout.PREFERRED_SIZE)
						.addContainerGap()));
		pack();
	}

	public JProgressBar getProgressBar() {
		return progressBar;
	}

	/** While busy the bar runs without an end; otherwise it shows its value. */
	public void setBusy(boolean busy) {
		progressBar.setIndeterminate(busy);
	}

	/** Appends the dialog's title and message to a log file beside the application's log. */
	public void saveToFile(String prefix) {
		java.nio.file.Path dir = AppContext.getInstance().getPath().getParent();
		// With the prefix "run", the file name becomes "run", then eight date digits, then ".log",
		// so there is one file per prefix per day.
		String stamp = new java.text.SimpleDateFormat("yyyyMMdd").format(new java.util.Date());
		try (java.io.PrintWriter out = new java.io.PrintWriter(
				new java.io.FileWriter(dir.resolve(prefix + stamp + ".log").toFile(), true))) {
			out.println(getTitle() + ": " + messageLabel.getText());
		} catch (java.io.IOException e) {
			// Write failures are only logged; the caller gets no sign that the save failed.
			Log.LOGGER.error(Log.describe(e));
		}
	}
	
	private static final String[] strings;
	// Decodes the string table: a series of length-prefixed encoded parts
	static {
		String[] decoded = new String[2];
		int count = 0;
		String encoded = "";
		int encodedLength = encoded.length();
		char partLength = '\n';
		int pos = -1;
		java.util.Arrays.fill(decoded, "");
		if (encoded.length() > 0)
		while (true) {
			pos++;
			char[] chars = encoded.substring(pos, pos + partLength).toCharArray();
			int index = 0;
			do {
				int mix;
				switch (index % 7) {
				case 0:
					mix = 2;
					break;
				case 1:
					mix = 98;
					break;
				case 2:
					mix = 48;
					break;
				case 3:
					mix = 104;
					break;
				case 4:
					mix = 116;
					break;
				case 5:
					mix = 100;
					break;
				default:
					mix = 50;
					break;
				}
				// Each character is XORed with a fixed value combined with a mask chosen by its
				// position modulo 7.
				chars[index] = (char) (chars[index] ^ (5 ^ mix));
				index++;
			} while (index < chars.length);
			decoded[count++] = new String(chars).intern();
			// After a part, pos lands on the character that holds the next part's length.
			if ((pos += partLength) < encodedLength) {
				partLength = encoded.charAt(pos);
				continue;
			}
			break;
		}
		strings = decoded;
	}
}
