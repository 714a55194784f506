/*
 * Edits vector-like property values (angles, positions, directions, displacements and 2D tuples)
 * through a VectorInputPanel bound to a property by the ComponentBinding base. createComponent
 * builds the panel and routes its edits to applyValue, which normalizes directions before
 * committing, and updateTooltip pushes the access state and the read value back into the panel.
 * convert and convertBack pass values through TransformUtils between model and view forms.
 * getChildren adds clipboard copy and paste entries. The static block fills the text table and the
 * two type lists that the constructor, isSupported and isTupleType consult.
 */
package unnamed;

import org.jetbrains.annotations.Nullable;

import java.awt.datatransfer.DataFlavor;
import java.util.List;
import java.util.Observable;

import javax.swing.JComponent;

import app.math.Approximable;
import app.math.Direction3;
import app.math.PointD3;

public class PropertyEditorBase extends ComponentBinding
{
    /**
     * Thirteen models accepted by the constructor; filled in the static block.
     */
    protected final static List<Model> supportedTypes;
    /**
     * Three models, all also in supportedTypes, that isTupleType reports as tuples.
     */
    protected final static List<Model> vectorTypes;
    VectorInputPanel panel;
    private static final String[] strings;

    protected PropertyEditorBase(BaseWidget widget)
    {
        super(widget);
        Model type = widget.getType();

        // Rejects an unsupported type before any panel exists, so every later method can assume
        // one of the supportedTypes.
        if (!isSupported(type))
        {
            throw new IllegalArgumentException(strings[2]);
        }
    }

    protected static boolean isSupported(@Nullable Model type)
    {
        return supportedTypes.contains(type);
    }

    public static boolean isTupleType(@Nullable Model type)
    {
        return vectorTypes.contains(type);
    }

    @Override
    protected JComponent createComponent()
    {
        panel = new VectorInputPanel(getSafeValue(), true, owner.getType(), getState(), null);

        // Only a Page provider with a CENTER layout gets the pre and post actions, which turn
        // ConstraintDrawer selection on for the duration of a panel action and off again
        // afterwards.
        if (owner.provider instanceof Page && owner.layout == AxisKey.CENTER)
        {
            panel.setPreAction(() -> ConstraintDrawer.getInstance().setSelectable(true));
            panel.setPostAction(() -> ConstraintDrawer.getInstance().setSelectable(false));
        }

        panel.setPoint((Approximable) get());
        panel.addListener(this::applyValue);
        panel.addObserver(PropertyKeys.VALUE_KEY, this::onEditorChanged);
        return panel;
    }

    private void onEditorChanged(Observable o, Object arg)
    {
        // Marks VALUE_KEY on the accessor whenever the panel reports a change to that key.
        getValueAccessor().setValue(PropertyKeys.VALUE_KEY, true, true);
    }

    @Override
    public VectorInputPanel getComponent()
    {
        return (VectorInputPanel) super.getComponent();
    }

    protected void applyValue(Approximable value)
    {
        // A value arriving while the binding is busy is dropped, so it is never committed.
        if (isBusy())
        {
            return;
        }

        switch (getConverter())
        {
            case DIRECTION3:
            case DIRECTION3_INVARIANT:

                // Direction types are normalized in place before committing; other types pass
                // through unchanged.
                if (value instanceof Direction3)
                {
                    ((Direction3) value).normalize();
                }
        }

        commitValue(value);
    }

    @Override
    protected void updateTooltip(TypedValue2 tooltip)
    {
        super.updateTooltip(tooltip);
        // Re-reads the access mode for this property before updating enabled state and reloading
        // the shown value.
        panel.setAccessMode(this.getValueAccessor().getPropertyState(getProperty(), this));
        panel.updateEnabled();
        setValue(readValue());
    }

    @Override
    protected Approximable readValue()
    {
        return (Approximable) CollectionUtils.unwrap(getRawValue());
    }

    public void setModelValue(Approximable value)
    {
        getComponent().setPoint(value);
    }

    protected Approximable convertToModel(Approximable value)
    {
        return TransformUtils.transformByType(getProperty(), value, Session2.from(getValueAccessor()), null);
    }

    protected Approximable convertToView(Approximable value)
    {
        return TransformUtils.transformByFieldType(value, Session2.from(getValueAccessor()), getConverter());
    }

    @Override
    public PointD3 getDefaultValue()
    {
        // Reads the point from the panel, so it reflects what is currently shown rather than a
        // stored default.
        return getComponent().getPoint();
    }

