/*
 * Shows a horizontal strip with an info label, a 0 to 100 progress bar and an action button, and
 * tracks a float progress value behind the bar. Callers drive it through the instance setters or
 * through the static helpers, which do nothing when given a null panel. The four progress setters
 * write the float and the bar under a lock on the panel, so the two move together, and the bar
 * shows the float truncated to int. propertyChange lets the panel follow an event source, and
 * finish ends a run by resetting the cursor and, if requested, disposing the enclosing frame.
 */
package unnamed;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.SwingConstants;
import javax.swing.UIManager;

public class ProgressPanel extends JPanel implements ActionListener, PropertyChangeListener {

	private JLabel infoLabel;
	private JProgressBar progressBar;
	/**
	 * When true, finish also disposes the frame that holds this panel.
	 */
	private boolean disposeOnDone = false;
	/**
	 * Fractional progress is kept apart from the bar so small increments add up; the bar only
	 * receives the integer part.
	 */
	private float progress = 0;
	private JButton actionButton;
	boolean running = false;

	public void setDisposeOnDone(boolean disposeOnDone) {
		this.disposeOnDone = disposeOnDone;
	}

	public JProgressBar getProgressBar() {
		return progressBar;
	}

	public JButton getActionButton() {
		return actionButton;
	}

	public JLabel getInfoLabel() {
		return infoLabel;
	}

	public boolean isRunning() {
		return running;
	}

	public void setButtonAction(Action action) {
		if (actionButton == null) {
			return;
		}
		String text = actionButton.getText();
		String toolTip = actionButton.getToolTipText();
		Icon icon = actionButton.getIcon();

		// setAction reconfigures the button from the action, which can replace its icon, so the
		// icon read beforehand is put back when there was one.
		actionButton.setAction(action);
		if (icon != null) {
			actionButton.setIcon(icon);
		}
	}

	/** Whether the action (cancel) button is offered while the work runs. */
	public void setCancellable(boolean cancellable) {
		if (actionButton != null) {
			actionButton.setVisible(cancellable);
			actionButton.setEnabled(cancellable);
		}
	}

	public void setControlsVisible(boolean visible) {
		if (progressBar != null) {
			progressBar.setVisible(visible);
		}
		if (actionButton != null) {
			actionButton.setVisible(visible);
		}
		if (infoLabel != null) {
			infoLabel.setVisible(visible);
		}
		validate();
	}

	/**
	 * Sets the progress value, the label text and each part's visibility in one call; unlike the
	 * four progress setters, it takes no lock on the panel.
	 */
	public void update(boolean bar, boolean button, boolean text, String s, int value) {
		progress = value;
		if (progressBar != null) {
			progressBar.setVisible(bar);
			progressBar.setValue(value);
		}
		if (actionButton != null) {
			actionButton.setVisible(button);
		}
		if (infoLabel != null) {
			infoLabel.setText(s);
			infoLabel.setVisible(text);
		}
		validate();
	}

	public void setInfoText(String s) {
		infoLabel.setText(s);
	}

	public void setInfoVisible(boolean v) {
		infoLabel.setVisible(v);
	}

	/**
	 * Interned strings used as label text, UIManager keys, icon arguments and the watched property
	 * name, filled once when the class loads.
	 */
	private static final String[] strings;

	static {
		String[] decoded = new String[7];
		java.util.Arrays.fill(decoded, "");
		// The first call starts at slot 0 and returns the next free slot, so the second call
		// appends after it.
		int count = decodeStrings(decoded, 0, "", '\u001f', 110);
		decodeStrings(decoded, count, "", '\u0010', 77);
		strings = decoded;
	}

	// Decodes length-prefixed segments of source, XOR'ing each char with the key and a position mask
	private static int decodeStrings(String[] out, int count, String source, int segmentLength, int key) {
		if (source.isEmpty()) {
			return count;
		}
		int length = source.length();
		int index = 0;
		while (true) {
			char[] chars = source.substring(index, index + segmentLength).toCharArray();
			int pos = 0;
			do {
				int mask;
				switch (pos % 7) {
					case 0:
						mask = 127;
						break;
					case 1:
						mask = 39;
						break;
					case 2:
						mask = 106;
						break;
					case 3:
						mask = 106;
						break;
					case 4:
						mask = 89;
						break;
					case 5:
						mask = 10;
						break;
					default:
						mask = 56;
						break;
				}
				chars[pos] = (char) (chars[pos] ^ (key ^ mask));
				pos++;
			} while (pos < chars.length);
			// Interning makes each entry the same object as any equal interned string, which the
			// == test in propertyChange relies on.
			out[count++] = new String(chars).intern();
			index += segmentLength;
			if (index >= length) {
				return count;
			}
			segmentLength = source.charAt(index);
			index++;
		}
	}

	public ProgressPanel() {
		this(true);
	}

