/*
 * Builds a modal dialog for editing the render settings of one patch mode and, once confirmed,
 * hands them to the project manager and refreshes the view. The constructor creates every control
 * and then loads the mode's stored settings into them through loadSettings, which also serves the
 * defaults button. applyChanges works the other way, copying control values back into the same
 * settings object. The listeners share that object, the radio group and the state, colorTarget and
 * result fields. showForMode is the entry point: it opens the dialog, blocks while the modal
 * dialog is visible, and saves only when the confirm button set result to 0.
 */
package unnamed;

import java.awt.Color;
import java.awt.Dialog;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.ActionListener;
import java.util.Hashtable;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JColorChooser;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JSlider;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import net.miginfocom.swing.MigLayout;

public class PatchSettingsDialog extends JDialog {
    private static final long serialVersionUID = 1L;
    /**
     * Settings object being edited; loadSettings replaces it, and applyChanges and the color
     * chooser's OK listener write into it.
     */
    private RenderSettings settings;
    private JColorChooser colorChooser;
    private JButton primaryColorButton;
    private JButton secondaryColorButton;
    /**
     * Chooses which color the shared OK listener writes: 0 for the primary color, any other value
     * for the secondary one.
     */
    private int colorTarget;
    private final ButtonGroup buttonGroup = new ButtonGroup();
    /**
     * Returned by showDialog; only the confirm button sets it to 0, and showForMode treats any
     * other value as a cancel.
     */
    private int result;
    private PatchMode mode;
    private JSlider sizeSlider;
    private JRadioButton disabledRadio;
    private JRadioButton rangeRadio;
    private JRadioButton hqRadio;
    private JRadioButton flattenRadio;
    private JTextField firstValueField;
    private JLabel firstLabel;
    private JTextField secondValueField;
    private JLabel secondLabel;
    private DoubleSlider offsetSlider;
    private DoubleSlider widthSlider;
    private DoubleSlider heightSlider;
    private JSlider modeSlider;
    private JTextArea infoArea;
    private JLabel sizeLabel;
    /**
     * Working state read by updateEnabled and the remove button: 0 is idle and enables the form, 1
     * disables confirm, 2 disables remove.
     */
    private int state;
    private JButton confirmButton;
    private JButton removeButton;
    private JButton defaultsButton;
    private String confirmText;
    private String removeText;
    private ProjectManager patchManager;
    private static final String[] strings;
    
    static {
        // Decodes the string table: two encoded blocks of length-prefixed parts, each with its own key
        final String[] decoded = new String[84];
        int count = 0;
        String data = "";
        int dataLength = data.length();
        int partLength = 8;
        int offset = -1;
        int key = 75;
        boolean lastBlock = false;
        java.util.Arrays.fill(decoded, "");
        if (data.length() > 0)
        while (true) {
            ++offset;
            final char[] chars = data.substring(offset, offset + partLength).toCharArray();
            int pos = 0;
            do {
                final int mask;
                // The XOR mask cycles through seven values by character position within a part and
                // is combined with the block's key.
                switch (pos % 7) {
                    case 0:
                        mask = 49;
                        break;
                    case 1:
                        mask = 48;
                        break;
                    case 2:
                        mask = 8;
                        break;
                    case 3:
                        mask = 43;
                        break;
                    case 4:
                        mask = 88;
                        break;
                    case 5:
                        mask = 36;
                        break;
                    default:
                        mask = 19;
                        break;
                }
                chars[pos] = (char)(chars[pos] ^ (key ^ mask));
                ++pos;
            } while (pos < chars.length);
            decoded[count++] = new String(chars).intern();
            // After each part, the character that follows it gives the length of the next part;
            // the offset is then advanced past it at the top of the loop.
            if ((offset += partLength) < dataLength) {
                partLength = data.charAt(offset);
                continue;
            }
            // When the first block runs out, the loop switches to the second block with its own
            // key and first-part length; running out of the second block ends decoding.
            if (lastBlock) {
                break;
            }
            data = "";
            dataLength = data.length();
            partLength = 16;
            offset = -1;
            key = 68;
            lastBlock = true;
        }
        strings = decoded;
    }
    
