package unnamed;

import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Insets;
import java.io.PrintStream;
import java.util.Observable;
import java.util.Observer;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.JToggleButton;
import javax.swing.SpinnerNumberModel;
import javax.swing.event.EventListenerList;

import app.math.Vec3d;

import net.miginfocom.swing.MigLayout;

import org.apache.logging.log4j.Logger;

public class StepControlPanel extends JPanel 
{
	private static final long serialVersionUID = 1L;

	private JPanel controlPanel;

	// Prevent notification event cycles
	private boolean notifying = false;

	public static final String TITLE_KEY;
	public static final String NAME_KEY;
	public static final String TYPE_KEY;

	public static final int MODE_FINE = 1;
	public static final int MODE_COARSE = 2;

	// Set by the toggle buttons
	private String unitText = strings[52];

	private int precision = MODE_FINE;

	// Owner of the manipulator
	private AppContext3 host = null;

	// Listeners notified of our changes
	private final EventListenerList listeners = new EventListenerList();

	// Number selector
	private JSpinner spinner;
	private SpinnerNumberModel spinnerModel;

	// Increment/decrement buttons
	private JButton decrementButton, incrementButton;

	// Horizontal margin for the buttons and the text field
	private int buttonMargin = 1;

	// Step size
	private double currentStep = 1.0;

	// Panel holding the toggle buttons
	private JPanel buttonRow;

	// Toggle buttons
	private JToggleButton defaultToggle, translateToggle, rotateToggle;

	// Toggle group
	private final ButtonGroup toggleGroup = new ButtonGroup();

	// Panel holding the value label
	private JPanel labelPanel;

	// Value label, updated on model change
	private JLabel infoLabel;

	private ScaleOptions options = AppContext2.getScaleOptions();

	static {
		String[] decoded = new String[58];
		int count = 0;
		String data = "";
		int dataLength = "".length();
		setCachedArray(new int[1]);
		char chunkLength = '\n';
		int pos = -1;
		int key = 44;
		boolean lastPart = false;

		java.util.Arrays.fill(decoded, "");
		if (data.length() > 0)
		while (true) {
			pos++;
			char[] chars = data.substring(pos, pos + chunkLength).toCharArray();

			// Each character is masked with the part key and a repeating 7-value pattern
			int index = 0;
			do {
				int mask;
				switch (index % 7) {
					case 0:
						mask = 63;
						break;
					case 1:
						mask = 32;
						break;
					case 2:
						mask = 9;
						break;
					case 3:
						mask = 23;
						break;
					case 4:
						mask = 120;
						break;
					case 5:
						mask = 87;
						break;
					default:
						mask = 113;
						break;
				}
				chars[index] = (char) (chars[index] ^ (key ^ mask));
				index++;
			} while (index < chars.length);

			decoded[count++] = new String(chars).intern();

			if ((pos += chunkLength) < dataLength) {
				chunkLength = data.charAt(pos);
				continue;
			}

			if (lastPart) {
				break;
			}

			// Switch to the second part of the data
			data = "";
			dataLength = "".length();
			chunkLength = '\u0006';
			pos = -1;
			key = 14;
			lastPart = true;
		}

		strings = decoded;
		NAME_KEY = decoded[33];
		TYPE_KEY = decoded[9];
		TITLE_KEY = decoded[52];
	}

	public JSpinner getSpinner() {
		return this.spinner;
	}

	// Register a step listener
	public void addStepListener(TableEventListener listener) {
		this.listeners.add(TableEventListener.class, listener);
	}

	// Remove a step listener
	public void removeStepListener(TableEventListener listener) {
		this.listeners.remove(TableEventListener.class, listener);
	}

	// Get listeners registered to us
	public TableEventListener[] getStepListeners() {
		return this.listeners.getListeners(TableEventListener.class);
	}

	public ScaleOptions getOptions() {
		return this.options;
	}

	public void setOptions(ScaleOptions options) {
		this.options = options;
	}

