/*
 * Binds a 3x3 matrix value to a Swing panel with three rows, one per matrix column. Each row holds
 * a colored label, an option combo box and a nested property editor. createComponent builds the
 * rows and wires the combo listeners. applyValue splits an incoming matrix into columns for the
 * row editors, and getDefaultValue joins them back together. getValue and setValue give keyed
 * access to single columns and per-direction options, and edited columns go back through
 * applyToModel, which rebuilds the matrix using the static slot table that all instances share.
 */
package unnamed;

import org.jogamp.vecmath.Matrix3f;
import app.math.Matrix4;
import app.math.Vec3d;
import app.math.Vec3f;

import java.awt.Color;
import java.text.MessageFormat;
import java.util.List;
import java.util.stream.Stream;

import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

import org.apache.logging.log4j.Logger;
import org.jogamp.vecmath.Tuple3d;

public class AxisSettingsPanel extends ComponentBinding<Matrix3f> implements BindingFactory {
    
    /**
     * Widget types the constructor accepts; the static initializer sets this to just
     * Model.MATRIX3.
     */
    private static final List<Model> supportedTypes;

    /**
     * Static, so every instance reads and swaps the same axis-to-option assignment; it is indexed
     * both by axis index and by Direction.
     */
    private static SlotTable axisMapper;

    /**
     * Table read by fixed index for labels, layout constraints, localization keys and log
     * messages; filled once by the static initializer.
     */
    private static final String[] strings;

    /**
     * Row editors indexed 0..2 for the X, Y and Z columns; they stay null until createComponent
     * runs.
     */
    PanelPropertyEditor[] axisRows;
    
    @SuppressWarnings("unchecked")
    JComboBox<AxisOption>[] axisCombos;
    
    /**
     * Created lazily by initModel and shared by all three row editors.
     */
    private ValueBinding model = null;
    
    JPanel mainPanel;

    public JPanel getMainPanel() {
        return mainPanel;
    }
    
    @Override
    public String getName() {
        return strings[1];
    }
    
    /**
     * An unsupported widget type throws before initModel runs, so no model is built for it.
     */
    protected AxisSettingsPanel(BaseWidget widget) {
        super(widget);
        
        if (!supportedTypes.contains(widget.getType())) {
            throw new IllegalArgumentException(strings[6]);
        }
        initModel();
    }

    @SuppressWarnings("unchecked")
    @Override
    protected JComponent createComponent() {
        // The debug flag is read once per build and decides both the key family and the label
        // coloring below.
        int debugFlag = LayoutBase.checkDebug();

        mainPanel = new JPanel();
        
        axisRows = new PanelPropertyEditor[3];
        axisCombos = new JComboBox[3];
        
        MigLayoutProvider rowLayout = new MigLayoutProvider(strings[3], strings[10], strings[18]);
        for (int axis = 0; axis < 3; axis++) {
            JPanel row = new JPanel();
            row.setLayout(rowLayout.createLayout());

            // a non-zero debug flag always uses the plain axis keys
            Key key = null;
            // For example, axis 1 under a GroupItem accessor with a zero flag gets CS_AXISY; any
            // other accessor gets AXISY.
            if (getValueAccessor() instanceof GroupItem && debugFlag == 0) {
                if (axis == 0) {
                    key = CoordinateSystemKey.CS_AXISX;
                } else if (axis == 1) {
                    key = CoordinateSystemKey.CS_AXISY;
                } else {
                    key = CoordinateSystemKey.CS_AXISZ;
                }
            } else {
                if (axis == 0) {
                    key = AxisKey.AXISX;
                } else if (axis == 1) {
                    key = AxisKey.AXISY;
                } else {
                    key = AxisKey.AXISZ;
                }
            }

            String textKeyPrefix = strings[11];
            this.axisCombos[axis] = new JComboBox<>();
            
            for (AxisOption option : AxisOption.values()) {
                this.axisCombos[axis].addItem(option);
            }

            // A combo is enabled only when the accessor reports ENABLED for its key, queried with
            // a null value.
            AccessMode access = this.getValueAccessor().getState(key, (Object) null);
            this.axisCombos[axis].setEnabled(access == AccessMode.ENABLED);
            // The initial selection comes from the shared slot table through its int-index lookup.
            this.axisCombos[axis].setSelectedItem(axisMapper.getSlot(axis));
            this.axisCombos[axis].setToolTipText(LocalizedText.format(strings[7]));
            JLabel label = new JLabel(strings[5] + LocalizedText.format(textKeyPrefix + axis) + strings[8]);
            label.setToolTipText((new LocalizedText(textKeyPrefix + axis)).suffixed().toString());
            // a non-zero debug flag runs on into the following cases
            switch (axis) {
                case 0:
                    label.setForeground(Color.RED);
                    if (debugFlag == 0) {
                        break;
                    }
                case 1:
                    label.setForeground(UiStyles.adjustColor(Color.GREEN, ColorChannel.BLUE));
                    if (debugFlag == 0) {
                        break;
                    }
                default:
                    label.setForeground(Color.BLUE);
            }

            row.add(label);
            row.add(this.axisCombos[axis]);
            mainPanel.add(row);
            
            // Each row gets its own LabelledWidget with this panel as accessor, and its editor
            // wraps the row panel with the shared model.
            LabelledWidget widget = new LabelledWidget(LocalizedText.EMPTY, key, this);
            axisRows[axis] = new PanelPropertyEditor(widget, this.model, row);
            mainPanel.add(this.axisRows[axis].getComponent());
        }

        // Must run after the loop, because addListeners indexes all three combos.
        addListeners();
        MigLayoutProvider mainLayout = new MigLayoutProvider(strings[17], strings[9], strings[16]);
        mainPanel.setLayout(mainLayout.createLayout());
        return mainPanel;
    }

