/*
 * Edits a FileCell value with a ValueSpinner, or shows it in a non-editable text field when the
 * access mode is READ_ONLY. getComponent builds both widgets lazily. The spinner reads through
 * getValue and writes back through acceptValue, which drops values not valid for the model's
 * dimension. refresh either updates the spinner and the label's drag listener or fills the
 * read-only text. A static block fills a five-entry text table used for log messages, the
 * read-only placeholder and the extra menu action.
 */
package unnamed;

import java.awt.Font;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JTextField;

public class EditableField extends BaseField<FileCell<DisplayItem>> {
    private static final String[] strings;

    // Unpacks the encoded text table used by this field.
    static {
        String[] decoded = new String[5];
        int count = 0;
        String packed = "";
        int packedLength = packed.length();
        int chunkLength = '\u0018';
        // The offset starts at -1 because each pass increments it first, which also steps over the
        // length character that ends each chunk.
        int offset = -1;
        int key = 53;
        boolean lastPart = false;
        java.util.Arrays.fill(decoded, "");
        if (packed.length() > 0)
        while (true) {
            offset++;
            char[] chars = packed.substring(offset, offset + chunkLength).toCharArray();
            int index = 0;
            do {
                int mask;
                // The XOR mask cycles through seven values by character index and is combined with
                // the current key.
                switch (index % 7) {
                    case 0:
                        mask = 123;
                        break;
                    case 1:
                        mask = 40;
                        break;
                    case 2:
                        mask = 1;
                        break;
                    case 3:
                        mask = 9;
                        break;
                    case 4:
                        mask = 77;
                        break;
                    case 5:
                        mask = 98;
                        break;
                    default:
                        mask = 106;
                        break;
                }
                chars[index] = (char) (chars[index] ^ (key ^ mask));
                index++;
            } while (index < chars.length);
            decoded[count++] = new String(chars).intern();
            offset += chunkLength;
            if (offset < packedLength) {
                // The character after each chunk gives the length of the next chunk. When the
                // first packed text is used up, a second one is read with its own key, and then
                // the loop ends.
                chunkLength = packed.charAt(offset);
            } else if (!lastPart) {
                packed = "";
                packedLength = packed.length();
                chunkLength = '!';
                offset = -1;
                key = 9;
                lastPart = true;
            } else {
                break;
            }
        }
        strings = decoded;
    }

    public Dimension2 dimension() {
        return getModel().getDimension();
    }

    public Binding2 binding() {
        return getModel();
    }

    public EditableField(BindingSpec spec) {
        super(spec);
    }

    @Override
    protected FileCell<DisplayItem> getValue() {
        // FileCell.from converts the stored value. When it returns null, the field's name and the
        // raw value are logged and null is returned.
        Object value = getRawValue();
        FileCell<DisplayItem> cell = FileCell.from(value);
        if (cell == null) {
            Log.LOGGER.error(strings[1] + getDisplayName() + strings[4] + value);
        }
        return cell;
    }

    @Override
    protected void applyValue(FileCell<DisplayItem> value) {
        if (spinner != null) {
            spinner.setValue(value);
        }
    }

    void selectEditorText() {
        if (spinner != null) {
            spinner.getEditor().selectAll();
        }
    }

    /**
     * Any ParseException from the spinner's commit goes to the caller. This method does not check
     * whether the spinner has been built.
     */
    public void commitEditor() throws java.text.ParseException {
        spinner.commitEdit();
    }

    public void acceptValue(FileCell<DisplayItem> value) {
        // A value that is not valid for the model's dimension is dropped without notice, and the
        // stored value stays as it was.
        if (value.isValidFor(dimension())) {
            updateValue(value);
        }
    }

    @Override
    protected BindingSpec getModel() {
        return (BindingSpec) option;
    }

    private EdgeWrapDragListener dragListener = null;

    @Override
    public JComponent getComponent() {
        int flag = LayoutBase.primaryFlag();
        AccessMode accessMode = getAccessMode();
        boolean readOnly = accessMode == AccessMode.READ_ONLY;

        // The read-only text field is created once, set up by the model's kind and then registered
        // with the base field.
        if (readOnlyComponent == null && readOnly) {
            JTextField editor = new JTextField();
            getModel().kind.configure(editor);
            editor.setEditable(false);
            readOnlyComponent = editor;
            registerComponent(readOnlyComponent);
            if (flag == 0) {
                return readOnly ? readOnlyComponent : spinner;
            }
        }

        if (spinner == null) {
            // The spinner reads the current value through getValue and sends edits back through
            // acceptValue, so the dimension check applies to every edit.
            spinner = new ValueSpinner(binding(),
                getModel().kind,
                this::getValue,
                this::acceptValue);

            if (accessMode == AccessMode.ENABLED) {
                toggleMouseHandler(true);
            }

            // The spinner is enabled only when both the field and its kind are ENABLED.
            spinner.setEnabled(getAccessMode() == AccessMode.ENABLED && getModel().kind.accessMode == AccessMode.ENABLED);
        }
        JComponent component = readOnly ? readOnlyComponent : spinner;
        return component;
    }


    /**
     * Adds or removes one drag listener on the label. It does nothing when there is no label, and
     * the null check on dragListener keeps the listener from being added twice.
     */
    private void toggleMouseHandler(boolean on) {
        int flag = LayoutBase.primaryFlag();

        if (label == null) {
            return;
        }

        if (on) {
            if (dragListener != null) {
                return;
            }
            dragListener = new EdgeWrapDragListener(spinner, label);
            label.addMouseListener(dragListener);
            label.addMouseMotionListener(dragListener);

            if (flag == 0) {
                return;
            }
        }

        if (dragListener == null) {
            return;
        }

        label.removeMouseListener(dragListener);
        label.removeMouseMotionListener(dragListener);
        dragListener = null;
    }

    @Override
    @Deprecated
    protected void refresh(TypedValue2 model) {
        int flag = LayoutBase.secondaryFlag();

        // The base refresh runs first, and this method then updates whichever widget matches the
        // current access mode.
        super.refresh(model);

        AccessMode accessMode = getAccessMode();
        if (accessMode != AccessMode.READ_ONLY) {
            spinner.refreshDisplay();

            // The drag handler stays on the label only while the field is fully ENABLED.
            toggleMouseHandler(accessMode == AccessMode.ENABLED);

            if (flag != 0) {
                return;
            }
        }

        if (readOnlyComponent != null) {
            FileCell<DisplayItem> value = get();
            String text;
            if (value == null) {
                text = strings[2];
                if (flag == 0) {
                    text = value.getDisplayText();
                }
            } else {
                text = value.getDisplayText();
            }
            ((JTextField) readOnlyComponent).setText(text);
            // A read-only display never keeps the drag listener.
            toggleMouseHandler(false);
        }
    }

    public void setFont2(Font font) {
        getView().setFont(font);
    }

    @Override
    public FileCell<DisplayItem> getEditorValue() {
        // Returns what the spinner currently holds, which may differ from the stored value before
        // acceptValue has run.
        return spinner.getCurrentValue();
    }

    private ValueSpinner spinner;

    @Override
    public List<MenuEntry> getActions() {
        List<MenuEntry> list = super.getActions();

        // The action label is looked up through the model context's resources.
        LocalizedText actionText = new LocalizedText(strings[3], getModel().getContext().getResources());

        // The added entry runs performAction with argument 1 and is placed after the base class's
        // actions.
        list.add(new MenuAction(actionText,true,
            strings[0],
            () -> performAction(1)));

        return list;
    }
}
