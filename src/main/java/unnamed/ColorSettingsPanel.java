package unnamed;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JColorChooser;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSlider;
import javax.swing.SwingConstants;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;
import javax.swing.event.ChangeEvent;

import net.miginfocom.swing.MigLayout;

public class ColorSettingsPanel extends JPanel {

	private static final long serialVersionUID = -6616527905946889856L;

	/**
	 * Reference to the model
	 */
	private AbstractUi model;
	private ColorState state = new ColorState();
	private StyledSetting presetStore = new StyledSetting();
	private JButton colorButton;
	private JSlider brightnessSlider;
	private JSlider levelSlider;
	private JCheckBox toggleBox;
	private JComboBox<ColorPreset> presetBox;
	private JColorChooser colorChooser;
	private boolean updating = false;

	public final static int MAX_LEVELS = 50;
	public final static double STRENGTH_SCALE = 0.2;
	private List<ColorPreset> presets
		= CollectionUtils.listOf(
				new ColorPreset[] {
					state,
					PresetKind.SMALL, PresetKind.MEDIUM, PresetKind.POWERFUL});
	private static final String[] STRINGS;

	// Decodes the string table
	static {
		String[] decoded = new String[30];
		int count = 0;
		String encoded = "";
		int encodedLength = ""
				.length();
		char partLength = '\u0006';
		int pos = -1;
		java.util.Arrays.fill(decoded, "");
		outer: while (true) {
			if (encoded.length() == 0) { STRINGS = decoded; break outer; }
			int key = 8;
			pos++;
			String part = encoded.substring(pos, pos + partLength);
			int stage = -1;
			while (true) {
				int currentStage = stage;
				char[] chars = part.toCharArray();
				int charCount = chars.length;
				int index = 0;
				int end = charCount;
				char[] buffer = chars;
				int partKey = key;
				int decoding;
				if (charCount <= 1) {
					decoding = 0;
				} else {
					decoding = 1;
				}
				while (true) {
					if (decoding != 0) {
						if (end <= index) {
							String value = new String(buffer).intern();
							switch (currentStage) {
								case 0:
									decoded[count++] = value;
									if ((pos += partLength) < encodedLength) {
										partLength = encoded.charAt(pos);
										break;
									}
									STRINGS = decoded;
									break outer;
								default:
									decoded[count++] = value;
									if ((pos += partLength) < encodedLength) {
										partLength = encoded.charAt(pos);
										continue outer;
									}
									encoded = "";
									encodedLength = ""
											.length();
									partLength = '\r';
									pos = -1;
									break;
							}
							key = 71;
							pos++;
							part = encoded.substring(pos, pos + partLength);
							stage = 0;
							break;
						}
						decoding = 0;
						continue;
					}
					int xorKey = partKey;
					char[] target = buffer;
					int slot = index;
					while (true) {
						char current = target[slot];
						int mask;
						switch (index % 7) {
							case 0:
								mask = 106;
								break;
							case 1:
								mask = 121;
								break;
							case 2:
								mask = 71;
								break;
							case 3:
								mask = 33;
								break;
							case 4:
								mask = 42;
								break;
							case 5:
								mask = 72;
								break;
							default:
								mask = 30;
								break;
						}
						target[slot] = (char) (current ^ (xorKey ^ mask));
						index++;
						if (partKey != 0) {
							decoding = 1;
							break;
						}
						xorKey = partKey;
						target = buffer;
						slot = partKey;
					}
				}
			}
		}
	}

	public ColorSettingsPanel(DockView dockView) {
		model = dockView.getAbstractUi();

		setLayout(
			new MigLayoutProvider()
				.setLayoutConstraints(STRINGS[12])     // Layout constraints
				.setColumnConstraints(STRINGS[16]) // Column constraints 
				.setRowConstraints(STRINGS[0])         // Row constraints
				.createLayout());
		add(buildColorPanel());
		add(buildOptionsPanel());
		load();		
	}

