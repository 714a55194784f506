/*
 * Builds the Swing rows of a label-and-field form and keeps the shared sizes, insets and font
 * settings those rows use. Each create...Row method lays out one JPanel, mostly a GridBagLayout
 * with the label in column 0, the input in column 1 and sometimes a hidden square button in column
 * 2. It then hands the row panel and its parts to the given ConfigStore under keys made of a
 * string-table prefix plus the caller's title, so later code can find them by title. The static
 * initializer must fill the string table and sizes before any of these methods run. refreshTable
 * and fillTableFromMap refill DefaultTableModel tables, and the slider helpers install
 * ValueSliderUI.
 */
package unnamed;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Rectangle;
import java.util.Iterator;
import java.util.Map;
import java.util.function.Function;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSlider;
import javax.swing.JSpinner;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.JToggleButton;
import javax.swing.JViewport;
import javax.swing.SpinnerModel;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingConstants;
import javax.swing.border.Border;
import javax.swing.table.DefaultTableModel;

import app.math.PointF3;

public class FormPanels {

    /**
     * Package-visible shared colour; the static initializer sets it to null, so it holds no colour
     * until other code assigns one.
     */
    static Color backgroundColor;

    /**
     * Font family taken from slot 13 of the string table; the row builders read strings[13]
     * directly rather than this field, so both must stay in step.
     */
    private static final String fontName;
    private static final int defaultFontSize = 11;
    /**
     * Preferred and minimum width in pixels of the column-0 label in most rows; sharing it keeps
     * the input columns of stacked rows aligned on one vertical edge.
     */
    private static final int defaultLabelWidth = 58;

    /**
     * Window and panel dimensions shared with other classes; compactPanelSize is derived from
     * panelSize and gap, so it has to be assigned after both.
     */
    public static Dimension smallSize;
    public static Dimension windowSize;
    public static Dimension panelSize;
    public static Dimension compactPanelSize;
    public static Dimension contentSize;
    public static Dimension tableSize;

    /**
     * Base spacing in pixels; doubleGap is computed from it once in the static initializer and
     * does not follow later changes to gap.
     */
    public static int gap;
    public static int doubleGap;

    public static int cellWidth;
    public static int rowHeight;
    /**
     * Square buttons in the rows use rowHeight for both sides, not this value, so changing
     * buttonSize does not resize them.
     */
    public static int buttonSize;
    public static int spacing;

    /**
     * labelInsets (2 px left, 5 px right) goes only on column 0; noInsets goes on every other
     * column.
     */
    private static final Insets labelInsets;
    private static final Insets noInsets;
    private static final Insets paddedInsets;

    public static int baseIndex;

    private static final Insets rightPaddedInsets;
    /**
     * Table of 27 strings used as font names, ConfigStore key prefixes, bundle keys and combo
     * items; its indices are fixed, so entries must not be reordered.
     */
    private static final String[] strings;
    static {
        // One slot per string the class reads, indices 0 to 26; count is the next slot to fill as
        // blocks are read.
        String[] decoded = new String[27];
        int count = 0;
        String packed = "";
        int packedLength = packed.length();
        // The first block of the first packed text is 30 characters long; position starts at -1
        // because the loop increments it before each read.
        int chunkLength = 30;
        int position = -1;
        // key is combined with the per-index mask for every character of the current packed text;
        // the second text uses a different key and a first block length of 16.
        int key = 106;
        boolean lastBlock = false;
        // Every slot starts with the same fill, so a slot that no block reaches still returns a
        // String and never null.
        java.util.Arrays.fill(decoded, "");
        // The loop runs only when the first packed text has characters; otherwise all 27 slots
        // keep the fill value.
        if (packed.length() > 0)
        while (true) {
            position++;
            // Reads the current block; substring throws if a length character points past the end
            // of the packed text, so the lengths and the text must agree.
            char[] chars = packed.substring(position, position + chunkLength).toCharArray();
            int index = 0;
            // every character is masked with the block key and a rotating seven-value mask
            do {
                int mask;
                switch (index % 7) {
                    case 0:
                        mask = 44;
                        break;
                    case 1:
                        mask = 112;
                        break;
                    case 2:
                        mask = 77;
                        break;
                    case 3:
                        mask = 96;
                        break;
                    case 4:
                        mask = 52;
                        break;
                    case 5:
                        mask = 58;
                        break;
                    default:
                        mask = 64;
                        break;
                }
                // XOR with key ^ mask is its own inverse, so applying it once per character turns
                // each stored block back into its string.
                chars[index] = (char) (chars[index] ^ (key ^ mask));
                index++;
            } while (index < chars.length);
            // Interning makes each table entry the canonical String instance for its contents.
            decoded[count++] = new String(chars).intern();
            // After a block, position lands on the character that gives the next block's length.
            // For example, the first 30-character block read from 0 leaves position at 30, so
            // charAt(30) is the next length, and the increment at the loop top starts that block
            // at 31.
            position += chunkLength;
            if (position < packedLength) {
                chunkLength = packed.charAt(position);
                continue;
            }
            // Once the second packed text is exhausted, the loop ends; lastBlock is what stops it
            // from switching texts a second time.
            if (lastBlock) {
                break;
            }
            // Switches to the second packed text and resets position and key; decoded strings keep
            // filling slots after those from the first text, because count is not reset.
            packed = "";
            packedLength = packed.length();
            chunkLength = 16;
            position = -1;
            key = 95;
            lastBlock = true;
        }
        strings = decoded;
        // Everything below depends on the table already being filled, so these assignments must
        // stay after the loop.
        fontName = strings[13];
        gap = 5;
        doubleGap = 2 * gap;
        smallSize = new Dimension(150, 200);
        windowSize = new Dimension(600, 500);
        panelSize = new Dimension(315, 445);
        // Same width as panelSize but gap pixels shorter: 445 - 5 = 440.
        compactPanelSize = new Dimension(panelSize.width, panelSize.height - gap);
        baseIndex = 0;
        cellWidth = 55;
        rowHeight = 23;
        buttonSize = 22;
        spacing = 8;
        // Insets take the order top, left, bottom, right, so labels get 2 px on the left and 5 px
        // before the field.
        labelInsets = new Insets(0, 2, 0, 5);
        noInsets = new Insets(0, 0, 0, 0);
        paddedInsets = new Insets(5, 0, 5, 5);

        // rightPaddedInsets mirrors paddedInsets: 5 px top, left and bottom, with no right inset.
        rightPaddedInsets = new Insets(5, 5, 5, 0);
        backgroundColor = null;
    }