    protected void addListeners() {
        axisCombos[0].addActionListener(new ComboListenerX(this));
        axisCombos[1].addActionListener(new ComboListenerY(this));
        axisCombos[2].addActionListener(new ComboListenerZ(this));
    }

    @Override
    public JPanel getComponent() {
        return (JPanel)super.getComponent();
    }

    @Override
    protected void updateTooltip(TypedValue2 value) {
        super.updateTooltip(value);
        // After the base tooltip update, the current raw value is read again and pushed back into
        // the rows.
        setValue(readValue());
    }

    @Override
    Matrix3f convert(Matrix3f changed) {
        // A null input is logged and yields null; getValue relies on that null result.
        if (changed == null) {
            Logger logger = Log.LOGGER;
            String message = (new StringBuilder()).append(getClass()).append("")
                    .append(getProperty()).append(strings[20]).append(changed).toString();
            logger.error(message);
            return null;
        }

        // Only the MATRIX3 converter normalizes; any other converter is logged and the matrix
        // passes through unchanged.
        switch(getConverter()) {
            case MATRIX3:
                return TransformUtils.normalize(changed, true);
            default:
                Log.LOGGER.error(strings[0]);
                return changed;
        }
    }
    
    @Override
    Matrix3f convertBack(Matrix3f changed) {
        // Mirrors convert for the reverse direction, with the same normalization under MATRIX3.
        switch(getConverter()) {
        case MATRIX3:
            return TransformUtils.normalize(changed, true);
        default:
            Log.LOGGER.error(strings[4]);
            return changed;
        }
    }

    @Override
    protected Matrix3f readValue() {
        // Any raw value that is not a Matrix3f, null included, reads as null.
        Object raw = getRawValue();
        if (raw instanceof Matrix3f) {
            return (Matrix3f)raw;
        }
        return null;
    }

    @Override
    protected void applyValue(Matrix3f component) {
        for (int axis = 0; axis < 3; axis++) {
            // A null matrix gives null columns, so each row is reset through convertToModel(null).
            Vec3d column = component == null ? null : ArrayUtils.columnOf(axis, component);
            this.axisRows[axis].setModelValue(this.axisRows[axis].convertToModel(column));
        }
    }

    @Override
    public Matrix3f getDefaultValue() {
        Matrix3f matrix = new Matrix3f();
        
        for (int axis = 0; axis < 3; axis++) {
            // The default is rebuilt column by column from the editors' current vectors, so it
            // follows the UI state rather than a fixed matrix.
            matrix.setColumn(axis, new Vec3f(this.axisRows[axis].getComponent().getVector()));
        }
        
        return matrix;
    }

    public void initModel() {
        // Repeated calls are no-ops once the model exists.
        if (this.model != null) {
            return;
        }
        
        Direction direction = Direction.U;
        this.model = new ValueBinding(direction);
    }

    @Override
    public Stream<Key> getOptionKeys() {
        // Offers every AxisKey followed by every CoordinateSystemKey.
        Stream<AxisKey> axisStream = Stream.of(AxisKey.values());
        Stream<CoordinateSystemKey> coordStream = Stream.of(CoordinateSystemKey.values());
        
        return Stream.concat(axisStream, coordStream);
    }
    