	public ProgressPanel(boolean infoVisible) {
		String text = "";
		if (!infoVisible) {
			text = strings[1];
		}
		// X_AXIS places the label, bar and button left to right in the order they are added.
		ProgressPanel.this.setLayout(new BoxLayout(ProgressPanel.this, BoxLayout.X_AXIS));

		infoLabel = new JLabel(strings[4], SwingConstants.RIGHT);
		ProgressPanel.this.add(infoLabel);
		infoLabel.setVisible(false);

		progressBar = new JProgressBar(0, 100);
		setProgressValue(0);
		progressBar.setStringPainted(true);
		progressBar.setForeground(Palette.GOLD);
		// UIManager.put changes application-wide look-and-feel defaults, so these colours reach
		// components created after this point, not only this bar.
		UIManager.put(strings[0], Color.black);
		UIManager.put(strings[2], Color.black);
		// An etched outline with 5 pixels of empty space on the right, between the bar and the
		// button.
		progressBar.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createEtchedBorder(), BorderFactory.createEmptyBorder(0, 0, 0, 5)));
		ProgressPanel.this.add(progressBar);

		actionButton = new JButton();
		ImageIcon icon = IconLoader.loadIconFromDir(strings[3], strings[5], 12);
		actionButton.setIcon(icon);
		actionButton.setVisible(false);
		ProgressPanel.this.add(actionButton);
		// Installed after the icon is set, so setButtonAction can keep that icon.
		setButtonAction(new ProgressButtonAction(ProgressPanel.this, ""));

		ProgressPanel.this.setOpaque(true);
		ProgressPanel.this.validate();
	}

	public void finish() {
		// A null cursor makes the panel use its parent's cursor again.
		ProgressPanel.this.setCursor(null);
		if (disposeOnDone) {
			UiStyles.toFrame(ProgressPanel.this).dispose();
		}
	}

	/**
	 * Accumulates fractional steps: three calls with 0.4 leave progress at 1.2 and the bar at 1.
	 */
	public void addProgress(float f) {
		synchronized (ProgressPanel.this) {
			progress += f;
			progressBar.setValue((int) progress);
		}
	}

	public void setProgress(float f) {
		synchronized (ProgressPanel.this) {
			progress = f;
			progressBar.setValue((int) progress);
		}
	}

	public void setProgressValue(int n) {
		synchronized (ProgressPanel.this) {
			progress = n;
			progressBar.setValue((int) progress);
		}
	}

	/**
	 * Truncated percentage of k out of n: k = 3 and n = 8 give 37.5, then 37. The double factor
	 * avoids long division, which would give 0 here.
	 */
	public void setProgressRatio(long k, long n) {
		int p = (int) (100.0 * k / n);
		synchronized (ProgressPanel.this) {
			progress = p;
			progressBar.setValue((int) progress);
		}
	}

	public float getProgress() {
		return progress;
	}

	@Override
	public void propertyChange(PropertyChangeEvent e) {
		String propertyName = e.getPropertyName();

		// The interned table entry is compared by identity, so it matches only a property name
		// that is the same interned string.
		if (strings[6] == propertyName) {
			// The new value is cast to Integer, so the event must carry an Integer for this name.
			int progress = (Integer) e.getNewValue();
			setProgressValue(progress);
		}
	}

	@Override
	public void actionPerformed(ActionEvent e) {
	}

	public void setIndeterminate(boolean b) {
		progressBar.setIndeterminate(b);
	}

	@Override
	public void setVisible(boolean b) {
		super.setVisible(b);
		progressBar.setVisible(b);
		ProgressPanel.this.validate();
	}

	public void setPartsVisible(boolean bar, boolean button, boolean text) {
		// The panel stays shown while at least one part is shown; with all three false, it is
		// hidden too.
		super.setVisible(bar || button || text);
		if (progressBar != null) {
			progressBar.setVisible(bar);
		}
		if (actionButton != null) {
			actionButton.setVisible(button);
		}
		if (infoLabel != null) {
			infoLabel.setVisible(text);
		}
		validate();
	}

	public static boolean isActive(ProgressPanel panel) {
		return panel != null && panel.isRunning();
	}

	/**
	 * Resets a run: clears running, shows the bar, button and label with the given text, and
	 * zeroes the progress.
	 */
	public static void start(ProgressPanel panel, String text) {
		if (panel != null) {
			panel.running = false;
			panel.update(true, true, true, text, 0);
			panel.setProgressValue(0);
		}
	}

	public static void hide(ProgressPanel panel) {
		if (panel != null) {
			panel.setControlsVisible(false);
		}
	}

	public static void addProgress(ProgressPanel panel, double d) {
		if (panel != null) {
			panel.addProgress((float) d);
		}
	}

	/**
	 * Truncates to int, so 42.9 becomes 42 in both the bar and the stored float.
	 */
	public static void setProgress(ProgressPanel panel, double d) {
		if (panel != null) {
			panel.setProgressValue((int) d);
		}
	}

	public static double getProgress(ProgressPanel panel) {
		return panel != null? panel.getProgress() : 0;
	}

	public static void setInfoText(ProgressPanel panel, String s) {
		if (panel != null) {
			panel.setInfoText(s);
		}
	}

	public static void finish(ProgressPanel panel) {
		if (panel != null) {
			panel.finish();
		}
	}	}