    /**
     * Builds a single-label row in a horizontal BoxLayout (axis 0 is X_AXIS) and stores the panel
     * under prefix strings[1] and the label under strings[14], each followed by title.
     */
    public static JPanel createTitledLabelRow(ConfigStore row,
            String title,
            String labelText) {
        JPanel rowPanel = new JPanel();
        rowPanel.setLayout(new BoxLayout(rowPanel, 0));
        // Alignment 2 is SwingConstants.LEFT; applyFont is the StyledLabel method used here
        // instead of setFont, with style 0 meaning Font.PLAIN.
        StyledLabel label = new StyledLabel(labelText, 2);
        label.applyFont(new Font(strings[13], 0, 11));
        label.setHorizontalTextPosition(2);
        rowPanel.add(label);

        label.setHorizontalAlignment(2);
        // Wraps the label's existing border with 5 px of empty space on the right, keeping
        // whatever border the label already had.
        label.setBorder(BorderFactory.createCompoundBorder(label.getBorder(),
                BorderFactory.createEmptyBorder(0,
                        0,
                        0,
                        5)));
        row.set(strings[1] + title, rowPanel);
        row.set(strings[14] + title, label);
        return rowPanel;
    }

    /**
     * Key/value row: the StyledLabel in column 0 holds labelText, and a second, initially blank
     * JLabel in column 1 stretches to fill the width and is meant to receive the value later.
     */
    public static JPanel createKeyLabelRow(ConfigStore row,
            String title,
            String labelText) {
        JPanel rowPanel = new JPanel(new GridBagLayout());
        GridBagConstraints c = new GridBagConstraints();
        StyledLabel label = new StyledLabel(labelText, 2);
        label.applyFont(new Font(strings[13], 0, 11));
        label.setHorizontalTextPosition(2);
        rowPanel.add(label,
                createGridConstraints(0));
        GridBagConstraints gbc2 = createGridConstraints(1);
        JLabel label2 = new JLabel("", 2);
        label2.setHorizontalAlignment(2);
        label2.setBorder(BorderFactory.createCompoundBorder(label2.getBorder(),
                BorderFactory.createEmptyBorder(0,
                        0,
                        0,
                        5)));
        rowPanel.add(label2,
                gbc2);
        row.set(strings[1] + title, rowPanel);
        // The value label is stored under the same strings[18] prefix the other rows use for their
        // input, so callers reach the value component of any row the same way.
        row.set(strings[18] + title, label2);
        row.set(strings[14] + title, label);
        return rowPanel;
    }

    /**
     * Same layout as createKeyLabelRow, but with a plain JLabel fixed at 87 px wide and rowHeight
     * high, wider than defaultLabelWidth, for longer label text.
     */
    public static JPanel createFixedLabelRow(ConfigStore row,
            String title,
            String labelText) {
        JPanel rowPanel = new JPanel(new GridBagLayout());
        GridBagConstraints c = new GridBagConstraints();
        JLabel label = new JLabel(labelText, 2);
        label.setFont(new Font(strings[13], 0, 11));
        // Math.round(87.0) gives 87; setting the minimum to the same size stops GridBagLayout from
        // shrinking the label when the panel narrows.
        label.setPreferredSize(new Dimension((int) Math.round(87.0), rowHeight));
        label.setMinimumSize(label.getPreferredSize());
        label.setHorizontalTextPosition(2);
        rowPanel.add(label,
                createGridConstraints(0));
        GridBagConstraints gbc2 = createGridConstraints(1);
        JLabel label2 = new JLabel("", 2);
        label2.setHorizontalAlignment(2);
        label2.setBorder(BorderFactory.createCompoundBorder(label2.getBorder(),
                BorderFactory.createEmptyBorder(0,
                        0,
                        0,
                        5)));
        rowPanel.add(label2,
                gbc2);
        row.set(strings[1] + title, rowPanel);
        row.set(strings[18] + title, label2);
        row.set(strings[14] + title, label);
        return rowPanel;
    }