	// Parse the value in the spinner. Returns null if an invalid value was found.
	public Double parseValue(TransformMode type) {
		JFormattedTextField textField = this.getSpinnerTextField(this.spinner);
		String label = textField.getText();
		FileCell res = null;
		switch (type) {
			case TRANSLATE:
				res = Binder.parse(label, Dimension2.LENGTH);
				break;
			case ROTATE:
				res = AngleUnit.DEGREE.parse(label, true);
				break;
			default:
				break;
		}

		if (res != null) {
			return res.doubleValue();
		} else {
			if (Counter.getCount() == 0) {
				// Reset cached array
				StepControlPanel.setCachedArray(new int[3]);
			}
			return null;
		}
	}

	// Get the spinner value in its most raw format
	public double getSpinnerValue() {
		return this.spinnerModel.getNumber().doubleValue();
	}

	public double getStepValue() {
		return this.currentStep;
	}

	// Sets the spinner step from the caret position relative to the separator
	public void updateStepSize() {
		int[] cached = getCachedArray();

		JFormattedTextField textField = this.getSpinnerTextField(this.spinner);

		int caret = textField.getCaretPosition();
		String text = textField.getText();
		int length = text.length();
		int separator = text.indexOf("");

		int step;
		if (separator == -1) {
			// No separator: measure from the end of the text
			step = 1 * (length - caret + 1);
			if (cached == null) {
				int count = Counter.getCount();
				count++;
				Counter.setCount(count);
				step = 1 * (separator - caret + 1);
			}
		} else {
			step = 1 * (separator - caret + 1);
		}

		this.spinnerModel.setStepSize(step);

		System.out.println(new StringBuilder(strings[18]).append(this.currentStep).toString());
	}