	private JPanel buildColorPanel() {
		JPanel panel = new JPanel();
		panel.setLayout(
			new MigLayoutProvider()
				.setLayoutConstraints(STRINGS[21])     // Layout constraints
				.setColumnConstraints(STRINGS[20]) // Column constraints 
				.setRowConstraints(STRINGS[7])         // Row constraints
				.createLayout());
		// -------------------------------------------
		// color button and its labels
		JLabel colorLabel = new JLabel(BundleMessages.lookup(STRINGS[1]));
		colorLabel.setToolTipText(BundleMessages.lookup(STRINGS[26]));
		panel.add(colorLabel);
		colorChooser = PreferencesDialog.createColorChooser();
		colorButton = new JButton();
		colorButton.setPreferredSize(new Dimension(60, 25));
		colorButton.setToolTipText(BundleMessages.lookup(STRINGS[2]));
		colorButton.setVisible(true);
		colorButton.setBorder(
			BorderFactory.createMatteBorder(
				2, 2, 2, 2, Color.BLACK));
		colorButton.setMargin(new Insets(0, 0, 0, 0));
		colorButton.setFocusPainted(false);
		colorButton.setCursor(
			new Cursor(Cursor.HAND_CURSOR));
		colorButton.addActionListener(e -> {
			JColorChooser.createDialog(
				this, 
				BundleMessages.lookup(STRINGS[10]), 
				true, 
				colorChooser,
				ev -> {
					Color color = colorChooser.getColor();
					if (color != null) {
						applyColor(color, true);
					}
				},
				ev -> {
					Log.LOGGER.info(STRINGS[11]);
				}
			).setVisible(true);
		});
		panel.add(colorButton);
		return panel;
	}
	
	private JPanel buildOptionsPanel() {
		JPanel panel = new JPanel();
		panel.setBorder(
			new TitledBorder(
				new EtchedBorder(
					EtchedBorder.RAISED, null, null), 
					BundleMessages.lookup(STRINGS[14]), 
					TitledBorder.LEADING, 
					TitledBorder.TOP, 
					null, 
					null));
		// -------------------------------------------
		panel.setLayout(
			new MigLayout(
				"",
				STRINGS[13], 
				STRINGS[4]));
		
		JLabel presetLabel = new JLabel(BundleMessages.lookup(STRINGS[18]));
		presetLabel.setHorizontalAlignment(SwingConstants.LEFT);
		panel.add(presetLabel, STRINGS[8]);
		presetBox = new JComboBox<>(
			new DefaultComboBoxModel<>(new Vector<>(presets)));
		panel.add(presetBox, STRINGS[27]);
		ColorPreset sv 
			= new ColorState(
				model.getLevel(), 
				(int) (model.getBrightness() * 100.0F), 
				model.isToggle()).resolve();
		presetStore.setSettings(sv);
		presetBox.setSelectedItem(sv);
		presetBox.addActionListener(
			this::onPresetChanged);
		
		// -------------------------------------------
		JLabel brightnessLabel = new JLabel(
			BundleMessages.lookup(STRINGS[17]));
		brightnessLabel
			.setToolTipText(BundleMessages.lookup(STRINGS[19]));
		brightnessLabel.setHorizontalAlignment(SwingConstants.LEFT);
		panel.add(brightnessLabel, STRINGS[24]);
		brightnessSlider = new JSlider(-100, 100);
		brightnessSlider.setValue(0);
		FormPanels.installSliderUiWithLabels(
			brightnessSlider, value -> String.format(STRINGS[15], value));
		brightnessSlider.addChangeListener(
			e -> applyBrightness(brightnessSlider.getValue(), true)
		);
		// -------------------------------------------
		panel.add(brightnessSlider, STRINGS[28]);
		panel.add(new JLabel(BundleMessages.lookup(STRINGS[25])), STRINGS[9]);
		// -------------------------------------------
		levelSlider = new JSlider(2, MAX_LEVELS);
		FormPanels.installSliderUiWithLabels(
			levelSlider, value -> String.format(STRINGS[3], value));
		levelSlider.addChangeListener(
			e -> applyLevel(
				levelSlider.getValue(), true)
		);
		levelSlider.setToolTipText(BundleMessages.lookup(STRINGS[29]));
		panel.add(levelSlider, STRINGS[5]);
		toggleBox = new JCheckBox(
			BundleMessages.lookup(STRINGS[22]),
			model.isToggle());
		toggleBox.addActionListener(
			e -> applyToggle(
				toggleBox.isSelected(), true));
		panel.add(toggleBox, STRINGS[6]);
		return panel;
	}