    /**
     * Progress row: the ProgressPanel's info label in column 0, its progress bar stretching in
     * column 1 and its action button in column 2. When progressPanel is null, a new one is
     * created, and the parts come from whichever panel is used.
     */
    public static JPanel createLsRow(ConfigStore row,
            String title,
            String labelText,
            ProgressPanel progressPanel) {
        JPanel rowPanel = new JPanel(new GridBagLayout());
        progressPanel = (progressPanel != null ? progressPanel : new ProgressPanel());
        GridBagConstraints c = new GridBagConstraints();
        JLabel label = progressPanel.getInfoLabel();
        label.setFont(new Font(strings[13], 0, 11));
        label.setPreferredSize(new Dimension(Math.round(174f), rowHeight));
        label.setMinimumSize(label.getPreferredSize());
        // Text position 4 is SwingConstants.RIGHT; the label is held at 174 px so the bar starts
        // at the same x in every progress row.
        label.setHorizontalTextPosition(4);
        rowPanel.add(label,
                createGridConstraints(0));
        GridBagConstraints gbc2 = createGridConstraints(1);
        rowPanel.add(progressPanel.getProgressBar(),
                gbc2);
        GridBagConstraints gbc3 = createGridConstraints(2);
        rowPanel.add(progressPanel.getActionButton(),
                gbc3);
        row.set(strings[1] + title, rowPanel);
        // The ProgressPanel itself is stored under strings[9] and its button under strings[20], so
        // callers can drive progress and react to the button by title.
        row.set(strings[9] + title, progressPanel);
        row.set(strings[14] + title, label);
        row.set(strings[20] + title, progressPanel.getActionButton());
        return rowPanel;
    }

    /**
     * Row with a fixed-size label and a text field built with focus highlighting on and editing
     * off; the highlight flag only decides whether the field gets a copy menu.
     */
    public static JPanel createTextFieldRow(AppContext3 activity,
            ConfigStore row,
            String title,
            String labelText,
            boolean highlight) {
        JPanel rowPanel = new JPanel(new GridBagLayout());
        GridBagConstraints c = new GridBagConstraints();
        JLabel label = new JLabel(labelText, 2);
        label.setFont(new Font(strings[13], 0, 11));
        label.setPreferredSize(new Dimension(defaultLabelWidth, rowHeight));
        label.setMinimumSize(label.getPreferredSize());
        // Unlike most rows, the maximum size is pinned too, so the label stays exactly
        // defaultLabelWidth by rowHeight.
        label.setMaximumSize(label.getPreferredSize());
        label.setHorizontalTextPosition(2);
        rowPanel.add(label,
                createGridConstraints(0));
        GridBagConstraints gbc2 = createGridConstraints(1);
        // Alignment 11 is SwingConstants.LEADING; passing a null font keeps the look-and-feel
        // default font for the field.
        JTextField textField = createTextField(activity,
                true,
                false,
                highlight,
                11,
                null);
        rowPanel.add(textField,
                gbc2);
        row.set(strings[1] + title, rowPanel);
        row.set(strings[18] + title, textField);
        row.set(strings[14] + title, label);
        return rowPanel;
    }

    /**
     * Row with a label and a VectorInputPanel built with the POSITION3 model and ENABLED access
     * mode; that panel is stored under strings[2] instead of the strings[18] prefix used for most
     * inputs.
     */
    public static JPanel createPickerRow(AppContext3 activity,
            ConfigStore row,
            String title,
            String labelText,
            boolean highlight) {
        JPanel rowPanel = new JPanel(new GridBagLayout());
        GridBagConstraints c = new GridBagConstraints();
        JLabel label = new JLabel(labelText, 2);
        label.setFont(new Font(strings[13], 0, 11));
        label.setPreferredSize(new Dimension(defaultLabelWidth, rowHeight));
        label.setMinimumSize(label.getPreferredSize());
        label.setHorizontalTextPosition(2);
        rowPanel.add(label,
                createGridConstraints(0));
        GridBagConstraints gbc2 = createGridConstraints(1);
        VectorInputPanel vectorInputPanel = new VectorInputPanel(LocalizedText.EMPTY,
                false,
                Model.POSITION3,
                AccessMode.ENABLED,
                null);
        rowPanel.add(vectorInputPanel,
                gbc2);
        row.set(strings[1] + title, rowPanel);
        row.set(strings[2] + title, vectorInputPanel);
        row.set(strings[14] + title, label);
        return rowPanel;
    }

    /**
     * Creates a 15-column JTextField. highlight adds a HighlightFocusListener bound to activity,
     * editable is applied directly, and highlight2 attaches a CopyMenus whose label is looked up
     * from bundle key strings[21].
     */
    public static JTextField createTextField(AppContext3 activity,
            boolean highlight,
            boolean editable,
            boolean highlight2,
            int align,
            Font textFieldFont) {
        JTextField textField = new JTextField(15);
        if (highlight) {
            textField.addFocusListener(new HighlightFocusListener(textField,
                    activity));
        }
        // align is a SwingConstants horizontal value: callers pass 11 (LEADING), 10 (TRAILING) or
        // 0 (CENTER).
        textField.setHorizontalAlignment(align);
        // The font is applied only when one is given, so the bold 12-point fallback inside the
        // conditional is never what gets set; a null font keeps the default.
        if (textFieldFont != null) {
            textField.setFont((textFieldFont != null ? textFieldFont : new Font(strings[13],
                    1,
                    12)));
        }
        // Adds 5 px of inner right padding so text does not touch the border when right-aligned.
        textField.setBorder(BorderFactory.createCompoundBorder(textField.getBorder(),
                BorderFactory.createEmptyBorder(0,
                        0,
                        0,
                        5)));
        textField.setEditable(editable);
        if (highlight2) {
            // No reference to the menu object is kept here; it is created with the field it
            // serves.
            CopyMenus textFieldMenu = new CopyMenus(textField,
                    BundleMessages.lookup(strings[21]),
                    "");
        }
        return textField;
    }