	public StepControlPanel(AppContext3 host, Container container, String title, int columns, int rows) {
		this.setBorder(null);

		this.host = host;

		try {
			this.controlPanel = new JPanel();
			this.setLayout(new MigLayout(strings[19], strings[53], strings[1]));
			this.setPreferredSize(new Dimension(120, 86));
			this.controlPanel.setLayout(new MigLayout(strings[54], strings[20], strings[38]));
			this.add(this.controlPanel, strings[14]);

			this.decrementButton = new JButton("");
			this.decrementButton.setIcon(IconLoader.load(strings[35], strings[26], 16));
			this.decrementButton.setMargin(new Insets(0, this.buttonMargin, 0, this.buttonMargin));

			// Step backwards
			this.decrementButton.addActionListener(event -> {
                StepControlPanel.this.applyStep(-1);
            });

			this.buttonRow = new JPanel();
			this.controlPanel.add(this.buttonRow, strings[5]);
			this.buttonRow.setLayout(new MigLayout(strings[54], strings[2], strings[31]));

			this.defaultToggle = new JToggleButton("");
			this.defaultToggle.setSelected(true);
			this.unitText = strings[52];

			// Only one toggle button in the group can be selected.
			this.toggleGroup.add(this.defaultToggle);

			String iconSet = strings[12];
			this.defaultToggle.setIcon(IconLoader.load(iconSet, strings[4], 24));
			this.defaultToggle.setSelectedIcon(IconLoader.load(iconSet, strings[11], 24));
			this.defaultToggle.setToolTipText(strings[3]);
			this.defaultToggle.setMargin(new Insets(0, 0, 0, 0));
			this.defaultToggle.setBorderPainted(false);
			this.defaultToggle.setOpaque(true);
			this.defaultToggle.setContentAreaFilled(false);

			this.defaultToggle.addActionListener(event -> {
                StepControlPanel.this.unitText = strings[52];
                StepControlPanel.this.refreshLabel();
            });
			this.buttonRow.add(this.defaultToggle, strings[8]);

			// Create the translation button
			this.translateToggle = new JToggleButton("");
			this.toggleGroup.add(this.translateToggle);
			this.translateToggle.setIcon(IconLoader.load(iconSet, strings[0], 24));
			this.translateToggle.setSelectedIcon(IconLoader.load(iconSet, strings[25], 24));
			this.translateToggle.setToolTipText(strings[44]);
			this.translateToggle.setMargin(new Insets(0, 0, 0, 0));
			this.translateToggle.setBorderPainted(false);
			this.translateToggle.setFocusPainted(true);
			this.translateToggle.setOpaque(true);
			this.translateToggle.setContentAreaFilled(false);

			this.translateToggle.addActionListener(event -> {
                StepControlPanel.this.unitText = strings[33];
                StepControlPanel.this.refreshLabel();
            });
			this.buttonRow.add(this.translateToggle, strings[41]);

			// Create the rotation button
			this.rotateToggle = new JToggleButton("");
			this.toggleGroup.add(this.rotateToggle);
			this.rotateToggle.setIcon(IconLoader.load(iconSet, strings[36], 24));
			this.rotateToggle.setSelectedIcon(IconLoader.load(iconSet, strings[47], 24));
			this.rotateToggle.setToolTipText(strings[55]);
			this.rotateToggle.setMargin(new Insets(0, 0, 0, 0));
			this.rotateToggle.setBorderPainted(false);
			this.rotateToggle.setFocusPainted(true);
			this.rotateToggle.setOpaque(true);
			this.rotateToggle.setContentAreaFilled(false);

			this.rotateToggle.addActionListener(event -> {
                StepControlPanel.this.unitText = strings[9];
                StepControlPanel.this.refreshLabel();
            });
			this.buttonRow.add(this.rotateToggle, strings[23]);

			this.controlPanel.add(this.decrementButton, strings[37]);

			// Use 0.01 as default step
			this.spinnerModel = new SpinnerNumberModel(1.0, 0.0, 1000.0, 0.01);

			// Refresh label on value change
			this.spinnerModel.addChangeListener(event -> {
                StepControlPanel.this.refreshLabel();
            });

			this.spinner = new JSpinner(this.spinnerModel);
			JSpinner.NumberEditor editor = (JSpinner.NumberEditor) this.spinner.getEditor();
			editor.getFormat();
			this.controlPanel.add(this.spinner, strings[21]);

			// Set alignment and text properties
			JFormattedTextField textField = this.getSpinnerTextField(this.spinner);
			if (textField != null) {
				textField.setHorizontalAlignment(0);
				textField.setMargin(new Insets(0, this.buttonMargin, 0, this.buttonMargin));
				Font font = new Font(strings[42], 1, 10);
				textField.setFont(font);
			}

			// Key listener for the text field
			textField.addKeyListener(new UpdateKeyListener(this));

			this.incrementButton = new JButton("");

			// Step forwards
			this.incrementButton.addActionListener(event -> {
                StepControlPanel.this.applyStep(1);
            });
			this.incrementButton.setMargin(new Insets(0, this.buttonMargin, 0, this.buttonMargin));
			this.incrementButton.setIcon(IconLoader.load(strings[49], strings[51], 16));
			this.controlPanel.add(this.incrementButton, strings[28]);

			this.labelPanel = new JPanel();
			this.controlPanel.add(this.labelPanel, strings[40]);
			this.labelPanel.setLayout(new MigLayout(strings[54], strings[6], strings[15]));
			this.infoLabel = new JLabel(strings[32]);
			this.labelPanel.add(this.infoLabel, strings[17]);

			// Refresh the label on observed changes
			Binder.observe((Observer) this::onModelChanged, Dimension2.LENGTH.getObservable());
			Binder.observe((Observer) this::onModelChanged, Dimension2.ANGLE.getObservable());
		} catch (Exception e) {
			Log.LOGGER.debug(Log.describe(e));
		}

	}

	public void onModelChanged(Observable observable, Object arg) {
		this.refreshLabel();
	}

	// Updates the value label and tooltip for the current transform mode
	public void refreshLabel() {
		int[] cached = getCachedArray();
		this.host.getActiveHandle();
		TransformMode mode = ConstraintDrawer.getInstance().mode;
		String tooltip;

		switch (mode) {
			case TRANSLATE: {
				String labelFormat = new StringBuilder(strings[39]).append(BundleMessages.lookup(strings[46]))
						.append(strings[34]).toString();
				String unit = this.unitText.replace(strings[57], "");
				String labelText = String.format(labelFormat,
						CollectionUtils.formatLength(Double.valueOf(this.getSpinnerValue())), unit);
				this.infoLabel.setText(labelText);
				tooltip = String.format(BundleMessages.lookup(strings[16]), LengthUnit.PIVOT.name());
				if (cached == null) {
					break;
				}
				this.setToolTipText(tooltip);
				return;
			}
			case ROTATE:
				break;
			default:
				return;
		}

		String labelFormat = new StringBuilder(strings[22]).append(BundleMessages.lookup(strings[45]))
				.append(strings[27]).toString();
		String unit = this.unitText.replace(strings[43], "");
		String labelText = String.format(labelFormat,
				CollectionUtils.formatAngle(this.getSpinnerValue(), AngleUnit.PIVOT), unit);
		this.infoLabel.setText(labelText);
		tooltip = String.format(BundleMessages.lookup(strings[50]), AngleUnit.PIVOT.name());
		if (cached == null) {
			return;
		}
		this.setToolTipText(tooltip);
	}

