package unnamed;

import java.awt.EventQueue;
import java.awt.FlowLayout;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JToolBar;
import javax.swing.WindowConstants;
import javax.swing.border.EmptyBorder;

import net.miginfocom.swing.MigLayout;

public class TimerFrame extends JFrame {

	private final JPanel contentPanel;
	final String stateLabel;
	final String alternateStateLabel;
	private SliderSpinnerPanel unitSelector;
	SliderSpinnerPanel valueSpinner;
	private JLabel statusLabel;
	PlaybackClock clock;
	MainWindow window;

	private final JPanel toolBarPanel; // this panel will hold the tool bar
										// (button row)
	// Preset buttons
	JButton presetButtonOne;
	JButton presetButtonTwo;
	private JButton presetButtonThree;
	JButton presetButtonFour;
	JButton defaultPresetButton;
	private JButton spareButtonA;
	private JButton spareButtonB;
	private JButton presetButtonFive;

	private static final String[] strings;

	public static void main(String[] args) {
		EventQueue.invokeLater(new AppLauncher2());
	}

	public TimerFrame(PlaybackClock clock, MainWindow window, String appName) {
		contentPanel = new JPanel();
		toolBarPanel = new JPanel();
		stateLabel = strings[24];
		alternateStateLabel = strings[34];

		this.clock = clock;
		this.window = window;

		setAlwaysOnTop(true);
		setTitle(appName);
		setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
		setBounds(100, 100, 450, 300);
		contentPanel.setBorder(new EmptyBorder(5, 5, 5, 5));
		
		setContentPane(contentPanel);
		contentPanel.setLayout(new MigLayout("", strings[5], strings[10]));
		JPanel helpPanel = new JPanel();
		
		contentPanel.add(helpPanel, strings[11]);
		helpPanel.setLayout(new MigLayout("", strings[32], strings[41]));

		JToolBar tmpToolBar = buildToolBar();
		this.toolBarPanel.add(tmpToolBar);
		
		contentPanel.add(toolBarPanel, strings[27]);
		
		final TimeUnit2[] units = TimeUnit2.values();
		String[] unitStrings = new String[units.length];
		for (int i = 0; i < units.length; i++) {
			unitStrings[i] = units[i].name();
		}

		valueSpinner = new SliderSpinnerPanel(strings[3], 1, 60, 1);
		valueSpinner.addActionListener(e -> {
			int value = valueSpinner.getValue();
			if (this.clock != null) {
				this.clock.setSpeed(value); // tell the playback clock to change its
											// speed
			}
			String tmp = strings[23] + (unitSelector.getValue() == 0 ? value / 1000.0 : value) + " "
					+ currentUnitText() + " " + strings[9];
			statusLabel.setText(tmp);
		});
		contentPanel.add(valueSpinner, strings[7]);

		unitSelector = new SliderSpinnerPanel(strings[26], unitStrings, TimeUnit2.SECONDS.ordinal());
		this.clock.setTimeUnit(TimeUnit2.SECONDS);
		unitSelector.addActionListener(e -> {
			final int index = unitSelector.getValue();
			final TimeUnit2 unit = units[index];
			valueSpinner.setSliderValue(1); // in case the current value is out
											// of range for the new unit

			if (unit == TimeUnit2.MILLISECONDS) {
				valueSpinner.setMaximum(1000);
			} else if (unit == TimeUnit2.SECONDS || unit == TimeUnit2.MINUTES) {
				valueSpinner.setMaximum(60);
			} else if (unit == TimeUnit2.HOURS) {
				valueSpinner.setMaximum(24);
			} else if (unit == TimeUnit2.DAY) {
				valueSpinner.setMaximum(31);
			}

			if (this.clock != null) {
				this.clock.setTimeUnit(unit); // tell the playback clock to change
												// its unit

			}
			String newLabel = strings[23]
					+ (unitSelector.getValue() == 0 ? valueSpinner.getValue() / 1000.0 : valueSpinner.getValue()) + " "
					+ currentUnitText() + " " + strings[9];
			statusLabel.setText(newLabel);

		});
		contentPanel.add(unitSelector, strings[45]);

		String stringValue = strings[40];
		statusLabel = new JLabel(stringValue);
		contentPanel.add(statusLabel, strings[13]);

		JPanel buttonPane = new JPanel();
		buttonPane.setLayout(new FlowLayout(FlowLayout.RIGHT));
		getContentPane().add(buttonPane, strings[14]);
		JButton okButton = new JButton(strings[25]);
		okButton.setActionCommand(strings[17]);
		okButton.addActionListener(e -> {
			TimerFrame.this.setVisible(false);
		});
		buttonPane.add(okButton);
		getRootPane().setDefaultButton(okButton);
		JButton cancelButton = new JButton(strings[39]);
		cancelButton.setActionCommand(strings[36]);
		cancelButton.addActionListener(e -> {
			TimerFrame.this.setVisible(false);
		});
		buttonPane.add(cancelButton);
	}