	private void onPresetChanged(ActionEvent e) {
		applyPreset(
			presetBox.getItemAt(presetBox.getSelectedIndex()));
	}

	private void applyPreset(ColorPreset p) {
		if (updating) return;
		// -------------------------------------------
		applyBrightness(p.getBrightness(), true);
		applyStrength(p.getStrength(), true);
		applyLevel(p.getLevel(), true);
	}
	
	private void applyBrightness(int value, boolean affectPreset) {
		if (updating) return;
		// -------------------------------------------
		updating = true;
		float bright = value / 100f;
		state.setOffset(value);
		brightnessSlider.setValue(value);
		if (affectPreset) presetBox.setSelectedItem(state.resolve());
		model.setBrightness(bright, affectPreset);
		updating = false;
	}

	private void applyStrength(double value, boolean affectPreset) {
		if (updating) return;
		// -------------------------------------------
		updating = true;
		model.setStrength(value * STRENGTH_SCALE, affectPreset);
		updating = false;
	}

	private void applyColor(Color value, boolean affectPreset) {
		colorButton.setBackground(value);
		if (updating) return;
		// -------------------------------------------
		updating = true;
		model.setColor(value, affectPreset);
		updating = false;
	}
	
	private void applyLevel(double value, boolean affectPreset) {
		if (updating) return;
		// -------------------------------------------
		updating = true;
		state.setIndex((int) value);
		levelSlider.setValue((int) value);
		if (affectPreset) presetBox.setSelectedItem(state.resolve());
		model.setLevel(value, affectPreset);
		updating = false;
	}

	private void applyToggle(boolean value, boolean affectPreset) {
		if (updating) return;
		// -------------------------------------------
		updating = true;
		state.setEnabled(value);
		toggleBox.setSelected(value);
		if (affectPreset) presetBox.setSelectedItem(state.resolve());
		model.setToggle(value ? 1 : 0, affectPreset);
		updating = false;
	}
	
	/**
	 * Load from preferences
	 */
	public void load() {
		try {
			// -------------------------------------------
			double strength = (Double) model.getSettings()
				.lookup(STRINGS[23]);
			model.setStrength(strength, false);

			// -------------------------------------------
			applyColor(model.getColor(), false);
			applyLevel(model.getLevel(), false);
			applyToggle(model.isToggle(), false);
		} catch (Exception e) {
			Log.LOGGER.debug(  
				Log.stackTraceOf(e));
		} finally {
			updating = false;
		}
		syncControls();
	}

	/**
	 * Copies the model's current values into the controls.
	 */
	private void syncControls() {
		if (updating) return;
		// -------------------------------------------
		updating = true;
		try {
			if (brightnessSlider != null) {
				int brightness = (int)(model.getBrightness() * 100.0);
				brightnessSlider.setValue(brightness);
				Color color = model.getColor();
				colorButton.setBackground(color);
				int positionValue 
					= (int) Math.round(model.getLevel());
				levelSlider.setValue(positionValue);
				boolean selected 
					= model.isToggle();
				toggleBox.setSelected(selected);
			}
		} finally {
			updating = false;
		}
	}

	/**
	 * Maps a level to a position between 0 and 1 (squared in legacy mode).
	 */
	private double normalizedPosition(int levelCount, int current) {
		if (ViewProjector.defaultMode() == ErrorMetric.LEGACY) {
			double min = 0;
			double r = (current - 1)
				/ (double)(levelCount - 1);
			return min + r * r * (1 - min);
		}
		return (current - 1)
			/ (double)(levelCount - 1);
	}

	/**
	 * Maps a position back to a level, the inverse of normalizedPosition.
	 */
	private int levelFromPosition(
		int levelCount, double r) {

		if (ViewProjector.defaultMode() == ErrorMetric.LEGACY) {
			 double minLevel = 0;
			 return 1 + (int) CollectionUtils.clamp(
				 Math.sqrt(
					(r - minLevel)
					/ (1 - minLevel)) 
				* levelCount, 
					0.0, 99.0);
		}
		int level = (int) (1.0 + r * (levelCount - 1));
        if (level < 1) level = 1;
        if (level > levelCount) level = levelCount;
		return level;
	}

	public static boolean isAvailable(String[] args) {
		return false;
	}
	
}
