/*
 * Builds a settings panel of key-binding sections plus two titled boxes of checkboxes and
 * spinners, and moves values between those widgets and the settings held by StrengthSettings,
 * MoveController, the DockView model and its controller. Sections and bindings are registered
 * during construction. apply copies stored settings into the widgets and commit writes widget
 * values back; both handle sections first, and a failing section stops the run. Every widget edit
 * runs the optional onChange callback and recounts section errors, and commitChecked refuses to
 * commit while that count is above zero.
 */
package unnamed;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import app.input.KeyBinding;

import java.awt.Component;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;
import javax.swing.UIManager;
import javax.swing.border.TitledBorder;

import net.miginfocom.swing.MigLayout;

public class SettingsPanel3 extends JPanel {

	private static final long serialVersionUID = 4624285160587398383L;
	/**
	 * Inclusive bounds of the integer spinner models, also passed to their tooltip texts.
	 */
	private static final int MAX_SPIN = 40;
	private static final int MIN_SPIN = 1;

	private JCheckBox smoothBox;
	private JCheckBox negateBox;
	private JSpinner offsetSpinner;
	private JCheckBox manualBox;
	private JSpinner ratioSpinner;
	private JCheckBox reverseBox;
	private JSpinner countSpinner;
	private JCheckBox autoBox;
	private JSpinner sizeSpinner;
	/**
	 * Holds the ratio, size, speed and the manual and auto flags that the bindings read and write;
	 * the constructor rejects null.
	 */
	private @NotNull DockView model;
	
	/**
	 * May be null, in which case a change only refreshes the error count; also handed to each
	 * Section.
	 */
	protected @Nullable Runnable onChange;
	protected @NotNull List<Section> sections = new ArrayList<>();
	@NotNull List<Binding> bindings = new ArrayList<>();
	/**
	 * Sum of the section error counts from the last computeTotal call.
	 */
	private int total;

	/**
	 * Layout constraints, border keys and message keys, looked up by fixed index.
	 */
	private static final String[] TEXTS;

	static {
		// Decodes the packed text table; each part's chunks are XOR-masked with that part's key
		String[] texts = new String[49];
		// Character i of a chunk is XORed with key ^ mask[i % 7], so positions 0 and 7 of a chunk
		// use the same mask value.
		int[] mask = {110, 101, 58, 109, 72, 104, 8};
		int count = 0;
		String data = "";
		int dataLength = data.length();
		int chunkLength = 8;
		int pos = -1;
		int key = 18;
		boolean lastPart = false;
		// Every slot starts as an empty string, so an index past the decoded count still yields a
		// non-null value.
		java.util.Arrays.fill(texts, "");
		if (data.length() > 0)
		while (true) {
			// pos sits on the length character that precedes each later chunk; incrementing skips
			// it, and the first chunk uses the preset chunkLength.
			pos++;
			char[] chars = data.substring(pos, pos + chunkLength).toCharArray();
			int index = 0;
			do {
				chars[index] = (char) (chars[index] ^ (key ^ mask[index % 7]));
				index++;
			} while (index < chars.length);
			texts[count++] = new String(chars).intern();
			pos += chunkLength;
			if (pos < dataLength) {
				chunkLength = data.charAt(pos);
				continue;
			}
			// When the first part is used up, the second part is loaded with its own first-chunk
			// length and key; after that part the loop ends.
			if (lastPart) {
				break;
			}
			data = "";
			dataLength = data.length();
			chunkLength = 14;
			pos = -1;
			key = 55;
			lastPart = true;
		}
		TEXTS = texts;
	}

	@NotNull DockView getModel() {
		return model;
	}

	@NotNull AbstractUi getController() {
		// The cast requires the model's controller to be an AbstractUi; any other type throws
		// ClassCastException.
		return (AbstractUi) model.getController();
	}
	
	/**
	 * The order matters: sections and both boxes must exist before reload, because reload fills
	 * the widgets through the sections and bindings registered here.
	 */
	SettingsPanel3(DockView model, @Nullable Runnable onChange) {
		this.model = Objects.requireNonNull(model);
		this.onChange = onChange;
		setLayout(new MigLayout("", TEXTS[28], TEXTS[21]));
		
		JScrollPane scrollPane = new JScrollPane();
		add(scrollPane, TEXTS[41]);
		
		JPanel scrollPanel = new JPanel();
		scrollPane.setViewportView(scrollPanel);
		scrollPanel.setLayout(new MigLayout(TEXTS[31], TEXTS[21], TEXTS[44]));
		
		bindings.clear();

		addSections(scrollPanel);

		JPanel smoothPanel = createSmoothPanel();
		scrollPanel.add(smoothPanel);

		JPanel countPanel = createCountPanel();
		scrollPanel.add(countPanel);

		reload();
	}

