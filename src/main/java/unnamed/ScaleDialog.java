/*
 * Builds a Swing dialog that turns a reference position, relative or absolute target values, an
 * offset, a scale choice and source/target unit types into a transform, which it hands to a
 * DataSource through applyTransform. The constructor builds the position, input, offset, mode and
 * unit panels and the button row, then calls refreshState so field visibility matches the selected
 * radios. In FREE mode the dialog is modeless and offers separate preview, apply and commit
 * buttons. IMPORT and EXPORT modes are application-modal and lock parts of the form. Two
 * ConfigStore snapshots, currentState and pendingState, carry the source configuration between
 * these calls.
 */
package unnamed;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.Window;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.WindowConstants;
import javax.swing.border.EmptyBorder;

import app.math.Approximable;
import app.math.Matrix4Store;
import app.math.PointD3;
import app.math.Vec3d;
import net.miginfocom.swing.MigLayout;

/**
 * Implements KeyHandler only to report, through handleKey, whether this window is active.
 */
public class ScaleDialog extends JDialog implements KeyHandler {

	private static final long serialVersionUID = -2448291289378697311L;

	/**
	 * Taken from entry 5 of the string table once the table is built; buildModePanel and
	 * refreshState use the same entry as a label format.
	 */
	private static final String DEFAULT_SUFFIX;

	static {
		// decodes the string table: chunks of the first part use key 66, those of the second part key 59
		String[] uts = new String[92];
		// Index of the next table slot to fill.
		int index = 0;
		String str = "";
		// Length of the source string for the current pass.
		int len = "".length();
		// Length of the chunk about to be read; after the first chunk it is read from the
		// character in front of each chunk.
		char ch = 19;
		int idx = -1;
		// Per-pass key, combined with a position mask for each character.
		int num = 66;
		// Marks the second pass, so that running out of input then ends the loop.
		boolean last = false;

		// Slots the loop never reaches still hold a non-null value, so index lookups elsewhere
		// never return null.
		java.util.Arrays.fill(uts, "");
		// The loop only runs when the first source string has content.
		if (str.length() > 0)
		while (true) {
			// idx starts at -1, so this step reaches the start of a chunk: index 0 for the first
			// chunk, and the character after the length marker for later ones.
			idx++;
			char[] chrArr = str.substring(idx, idx + ch).toCharArray();
			int start = 0;

			do {
				int mask;

				// The mask repeats every 7 positions within a chunk, and each character is XORed
				// with num ^ mask, so one mask slot yields a different value in each pass.
				switch (start % 7) {
				case 0:
					mask = 34;
					break;

				case 1:
					mask = 73;
					break;

				case 2:
					mask = 123;
					break;

				case 3:
					mask = 7;
					break;

				case 4:
					mask = 123;
					break;

				case 5:
					mask = 29;
					break;

				default:
					mask = 90;
					break;
				}

				chrArr[start] = (char) (chrArr[start] ^ (num ^ mask));
				start++;
			} while (start < chrArr.length);

			// Interned so that equal entries share one instance.
			uts[index++] = new String(chrArr).intern();
			// idx now points at the length character of the next chunk, if there is one.
			idx += ch;

			if (idx < len) {
				ch = str.charAt(idx);
				continue;
			}

			if (last) {
				break;
			}

			// Switches to the second source string with its own first-chunk length and key; last
			// makes the next exhaustion stop the loop.
			str = "";
			len = "".length();
			idx = -1;
			ch = 37;
			num = 59;
			last = true;
		}

		// strings has to be assigned before DEFAULT_SUFFIX reads from it.
		strings = uts;
		DEFAULT_SUFFIX = ScaleDialog.strings[5];
	}