    public PatchSettingsDialog(final Window parent, final PatchMode mode) {
        // The title is the mode's display name followed by a localized suffix; APPLICATION_MODAL
        // makes setVisible(true) in showDialog block until the dialog is hidden.
        super(parent, String.valueOf(mode.getDisplayName()) + LocalizedText.format(PatchSettingsDialog.strings[14], new Object[0]), Dialog.ModalityType.APPLICATION_MODAL);
        this.result = 2;
        this.mode = PatchMode.VIRTUAL;
        this.state = 0;
        final String[] obfStr = PatchSettingsDialog.strings;
        this.mode = mode;
        this.patchManager = ProjectManager.getInstance();
        this.confirmText = LocalizedText.format(obfStr[15], new Object[0]);
        this.removeText = LocalizedText.format(obfStr[68], new Object[0]);
        (this.colorChooser = new JColorChooser()).setPreviewPanel(new JPanel());
        // Layout, column and row constraints all come from the string table, as do the cell
        // constraints passed to each add call below.
        this.getContentPane().setLayout(new MigLayout("", obfStr[39], obfStr[6]));
        // The init methods add components in grid order, so reordering these calls changes where
        // each control appears.
        this.initInfoArea();
        this.initSizeControls();
        this.initValueFields();
        this.initModeRadios();
        this.initColorButtons();
        this.initWidthSlider();
        this.initHeightSlider();
        this.initModeSlider();
        this.initOffsetSlider();
        this.initActionButtons();
        this.pack();
        this.setLocationRelativeTo(parent);
        // loadSettings has to run after every init method because it writes into all of the
        // controls, and pack has already sized the window.
        this.loadSettings(new RenderSettings(AppContext.getInstance().getRenderSettings(this.mode)));
        // This runs after loadSettings, whose updatePreviewCount may already have set the info
        // text, so the scale-mode description replaces that text whenever one is available.
        this.updateInfo();
        this.updateEnabled();
    }
    
    private void initSizeControls() {
        final String[] obfStr = PatchSettingsDialog.strings;
        final String tt = LocalizedText.format(obfStr[3], new Object[0]);
        (this.sizeLabel = new JLabel(String.valueOf(LocalizedText.format(obfStr[23], new Object[0])) + "")).setToolTipText(tt);
        this.getContentPane().add(this.sizeLabel, obfStr[48]);
        (this.sizeSlider = new JSlider(1, 128)).setToolTipText(tt);
        this.sizeSlider.setValue(0);
        this.getContentPane().add(this.sizeSlider, obfStr[21]);
        // Tick labels are the integer value followed by a suffix from the string table.
        FormPanels.installSliderUiWithLabels(this.sizeSlider, n -> n + PatchSettingsDialog.strings[51]);
        this.sizeSlider.addChangeListener(new SliderChangeListener(this));
    }
    
    private void initValueFields() {
        final String[] obfStr = PatchSettingsDialog.strings;
        String tt = LocalizedText.format(obfStr[52], new Object[0]);
        (this.firstLabel = new JLabel(String.valueOf(LocalizedText.format(obfStr[69], new Object[0])) + obfStr[35])).setToolTipText(tt);
        this.getContentPane().add(this.firstLabel, obfStr[4]);
        this.firstValueField = new JTextField();
        this.firstValueField.setToolTipText(tt);
        this.firstValueField.setColumns(10);
        this.getContentPane().add(this.firstValueField, obfStr[32]);
        tt = LocalizedText.format(obfStr[12], new Object[0]);
        (this.secondLabel = new JLabel(String.valueOf(LocalizedText.format(obfStr[5], new Object[0])) + obfStr[13])).setToolTipText(tt);
        this.getContentPane().add(this.secondLabel, obfStr[77]);
        this.secondValueField = new JTextField();
        this.secondValueField.setToolTipText(tt);
        this.secondValueField.setColumns(10);
        this.getContentPane().add(this.secondValueField, obfStr[46]);
    }
    
