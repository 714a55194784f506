/*
 * Builds a small window holding a shared colour-picker button, a check box and a text field laid
 * out with MigLayout. main schedules construction on the Swing event thread. Labels and layout
 * constraints come from the static strings table, which is filled before the shared previewLabel
 * is created. When ColorPickerPanel.getState returns null, the constructor raises the stored
 * Counter value by one.
 */
package unnamed;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.EventQueue;

import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;
import javax.swing.border.LineBorder;

import net.miginfocom.swing.MigLayout;

public class MainFrame2 extends JFrame {

	private JPanel contentPane;
	/**
	 * Static and created once in the static initializer, so every MainFrame2 adds and configures
	 * the same panel.
	 */
	static ColorPickerPanel previewLabel;
	private JTextField textField;
	private JCheckBox checkBox;
	private static final String[] strings;
	// decodes the string table from two encoded sources with different keys
	static {
		String[] decoded = new String[8];
		int stringCount = 0;
		String s0 = "";
		int l0 = s0.length();
		int m0 = -1;
		int partLength = 13;
		int t = 106;
		boolean secondSource = false;
		// Unfilled slots read as "" rather than null.
		java.util.Arrays.fill(decoded, "");
		if (s0.length() > 0)
		while (true) {
			m0 += 1;
			char[] cs = s0.substring(m0, m0 + partLength).toCharArray();
			int i = 0;
			do {
				int mask;
				switch (i % 7) {
				case 0:
					mask = 58;
					break;
				case 1:
					mask = 80;
					break;
				case 2:
					mask = 117;
					break;
				case 3:
					mask = 69;
					break;
				case 4:
					mask = 90;
					break;
				case 5:
					mask = 55;
					break;
				default:
					mask = 68;
					break;
				}
				cs[i] = (char) (cs[i] ^ (t ^ mask));
				i++;
			} while (i < cs.length);
			decoded[stringCount++] = new String(cs).intern();
			m0 += partLength;
			if (m0 < l0) {
				partLength = s0.charAt(m0);
			} else if (!secondSource) {
				s0 = "";
				l0 = s0.length();
				m0 = -1;
				partLength = 14;
				t = 8;
				secondSource = true;
			} else {
				break;
			}
		}
		strings = decoded;
		previewLabel = new ColorPickerPanel();
	}

	public static void main(String[] args) {
		EventQueue.invokeLater(() -> {
			try {
				MainFrame2 frame = new MainFrame2();
				frame.setVisible(true);
			} catch (Exception e) {
				// Construction failures are logged here instead of escaping the event thread.
				Log.LOGGER.error(e);
			}
		});
	}

	public MainFrame2() {
		setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		boolean versionCheck;
		{
			int[] status = ColorPickerPanel.getState();
			// True only when getState returns a non-null array; this decides whether the counter
			// below is touched.
			versionCheck = (status == null) ? false : true;
		}
		setBounds(100, 100, 450, 300);
		contentPane = new JPanel();
		contentPane.setBorder(new EmptyBorder(5, 5, 5, 5));
		contentPane.setLayout(new BorderLayout(0, 0));
		setContentPane(contentPane);
		JPanel panel = new JPanel();
		// strings[4] is the BorderLayout position; the MigLayout gets empty layout constraints,
		// strings[3] as column constraints and strings[7] as row constraints.
		contentPane.add(panel, strings[4]);
		panel.setLayout(new MigLayout("", strings[3], strings[7]));
		previewLabel.setBounds(0, 0, 32, 32);
		Border b1 = new LineBorder(Color.BLACK, 2);
		previewLabel.setBorder(b1);
		// The listener receives this frame, a null second argument, strings[5] and the shared
		// picker panel itself.
		previewLabel.addActionListener(new MainFrameButtonListener(this, null, strings[5], previewLabel));
		panel.add(previewLabel, strings[1]);
		checkBox = new JCheckBox(strings[0]);
		panel.add(checkBox, strings[6]);
		textField = new JTextField();
		panel.add(textField, strings[2]);
		textField.setColumns(10);
		if (versionCheck ? false : true) {
			// Read, add one, write back: a stored 4 becomes 5, and this happens only when getState
			// returned null.
			int count = Counter.read();
			count += 1;
			Counter.write(count);
		}
	}

}