	public ScaleDialog(final Window owner, DataSource srcInfo, final Settings settings, final DialogMode dialogMode) {
		// FREE gives a modeless utility window, so the user can keep working while applying
		// repeatedly; every other mode blocks the application until the dialog closes.
		super(owner,(dialogMode == DialogMode.FREE) ? Dialog.ModalityType.MODELESS
				: Dialog.ModalityType.APPLICATION_MODAL);
		Counter[] c = DialogMode.getCounters();
		
		mode = dialogMode;

		if (mode == DialogMode.FREE) {
			this.setType(Type.UTILITY);
		}

		this.settings = settings;

		// With no data source both snapshots stay null; every apply path then checks dataSource
		// and skips the transform.
		if (srcInfo != null) {
			dataSource = srcInfo;
			// Two separate copies: currentState goes to the next applyTransform in applyValues,
			// and pendingState is what previewApply commits.
			currentState = new ConfigStore(dataSource.getConfig());
			pendingState = new ConfigStore(dataSource.getConfig());
		}

		KeyStroke escStroke = KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0);
		// escapeListener is a field initializer, so it already exists here: field initializers run
		// after super(...) and before this body. Escape confirms rather than cancels.
		rootPane.registerKeyboardAction(escapeListener, escStroke, JComponent.WHEN_IN_FOCUSED_WINDOW);
		// With a named source the title reads name + separator + localized title; otherwise it is
		// only the localized title.
		String titlePrefix = (srcInfo == null || srcInfo.getName() == null) ? "" : srcInfo.getName() + strings[29];
		setTitle(titlePrefix + LocalizedText.format(strings[64]));
		setResizable(false);

		setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
		// Closing is routed through this listener, which is handed the dialog; minimize() is the
		// cancelling hook it can call.
		addWindowListener(new MinimizeOnCloseListener(this));

		JPanel contentPane = new JPanel();
		getContentPane().setLayout(new BorderLayout());
		contentPane.setBorder(new EmptyBorder(5, 5, 5, 5));
		getContentPane().add(contentPane, strings[56]);
		contentPane.setLayout(new MigLayout("", strings[20], strings[91]));
		contentPane.add(this.buildPositionPanel(), strings[50]);
		contentPane.add(this.buildInputPanel(), strings[77]);
		contentPane.add(this.buildOffsetPanel(), strings[35]);
		// The input panel must already exist here, because in non-FREE modes buildModePanel calls
		// refreshState, which reads absoluteRadio.
		contentPane.add(this.buildModePanel(), strings[60]);
		contentPane.add(this.buildUnitPanel(), strings[62]);

		JPanel buttonPane = this.buildButtonPanel();
		getContentPane().add(buttonPane, strings[18]);
		// Runs after all panels exist, since it touches radios, fields and combos from several of
		// them.
		refreshState();
		// Packed after refreshState, so the preferred size counts only the fields left visible.
		pack();