    private void initModeRadios() {
        final String[] obfStr = PatchSettingsDialog.strings;
        final JLabel infoLabel = new JLabel(String.valueOf(LocalizedText.format(obfStr[9], new Object[0])) + "");
        this.getContentPane().add(infoLabel, obfStr[2]);
        String line = LocalizedText.format(obfStr[49], new Object[0]);
        this.disabledRadio = new JRadioButton(line);
        this.disabledRadio.setToolTipText(LocalizedText.format(obfStr[42], new Object[0]));
        this.buttonGroup.add(this.disabledRadio);
        // Every radio calls updateFieldStates, so switching kinds enables or disables the value
        // fields and the secondary color button at once.
        this.disabledRadio.addActionListener(e -> this.updateFieldStates());
        this.getContentPane().add(this.disabledRadio, obfStr[44]);
        line = LocalizedText.format(obfStr[60], new Object[0]);
        this.rangeRadio = new JRadioButton(line);
        this.rangeRadio.setToolTipText(LocalizedText.format(obfStr[40], new Object[0]));
        this.buttonGroup.add(this.rangeRadio);
        this.rangeRadio.addActionListener(e -> this.updateFieldStates());
        this.getContentPane().add(this.rangeRadio, obfStr[37]);
        line = LocalizedText.format(obfStr[47], new Object[0]);
        this.hqRadio = new JRadioButton(line);
        this.hqRadio.setToolTipText(LocalizedText.format(obfStr[38], new Object[0]));
        this.buttonGroup.add(this.hqRadio);
        this.hqRadio.addActionListener(e -> this.updateFieldStates());
        this.getContentPane().add(this.hqRadio, obfStr[0]);
        line = LocalizedText.format(obfStr[58], new Object[0]);
        this.flattenRadio = new JRadioButton(line);
        this.flattenRadio.setToolTipText(LocalizedText.format(obfStr[65], new Object[0]));
        this.buttonGroup.add(this.flattenRadio);
        this.flattenRadio.addActionListener(e -> this.updateFieldStates());
        this.getContentPane().add(this.flattenRadio, obfStr[0]);
    }
    
    private void initColorButtons() {
        final String[] obfStr = PatchSettingsDialog.strings;
        final JLabel col = new JLabel(String.valueOf(LocalizedText.format(obfStr[31], new Object[0])) + "");
        this.getContentPane().add(col, obfStr[20]);
        // The OK listener is shared by both color buttons; colorTarget, set just before the
        // chooser opens, decides which color it updates. Alpha is raised to at least 1, so a
        // chosen alpha of 0 is stored as 1.
        final ActionListener ok = e -> {
            final Color cc = this.colorChooser.getColor();
            if (cc != null) {
                int alpha = ColorUtil.getAlpha(cc);
                alpha = Math.max(1, alpha);
                final Color fin = new Color(cc.getRed(), cc.getGreen(), cc.getBlue(), alpha);
                if (this.colorTarget == 0) {
                    this.settings.setPrimaryColor(fin);
                    this.primaryColorButton.setBackground(fin);
                    return;
                }
                this.settings.setSecondaryColor(fin);
                this.secondaryColorButton.setBackground(fin);
            }
        };
        // A null cancel listener lets the chooser close without changing either color.
        final ActionListener cancel = null;
        this.primaryColorButton = new JButton(LocalizedText.format(obfStr[75], new Object[0]));
        this.primaryColorButton.setToolTipText(LocalizedText.format(obfStr[56], new Object[0]));
        this.primaryColorButton.addActionListener(e -> {
            this.colorTarget = 0;
            // The chooser instance is reused, so it opens on whichever color was picked last
            // rather than the button's current color.
            final JDialog d = JColorChooser.createDialog(this, PatchSettingsDialog.strings[54], true, this.colorChooser, ok, cancel);
            d.setVisible(true);
        });
        this.getContentPane().add(this.primaryColorButton, obfStr[59]);
        this.secondaryColorButton = new JButton(LocalizedText.format(obfStr[33], new Object[0]));
        this.secondaryColorButton.setToolTipText(LocalizedText.format(obfStr[34], new Object[0]));
        this.secondaryColorButton.addActionListener(e -> {
            this.colorTarget = 1;
            final JDialog d = JColorChooser.createDialog(this, PatchSettingsDialog.strings[25], true, this.colorChooser, ok, cancel);
            d.setVisible(true);
        });
        this.getContentPane().add(this.secondaryColorButton, obfStr[18]);
        UiStyles.resetDefaultColor();
    }
    