	public JFormattedTextField getSpinnerTextField(JSpinner spinnerParent) {
		JFormattedTextField formattedTextField = null;

		// Try to get the JFormattedTextField for the JSpinner
		JComponent c = spinnerParent.getEditor();
		if (c instanceof JSpinner.DefaultEditor) {
			JSpinner.DefaultEditor ed = (JSpinner.DefaultEditor) c;
			formattedTextField = ed.getTextField();
		} else {
			PrintStream err = System.err;
			err.println(new StringBuilder(strings[10]).append(spinnerParent.getEditor().getClass())
					.append(strings[29]).toString());
			formattedTextField = null;
			return formattedTextField;
		}

		return formattedTextField;
	}

	// Applies one step, scaled by multiple, to the selected object
	public void applyStep(int multiple) {
		HandleBase manipulator = this.host.getActiveHandle();
		if (manipulator == null) {
			return;
		}

		AngleState dirLimits = AngleState.current();
		if (dirLimits == null) {
			return;
		}

		ConstraintDrawer binder = ConstraintDrawer.getInstance();
		SceneObject obj = AppContext4.getSelectedObject();
		if (obj == null) {
			return;
		}

		Logger logger = Log.LOGGER;
		logger.debug(new StringBuilder(strings[48]).append(obj.getTitle()).toString());
		Log.LOGGER.debug(new StringBuilder(strings[24]).append((AppContext4.getSelection() != null)
				? AppContext4.getSelection().getLabel() : "").toString());

		// Get the current edit mode
		TransformMode type = binder.mode;
		if (type == TransformMode.DEFAULT) {
			return;
		}

		ExportProfile currentTf = manipulator.getTransform();

		// Pick the axis to step along
		Vec3d mov = null;
		String unit = this.unitText;
		if (unit.equals(strings[7])) {
			mov = new Vec3d(currentTf.getXAxis());
			mov.negate();
		} else if (unit.equals(strings[13])) {
			mov = new Vec3d(currentTf.getZAxis());
		} else if (unit.equals(strings[56])) {
			mov = new Vec3d(currentTf.getYAxis());
		}

		if (mov == null) {
			return;
		}

		// Check that we can actually transform the object this way
		if (!obj.canTransform(type, (Picture) null)) {
			return;
		}

		// Parse the spinner value. This will also take care of units.
		Double val = this.parseValue(type);
		if (val == null) {
			return;
		}

		// Rotation is applied in radians
		if (type == TransformMode.ROTATE) {
			double scale = Math.PI / 180.0;
			val *= scale;
		}

		manipulator.processMouseEvent(obj, type, binder.labelInfo);

		manipulator.drag(obj, mov, val.doubleValue() * multiple, dirLimits);

		HandleBase.applyResult(obj, dirLimits.getLimits(), true);
	}

	private void notifyListeners() {
		try {
			if (!notifying) {
				notifying = true;

				// Lazy-init so we can share across listeners
				TableEvent evt = null;

				// Iterate over every listener registered to us
				for (TableEventListener l : getStepListeners()) {
					if (evt == null) {
						evt = new TableEvent(this);
					}
					l.onEvent(evt);
				}

				notifying = false;
			}
		} catch (Exception e) {
			Log.LOGGER.error(new StringBuilder(strings[30]).append(e.getMessage()).toString());
		}

		notifying = false;
	}
	
    public static void setCachedArray(int[] arr) {
        cachedArray = arr;
    }

    public static int[] getCachedArray() {
        return cachedArray;
    }

    private static int[] cachedArray;

	private static final String[] strings;
}