		if (c != null) {
			Counter.setCount(Counter.getCount() + 1);
		}
	}

	/**
	 * Builds the unit-type pair: the source combo is locked in EXPORT and the target combo in
	 * IMPORT, and both start on the default unit from settings.
	 */
	private JPanel buildUnitPanel() {
		JPanel panel = new JPanel();

		{
			JLabel label = new JLabel(strings[82]);
			label.setOpaque(true);
			panel.setBorder(new LabelledBorder(label, panel, BorderFactory.createEtchedBorder()));
		}

		Counter[] c = DialogMode.getCounters();
		panel.setLayout(new MigLayout("", strings[61], strings[7]));
		panel.add(new JLabel(LocalizedText.format(strings[63])), strings[34]);

		boolean isExport = (mode == DialogMode.EXPORT) ? true : false;
		boolean isImport = (mode == DialogMode.IMPORT) ? true : false;

		fromUnitCombo = ImportDialog.createEmptyTypeCombo();
		fromUnitCombo.setEnabled(!isExport);
		panel.add(fromUnitCombo, strings[13]);

		panel.add(new JLabel(LocalizedText.format(strings[72])), strings[78]);

		toUnitCombo = ImportDialog.createEmptyTypeCombo();
		toUnitCombo.setEnabled(!isImport);
		panel.add(toUnitCombo, strings[6]);

		// When settings hold no default unit, execution falls through, and both combos end up
		// disabled whatever the mode.
		ComboItem defUnit = settings.getDefaultUnit();

		if (defUnit != null) {
			setFromUnit(defUnit);
			setToUnit(defUnit);

			if (c == null) {
				return panel;
			}
		}

		fromUnitCombo.setEnabled(false);
		toUnitCombo.setEnabled(false);

		return panel;
	}

	private JPanel buildButtonPanel() {
		JPanel panel = new JPanel();

		panel.setLayout(new MigLayout("", strings[52], strings[4]));

		// Non-FREE modes use a different label and add an icon; in every mode the button runs
		// confirm, which previews and then closes.
		String mainText = (mode == DialogMode.FREE) ? strings[51] : strings[45];
		JButton mainButton = new JButton(LocalizedText.format(mainText));
		if (mode != DialogMode.FREE) {
			mainButton.setIcon(IconLoader.loadIconFromDir(strings[42], strings[12], 16));
		}
		mainButton.addActionListener(e -> confirm());
		panel.add(mainButton, strings[1]);

		applyButton = new JButton(LocalizedText.format(strings[31]));
		applyButton.setIcon(IconLoader.loadIconFromDir(strings[81], strings[75], 16));
		applyButton.addActionListener(e -> previewApply());
		// Preview exists only in FREE mode.
		applyButton.setVisible(mode == DialogMode.FREE);
		panel.add(applyButton, strings[48]);

		JButton mirrorButton = new JButton(LocalizedText.format(strings[80]));
		mirrorButton.setIcon(IconLoader.loadIconFromDir(strings[81], strings[83], 24));
		// Runs a final applyValues(true), the only path that enables Apply and, in FREE mode, OK.
		mirrorButton.addActionListener(e -> applyChanges());
		panel.add(mirrorButton, strings[30]);
		mirrorButton.setVisible(mode == DialogMode.FREE);

		okButton = new JButton(LocalizedText.format(mode == DialogMode.FREE ? strings[55] : strings[58]));
		okButton.setIcon(IconLoader.loadIconFromDir(strings[81], strings[59], 16));
		okButton.addActionListener(e -> {

			try {

				// Marks the dialog as confirmed before any apply is tried, so a failed apply still
				// reports OK_OPTION.
				this.dialogState = JOptionPane.OK_OPTION;

				if (mode == DialogMode.FREE && dataSource != null) {
					// In FREE mode, reapplies currentState with a fresh matrix from
					// MatrixUtil.create() and a false last flag.
					dataSource.applyTransform(MatrixUtil.create(), currentState, true, false, true, false);
				}

			} catch (Exception x) {
				System.err.println(x.getMessage());
			}

			// Reached even when the apply threw, because the catch only logs.
			dispose();
		});

		panel.add(okButton, strings[53]);
		// Enter presses OK.
		getRootPane().setDefaultButton(okButton);
		// Apply, and in FREE mode also OK, start disabled; in other modes OK stays enabled, since
		// setActionsEnabled only touches it in FREE.
		setActionsEnabled(false);
		return panel;
	}

	private JPanel buildPositionPanel() {
		JPanel panel = new JPanel();
		{
			String name = strings[19];
			JLabel label = new JLabel(LocalizedText.format(name));
			label.setOpaque(true);
			// The tooltip is the localized name with a suffix entry appended; the label built here
			// is not added to the panel.
			String tip = LocalizedText.format(name + strings[70]);
			panel.setToolTipText(tip);
		}

		panel.setLayout(new MigLayout(strings[57], strings[54], strings[71]));
		// The position can be edited only in FREE mode; in other modes it is only shown.
		AccessMode accessMode = (mode == DialogMode.FREE) ? AccessMode.ENABLED : AccessMode.READ_ONLY;
		positionEditor = new VectorInputPanel(new LocalizedText(strings[19]), true, Model.POSITION3, accessMode, null);

		updatePoint();
		panel.add(positionEditor, strings[32]);

		return panel;
	}

	/**
	 * In non-FREE modes shows a default-constructed point. In FREE mode it shows the source's
	 * resolved position, or a default point without a source, converted by settings against the
	 * current leaf.
	 */
	private void updatePoint() {
		Counter[] c = DialogMode.getCounters();
		if (mode != DialogMode.FREE) {
			positionEditor.setPoint((Approximable) new PointD3());

			if (c == null) {
				return;
			}
		}

		PointD3 pos = (dataSource == null) ? new PointD3() : dataSource.resolvePosition(null);
		PointD3 vp = settings.convertPoint(pos.x, pos.y, pos.z, AppContext4.getInstance().getCurrentLeaf());
		positionEditor.setPoint((Approximable) vp);
	}

	private JPanel buildInputPanel() {
		JPanel panel = new JPanel();

		{
			JLabel label = new JLabel(LocalizedText.format(strings[69]));
			label.setOpaque(true);
			panel.setBorder(new LabelledBorder(label, panel, BorderFactory.createEtchedBorder()));
		}

		panel.setLayout(new MigLayout("", strings[39], strings[47]));

		JRadioButton relative = new JRadioButton(LocalizedText.format(strings[65]));
		// Only absoluteRadio is kept in a field: the two radios share a group, so relative mode is
		// simply !absoluteRadio.isSelected().
		relative.addActionListener(e -> refreshState());

		ButtonGroup group = new ButtonGroup();
		group.add(relative);
		relative.setSelected(true);
		panel.add(relative, strings[24]);

		absoluteRadio = new JRadioButton(LocalizedText.format(strings[14]));
		absoluteRadio.addActionListener(e -> refreshState());
		// Absolute targets are offered only in FREE mode.
		absoluteRadio.setEnabled(mode == DialogMode.FREE);
		group.add(absoluteRadio);
		absoluteRadio.setSelected(false);
		panel.add(absoluteRadio, strings[38]);

		// The diff labels start blank; refreshState sets their text.
		xDiffLabel = new JLabel("");
		panel.add(xDiffLabel, strings[78]);
		xField = new JTextField("");
		panel.add(xField, strings[67]);

		yDiffLabel = new JLabel("");
		panel.add(yDiffLabel, strings[76]);
		yField = new JTextField("");
		panel.add(yField, strings[21]);

		zDiffLabel = new JLabel("");
		panel.add(zDiffLabel, strings[10]);
		zField = new JTextField("");
		panel.add(zField, strings[87]);

		return panel;
	}

	private JPanel buildOffsetPanel() {
		JPanel panel = new JPanel();

		JLabel titleLabel = new JLabel(LocalizedText.format(strings[25]));
		titleLabel.setOpaque(true);
		// The title label sits in the border, not among the panel's children, so EXPORT mode has
		// to disable it separately from the recursive call.
		panel.setBorder(new LabelledBorder(titleLabel, panel, BorderFactory.createEtchedBorder()));

		panel.setLayout(new MigLayout("", strings[40], strings[15]));
		final JLabel topLabel = new JLabel(LocalizedText.format(strings[3]));
		topLabel.setHorizontalAlignment(JLabel.CENTER);
		panel.add(topLabel, strings[36]);

		final JLabel label = new JLabel(strings[41]);
		label.setHorizontalAlignment(JLabel.CENTER);
		panel.add(label, strings[73]);
		// Blank labels fill the layout cells in front of each offset field.
		panel.add(new JLabel(""), strings[17]);
		offsetXField = new JTextField();
		offsetXField.setText("");
		panel.add(offsetXField, strings[28]);
		panel.add(new JLabel(""), strings[9]);
		offsetYField = new JTextField();
		offsetYField.setText("");
		panel.add(offsetYField, strings[0]);
		panel.add(new JLabel(""), strings[88]);
		offsetZField = new JTextField();
		offsetZField.setText("");
		panel.add(offsetZField, strings[11]);

		if (mode == DialogMode.EXPORT) {
			titleLabel.setEnabled(false);
			UiStyles.setEnabledRecursively(panel, false);
		}

		return panel;
	}

	private JPanel buildModePanel() {
		JPanel panel = new JPanel();

		{
			JLabel label = new JLabel(LocalizedText.format(strings[8]));
			label.setOpaque(true);
			panel.setBorder(new LabelledBorder(label, panel, BorderFactory.createEtchedBorder()));
		}

		panel.setLayout(new MigLayout("", strings[33], strings[47]));

		ButtonGroup modeGroup = new ButtonGroup();
		scaleRadio = new JRadioButton(LocalizedText.format(strings[16]));
		scaleRadio.addActionListener(e -> refreshState());
		scaleRadio.setSelected(true);
		panel.add(scaleRadio, strings[37]);
		modeGroup.add(scaleRadio);

		axisRadio = new JRadioButton(LocalizedText.format(strings[86]));
		axisRadio.addActionListener(e -> refreshState());
		panel.add(axisRadio, strings[23]);
		modeGroup.add(axisRadio);

		ratioRadio = new JRadioButton(LocalizedText.format(strings[2]));
		ratioRadio.addActionListener(e -> refreshState());
		panel.add(ratioRadio, strings[23]);
		modeGroup.add(ratioRadio);

		scaleLabel = new JLabel(LocalizedText.format(strings[5], ""));
		panel.add(scaleLabel, strings[44]);
		scaleField = new JTextField(strings[89]);
		panel.add(scaleField, strings[84]);
		scaleYLabel = new JLabel(LocalizedText.format(strings[5], ""));
		panel.add(scaleYLabel, strings[68]);
		scaleYField = new JTextField(strings[27]);
		panel.add(scaleYField, strings[74]);
		scaleZLabel = new JLabel(LocalizedText.format(strings[5], ""));
		panel.add(scaleZLabel, strings[43]);
		scaleZField = new JTextField(strings[27]);
		panel.add(scaleZField, strings[26]);

		fromUnitLabel = new JLabel(LocalizedText.format(strings[22]));
		panel.add(fromUnitLabel, strings[79]);
		fromLengthCombo = new JComboBox<>();
		fromLengthCombo.setModel(new DefaultComboBoxModel<LengthUnit>(LengthUnit.values()));
		// Both combos are set to METRE before their listeners are added, so the initial selection
		// does not overwrite scaleField.
		LengthUnit defaultUnit = LengthUnit.METRE;

		fromLengthCombo.setSelectedItem(defaultUnit);
		fromLengthCombo.addActionListener(e -> updateScaleValue());
		panel.add(fromLengthCombo, strings[66]);
		toUnitLabel = new JLabel(LocalizedText.format(strings[90]));
		panel.add(toUnitLabel, strings[49]);
		toLengthCombo = new JComboBox<>();
		toLengthCombo.setModel(new DefaultComboBoxModel<LengthUnit>(LengthUnit.values()));
		toLengthCombo.setSelectedItem(defaultUnit);
		toLengthCombo.addActionListener(e -> updateScaleValue());

		boolean isExport = mode == DialogMode.EXPORT;
		fromUnitLabel.setEnabled(!isExport);
		fromLengthCombo.setEnabled(!isExport);

		boolean isImport = mode == DialogMode.IMPORT;
		toUnitLabel.setEnabled(!isImport);
		toLengthCombo.setEnabled(!isImport);
		panel.add(toLengthCombo, strings[85]);

		// Outside FREE mode only the unit-ratio scale is allowed, and refreshState is called at
		// once so the fields reflect it.
		if (mode != DialogMode.FREE) {
			scaleRadio.setEnabled(false);
			axisRadio.setEnabled(false);
			ratioRadio.setSelected(true);
			refreshState();
		}

		return panel;
	}

	/**
	 * Fills scaleField with the value of 1.0 in the source unit expressed in the target unit; if
	 * one source unit equals 1000 target units, the field shows "1000.0".
	 */
	private void updateScaleValue() {

		LengthUnit fromUnit = (LengthUnit) fromLengthCombo.getSelectedItem();
		LengthUnit toUnit = (LengthUnit) toLengthCombo.getSelectedItem();
		FileCell ratio = new FileCell<>(fromUnit, 1.0).convertTo(toUnit);
		scaleField.setText(Double.toString(ratio.doubleValue()));
	}

	private void refreshState() {
		Counter[] c = DialogMode.getCounters();
		boolean abs = absoluteRadio.isSelected();
		String prefix = (abs) ? "" : "";
		xDiffLabel.setText(prefix + "");
		yDiffLabel.setText(prefix + "");
		zDiffLabel.setText(prefix + "");

		boolean axis = axisRadio.isSelected();
		boolean lengthScale = ratioRadio.isSelected();
		// In ratio mode the scale comes from the unit combos, so its text field is read-only.
		scaleField.setEnabled(!lengthScale);
		scaleLabel.setEnabled(!lengthScale);
		// Separate Y and Z factors are shown only in per-axis mode.
		scaleYField.setVisible(axis);
		scaleYLabel.setVisible(axis);
		scaleZField.setVisible(axis);
		scaleZLabel.setVisible(axis);
		fromUnitLabel.setVisible(lengthScale);
		fromLengthCombo.setVisible(lengthScale);
		toUnitLabel.setVisible(lengthScale);
		toLengthCombo.setVisible(lengthScale);

		// Recomputed on every refresh, so switching into ratio mode at once replaces any typed
		// scale.
		if (lengthScale) {
			updateScaleValue();
		}

		if (!axis) {
			scaleLabel.setText(LocalizedText.format(strings[46], ""));

			if (c == null) {
				return;
			}
		}

		// Per-axis mode uses the same format entry as the Y and Z labels.
		scaleLabel.setText(LocalizedText.format(strings[5], ""));
	}

	@Override
	public void setVisible(boolean value) {
		Counter[] c = DialogMode.getCounters();
		if (value) {
			// When shown, the dialog is registered with the window tracker and centred on the main
			// frame before the super call makes it visible; when hidden, it is unregistered.
			AppContext3.getWindowTracker().register(this);
			setLocationRelativeTo(AppContext3.getInstance().getFrame());

			if (c != null) {
				AppContext3.getWindowTracker().unregister(this);
			}
		} else {
			AppContext3.getWindowTracker().unregister(this);
		}

		super.setVisible(value);
	}

	/**
	 * CANCEL_OPTION until the OK button, applyValues or syncPending sets OK_OPTION.
	 */
	public int getDialogState() {
		return dialogState;
	}

	@SuppressWarnings("unused")
	protected void applyChanges() {
		applyValues(true);
	}

	protected void previewApply() {
		try {
			// Applies an identity matrix, so only pendingState's configuration takes effect.
			final Matrix4Store idt = new Matrix4Store();

			try {
				idt.setIdentity();

				if (dataSource != null) {
					dataSource.applyTransform(idt, pendingState, true, false, true, true);
					// After this, both snapshot fields refer to the same object.
					currentState = pendingState;
				}
			} catch (Exception x) {
				// wrap returns the exception unchanged, so it reaches the outer catch, which logs
				// it; setActionsEnabled is then skipped and the buttons keep their state.
				throw wrap(x);
			}

			setActionsEnabled(false);
		} catch (Exception x) {
			System.err.println(x.getMessage());
		}
	}

	private void setActionsEnabled(boolean enabled) {
		applyButton.setEnabled(enabled);

		if (mode == DialogMode.FREE) {
			okButton.setEnabled(enabled);
		}
	}

	@SuppressWarnings("unused")
	protected void confirm() {
		previewApply();
		dispose();
	}

	@SuppressWarnings("unused")
	protected void cancel() {
		applyValues(false);
		dispose();
	}

	/** Closing the window drops the changes not yet applied, as cancelling does. */
	void minimize() {
		cancel();
	}

	/**
	 * Builds the transform from the form and applies it with currentState, then takes a fresh
	 * config snapshot. A true final_ enables Apply/OK; false goes through syncPending, which
	 * shares the snapshot and disables them.
	 */
	private void applyValues(boolean final_) {
		try {
			// Set even when there is no data source and nothing is applied.
			this.dialogState = JOptionPane.OK_OPTION;

			if (dataSource == null)
				return;

			Matrix4Store idt = currentTransform();

			try {
				dataSource.applyTransform(idt, currentState, true, false, true, final_);
				currentState = new ConfigStore(dataSource.getConfig());
				setActionsEnabled(final_);

				if (!final_) {
					syncPending();
				}
			} catch (Exception x) {
				throw wrap(x);
			}

			// The source has moved, so in absolute mode the position editor is refreshed from its
			// new position.
			if (absoluteRadio.isSelected()) {
				updatePoint();
			}
		} catch (Exception x) {
			System.err.println(x.getMessage());
		}
	}

	protected void syncPending() {
		pendingState = currentState;
		this.dialogState = JOptionPane.OK_OPTION;
		setActionsEnabled(false);
	}

	protected Matrix4Store currentTransform() {
		// Gathers every form value into one call; on each apply the matrix is rebuilt from the
		// current field text.
		return TransformUtils.createTransform(absoluteRadio.isSelected(), getPosition(), getAbsoluteValues(),
				getOffsetValues(), scaleVector(), settings, getToUnit(), getFromUnit());
	}

	protected PointD3 getPosition() {
		return positionEditor.getPoint();
	}

	public void setAbsoluteValues(Vec3d v) {
		xField.setText(Double.toString(v.x));
		yField.setText(Double.toString(v.y));
		zField.setText(Double.toString(v.z));
	}

	public Vec3d getAbsoluteValues() {
		Vec3d result = new Vec3d();
		// Any field that LengthUnit.parse returns null for counts as 0; if x parses to 2.5 and y
		// to null, the result starts (2.5, 0, ...).
		Double x = LengthUnit.parse(xField.getText());
		result.x = (x == null) ? 0 : x.doubleValue();
		Double y = LengthUnit.parse(yField.getText());
		result.y = (y == null) ? 0 : y.doubleValue();
		Double z = LengthUnit.parse(zField.getText());
		result.z = (z == null) ? 0 : z.doubleValue();
		return result;
	}

	public void setOffsetValues(Vec3d v) {
		offsetXField.setText(Double.toString(v.x));
		offsetYField.setText(Double.toString(v.y));
		offsetZField.setText(Double.toString(v.z));
	}

	public Vec3d getOffsetValues() {
		Vec3d result = new Vec3d();
		Counter[] c = DialogMode.getCounters();
		// Same rule as the absolute values: an unparsable offset counts as 0 on that axis.
		Double x = LengthUnit.parse(offsetXField.getText());
		result.x = (x == null) ? 0 : x.doubleValue();
		Double y = LengthUnit.parse(offsetYField.getText());
		result.y = (y == null) ? 0 : y.doubleValue();
		Double z = LengthUnit.parse(offsetZField.getText());
		result.z = (z == null) ? 0 : z.doubleValue();

		if (Counter.getFlag() == 0) {
			DialogMode.setCounters(new Counter[2]);
		}

		return result;
	}

	public ComboItem getFromUnit() {
		// JComboBox returns null when nothing is selected, so callers may receive null.
		return (ComboItem) fromUnitCombo.getSelectedItem();
	}

	public ComboItem getToUnit() {
		return (ComboItem) toUnitCombo.getSelectedItem();
	}

	public void setFromUnit(ComboItem unit) {
		fromUnitCombo.setSelectedItem(unit);
	}

	public void setToUnit(ComboItem unit) {
		toUnitCombo.setSelectedItem(unit);
	}

	public LengthUnit getFromLength() {
		return (LengthUnit) fromLengthCombo.getSelectedItem();
	}

	public LengthUnit getToLength() {
		return (LengthUnit) toLengthCombo.getSelectedItem();
	}

	public void setFromLength(LengthUnit length) {
		fromLengthCombo.setSelectedItem(length);
	}

	public void setToLength(LengthUnit length) {
		toLengthCombo.setSelectedItem(length);
	}

	/** Shows the scale; per axis when the axes differ. */
	public void setScale(Vec3d scale) {
		if (scale == null)
			return;
		scaleField.setText(Double.toString(scale.x));
		scaleYField.setText(Double.toString(scale.y));
		scaleZField.setText(Double.toString(scale.z));
		// Exact double comparison: (2,2,2) leaves the mode untouched, while (2,2,3) switches to
		// per-axis; a uniform scale never switches back.
		if (scale.x != scale.y || scale.x != scale.z)
			axisRadio.setSelected(true);
		refreshState();
	}

	/** The scale set in the dialog, per axis. */
	public Vec3d getScale() {
		return scaleVector();
	}

	/**
	 * An unparsable X becomes 1.0, and outside per-axis mode Y and Z copy X. If parse yields 2,
	 * null and -3 in per-axis mode, the vector is (2, 1, -3) before ScaleConversion, and each
	 * converted component is then made non-negative.
	 */
	private Vec3d scaleVector() {
		Double x = LengthUnit.parse(scaleField.getText());

		if (x == null) {
			x = 1.0;
		}

		Double y = !axisRadio.isSelected() ? x : LengthUnit.parse(scaleYField.getText());

		if (y == null) {
			y = 1.0;
		}

		Double z = !axisRadio.isSelected() ? x : LengthUnit.parse(scaleZField.getText());

		if (z == null) {
			z = 1.0;
		}

		LeafItem hp = AppContext4.getInstance().getCurrentLeaf();
		Vec3d result = ScaleConversion.convert(new Vec3d(x, y, z), hp, settings);
		result.x = Math.abs(result.x);
		result.y = Math.abs(result.y);
		result.z = Math.abs(result.z);
		return result;
	}

	@Override
	public boolean handleKey(KeyEvent event) {
		return isActive();
	}

	/**
	 * Returns its argument, so rethrowing it sends the same exception to the enclosing catch.
	 */
	private static Exception wrap(Exception e) {
		return e;
	}

	ActionListener escapeListener = (event) -> {
		confirm();
	};

	/**
	 * Filled once by the static initializer with 92 entries, indexed throughout for labels, layout
	 * constraints and icon names.
	 */
	private static final String[] strings;

	private DialogMode mode;

	private int dialogState = JOptionPane.CANCEL_OPTION;

	private JButton okButton;

	private JButton applyButton;

	private JRadioButton absoluteRadio;

	private JRadioButton scaleRadio;

	private JRadioButton axisRadio;

	private JRadioButton ratioRadio;

	private JTextField xField;

	private JTextField yField;

	private JTextField zField;

	private JLabel xDiffLabel;

	private JLabel yDiffLabel;

	private JLabel zDiffLabel;

	private JTextField offsetXField;

	private JTextField offsetYField;

	private JTextField offsetZField;

	private JTextField scaleField;

	private JTextField scaleYField;

	private JTextField scaleZField;

	private JComboBox<ComboItem> fromUnitCombo;

	private JComboBox<ComboItem> toUnitCombo;

	private JComboBox<LengthUnit> fromLengthCombo;

	private JComboBox<LengthUnit> toLengthCombo;

	private JLabel scaleLabel;

	private JLabel scaleYLabel;

	private JLabel scaleZLabel;

	private JLabel fromUnitLabel;

	private JLabel toUnitLabel;

	private DataSource dataSource;

	/**
	 * Passed to applyTransform in applyValues and replaced by a fresh copy after each one; after
	 * previewApply or syncPending it is the same object as pendingState.
	 */
	private ConfigStore currentState;

	private ConfigStore pendingState;

	private Settings settings;

	private VectorInputPanel positionEditor;
}