    private void initWidthSlider() {
        final String[] obfStr = PatchSettingsDialog.strings;
        final String tt = LocalizedText.format(obfStr[78], new Object[0]);
        final JLabel allLabel = new JLabel(String.valueOf(LocalizedText.format(obfStr[27], new Object[0])) + "");
        allLabel.setToolTipText(tt);
        this.getContentPane().add(allLabel, obfStr[17]);
        (this.widthSlider = new DoubleSlider(0.10000000149011612, 4.099999904632568, 0.10000000149011612)).setToolTipText(tt);
        this.getContentPane().add(this.widthSlider, obfStr[79]);
        // Tick labels convert the integer slider position to its scaled value through the slider's
        // converter and then format it.
        FormPanels.installSliderUiWithLabels(this.widthSlider, this.widthSlider.getConverter().andThen(v -> String.format(PatchSettingsDialog.strings[11], new Object[] { v })));
    }
    
    private void initHeightSlider() {
        final String[] obfStr = PatchSettingsDialog.strings;
        final String tt = LocalizedText.format(obfStr[63], new Object[0]);
        final JLabel allLabel = new JLabel(String.valueOf(LocalizedText.format(obfStr[66], new Object[0])) + "");
        allLabel.setToolTipText(tt);
        this.getContentPane().add(allLabel, obfStr[70]);
        (this.heightSlider = new DoubleSlider(0.10000000149011612, 6.099999904632568, 0.10000000149011612)).setToolTipText(tt);
        this.getContentPane().add(this.heightSlider, obfStr[1]);
        FormPanels.installSliderUiWithLabels(this.heightSlider, this.heightSlider.getConverter().andThen(v -> String.format(PatchSettingsDialog.strings[41], new Object[] { v })));
    }
    
    private void initModeSlider() {
        final String[] obfStr = PatchSettingsDialog.strings;
        final String tt = LocalizedText.format(obfStr[43], new Object[0]);
        final JLabel modeLabel = new JLabel(String.valueOf(LocalizedText.format(obfStr[81], new Object[0])) + "");
        modeLabel.setToolTipText(tt);
        this.getContentPane().add(modeLabel, obfStr[71]);
        (this.modeSlider = new JSlider(1, 2)).setToolTipText(tt);
        this.modeSlider.setValue(1);
        this.getContentPane().add(this.modeSlider, obfStr[36]);
        FormPanels.installSliderUiWithLabels(this.modeSlider, n -> "" + n);
    }
    
    private void initOffsetSlider() {
        final String[] obfStr = PatchSettingsDialog.strings;
        final String desc = LocalizedText.format(obfStr[30], new Object[0]);
        final JLabel allLabel = new JLabel(String.valueOf(LocalizedText.format(obfStr[10], new Object[0])) + "");
        allLabel.setToolTipText(desc);
        this.getContentPane().add(allLabel, obfStr[8]);
        (this.offsetSlider = new DoubleSlider(-1.0, 1.0, 0.1)).setToolTipText(desc);
        // Keys are integer slider positions, not scaled values. The range -1.0 to 1.0 spans 20
        // steps of 0.1, so keys 0 and 20 mark the two ends if positions count steps from the
        // minimum.
        final Hashtable<Integer, JLabel> labelTable = new Hashtable<Integer, JLabel>();
        labelTable.put(0, new JLabel(LocalizedText.format(obfStr[53], new Object[0])));
        labelTable.put(20, new JLabel(LocalizedText.format(obfStr[29], new Object[0])));
        this.offsetSlider.setLabelTable(labelTable);
        this.offsetSlider.setPaintLabels(true);
        this.getContentPane().add(this.offsetSlider, obfStr[74]);
        FormPanels.installSliderUiWithLabels(this.offsetSlider, this.offsetSlider.getConverter().andThen(v -> String.format(PatchSettingsDialog.strings[80], new Object[] { v })));
    }
    