    @Override
    public Object getValue(Key key) {
        // Columns are read from the normalized matrix; the same vector object is filled and
        // returned.
        Matrix3f matrix = convert(this.readValue());
        Vec3f column = new Vec3f();
        // A null matrix returns null only for keys that map to a direction.
        if (matrix == null && Geometry2.directionOf(key) != null) {
            return null;
        }

        AxisKey axisKey = key.as(AxisKey.class);
        if (axisKey != null) {
            switch(axisKey) {
                case AXISX:
                    matrix.getColumn(0, column);
                    return column;
                case AXISY:
                    matrix.getColumn(1, column);
                    return column;
                case AXISZ:
                    matrix.getColumn(2, column);
                    return column;
                case AXISX_PRECEDENCE:
                    // Precedence keys return the slot currently held by U, V or W.
                    return getOptionFor(Direction.U);
                case AXISY_PRECEDENCE:
                    return getOptionFor(Direction.V);
                case AXISZ_PRECEDENCE:
                    return getOptionFor(Direction.W);
            }
        }
        CoordinateSystemKey coordKey = key.as(CoordinateSystemKey.class);
        if (coordKey != null) {
            switch (coordKey) {
            case CS_AXISX:
                matrix.getColumn(0, column);
                return column;
            case CS_AXISY:
                matrix.getColumn(1, column);
                return column;
            case CS_AXISZ:
                matrix.getColumn(2, column);
                return column;
            }
        }
        // Keys of neither family are logged and answered with a zero vector.
        Log.LOGGER.error(strings[21] + this.getClass().getSimpleName() + strings[14] + key + "");
        return column;
    }

    @Override
    public boolean setValue(Key key, Object value, boolean updateUi) {
        int debugFlag = LayoutBase.checkDebug();
        AxisKey axisKey = key.as(AxisKey.class);
        if (axisKey != null) {
            // The stored raw value is cast directly to a matrix for every AxisKey case.
            Matrix3f matrix = (Matrix3f) getRawValue();
            // a non-zero debug flag runs on into the following cases
            switch (axisKey) {
            case AXISX:
            case AXISY:
            case AXISZ:
                // With a zero flag, a Tuple3d value is applied and returns true; a value of
                // another type is only logged, yet still returns true.
                if (value instanceof Tuple3d) {
                    // Maps the key to its direction: AXISX to U, AXISY to V, anything else to W.
                    Direction direction = key == AxisKey.AXISX ? Direction.U : (key == AxisKey.AXISY ? Direction.V : Direction.W);
                    this.applyToModel(direction, value, axisKey, matrix);
                    if (debugFlag == 0) return true;
                }
                Log.LOGGER.warn(MessageFormat.format(strings[13], key.getClass().getSimpleName()));
                if (debugFlag == 0) return true;
            case ROTATION:
                // ROTATION leaves the matrix unchanged and re-pushes each stored column into its
                // row.
                for (int axis = 0; axis < 3; axis++) {
                    this.axisRows[axis].setValue(ArrayUtils.columnOf(axis, matrix));
                }
                if (debugFlag == 0) return true;
            case AXISX_PRECEDENCE:
                // Precedence keys swap the slot assignment; updateUi decides whether the combos
                // and tooltips refresh too.
                this.syncSelection(Direction.U, (AxisOption) value, updateUi);
                if (debugFlag == 0) return true;
            case AXISY_PRECEDENCE:
                this.syncSelection(Direction.V, (AxisOption) value, updateUi);
                if (debugFlag == 0) return true;
            case AXISZ_PRECEDENCE:
                this.syncSelection(Direction.W, (AxisOption) value, updateUi);
                if (debugFlag == 0) return true;
            default:
                break;
            }
            // Reached only by AxisKey values without a listed case; they are reported as
            // unsupported.
            Log.LOGGER.warn(MessageFormat.format(strings[12], key));
            return false;
        }
        CoordinateSystemKey coordKey = key.as(CoordinateSystemKey.class);
        if (coordKey != null) {
            Matrix3f matrix = (Matrix3f) this.getRawValue();
            switch (coordKey) {
            case CS_AXISX:
            case CS_AXISY:
            case CS_AXISZ:
                // A non-Tuple3d value breaks out to the warning and returns false; other
                // coordinate keys return true untouched.
                if (value instanceof Tuple3d) {
                    Direction direction = key == CoordinateSystemKey.CS_AXISX ? Direction.U : (key == CoordinateSystemKey.CS_AXISY ? Direction.V : Direction.W);
                    // axisKey is null on this path, so applyToModel refreshes all three rows.
                    this.applyToModel(direction, value, axisKey, matrix);
                    if (debugFlag == 0) return true;
                }
                break;
            default:
                return true;
            }
            Log.LOGGER.warn(MessageFormat.format(strings[19], key.getClass().getSimpleName()));
            return false;
        }
        // Keys that are neither AxisKey nor CoordinateSystemKey are logged and rejected.
        Log.LOGGER.error(strings[15] + this.getClass().getSimpleName() + strings[2] + key + "");
        return false;
    }