    /**
     * Label, read-only text field and a hidden square button, rowHeight px on each side; the
     * button starts invisible, so callers must show it before it takes part in the row.
     */
    public static JPanel createTextButtonRow(ConfigStore row,
            String title,
            String labelText,
            boolean highlight) {
        JPanel rowPanel = new JPanel(new GridBagLayout());
        GridBagConstraints c = new GridBagConstraints();
        JLabel label = new JLabel(labelText, 2);
        label.setFont(new Font(strings[13], 0, 11));
        label.setPreferredSize(new Dimension(defaultLabelWidth, rowHeight));
        label.setMinimumSize(label.getPreferredSize());
        rowPanel.add(label,
                createGridConstraints(0));
        GridBagConstraints gbc2 = createGridConstraints(1);
        // Focus highlighting is off for this row, and the field comes from the shared AppContext3
        // instance rather than a passed-in context.
        JTextField textField = createTextField(AppContext3.getInstance(),
                false,
                false,
                highlight,
                11,
                null);
        rowPanel.add(textField,
                gbc2);
        GridBagConstraints gbc3 = createGridConstraints(2);
        JButton button = new JButton("");
        button.setPreferredSize(new Dimension(rowHeight, rowHeight));
        button.setMinimumSize(button.getPreferredSize());
        button.setMaximumSize(button.getPreferredSize());
        button.setVisible(false);
        rowPanel.add(button,
                gbc3);
        row.set(strings[1] + title, rowPanel);
        row.set(strings[18] + title, textField);
        row.set(strings[14] + title, label);
        row.set(strings[20] + title, button);
        return rowPanel;
    }

    /**
     * Same shape as createTextButtonRow but with a JToggleButton, and every part is stored under
     * different prefixes (strings[22], strings[3], strings[10], strings[6]). Lookups must use
     * those prefixes rather than the usual strings[1] and strings[18].
     */
    public static JPanel createTextToggleRow(ConfigStore row,
            String title,
            String labelText,
            boolean highlight) {
        JPanel rowPanel = new JPanel(new GridBagLayout());
        GridBagConstraints c = new GridBagConstraints();
        JLabel label = new JLabel(labelText, 2);
        // This row's label font family comes from strings[24], not strings[13] like the other
        // rows.
        label.setFont(new Font(strings[24], 0, 11));
        label.setPreferredSize(new Dimension(defaultLabelWidth, rowHeight));
        label.setMinimumSize(label.getPreferredSize());
        rowPanel.add(label,
                createGridConstraints(0));
        GridBagConstraints gbc2 = createGridConstraints(1);
        JTextField textField = createTextField(AppContext3.getInstance(),
                highlight,
                false,
                highlight,
                11,
                null);
        rowPanel.add(textField,
                gbc2);
        GridBagConstraints gbc3 = createGridConstraints(2);
        JToggleButton toggleButton = new JToggleButton("");
        toggleButton.setPreferredSize(new Dimension(rowHeight, rowHeight));
        toggleButton.setMinimumSize(toggleButton.getPreferredSize());
        toggleButton.setMaximumSize(toggleButton.getPreferredSize());
        toggleButton.setVisible(false);
        rowPanel.add(toggleButton,
                gbc3);
        row.set(strings[22] + title, rowPanel);
        row.set(strings[3] + title, textField);
        row.set(strings[10] + title, label);
        row.set(strings[6] + title, toggleButton);
        return rowPanel;
    }

    /**
     * Label, integer spinner and hidden toggle button. The SpinnerNumberModel rejects a current
     * value outside minimum..maximum with IllegalArgumentException; for example, current 5 with
     * range 0..10 and step 1 is accepted, and current 12 is not.
     */
    public static JPanel createSpinnerRow(ConfigStore row,
            String title,
            String labelText,
            int current,
            int minimum,
            int maximum,
            int step) {
        JPanel rowPanel = new JPanel(new GridBagLayout());
        GridBagConstraints c = new GridBagConstraints();
        JLabel label = new JLabel(labelText, 2);
        label.setFont(new Font(strings[13], 0, 11));
        label.setPreferredSize(new Dimension(defaultLabelWidth, rowHeight));
        label.setMinimumSize(label.getPreferredSize());
        rowPanel.add(label,
                createGridConstraints(0));
        GridBagConstraints gbc2 = createGridConstraints(1);
        JSpinner spinner = new JSpinner();
        // The cast assumes the spinner's default editor is a JSpinner.DefaultEditor, which holds
        // for the number editor a plain JSpinner creates.
        JTextField textField = (JTextField) ((JSpinner.DefaultEditor) spinner.getEditor()).getTextField();
        textField.setHorizontalAlignment(SwingConstants.CENTER);
        SpinnerModel spinnerModel = new SpinnerNumberModel(current,
                minimum,
                maximum,
                step);
        spinner.setModel(spinnerModel);
        rowPanel.add(spinner,
                gbc2);
        GridBagConstraints gbc3 = createGridConstraints(2);
        JToggleButton toggleButton = new JToggleButton("");
        toggleButton.setPreferredSize(new Dimension(rowHeight, rowHeight));
        toggleButton.setMinimumSize(toggleButton.getPreferredSize());
        toggleButton.setMaximumSize(toggleButton.getPreferredSize());
        toggleButton.setVisible(false);
        rowPanel.add(toggleButton,
                gbc3);
        row.set(strings[1] + title, rowPanel);
        row.set(strings[18] + title, spinner);
        row.set(strings[14] + title, label);
        row.set(strings[20] + title, toggleButton);
        return rowPanel;
    }

    /**
     * Label and spinner with no button; new JSpinner() starts with an unbounded SpinnerNumberModel
     * at 0 and step 1 until a caller sets a model.
     */
    public static JPanel createSpinnerOnlyRow(ConfigStore row,
            String title,
            String labelText) {
        JPanel rowPanel = new JPanel(new GridBagLayout());
        GridBagConstraints c = new GridBagConstraints();
        JLabel label = new JLabel(labelText, 2);
        label.setFont(new Font(strings[13], 0, 11));
        label.setPreferredSize(new Dimension(defaultLabelWidth, rowHeight));
        label.setMinimumSize(label.getPreferredSize());
        rowPanel.add(label,
                createGridConstraints(0));
        GridBagConstraints gbc2 = createGridConstraints(1);
        JSpinner spinner = new JSpinner();
        JTextField textField = (JTextField) ((JSpinner.DefaultEditor) spinner.getEditor()).getTextField();
        textField.setHorizontalAlignment(SwingConstants.CENTER);
        rowPanel.add(spinner,
                gbc2);
        row.set(strings[1] + title, rowPanel);
        row.set(strings[18] + title, spinner);
        row.set(strings[14] + title, label);
        return rowPanel;
    }