	/** Override this and call add; */
	protected void addSections(JPanel scrollPanel) {
		// Clearing first keeps a repeated call from leaving stale sections in the list that apply,
		// commit and computeTotal iterate.
		sections.clear();

		Component addSection = addSection(MoveController.getBindings(), MoveController.getDefaultKey().toString());
		scrollPanel.add(addSection);

		Component addSection2 = addSection(StrengthSettings.getBindings(), StrengthSettings.getDefaultKey().toString());
		scrollPanel.add(addSection2);

		Component addSection3 = addSection(ZoomController.getBindings(),ZoomController.getDefaultKey().toString());
		scrollPanel.add(addSection3);
	}
		
	/**
	 * The callback runs before total is recounted.
	 */
	private void notifyChanged() {
		if (onChange != null) {
			onChange.run();
		}
		computeTotal();
	}
	

	protected int computeTotal() {
		total = 0;
		for (Section section : sections) {
			total += section.countErrors();
		}
		return total;
	}

	private Section addSection(@NotNull List<KeyBinding> keyboard, @NotNull String title) {
		// Sections are appended in creation order, which is the order apply and commit visit them.
		Section section = new Section(keyboard, title, onChange);
		sections.add(section);
		return section;
	}

	/**
	 * Example: with three sections where the second fails to load, the third section and all
	 * bindings are skipped and false is returned.
	 */
	public boolean apply() {
		for (Section section : sections) {
			if (!section.load()) {
				return false;
			}
		}
		
		for (Binding binding : bindings) {
			binding.load();
		}

		return true;
	}

	/**
	 * Same order as apply: a failing section leaves earlier sections already stored and no binding
	 * stored.
	 */
	public boolean commit() {
		for (Section section : sections) {
			if (!section.store()) {
				return false;
			}
		}
		
		for (Binding binding : bindings) {
			binding.store();
		}

		return true;
	}

	/**
	 * Errors are recounted first; with any error, a warning owned by the model's frame is shown
	 * and nothing is stored.
	 */
	public final boolean commitChecked() {
		if (hasErrors()) {
			CommandFrame mainFrame = getModel().getFrame();
			String errorMsg = LocalizedText.format(TEXTS[40]);
			String msgTitle = LocalizedText.format(TEXTS[11]);
			JOptionPane.showMessageDialog(mainFrame, errorMsg, msgTitle, JOptionPane.WARNING_MESSAGE);
			return false;
		} else {
			return commit();
		}
	}

	private boolean hasErrors() {
		return computeTotal() > 0;
	}