    private void applyToModel(Direction direction, Object value, Key axis, Matrix3f model) {
        // The stored matrix is normalized, widened to 4x4, edited by applyAxis with the new
        // vector, direction and slot list, then copied back.
        Matrix4 matrix = new Matrix4();
        Matrix3f internal = this.convert(model);
        ArrayUtils.loadMatrix4(matrix, internal);
        
        // The double-precision input is narrowed to a float vector before it is applied.
        Vec3f converted = new Vec3f((Tuple3d) value);
        ExportProfile.applyAxis(converted, direction, axisMapper.getSlots(), matrix);
        ArrayUtils.loadMatrix3(internal, matrix);
        
        // The commit comes before the row refresh, so the refreshed rows show the committed
        // columns.
        commitValue(internal);
        // The row that was just edited is skipped; for AXISY, rows 0 and 2 refresh and row 1 keeps
        // the user's entry.
        if (axis != AxisKey.AXISX) this.axisRows[0].setValue(ArrayUtils.columnOf(0, internal));
        if (axis != AxisKey.AXISY) this.axisRows[1].setValue(ArrayUtils.columnOf(1, internal));
        if (axis == AxisKey.AXISZ) return;
        this.axisRows[2].setValue(ArrayUtils.columnOf(2, internal));
    }

    @Override
    public AccessMode getState(Key key, Object value) {
        Direction orientation = Geometry2.directionOf(key);

        // The accessor's verdict wins unless it is ENABLED.
        AccessMode access = this.getValueAccessor().getState(key, value);
        if (access != AccessMode.ENABLED) return access;

        // Keys without a direction are enabled outright; a direction whose slot is TERTIARY is
        // disabled.
        if (orientation == null) return AccessMode.ENABLED;
        
        AxisOption option = this.getOptionFor(orientation);
        if (option == AxisOption.TERTIARY) return AccessMode.DISABLED;
        
        return AccessMode.ENABLED;
    }

    public AxisOption getOptionFor(Direction direction) {
        return axisMapper.getSlot(direction);
    }
    
    private void syncSelection(Direction direction, AxisOption selection, boolean invert) {
        // The returned index names the other axis whose combo must show its new slot after the
        // swap.
        int swappedIndex = axisMapper.swapSlot(direction, selection);
        
        // With the flag false only the table changes, which keeps listener-driven calls from
        // setting the combos again.
        if (!invert) {
            return;
        }
        
        // Setting by ordinal works because each combo was filled with AxisOption.values() in
        // declaration order.
        this.axisCombos[swappedIndex].setSelectedIndex(axisMapper.getSlot(swappedIndex).ordinal());
        this.axisCombos[direction.ordinal()].setSelectedIndex(selection.ordinal());
        this.axisRows[swappedIndex].updateTooltip((TypedValue2) null);
        this.axisRows[direction.ordinal()].updateTooltip((TypedValue2) null);
    }
    
    // Decodes the string table and initializes the static fields
    static {
        // All 22 slots are preset before the loop, which runs only when the data is non-empty.
        String[] decoded = new String[22];
        int count = 0;
        String data = "";
        int dataLength = "".length();
        // The first chunk's length is fixed here; every later length is read from the character
        // just after the previous chunk.
        char partLength = '\u0016';
        int position = -1;
        boolean secondPart = false;
        java.util.Arrays.fill(decoded, "");
        if (data.length() > 0)
        while (true) {
            // The first pass uses key 107 and the second uses 91.
            int key = secondPart ? 91 : 107;
            position++;
            char[] chars = data.substring(position, position + partLength).toCharArray();
            int index = 0;
            do {
                int mix;
                // The mix value cycles through seven constants by index mod 7; at index 0 in the
                // first pass the XOR mask is 107 ^ 48 = 91.
                switch (index % 7) {
                    case 0:
                        mix = 48;
                        break;
                    case 1:
                        mix = 70;
                        break;
                    case 2:
                        mix = 94;
                        break;
                    case 3:
                        mix = 12;
                        break;
                    case 4:
                        mix = 26;
                        break;
                    case 5:
                        mix = 34;
                        break;
                    default:
                        mix = 7;
                        break;
                }
                chars[index] = (char) (chars[index] ^ (key ^ mix));
                index++;
            } while (index < chars.length);
            // Decoded chunks are interned and stored in order, so the indices used elsewhere
            // follow the chunk order.
            decoded[count++] = new String(chars).intern();
            if ((position += partLength) < dataLength) {
                partLength = data.charAt(position);
                continue;
            }
            // When the first pass ends, the state resets for the second part with a starting chunk
            // length of 24; the loop stops after the second part.
            if (secondPart) {
                break;
            }
            data = "";
            dataLength = "".length();
            partLength = '\u0018';
            position = -1;
            secondPart = true;
        }
        strings = decoded;
        supportedTypes = CollectionUtils.listOf(new Model[]{Model.MATRIX3});
        // A single slot table is created per class load and shared by every panel.
        axisMapper = new SlotTable();
    }
}