    /**
     * Label and a plain JSlider from 1 to 10; JSlider(min, max) starts at (1 + 10) / 2 = 5 by
     * integer division.
     */
    public static JPanel createSliderRow(ConfigStore row,
            String title,
            String labelText) {
        JPanel rowPanel = new JPanel(new GridBagLayout());
        GridBagConstraints c = new GridBagConstraints();
        JLabel label = new JLabel(labelText, 2);
        label.setFont(new Font(strings[13], 0, 11));
        label.setPreferredSize(new Dimension(defaultLabelWidth, rowHeight));
        label.setMinimumSize(label.getPreferredSize());
        rowPanel.add(label,
                createGridConstraints(0));
        GridBagConstraints gbc2 = createGridConstraints(1);
        JSlider slider = new JSlider(1, 10);
        rowPanel.add(slider,
                gbc2);
        row.set(strings[1] + title, rowPanel);
        row.set(strings[18] + title, slider);
        row.set(strings[14] + title, label);
        return rowPanel;
    }

    /**
     * Label and a 1..100 slider, whose starting value is (1 + 100) / 2 = 50, using ValueSliderUI
     * as its UI; Font.PLAIN is the same style 0 used elsewhere.
     */
    public static JPanel createSliderWithValueRow(ConfigStore row,
            String title,
            String labelText,
            int current) {
        JPanel rowPanel = new JPanel(new GridBagLayout());
        GridBagConstraints c = new GridBagConstraints();
        JLabel label = new JLabel(labelText, 2);
        label.setFont(new Font(strings[13], Font.PLAIN, 11));
        label.setPreferredSize(new Dimension(defaultLabelWidth, rowHeight));
        label.setMinimumSize(label.getPreferredSize());
        rowPanel.add(label,
                createGridConstraints(0));
        GridBagConstraints gbc2 = createGridConstraints(1);
        JSlider slider = new JSlider(1, 100);
        slider.setUI(new ValueSliderUI(slider));
        rowPanel.add(slider,
                gbc2);
        row.set(strings[1] + title, rowPanel);
        row.set(strings[18] + title, slider);
        row.set(strings[14] + title, label);
        return rowPanel;
    }

    /**
     * Field row whose label is a JToggleButton with all painting turned off, so it looks like a
     * plain label but can be toggled and carries the tooltip. Any exception while building is
     * logged, and the panel is returned with whatever parts were added before the failure.
     */
    public static JPanel createToggleFieldRow(ConfigStore row,
            String title,
            String labelText,
            String toolTip,
            boolean highlight) {
        JPanel rowPanel = new JPanel(new GridBagLayout());
        try {
            GridBagConstraints c = new GridBagConstraints();
            JToggleButton clearToggleButton = new JToggleButton("");
            clearToggleButton.setIconTextGap(0);
            // The label is placed inside the button through a BorderLayout, under the layout
            // constraint stored at strings[11], instead of being the button's own text.
            clearToggleButton.setLayout(new BorderLayout());
            JLabel label = new JLabel(labelText);
            label.setFont(new Font(strings[13], 0, 11));
            clearToggleButton.add(label,
                    strings[11]);
            rowPanel.add(clearToggleButton,
                    createGridConstraints(0));
            GridBagConstraints gbc2 = createGridConstraints(1);
            clearToggleButton.setHorizontalAlignment(SwingConstants.RIGHT);
            clearToggleButton.setToolTipText(toolTip);
            clearToggleButton.setMargin(new Insets(0,
                    0,
                    0,
                    0));
            // No border, focus ring or filled background is painted, and the border is empty, so
            // only the inner label shows.
            clearToggleButton.setBorderPainted(false);
            clearToggleButton.setFocusPainted(false);
            clearToggleButton.setContentAreaFilled(false);
            Border emptyBorder = BorderFactory.createEmptyBorder(0, 0, 0, 0);
            clearToggleButton.setBorder(emptyBorder);
            clearToggleButton.setPreferredSize(new Dimension(defaultLabelWidth, rowHeight));
            clearToggleButton.setMinimumSize(clearToggleButton.getPreferredSize());
            // This field is editable, and the highlight flag controls both focus highlighting and
            // the copy menu.
            JTextField textField = createTextField(AppContext3.getInstance(),
                    highlight,
                    true,
                    highlight,
                    11,
                    null);
            rowPanel.add(textField,
                    gbc2);
            row.set(strings[1] + title, rowPanel);
            row.set(strings[18] + title, textField);
            row.set(strings[7] + title, clearToggleButton);
        } catch (Exception ex) {
            Log.LOGGER.error(ex.getLocalizedMessage());
        }
        return rowPanel;
    }

