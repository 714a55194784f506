package unnamed;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.awt.Dialog;
import java.awt.Window;
import java.awt.event.ActionListener;
import java.util.Objects;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSlider;
import javax.swing.KeyStroke;

public class ClearanceDialog extends JDialog {

	private static final long serialVersionUID = 769709330882753689L;

	private int result = JOptionPane.CANCEL_OPTION;
	@NotNull private transient Application model;
	private boolean changed = false;
	private transient ActionListener escapeListener = event -> onCancel();

	public ClearanceDialog(@Nullable Window window, @NotNull Application model) {
		super(window, LocalizedText.format(strings[3]), Dialog.ModalityType.APPLICATION_MODAL);

		this.model = Objects.requireNonNull(model);

		buildContent(model);

		registerEscape();

		addListeners();

		pack();
		setLocationRelativeTo(window);
	}

	protected void addListeners() {
		addWindowListener(new CloseNotifyListener2(this));
	}

	protected void registerEscape() {
		KeyStroke stroke = KeyStroke.getKeyStroke(java.awt.event.KeyEvent.VK_ESCAPE,0);
		this.getRootPane().registerKeyboardAction(escapeListener, stroke, JComponent.WHEN_IN_FOCUSED_WINDOW);
	}

	protected void buildContent(Application model) {
		JPanel contentPanel = new JPanel();
		add(contentPanel);
		// Layout
		setupLayout(contentPanel);
		// Sliders
		JSlider sliderArm = addCentimeterSlider(contentPanel, model);
		JSlider sliderGap = addMillimeterSlider(contentPanel, model);
		// Button
		JButton okButton = addOkButton(contentPanel);
		// Bindings
		bindEnable(sliderArm, okButton);
		bindEnable(sliderGap, okButton);
		bindAccept(model, sliderArm, sliderGap, okButton);
	}

	protected void setupLayout(JPanel contentPanel) {
		MigLayoutProvider provider = new MigLayoutProvider(strings[9], strings[12], strings[4]);
		contentPanel.setLayout(provider.createLayout());
	}

	protected JSlider addCentimeterSlider(JPanel contentPanel, Application model) {
		contentPanel.add(new JLabel(LocalizedText.format(strings[2]) + strings[10]), strings[7]);
		JSlider sliderArm = new JSlider(0, 150, 30);
		FormPanels.installSliderUiWithLabels(sliderArm, thick -> new FileCell<>(LengthUnit.CENTIMETER, thick).format(0));
		sliderArm.setValue((int)(model.getArmLength()*100));
		contentPanel.add(sliderArm, strings[5]);

		return sliderArm;
	}

	protected JSlider addMillimeterSlider(JPanel contentPanel, Application model) {
		contentPanel.add(new JLabel(LocalizedText.format(strings[15]) + strings[0]), strings[1]);
		final JSlider sliderGap = new JSlider(0, 150, 30);
		FormPanels.installSliderUiWithLabels(sliderGap, thick -> new FileCell<>(LengthUnit.MILLIMETER, thick).format(0));
		sliderGap.setValue((int)(model.getGapWidth()*1000));
		contentPanel.add(sliderGap, strings[11]);

		return sliderGap;
	}

	protected JButton addOkButton(JPanel contentPanel) {
		JButton okButton = new JButton(LocalizedText.format(strings[14]));
		contentPanel.add(okButton, strings[13]);
		okButton.setEnabled(false);
		return okButton;
	}

	protected void bindEnable(JSlider sliderArm, JButton okButton) {
		sliderArm.addChangeListener(evt -> {
			okButton.setEnabled(true);
			changed = true;
		});
	}

	protected void bindAccept(Application model, JSlider sliderArm, JSlider sliderGap, JButton okButton) {
		okButton.addActionListener(evt -> {
			int sliderValue = sliderArm.getValue();
			model.setArmLength(new FileCell<>(LengthUnit.CENTIMETER, sliderValue).convertTo(LengthUnit.METRE).floatValue(), false);
			model.setGapWidth(Float.valueOf(new FileCell<>(LengthUnit.MILLIMETER, sliderGap.getValue()).convertTo(LengthUnit.METRE).floatValue()), null, true);
			okButton.setEnabled(false);
			changed = false;
		});
	}