    @Override
    public List<MenuEntry> getChildren()
    {
        List<MenuEntry> entries = super.getChildren();
        MenuAction copyAction = new MenuAction(new LocalizedText(strings[5], getOwner().getLayout().getPrefix()), true, strings[4], () -> copyToClipboard(0));
        entries.add(copyAction);

        // The paste entry is added only when the state is ENABLED and at least one of the local or
        // string flavors is on the clipboard; otherwise only the copy entry is returned.
        if (this.getState() != AccessMode.ENABLED || !ClipboardHelper.isAvailable(ClipboardHelper.LOCAL_FLAVOR) && !ClipboardHelper.isAvailable(DataFlavor.stringFlavor))
        {
            return entries;
        }

        entries.add(new Separator());
        entries.add(new MenuAction(new LocalizedText(strings[1], getOwner().getLayout().getPrefix()), true, strings[3], this::pasteFromClipboard));
        return entries;
    }

    @Override
    protected void copyToClipboard(int index)
    {
        int debugLevel = LayoutBase.getDebugLevel();
        PointD3 pointOut = getDefaultValue();

        // The current point is copied only when the debug level is nonzero; in every other case a
        // new PointD3 is copied instead.
        if (pointOut instanceof Approximable && debugLevel != 0)
        {
            ClipboardHelper.copy((Approximable) pointOut);
        }
        else
        {
            ClipboardHelper.copy(new PointD3());
        }
    }

    @Override
    protected boolean pasteFromClipboard()
    {
        Approximable p = (Approximable) ClipboardHelper.read(ClipboardHelper.LOCAL_FLAVOR);

        if (p == null)
        {
            // When no value in the local flavor exists, falls back to parsing the clipboard text.
            p = ColorUtils.parseValue((String) ClipboardHelper.read(DataFlavor.stringFlavor));
        }

        // Logs and reports failure when neither flavor yields a value, leaving the panel
        // unchanged.
        if (p == null)
        {
            Log.LOGGER.error(strings[0]);
            return false;
        }
        else
        {
            setModelValue(p);
            return true;
        }
    }

    @Override
    protected Object convert(Object value)
    {
        // Maps a view value to its model form using the property's own transform.
        return convertToModel((Approximable) value);
    }

    @Override
    protected Object convertBack(Object value)
    {
        // Maps a model value to its view form using the field type from getConverter.
        return convertToView((Approximable) value);
    }

    @Override
    public void applyValue(Object element)
    {
        setModelValue((Approximable) element);
    }

    static
    {
        String[] decoded = new String[6];
        int count = 0;
        String data = "";
        int dataLength = "".length();
        char chunkLength = '<';
        int key = 43;
        boolean lastPart = false;
        int pos = -1;

        // The texts are kept XOR-encoded as length-prefixed chunks in two literals
        java.util.Arrays.fill(decoded, "");
        // The loop runs only when the first literal holds data.
        if (data.length() > 0)
        while (true)
        {
            pos++;
            char[] chars = data.substring(pos, pos + chunkLength).toCharArray();
            int index = 0;

            do
            {
                int mask;

                switch (index % 7)
                {
                    case 0:
                        mask = 17;
                        break;
                    case 1:
                        mask = 78;
                        break;
                    case 2:
                        mask = 50;
                        break;
                    case 3:
                        mask = 58;
                        break;
                    case 4:
                        mask = 18;
                        break;
                    case 5:
                        mask = 69;
                        break;
                    default:
                        mask = 94;
                        break;
                }

                // Each char is XORed with the key combined with a mask picked by its position
                // modulo 7, so the masks repeat every seven characters.
                chars[index] = (char) (chars[index] ^ (key ^ mask));
                index++;
            }
            while (index < chars.length);

            decoded[count++] = new String(chars).intern();
            pos += chunkLength;

            if (pos < dataLength)
            {
                // The character just past a chunk gives the next chunk's length; the pos++ at the
                // top of the loop then skips over it.
                chunkLength = data.charAt(pos);
            }
            else if (!lastPart)
            {
                // After the first literal is used up, decoding restarts once on the second literal
                // with its own length and key.
                data = "";
                dataLength = "".length();
                chunkLength = '\u0018';
                key = 124;
                lastPart = true;
                pos = -1;
            }
            else
            {
                break;
            }
        }

        strings = decoded;
        // Both lists are built after the texts are filled, and before any constructor can read
        // them.
        supportedTypes = CollectionUtils.toList(Model.ANGLE, Model.POSITION3, Model.ANGLE3, Model.DIRECTION3, Model.POSITION3_INVARIANT, Model.DISPLACEMENT3_INVARIANT, Model.ANGLE3_INVARIANT, Model.DIRECTION3_INVARIANT, Model.DISPLACEMENT3_LITERAL, Model.DISPLACEMENT3, Model.DISPLACEMENT2_LITERAL, Model.TUPLE2_LITERAL, Model.TUPLE2_INT);
        vectorTypes = CollectionUtils.toList(Model.POSITION3, Model.TUPLE2_LITERAL, Model.TUPLE2_INT);
    }
}