	/**
	 * The result of apply is ignored, so this returns true even when a section failed to load.
	 */
	public final boolean reload() {
		apply();
		return true;
	}

	
	/**
	 * Each call adds another binding to bindings.
	 */
	public final JPanel createSmoothPanel() {
		JPanel smoothPanel = new JPanel();
		smoothPanel
				.setBorder(new TitledBorder(UIManager.getBorder(TEXTS[34]), 
						BundleMessages.lookup(TEXTS[37]), 
						TitledBorder.LEADING, TitledBorder.TOP, null));
		smoothPanel.setLayout(new MigLayout("", TEXTS[12], TEXTS[48]));
		
		smoothBox = new JCheckBox(BundleMessages.lookup(TEXTS[43]));
		smoothBox.addActionListener(actionEvent -> {
			notifyChanged();
		});
		smoothPanel.add(smoothBox, TEXTS[17]);
		
		JLabel smoothOffsetLabel = new JLabel(BundleMessages.lookup(TEXTS[23]));
		smoothPanel.add(smoothOffsetLabel, TEXTS[33]);
		
		offsetSpinner = new JSpinner();
		offsetSpinner.setToolTipText(LocalizedText.format(TEXTS[42], MIN_SPIN, MAX_SPIN));
		offsetSpinner.addChangeListener(actionEvent -> {
			notifyChanged();
		});
		// Integer arguments give Integer values, starting at 5 and stepping by 1, which the store
		// lambda casts.
		offsetSpinner.setModel(new SpinnerNumberModel(5, MIN_SPIN, MAX_SPIN, 1));
		smoothPanel.add(offsetSpinner, TEXTS[45]);
		
		negateBox = new JCheckBox(BundleMessages.lookup(TEXTS[26]));
		negateBox.addActionListener(actionEvent -> {
			notifyChanged();
		});
		smoothPanel.add(negateBox, TEXTS[38]);
		
		manualBox = new JCheckBox(BundleMessages.lookup(TEXTS[14]));
		manualBox.setEnabled(true);

		manualBox.addActionListener(actionEvent -> {
			notifyChanged();
		});
		smoothPanel.add(manualBox, TEXTS[25]);
	
		JLabel smoothRatioLabel = new JLabel(BundleMessages.lookup(TEXTS[35]));
		smoothPanel.add(smoothRatioLabel, TEXTS[39]);
		
		ratioSpinner = new JSpinner();
		ratioSpinner.setEnabled(true);
		ratioSpinner.setToolTipText(LocalizedText.format(TEXTS[32], MIN_SPIN, MAX_SPIN));
		ratioSpinner.addChangeListener(actionEvent -> {
			notifyChanged();
		});		
		ratioSpinner.setModel(new SpinnerNumberModel(5, MIN_SPIN, MAX_SPIN, 1));

		// The first lambda fills the widgets from stored settings and the second writes them back.
		// The offset sign is split off into negateBox: a stored offset of -3 selects negateBox and
		// shows 3 in the spinner.
		bindings.add(new Binding(() -> {
			smoothBox.setSelected(StrengthSettings.getFadeMode() == FadeMode.SMOOTH);
			
			int offset = resolveOffset();
			negateBox.setSelected(offset<0);
			offsetSpinner.setValue(Math.abs(offset));
			
			// Only the ratio's magnitude is shown, so a negative stored ratio is written back
			// positive.
			ratioSpinner.setValue(Math.abs(resolveRatio()));
			
			manualBox.setSelected(model.manualEnabled);
			}, ()-> {
				// SMOOTH results only when smoothBox is selected and getMarkers returns null;
				// every other combination stores MANUAL.
				boolean markers = PreferencesDialog.getMarkers() != null;
				// markers force manual mode even when smooth is selected
				FadeMode fadeMode = smoothBox.isSelected() ? (markers ? FadeMode.MANUAL : FadeMode.SMOOTH) :FadeMode.MANUAL;
				StrengthSettings.setFadeMode(fadeMode);
				StrengthSettings.setOffset(getOffset());
				
				// The ratio goes to both the controller and the model field, which resolveRatio
				// reads on the next load.
				int val = (Integer) ratioSpinner.getValue();
				getController().setRatio(val);
				model.ratio = val;
				
				model.manualEnabled = manualBox.isSelected();
				getController().setManual(manualBox.isSelected());
			})
		);
		smoothPanel.add(ratioSpinner, TEXTS[19]);
		return smoothPanel;
	}