	final void onCancel() {
		int choice = JOptionPane.OK_OPTION;
		if (changed) {
			String text = BundleMessages.lookup(strings[8]);
			String title = BundleMessages.lookup(strings[6]);
			int options = JOptionPane.OK_CANCEL_OPTION;
			choice = JOptionPane.showConfirmDialog (this, text, title, options);
		}

		if (choice == JOptionPane.YES_OPTION) {
			close();
		}
	}

	private static final String[] strings;

	// Decodes the string table
	static {
		String[] decoded = new String[16];
		int count = 0;
		String encoded = "";
		int encodedLength = ""
				.length();
		char chunkLength = '\u0005';
		int position = -1;
		java.util.Arrays.fill(decoded, "");
		outer: while (true) {
			if (encoded.length() == 0) { strings = decoded; break outer; }
			int seed = 42;
			position++;
			String chunk = encoded.substring(position, position + chunkLength);
			int stage = -1;
			while (true) {
				int currentStage = stage;
				char[] chars = chunk.toCharArray();
				int charCount = chars.length;
				int charIndex = 0;
				int limit = charCount;
				char[] buffer = chars;
				int chunkSeed = seed;
				int checkEnd;
				if (charCount <= 1) {
					checkEnd = 0;
				} else {
					checkEnd = 1;
				}
				while (true) {
					if (checkEnd != 0) {
						if (limit <= charIndex) {
							String value = new String(buffer).intern();
							switch (currentStage) {
								case 0:
									decoded[count++] = value;
									if ((position += chunkLength) < encodedLength) {
										chunkLength = encoded.charAt(position);
										break;
									}
									strings = decoded;
									break outer;
								default:
									decoded[count++] = value;
									if ((position += chunkLength) < encodedLength) {
										chunkLength = encoded.charAt(position);
										continue outer;
									}
									encoded = "";
									encodedLength = ""
											.length();
									chunkLength = '\n';
									position = -1;
									break;
							}
							seed = 120;
							position++;
							chunk = encoded.substring(position, position + chunkLength);
							stage = 0;
							break;
						}
						checkEnd = 0;
						continue;
					}
					int xorSeed = chunkSeed;
					char[] target = buffer;
					int targetIndex = charIndex;
					while (true) {
						char current = target[targetIndex];
						int mask;
						switch (charIndex % 7) {
							case 0:
								mask = 121;
								break;
							case 1:
								mask = 86;
								break;
							case 2:
								mask = 9;
								break;
							case 3:
								mask = 30;
								break;
							case 4:
								mask = 94;
								break;
							case 5:
								mask = 68;
								break;
							default:
								mask = 44;
								break;
						}
						target[targetIndex] = (char) (current ^ (xorSeed ^ mask));
						charIndex++;
						if (chunkSeed != 0) {
							checkEnd = 1;
							break;
						}
						xorSeed = chunkSeed;
						target = buffer;
						targetIndex = chunkSeed;
					}
				}
			}
		}
	}

	/**
	 * Hides and disposes the dialog.
	 */
	public void close() {
		setVisible(false);
		dispose();
	}

	/**
	 * Shows the dialog when the collision feature is enabled and a model is given.
	 *
	 * @return whether the dialog returned {@link JOptionPane#OK_OPTION}
	 */
	public static boolean showFor(@Nullable Window window, @Nullable Application model) {
		if (! Feature2.COLLISION.isEnabled()) {
			return false; // Don't show it if it's not enabled
		}
		if (model == null) {
			return false;
		}
		ClearanceDialog dialog = new ClearanceDialog(window, model);
		return dialog.showModal() == JOptionPane.YES_OPTION;
	}

	/**
	 * Shows the dialog modally and returns its result.
	 */
	public int showModal() {
		setVisible(true);
		return result;
	}
}