	private JToolBar buildToolBar() {
		JToolBar tmpToolBar = new JToolBar(JToolBar.HORIZONTAL);
		tmpToolBar.setFloatable(false); // tool bar cannot be moved and is
										// locked

		String stringMode = "";
		String defaultActionCommand = "";
		final int preferredSize = 32; // default size for button icons
										// (preferred)
		String lastSegmentPath;
		String labelText;

		lastSegmentPath = this.window.getLastSegment(strings[28]);
		labelText = this.window.getLocalizedText(strings[16]);

		presetButtonOne = ButtonFactory.create(null, 
				lastSegmentPath, 
				lastSegmentPath, 
				lastSegmentPath, 
				lastSegmentPath, 
				labelText,
				null, 
				new ResetSelectionAction(this, defaultActionCommand), 
				new LocalizedText(strings[22]),
				preferredSize);

		presetButtonOne.setSelected(false); // not a toggle button
		tmpToolBar.add(presetButtonOne);

		lastSegmentPath = this.window.getLastSegment(strings[12]);
		labelText = this.window.getLocalizedText(strings[15]);

		presetButtonTwo = ButtonFactory.create(null, 
				lastSegmentPath, 
				lastSegmentPath, 
				lastSegmentPath, 
				lastSegmentPath, 
				labelText,
				null, 
				new SelectFlagAction(this, defaultActionCommand), 
				new LocalizedText(strings[19]),
				preferredSize);
		presetButtonTwo.setSelected(false); // not a toggle button
		tmpToolBar.add(presetButtonTwo);

		
		lastSegmentPath = this.window.getLastSegment(strings[0]);
		labelText = this.window.getLocalizedText(strings[6]);

		presetButtonThree = ButtonFactory.create(null, 
				lastSegmentPath, 
				lastSegmentPath,
				lastSegmentPath, 
				lastSegmentPath, 
				labelText,
				null, 
				new SyncTimeAction(this, defaultActionCommand), 
				new LocalizedText(strings[37]),
				preferredSize);
		
		presetButtonThree.setSelected(false); // not a toggle button
		tmpToolBar.add(presetButtonThree);
		
		lastSegmentPath = this.window.getLastSegment(strings[48]);
		labelText = this.window.getLocalizedText(strings[1]);

		presetButtonFour = ButtonFactory.create(null, 
				lastSegmentPath, 
				lastSegmentPath, 
				lastSegmentPath, 
				lastSegmentPath, 
				labelText,
				null, 
				new BackwardDirectionAction(this, defaultActionCommand), 
				new LocalizedText(strings[4]),
				preferredSize);
		
		presetButtonFour.setSelected(false); // not a toggle button
		tmpToolBar.add(presetButtonFour);
		

		lastSegmentPath = this.window.getLastSegment(strings[29]);
		labelText = this.window.getLocalizedText(strings[21]);

		defaultPresetButton = ButtonFactory.create(null, 
				lastSegmentPath, 
				lastSegmentPath, 
				lastSegmentPath, 
				lastSegmentPath, 
				labelText,
				null, 
				new ForwardDirectionAction(this, defaultActionCommand), 
				new LocalizedText(strings[46]),
				preferredSize);
		defaultPresetButton.setSelected(true); // selected by default
		
		tmpToolBar.add(defaultPresetButton);
		
		lastSegmentPath = this.window.getLastSegment(strings[18]);
		labelText = this.window.getLocalizedText(strings[42]);

		presetButtonFive = ButtonFactory.create(null, 
				lastSegmentPath, 
				lastSegmentPath, 
				lastSegmentPath, 
				lastSegmentPath, 
				labelText,
				null, 
				new PresetListenerFive(this, defaultActionCommand), 
				new LocalizedText(strings[35]),
				preferredSize);
		
		presetButtonFive.setSelected(false); // not a toggle button
		tmpToolBar.add(presetButtonFive);

		return tmpToolBar;
	}

	public String currentUnitText() {
		String tmp = "";
		if (unitSelector.getValue() == 0) {
			tmp = (valueSpinner.getValue() == 1) ? strings[38] : strings[31];
		}
		if (unitSelector.getValue() == 1) {
			tmp = (valueSpinner.getValue() == 1) ? strings[47] : strings[20];
		}
		if (unitSelector.getValue() == 2) {
			tmp = (valueSpinner.getValue() == 1) ? strings[33] : strings[44];
		}
		if (unitSelector.getValue() == 3) {
			tmp = (valueSpinner.getValue() == 1) ? strings[30] : strings[8];
		}
		if (unitSelector.getValue() == 4) {
			tmp = (valueSpinner.getValue() == 1) ? strings[2] : strings[43];
		}
		return tmp;
	}

	static {
		String[] decrypted = new String[49];
		int decryptCount = 0;
		String encryptedLine = "";
		int lineLength = "".length();
		char chunkLength = '\t';
		int position = -1;
		int key = 40;
		boolean secondLine = false;
		java.util.Arrays.fill(decrypted, "");
		if (encryptedLine.length() > 0)
		while (true) {
			position++;
			char[] chars = encryptedLine.substring(position, position + chunkLength).toCharArray();
			int charIndex = 0;
			do {
				int mask;
				switch (charIndex % 7) {
				case 0:
					mask = 16;
					break;
				case 1:
					mask = 124;
					break;
				case 2:
					mask = 43;
					break;
				case 3:
					mask = 118;
					break;
				case 4:
					mask = 89;
					break;
				case 5:
					mask = 69;
					break;
				default:
					mask = 79;
					break;
				}
				chars[charIndex] = (char) (chars[charIndex] ^ (key ^ mask));
				charIndex++;
			} while (charIndex < chars.length);
			decrypted[decryptCount++] = new String(chars).intern();
			if ((position += chunkLength) < lineLength) {
				// each chunk is followed by the length of the next one
				chunkLength = encryptedLine.charAt(position);
				continue;
			}
			if (secondLine) {
				break;
			}
			// continue with the second encoded line, which uses another key
			encryptedLine = "";
			lineLength = "".length();
			chunkLength = '\u0007';
			position = -1;
			key = 117;
			secondLine = true;
		}
		strings = decrypted;
	}
}