    /**
     * Multi-line row: a label-like toggle button spanning one grid row beside a word-wrapping
     * JTextArea in a scroll pane that spans heightFactor rows. The area is stored under strings[5]
     * and the button under strings[19].
     */
    public static JPanel createTextAreaRow(ConfigStore row,
            String title,
            String labelText,
            String toolTip,
            int heightFactor,
            boolean highlight) {
        JPanel rowPanel = new JPanel(new GridBagLayout());
        GridBagConstraints c = new GridBagConstraints();
        JToggleButton clearToggleButton = new JToggleButton("");
        clearToggleButton.setIconTextGap(0);
        clearToggleButton.setLayout(new BorderLayout());
        JLabel label = new JLabel(labelText);
        label.setFont(new Font(strings[13], 0, 11));
        clearToggleButton.add(label,
                strings[16]);
        clearToggleButton.setHorizontalAlignment(SwingConstants.RIGHT);
        // The label and its text are aligned to the top, and the 8 px top border below pushes the
        // label down from the row's upper edge beside the first line of the area.
        clearToggleButton.setVerticalAlignment(SwingConstants.TOP);
        clearToggleButton.setVerticalTextPosition(SwingConstants.TOP);
        clearToggleButton.setToolTipText(toolTip);
        clearToggleButton.setMargin(new Insets(0,
                0,
                0,
                0));
        clearToggleButton.setBorderPainted(false);
        clearToggleButton.setFocusPainted(false);
        clearToggleButton.setContentAreaFilled(false);
        Border emptyBorder = BorderFactory.createEmptyBorder(8, 0, 0, 0);
        clearToggleButton.setBorder(emptyBorder);
        clearToggleButton.setPreferredSize(new Dimension(defaultLabelWidth, rowHeight));
        clearToggleButton.setMinimumSize(clearToggleButton.getPreferredSize());
        rowPanel.add(clearToggleButton,
                createGridConstraintsWithHeight(0, 1));
        // heightFactor becomes the text area's gridheight, while the button's cell keeps a height
        // of 1.
        GridBagConstraints gbc2 = createGridConstraintsWithHeight(1, heightFactor);
        JTextArea textArea = new JTextArea();
        textArea.setFont(new Font(strings[13], 0, 12));
        // With line wrap on at word boundaries and the horizontal scrollbar never shown, long text
        // wraps onto new lines instead of scrolling sideways.
        textArea.setWrapStyleWord(true);
        textArea.setLineWrap(true);
        JScrollPane scrollPane = new JScrollPane(textArea);
        scrollPane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
        // The preferred size is defaultLabelWidth by two rows (58 x 46); weightx 1 on column 1
        // lets the grid widen it beyond that.
        scrollPane.setPreferredSize(new Dimension(defaultLabelWidth, rowHeight * 2));
        textArea.setEditable(true);
        rowPanel.add(scrollPane,
                gbc2);
        // Unlike createTextField, the text area's copy menu label comes from bundle key
        // strings[0].
        if (highlight) {
            CopyMenus textAreaMenu = new CopyMenus(textArea,
                    BundleMessages.lookup(strings[0]),
                    "");
        }
        row.set(strings[1] + title, rowPanel);
        row.set(strings[5] + title, textArea);
        row.set(strings[19] + title, clearToggleButton);
        return rowPanel;
    }

    /**
     * Like createTextButtonRow, but the label is a flat JButton carrying the tooltip, and the
     * field is editable and trailing-aligned (10 is SwingConstants.TRAILING). The label button is
     * stored under strings[19], so callers can attach an action to it.
     */
    public static JPanel createButtonFieldRow(ConfigStore row,
            String title,
            String labelText,
            String toolTip,
            boolean highlight) {
        JPanel rowPanel = new JPanel(new GridBagLayout());
        GridBagConstraints c = new GridBagConstraints();
        JButton label = new JButton(labelText);
        label.setFont(new Font(strings[13], 0, 11));
        // Text position LEFT with alignment RIGHT keeps the label text against the field side of
        // the 58 px cell.
        label.setHorizontalTextPosition(SwingConstants.LEFT);
        label.setHorizontalAlignment(SwingConstants.RIGHT);
        label.setToolTipText(toolTip);
        label.setMargin(new Insets(0,
                0,
                0,
                0));
        label.setBorderPainted(false);
        label.setFocusPainted(false);
        label.setContentAreaFilled(false);
        Border emptyBorder = BorderFactory.createEmptyBorder(0, 0, 0, 0);
        label.setBorder(emptyBorder);
        label.setPreferredSize(new Dimension(defaultLabelWidth, rowHeight));
        label.setMinimumSize(label.getPreferredSize());
        rowPanel.add(label,
                createGridConstraints(0));
        GridBagConstraints gbc2 = createGridConstraints(1);
        JTextField textField = createTextField(AppContext3.getInstance(),
                highlight,
                true,
                highlight,
                10,
                null);
        rowPanel.add(textField,
                gbc2);
        GridBagConstraints gbc3 = createGridConstraints(2);
        JButton button = new JButton("");
        button.setPreferredSize(new Dimension(rowHeight, rowHeight));
        button.setMinimumSize(button.getPreferredSize());
        button.setMaximumSize(button.getPreferredSize());
        button.setVisible(false);
        rowPanel.add(button,
                gbc3);
        row.set(strings[1] + title, rowPanel);
        row.set(strings[18] + title, textField);
        row.set(strings[19] + title, label);
        row.set(strings[20] + title, button);
        return rowPanel;
    }