    private void initInfoArea() {
        this.infoArea = new JTextArea();
        this.infoArea.setWrapStyleWord(true);
        this.infoArea.setLineWrap(true);
        // Read-only text area; updateInfo and updatePreviewCount both write status text into it.
        this.infoArea.setEditable(false);
        this.getContentPane().add(this.infoArea, PatchSettingsDialog.strings[7]);
    }
    
    private void initActionButtons() {
        final String[] obfStr = PatchSettingsDialog.strings;
        (this.defaultsButton = new JButton(LocalizedText.format(obfStr[16], new Object[0]))).addActionListener(e -> this.resetToDefaults());
        this.getContentPane().add(this.defaultsButton, obfStr[55]);
        this.confirmButton = new JButton(this.confirmText);
        this.confirmButton.setIcon(IconLoader.loadIconFromDir(obfStr[82], obfStr[50], 12));
        this.confirmButton.addActionListener(e -> {
            // If validation fails or the user answers No, the dialog stays open and result keeps
            // its previous value.
            if (!this.applyChanges()) {
                return;
            }
            final boolean ok = true;
            // The edited settings are applied right away with the manager's auto-save flag;
            // showForMode applies them again after the dialog closes.
            saveSettings(this.settings, this.patchManager.isAutoSave());
            this.updateEnabled();
            if (ok) {
                this.result = 0;
                this.setVisible(false);
            }
        });
        this.getContentPane().add(this.confirmButton, obfStr[22]);
        (this.removeButton = new JButton(this.removeText)).setIcon(IconLoader.loadIconFromDir(obfStr[45], obfStr[67], 12));
        // The label changes and the button is disabled first. Only in DEMO_HQ_FLATTEN mode with
        // state 1 does it stop processing and keep the dialog open; in every other case it just
        // hides the dialog and leaves result unchanged, which reads as a cancel.
        this.removeButton.addActionListener(e -> {
            this.removeButton.setText(LocalizedText.format(PatchSettingsDialog.strings[76], new Object[0]));
            this.removeButton.setEnabled(false);
            if (this.mode != PatchMode.DEMO_HQ_FLATTEN || this.state != 1) {
                this.setVisible(false);
                return;
            }
            ProjectManager.getInstance().stopProcessing();
        });
        this.getContentPane().add(this.removeButton, obfStr[72]);
    }
    
    private void updateInfo() {
        final String[] obfStr = PatchSettingsDialog.strings;
        final ScaleMode scale = this.patchManager.getScaleMode();
        if (scale == null) {
            // Message type 2 is JOptionPane.WARNING_MESSAGE; afterwards describeScaleMode is still
            // called with the same value.
            JOptionPane.showMessageDialog(null, LocalizedText.format(obfStr[26], new Object[0]), "", 2);
        }
        final String txt = ProjectManager.describeScaleMode(scale);
        if (txt != null) {
            String fin = txt;
            // The ORIG scale in DEMO_PATCH mode appends three more localized sentences to the
            // description.
            if (scale == ScaleMode.ORIG && this.mode == PatchMode.DEMO_PATCH) {
                fin = new StringBuilder(String.valueOf(txt)).append(LocalizedText.format(obfStr[62], new Object[0])).append(LocalizedText.format(obfStr[24], new Object[0])).append(LocalizedText.format(obfStr[57], new Object[0])).toString();
            }
            this.infoArea.setText(fin);
            UiStyles.setForegroundByState(this.infoArea, 2);
        }
    }
    
