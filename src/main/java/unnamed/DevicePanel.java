package unnamed;

import bench.ComputeContext;

import com.jogamp.opencl.CLDevice;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.border.TitledBorder;

import net.miginfocom.swing.MigLayout;

public class DevicePanel extends JPanel {

	private static final long serialVersionUID = 1L;

	ComputeContext manager;

	ProjectManager model;

	Application config;

	private transient List<CLDevice> devices;

	public DevicePanel() {
		super();

		setLayout(
				new MigLayout(strings[17], strings[22], strings[20]));

		this.model = ProjectManager.getInstance();
		this.manager = ComputeContext.getInstance();
		this.config = Application.getInstance();

		populateDevices();
		buildButtons();
	}

	private void populateDevices() {
		final int markers[] = PreferencesDialog.getMarkers();
		int index = -1;

		this.devices = this.manager.isAvailable()
				? this.manager.getDevices()
				: new ArrayList<>();

		final Vector<String> it = new Vector<>();

		for (int l = 0; l < this.devices.size(); ++l) {
			it.add(this.devices.get(l).getName());

			if (this.devices.get(l) == this.manager.getDevice()) {
				index = l;
			}
		}

		final JPanel panel = new JPanel();
		panel.setBorder(new TitledBorder(null, strings[30],
				TitledBorder.LEADING, TitledBorder.TOP, null, null));

		panel.setLayout(new MigLayout("", strings[13],
				strings[3]));

		add(panel, strings[16]);

		final String deviceText = LocalizedText.format(strings[4]),
				text1 = deviceText;

		panel.add(new JLabel(text1 + ""), strings[5]);

		final JComboBox<String> box = new JComboBox<>(it);
		panel.add(box, strings[10]);
		box.setSelectedIndex(index);

		box.addActionListener((e) -> {
			final int settings[] = PreferencesDialog.getMarkers();

			if (!this.manager.isAvailable()) {
				return;
			}

			final int selected = box.getSelectedIndex();

			if (selected < 0 || selected >= this.devices.size()) {
				return;
			}

			final AppContext3 current = AppContext3.getInstance();

			if (this.manager.setDevice(this.devices.get(selected))) {
				current.getDrawingPanel().refresh();
			} else {
				JFrame frame = current.getFrame();
				String message = strings[21],
						message1 = strings[2];

				JOptionPane.showMessageDialog(frame, message,
						message1, JOptionPane.WARNING_MESSAGE);
			}
		});

		if (this.devices.isEmpty()) {
			UiStyles.setEnabledRecursively(panel, false);
		}
	}

	private void buildButtons() {
		JPanel panel = new JPanel();
		panel.setBorder(
				new TitledBorder(null, LocalizedText.format(strings[25]), TitledBorder.LEADING,
						TitledBorder.TOP, null, null));

		this.add(panel, strings[12]);

		panel.setLayout(new MigLayout("", strings[28],
				strings[20]));

		final String text = LocalizedText.format(strings[18]),
				text1 = text + "";

		panel.add(new JLabel(text1), strings[11]);

		final String message = LocalizedText.format(strings[9]),
				message1 = message + strings[27];

		final JButton button = new JButton(message1);

		panel.add(button, strings[26]);

		button.addActionListener(e -> {
			PatchSettingsDialog.showForMode(SwingUtilities.getWindowAncestor(this),
					PatchMode.DEMO_PATCH, true);
		});

		final String text2 = LocalizedText.format(strings[8]),
				text3 = text2 + strings[0];

		final JButton button1 = new JButton(text3);

		panel.add(button1, strings[29]);

		button1.addActionListener(e -> {
			PatchSettingsDialog.showForMode(SwingUtilities.getWindowAncestor(this),
					PatchMode.DEMO_HQ_FLATTEN, true);
		});

		final boolean flag = Feature2.DEMOL_EDIT.isEnabled();
		button.setEnabled(flag);
		button1.setEnabled(flag);

		panel.add(new JLabel(LocalizedText.format(strings[1]) + ""),
				strings[14]);

		final String text4 = LocalizedText.format(strings[23]),
				text5 = text4 + strings[0];

		final JButton button2 = new JButton(text5);
		button2.setEnabled(flag);
		panel.add(button2, strings[24]);

		button2.addActionListener(e -> {
			PatchSettingsDialog.showForMode(SwingUtilities.getWindowAncestor(this),
					PatchMode.VIRTUAL, false);
		});

		final String text6 = LocalizedText.format(strings[15]),
				text7 = text6 + "";

		final String message2 = text7;
		final JLabel label = new JLabel(message2);

		panel.add(label, strings[7]);

		final String deviceText = LocalizedText.format(strings[19]),
				text8 = deviceText + strings[0];

		final String text9 = text8;
		final JButton button3 = new JButton(text9);

		panel.add(button3, strings[6]);

		button3.addActionListener(e -> {
			PatchSettingsDialog.showForMode(SwingUtilities.getWindowAncestor(this),
					PatchMode.AUGMENT, false);
		});

		label.setEnabled(false);
		button3.setEnabled(false);

		if (this.devices.isEmpty()) {
			UiStyles.setEnabledRecursively(panel, false);
		}
	}

	private static final String[] strings;

	static {
		// Decode the string table
		final String[] array = new String[31];
		int count = 0;
		String s = "";
		int slen = s.length();
		char c = '\u0003';
		int index = -1;
		java.util.Arrays.fill(array, "");
		if (s.length() > 0)
	start:
		while (true) {
			int seed = 20;
			index++;
			String prefix = s.substring(index, index + c);
			int idx = -1;

			while (true) {
				final char[] tarray = prefix.toCharArray();
				int j = 0;
				do {
					final int key;
					switch (j % 7) {
						case 0:
							key = 107;
							break;
						case 1:
							key = 59;
							break;
						case 2:
							key = 69;
							break;
						case 3:
							key = 8;
							break;
						case 4:
							key = 94;
							break;
						case 5:
							key = 54;
							break;
						default:
							key = 17;
							break;
					}
					tarray[j] = (char) (tarray[j] ^ (seed ^ key));
					j++;
				} while (j < tarray.length);

				final String value = new String(tarray).intern();
				switch (idx) {
					case 0:
						array[count++] = value;
						if ((index += c) < slen) {
							c = s.charAt(index);
							break;
						}
						break start;
					default:
						array[count++] = value;
						if ((index += c) < slen) {
							c = s.charAt(index);
							continue start;
						}
						s = "";
						slen = s.length();
						c = '\u000e';
						index = -1;
						break;
				}
				seed = 114;
				index++;
				prefix = s.substring(index, index + c);
				idx = 0;
			}
		}
		strings = array;
	}

}