    /**
     * Label, centered editable field (align 0 is SwingConstants.CENTER) and a hidden button. The
     * label is placed but not stored, so only the panel, field and button can be looked up.
     */
    public static JPanel createFieldWithButtonRow(ConfigStore row,
            String title,
            String labelText,
            String toolTip,
            boolean highlight) {
        JPanel rowPanel = new JPanel(new GridBagLayout());
        GridBagConstraints c = new GridBagConstraints();
        JLabel label = new JLabel(labelText, 2);
        label.setFont(new Font(strings[13], 0, 11));
        label.setPreferredSize(new Dimension(defaultLabelWidth, rowHeight));
        label.setMinimumSize(label.getPreferredSize());
        rowPanel.add(label,
                createGridConstraints(0));
        GridBagConstraints gbc2 = createGridConstraints(1);
        JTextField textField = createTextField(AppContext3.getInstance(),
                highlight,
                true,
                highlight,
                0,
                null);
        rowPanel.add(textField,
                gbc2);
        GridBagConstraints gbc3 = createGridConstraints(2);
        JButton button = new JButton("");
        button.setPreferredSize(new Dimension(rowHeight, rowHeight));
        button.setMinimumSize(button.getPreferredSize());
        button.setMaximumSize(button.getPreferredSize());
        button.setVisible(false);
        rowPanel.add(button,
                gbc3);
        row.set(strings[1] + title, rowPanel);
        row.set(strings[18] + title, textField);
        row.set(strings[20] + title, button);
        return rowPanel;
    }

    /**
     * Label and a combo box over five fixed choices taken from the string table, with the first
     * selected and shown in bold 12 point; the combo is stored under strings[23].
     */
    public static JPanel createComboBoxRow(ConfigStore row,
            String title,
            String labelText) {
        JPanel rowPanel = new JPanel(new GridBagLayout());
        GridBagConstraints c = new GridBagConstraints();
        JLabel label = new JLabel(labelText, 2);
        label.setFont(new Font(strings[13], 0, 11));
        label.setPreferredSize(new Dimension(defaultLabelWidth, rowHeight));
        label.setMinimumSize(label.getPreferredSize());
        rowPanel.add(label,
                createGridConstraints(0));
        GridBagConstraints gbc2 = createGridConstraints(1);
        String[] items = new String[] { strings[8],
                strings[15],
                strings[12],
                strings[26],
                strings[4] };
        JComboBox comboBox = new JComboBox(items);
        comboBox.setSelectedIndex(0);
        comboBox.setFont(new Font(strings[13], Font.BOLD, 12));
        rowPanel.add(comboBox,
                gbc2);
        row.set(strings[1] + title, rowPanel);
        row.set(strings[23] + title, comboBox);
        row.set(strings[14] + title, label);
        return rowPanel;
    }

    /**
     * Label and a centered, bold, non-editable JTextField; it is built directly rather than
     * through createTextField, so it gets no focus listener, padding or copy menu.
     */
    public static JPanel createReadOnlyFieldRow(ConfigStore row,
            String title,
            String labelText) {
        JPanel rowPanel = new JPanel(new GridBagLayout());
        GridBagConstraints c = new GridBagConstraints();
        JLabel label = new JLabel(labelText, 2);
        label.setFont(new Font(strings[13], 0, 11));
        label.setPreferredSize(new Dimension(defaultLabelWidth, rowHeight));
        label.setMinimumSize(label.getPreferredSize());
        rowPanel.add(label,
                createGridConstraints(0));
        GridBagConstraints gbc2 = createGridConstraints(1);
        JTextField textField = new JTextField();
        textField.setFont(new Font(strings[13], Font.BOLD, 12));
        textField.setHorizontalAlignment(SwingConstants.CENTER);
        textField.setEditable(false);
        rowPanel.add(textField,
                gbc2);
        row.set(strings[1] + title, rowPanel);
        row.set(strings[18] + title, textField);
        row.set(strings[14] + title, label);
        return rowPanel;
    }

    /**
     * Constraints for one cell in grid row 0. Column 1 takes all extra width (weightx 1.0) and
     * anchors EAST, while other columns keep their preferred width and anchor WEST. Every column
     * fills its cell both ways, and only column 0 gets labelInsets.
     */
    public static GridBagConstraints createGridConstraints(int col) {
        GridBagConstraints gbc = new GridBagConstraints();
        gbc.gridx = col;
        gbc.gridy = 0;
        gbc.gridwidth = 1;
        gbc.gridheight = 1;
        gbc.ipady = 0;
        gbc.ipadx = 0;
        gbc.anchor = (col == 1 ? GridBagConstraints.EAST : GridBagConstraints.WEST);
        gbc.fill = (col == 1 ? GridBagConstraints.BOTH : GridBagConstraints.BOTH);
        // Columns other than 0 get no insets, so the field and the trailing button sit flush
        // against each other.
        gbc.insets = (col == 0 ? labelInsets
                : noInsets);
        gbc.weightx = (col == 1 ? 1.0 : 0.0);
        // weighty 1.0 lets every cell share extra vertical space when the row panel is taller than
        // its content.
        gbc.weighty = 1.0;
        return gbc;
    }

    /**
     * Same rules as createGridConstraints, but the cell spans height grid rows; createTextAreaRow
     * uses it so the text area can be taller than its label.
     */
    public static GridBagConstraints createGridConstraintsWithHeight(int col,
            int height) {
        GridBagConstraints gbc = new GridBagConstraints();
        gbc.gridx = col;
        gbc.gridy = 0;
        gbc.gridwidth = 1;
        gbc.gridheight = height;
        gbc.ipady = 0;
        gbc.ipadx = 0;
        gbc.anchor = (col == 1 ? GridBagConstraints.EAST : GridBagConstraints.WEST);
        gbc.fill = (col == 1 ? GridBagConstraints.BOTH : GridBagConstraints.BOTH);
        gbc.insets = (col == 0 ? labelInsets
                : noInsets);
        gbc.weightx = (col == 1 ? 1.0 : 0.0);
        gbc.weighty = 1.0;
        return gbc;
    }