    private void updateEnabled() {
        final boolean idle = this.state == 0;
        // Everything is enabled or disabled recursively first, and the lines after it override
        // individual controls, so they must stay below this call.
        UiStyles.setEnabledRecursively(this, idle);
        this.confirmButton.setEnabled(this.state != 1);
        this.defaultsButton.setEnabled(idle);
        // Remove stays available while the manager is idle, unless state is 2.
        this.removeButton.setEnabled(!ProjectManager.getInstance().isBusy() && this.state != 2);
        if (idle) {
            this.updateFieldStates();
        }
        // The size controls depend only on the mode and are turned off for VIRTUAL, whatever the
        // state.
        final boolean v = this.mode != PatchMode.VIRTUAL;
        this.sizeLabel.setEnabled(v);
        this.sizeSlider.setEnabled(v);
        this.offsetSlider.setEnabled(!ProjectManager.offsetLocked);
    }
    
    private void resetToDefaults() {
        // Passing null makes loadSettings build new settings from the mode alone.
        this.loadSettings(null);
    }
    
    private void loadSettings(final RenderSettings s) {
        this.settings = ((s != null) ? s : new RenderSettings(this.mode));
        // Clearing first means a kind outside 0 to 3 leaves no radio selected, and applyChanges
        // then leaves that kind untouched.
        this.buttonGroup.clearSelection();
        switch (this.settings.getKind()) {
            case 0:
                this.disabledRadio.setSelected(true);
                break;
            case 1:
                this.rangeRadio.setSelected(true);
                break;
            case 2:
                this.hqRadio.setSelected(true);
                break;
            case 3:
                this.flattenRadio.setSelected(true);
                break;
            default:
                break;
        }
        this.updateFieldStates();
        this.primaryColorButton.setBackground(this.settings.getPrimaryColor());
        this.secondaryColorButton.setBackground(this.settings.getSecondaryColor());
        final JTextField firstValueField = this.firstValueField;
        final String[] obfStr = PatchSettingsDialog.strings;
        // The width values are formatted into text with patterns from the string table;
        // applyChanges parses them back.
        firstValueField.setText(String.format(obfStr[64], this.settings.getStartWidth()));
        this.secondValueField.setText(String.format(obfStr[73], this.settings.getEndWidth()));
        this.offsetSlider.setScaledValue(this.settings.getDensity());
        this.widthSlider.setScaledValue(this.settings.getRadius());
        this.heightSlider.setScaledValue(this.settings.getOpacity());
        this.modeSlider.setValue(this.settings.getSteps());
        this.sizeSlider.setValue(this.settings.getLayers());
        // Refreshes the patch count for the newly loaded layer value.
        this.updatePreviewCount();
    }
    
    /**
     * Package-visible, unlike the other update methods, so it can be called from outside this
     * class within the package. It does nothing except in the two demo modes.
     */
    final void updatePreviewCount() {
        if (this.mode != PatchMode.DEMO_PATCH && this.mode != PatchMode.DEMO_HQ_FLATTEN) {
            return;
        }
        final float pct = this.sizeSlider.getValue();
        // The size slider's value is passed as a float. For example, a value of 32 that finds five
        // patches gives state 0 and the text 5 followed by a localized suffix.
        final int count = this.patchManager.findPatches(null, pct).size();
        final int state;
        if (count <= 0) {
            // No matching patches shows state 2 in DEMO_PATCH and state 3 in DEMO_HQ_FLATTEN on
            // both the size label and the info area.
            state = this.mode == PatchMode.DEMO_PATCH ? 2 : 3;
        }
        else {
            state = 0;
        }
        UiStyles.setForegroundByState(this.sizeLabel, state);
        UiStyles.setForegroundByState(this.infoArea, state);
        this.infoArea.setText(String.valueOf(count) + LocalizedText.format(PatchSettingsDialog.strings[61], new Object[0]));
    }
    