	/**
	 * The count, size and auto widgets round-trip through this box's binding, while the scroll and
	 * speed spinners start from their AppContext defaults and are only written on store.
	 */
	public final JPanel createCountPanel() {
		JPanel countPanel = new JPanel();
		countPanel
				.setBorder(new TitledBorder(UIManager.getBorder(TEXTS[13]), 
						BundleMessages.lookup(TEXTS[3]), 
						TitledBorder.LEADING, TitledBorder.TOP, null));
		countPanel.setLayout(new MigLayout("", TEXTS[27], TEXTS[36]));

		reverseBox = new JCheckBox(BundleMessages.lookup(TEXTS[8]));
		reverseBox.addActionListener(actionEvent -> {
			notifyChanged();
		});
		countPanel.add(reverseBox, TEXTS[5]);

		JLabel countStepsLabel = new JLabel(BundleMessages.lookup(TEXTS[4]));
		countPanel.add(countStepsLabel, TEXTS[29]);

		countSpinner = new JSpinner();
		countSpinner.setToolTipText(LocalizedText.format(TEXTS[46], MIN_SPIN, MAX_SPIN));
		countSpinner.addChangeListener(actionEvent -> {
			notifyChanged();
		});
		countSpinner.setModel(new SpinnerNumberModel(5, MIN_SPIN, MAX_SPIN, 1));
		countPanel.add(countSpinner, TEXTS[20]);

		autoBox = new JCheckBox(BundleMessages.lookup(TEXTS[24]));
		autoBox.setEnabled(true);

		autoBox.addActionListener(actionEvent -> {
			notifyChanged();
		});
		countPanel.add(autoBox, TEXTS[6]);
		
		JLabel smoothRatioLabel = new JLabel(BundleMessages.lookup(TEXTS[30]));
		countPanel.add(smoothRatioLabel, TEXTS[0]);

		sizeSpinner = new JSpinner();
		sizeSpinner.setToolTipText(LocalizedText.format(TEXTS[18], MIN_SPIN, MAX_SPIN));

		sizeSpinner.setEnabled(true);
		sizeSpinner.addChangeListener(actionEvent -> {
			notifyChanged();
		});		
		sizeSpinner.setModel(new SpinnerNumberModel(5, MIN_SPIN, MAX_SPIN, 1));
		countPanel.add(sizeSpinner, TEXTS[47]);

		JLabel speedLabel = new JLabel(BundleMessages.lookup(TEXTS[9]));
		countPanel.add(speedLabel, TEXTS[1]);
		
		JSpinner scrollSpinner = new JSpinner();
		scrollSpinner.setToolTipText(LocalizedText.format(TEXTS[2], MIN_SPIN, MAX_SPIN));
		scrollSpinner.setEnabled(true);
		scrollSpinner.addChangeListener(actionEvent -> {
			notifyChanged();
		});		
		// The fractional minimum selects the double constructor, so values are Double, matching
		// the cast in the store lambda.
		scrollSpinner.setModel(new SpinnerNumberModel(AppContext.getDefaultScroll(), .001, 40, 1));
		countPanel.add(scrollSpinner, TEXTS[7]);
		
		JSpinner speedSpinner = new JSpinner();
		speedSpinner.setModel(new SpinnerNumberModel(AppContext.getDefaultSpeed(), 0.1, 10, .2));
		
		JLabel lblSpeedValue = new JLabel(BundleMessages.lookup(TEXTS[15]));
		countPanel.add(lblSpeedValue, TEXTS[16]);
		countPanel.add(speedSpinner, TEXTS[10]);
		speedSpinner.setToolTipText(LocalizedText.format(TEXTS[22]));
		speedSpinner.addChangeListener(actionEvent -> {
			notifyChanged();
		});		
		
		// Direction is kept in the sign of MoveController's max speed: a stored -7 shows 7 with
		// reverseBox cleared, while 7 shows 7 with it selected.
		bindings.add(new Binding(() -> {
			int count = resolveCount();
			countSpinner.setValue(Math.abs(count));
			reverseBox.setSelected(count>0);
			
			sizeSpinner.setValue(Math.abs(resolveSize()));
			autoBox.setSelected(model.autoEnabled);
			}, ()-> {
				boolean markers = PreferencesDialog.getMarkers() != null;
				int value = (Integer) countSpinner.getValue();
				// Spinner 7 with reverseBox selected stores 7, or -7 when markers exist, since the
				// second call overwrites the first; with reverseBox cleared it stores -7.
				if (reverseBox.isSelected()) {
					MoveController.setMaxSpeed(value);
					if (markers) {
						MoveController.setMaxSpeed(-value);
					}
				} else {
					MoveController.setMaxSpeed(-value);
				}
				
				model.size = ((Integer) sizeSpinner.getValue());
				getController().setSize((Integer) sizeSpinner.getValue());
				
				model.autoEnabled = autoBox.isSelected();
				getController().setAuto(autoBox.isSelected());
				
				StrengthSettings.setOffset(((Double) scrollSpinner.getValue()));
				
				// Narrowed to float for the model field.
				model.speed = ((Double) speedSpinner.getValue()).floatValue();
			})
		);

		return countPanel;
	}
	
	/**
	 * Zero in model.size means unset and falls back to the AppContext default; resolveCount,
	 * resolveOffset and resolveRatio follow the same rule.
	 */
	private int resolveSize() {
		if (model.size != 0) {
			return model.size;
		}
		return AppContext.getDefaultSize();
	}

	private int resolveCount() {
		if (MoveController.getMaxSpeed() != 0) {
			return MoveController.getMaxSpeed();
		}
		return AppContext.getDefaultCount();
	}

	/**
	 * Recombines magnitude and sign: spinner 4 with negateBox selected gives -4.
	 */
	private int getOffset() {
		int offset = (Integer) offsetSpinner.getValue();
		if (negateBox.isSelected()) {
			offset = -offset;
		}
		
		return offset;
	}

	/**
	 * The stored double is truncated toward zero, so -3.7 becomes -3, and 0.4 is non-zero, so it
	 * is used and becomes 0 rather than falling back to the default.
	 */
	private int resolveOffset() {
		if (StrengthSettings.getOffset() != 0.0) {
			return (int) StrengthSettings.getOffset();
		}
		return AppContext.getDefaultOffset();
	}
	
	private int resolveRatio() {
		if (model.ratio != 0) {
			return model.ratio;
		}
		return AppContext.getDefaultRatio();
	}
}