    /**
     * Rebuilds the table from the curve's first two control points and resizes the scroll area
     * stored in params. The table model must be a DefaultTableModel, and params must hold a
     * JScrollPane under strings[17] and a JPanel under strings[25], or the casts throw
     * ClassCastException.
     */
    public static float refreshTable(BezierCurve curve,
            JTable pathPointTable,
            ConfigStore params) {
        float pathLength = 0;

        int switched = LayoutBase.checkDebug();

        DefaultTableModel tableModel = (DefaultTableModel) pathPointTable.getModel();
        // Rows are removed from last to first so each removal leaves the indices of the rows still
        // to be removed unchanged.
        for (int i = tableModel.getRowCount() - 1; i >= 0; i--) {
            tableModel.removeRow(i);
        }
        // Control points are refreshed before they are read, so the rows reflect the curve's
        // current state.
        curve.updateControlPoints();
        PointF3 p0 = curve.getControlPoint(0, false);
        // No rows are added when point 0 is null, and point 1 is read only when point 0 exists; so
        // the table ends with 0, 1 or 2 rows.
        if (p0 != null) {
            AppContext4 app = AppContext4.getInstance();
            String title = EnvironmentUtil.formatPoint(p0, curve.getReference(), app.getFormatSettings());
            String val = CollectionUtils.formatNumber(pathLength);
            // The first row's third column shows pathLength as it stands at this point, which is 0
            // since it was just initialized.
            tableModel.addRow(new Object[] { String.valueOf(1), title, val });
            PointF3 p1 = curve.getControlPoint(1, false);
            if (p1 != null) {
                title = EnvironmentUtil.formatPoint(p1, curve.getReference(), app.getFormatSettings());
                // The second row's third column is the distance from point 0 to point 1.
                val = CollectionUtils.formatNumber(Geometry2.distance(p0, p1));
                tableModel.addRow(new Object[] { String.valueOf(1), title, val });
            }
        }
        JScrollPane pane = (JScrollPane) params.get(strings[17]);
        JPanel scrollViewPanel = (JPanel) params.get(strings[25]);
        int controlsExtent = 20;
        // Fixed view height: 34 + 2 * 20 = 74 px.
        final int viewHeight = 34 + 2 * controlsExtent;
        Rectangle viewRect = scrollViewPanel.getBounds();

        // A preferred width of Integer.MAX_VALUE lets width-stretching layouts give the panel all
        // the space they have, while the height stays 74 px.
        scrollViewPanel.setPreferredSize(new Dimension(Integer.MAX_VALUE,
                viewHeight));
        scrollViewPanel.setMaximumSize(new Dimension(scrollViewPanel.getPreferredSize()));
        // Both the panel and the pane keep their current x, y and width and take the new height,
        // so the change shows before the next layout pass.
        scrollViewPanel.setBounds(viewRect.x,
                viewRect.y,
                viewRect.width,
                viewHeight);
        pane.setBounds(viewRect.x,
                viewRect.y,
                viewRect.width,
                viewHeight);

        int selectedRow = curve.getSelectedIndex();
        // getSelectedIndex of -1 means no selection, so the table's selection and scroll position
        // are left as they are.
        if (selectedRow > -1) {
            pathPointTable.setRowSelectionInterval(selectedRow, selectedRow);
            scrollCellVisible(pathPointTable,
                    selectedRow,
                    0);
        }
        return pathLength;
    }

    /**
     * Refills the table with one row per outline entry of the station: a 1-based counter, the
     * entry's key and a blank third column. A null table returns at once, leaving the station
     * unread.
     */
    public static void fillTableFromMap(Station station,
            JTable pathPointTable) {
        int switched = LayoutBase.checkDebug();

        if (pathPointTable == null) {
            return;
        }
        DefaultTableModel tableModel = (DefaultTableModel) pathPointTable.getModel();
        // setRowCount(0) drops every existing row in a single call.
        tableModel.setRowCount(0);
        int count = 0;
        for (Iterator itor = station.getOutlines().entries().iterator(); itor.hasNext(); ) {
            Map.Entry tuple = (Map.Entry) itor.next();
            // The counter advances before the null checks, so skipped entries still use a number;
            // if the second entry has no outline, the third entry's row shows index 3.
            count++;
            String name = (String) tuple.getKey();
            SurfaceOutline outline = (SurfaceOutline) tuple.getValue();
            // Entries whose outline is null or whose text form is null get no row.
            if (outline == null || outline.toText() == null) {
                continue;
            }
            String index = String.valueOf(count);
            String val = "";
            tableModel.addRow(new Object[] { index, name, val });
        }
    }

    /**
     * Scrolls the table so the given cell is visible; when the table is not directly inside a
     * JViewport, as inside a JScrollPane, there is nothing to scroll and it returns.
     */
    public static void scrollCellVisible(JTable table,
            int rowIndex,
            int vColIndex) {
        if (!(table.getParent() instanceof JViewport)) {
            return;
        }
        // includeSpacing true makes the rectangle include the intercell spacing, so the whole
        // cell, grid lines included, is scrolled into view.
        Rectangle rect = table.getCellRect(rowIndex,
                vColIndex,
                true);
        rect.setLocation(rect.x,
                rect.y);
        table.scrollRectToVisible(rect);
    }

    /**
     * Installs ValueSliderUI with a null formatter, leaving value formatting to that UI's handling
     * of a null formatter.
     */
    public static void installSliderUi(JSlider slider) {
        installSliderUiWithLabels(slider, null);
    }

    /**
     * Installs a new ValueSliderUI on the slider and then gives it valueLookup to turn slider
     * values into label text.
     */
    public static void installSliderUiWithLabels(JSlider slider,
            Function<Integer, String> valueLookup) {
        ValueSliderUI sliderUi = new ValueSliderUI(slider);
        slider.setUI(sliderUi);
        sliderUi.setValueFormatter(valueLookup);
    }

}