    private void updateFieldStates() {
        // Disabled turns off the secondary color and the first width, and only the range kind
        // enables the second width. For example, with the high-quality radio selected the first
        // field is enabled and the second is disabled.
        this.secondaryColorButton.setEnabled(!this.disabledRadio.isSelected());
        this.firstValueField.setEnabled(!this.disabledRadio.isSelected());
        this.firstLabel.setEnabled(!this.disabledRadio.isSelected());
        this.secondValueField.setEnabled(this.rangeRadio.isSelected());
        this.secondLabel.setEnabled(this.rangeRadio.isSelected());
    }
    
    public boolean applyChanges() {
        // The kind follows the radio order 0 to 3, and it is written before the text fields are
        // parsed, so a parse failure below still leaves the new kind in the settings.
        if (this.disabledRadio.isSelected()) {
            this.settings.setKind((byte)0);
        }
        else if (this.rangeRadio.isSelected()) {
            this.settings.setKind((byte)1);
        }
        else if (this.hqRadio.isSelected()) {
            this.settings.setKind((byte)2);
        }
        else if (this.flattenRadio.isSelected()) {
            this.settings.setKind((byte)3);
        }
        try {
            // The start width must parse within 0 to 100 and the end width within 0 to 1. Any
            // exception beeps, is logged and returns false, so the slider values are not stored.
            this.settings.setStartWidth(NumberParser.parseInRange(this.firstValueField.getText(), 0.0, 100.0).floatValue());
            this.settings.setEndWidth(NumberParser.parseInRange(this.secondValueField.getText(), 0.0, 1.0).floatValue());
        }
        catch (Exception ex) {
            Toolkit.getDefaultToolkit().beep();
            Log.LOGGER.error(Log.formatThrowable(ex));
            return false;
        }
        this.settings.setDensity((float)this.offsetSlider.getScaledValue());
        this.settings.setRadius((float)this.widthSlider.getScaledValue());
        this.settings.setOpacity((float)this.heightSlider.getScaledValue());
        // Slider integers are narrowed to byte for the step and layer counts.
        this.settings.setSteps((byte)this.modeSlider.getValue());
        this.settings.setLayers((byte)this.sizeSlider.getValue());
        ProjectManager.getInstance();
        final Window window = SwingUtilities.getWindowAncestor(this);
        final String[] obfStr = PatchSettingsDialog.strings;
        // Option type 0 is YES_NO_OPTION and message type 1 is INFORMATION_MESSAGE.
        final int choice = JOptionPane.showConfirmDialog(window, LocalizedText.format(obfStr[19], new Object[0]), LocalizedText.format(obfStr[28], new Object[0]), 0, 1);
        // 1 is JOptionPane.NO_OPTION
        if (choice == 1) {
            return false;
        }
        return true;
    }
    
    public RenderSettings getSettings() {
        return this.settings;
    }
    
    public int showDialog() {
        // Returns only after the modal dialog has been hidden by the confirm or remove button or
        // by the window being closed.
        this.setVisible(true);
        return this.result;
    }
    
    public static boolean showForMode(final Window parent, final PatchMode mode, final boolean cache) {
        // Only these three modes have a settings dialog; any other mode is logged and returns
        // false without opening one.
        switch (mode) {
            case VIRTUAL:
            case DEMO_PATCH:
            case DEMO_HQ_FLATTEN:
                break;
            default:
                Log.LOGGER.error(new StringBuilder(PatchSettingsDialog.strings[83]).append(mode).toString());
                return false;
        }
        final PatchSettingsDialog dialog = new PatchSettingsDialog(parent, mode);
        final int result = dialog.showDialog();
        if (result != 0) {
            return false;
        }
        final RenderSettings settings = dialog.getSettings();
        // A confirmed dialog starts an update on the manager before the settings are applied again
        // with auto-save off.
        ProjectManager.getInstance().beginUpdate();
        saveSettings(settings, false);
        return true;
    }
    
    private static void saveSettings(final RenderSettings settings, final boolean autoSave) {
        // Applies the settings and then refreshes the main view so the change shows at once.
        ProjectManager.getInstance().applyRenderSettings(settings, autoSave);
        AbstractUi.getInstance().getView().refresh();
    }
}
