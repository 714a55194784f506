package unnamed;

import org.jetbrains.annotations.NotNull;

/**
 * The description of a numeric field (length, angle, volume and the like): the widget's text, the
 * key it edits, the provider it reads and writes through, and its layout. {@link EditableField}
 * shows it as a spinner in the unit of its dimension.
 */
public class BindingSpec extends LabelledWidget implements Binding2 {

    /** How the value may be used (as it could be when the field was made) and its tooltip. */
    public final Probe kind;

    public BindingSpec(LocalizedText messages, Key key, @NotNull Context3 ctx, LayoutSpec spec) {
        super(messages, key, ctx, spec);
        // Without a context text the tooltip is null.
        LocalizedText tip = copyContext();
        this.kind = new Probe(createModel(), tip == null ? null : tip.toString());
    }

    /** The unit of the bound value (the unit of its {@link FileCell}), null when it has none. */
    @Override
    public DisplayItem getUnit() {
        // The value is read through the provider on each call, so the unit follows the current
        // value.
        FileCell<?> cell = FileCell.from(getProvider().getValue(getLayout()));
        // Null when the value is no FileCell or its unit is not a DisplayItem.
        return cell != null && cell.getUnit() instanceof DisplayItem ? (DisplayItem) cell.getUnit() : null;
    }

    /** The physical quantity the value is shown in; null for plain numbers (integers, scales, percentages). */
    public Dimension2 getDimension() {
        switch (getType()) {
            case LENGTH:
            // Small lengths and pipe diameters are shown as plain lengths too.
            case LENGTH_SMALL:
            case PIPE_DIAM:
                return Dimension2.LENGTH;
            case SURFACE:
                return Dimension2.SURFACE;
            case VOLUME:
                return Dimension2.VOLUME;
            case ANGLE:
                return Dimension2.ANGLE;
            case TIME:
                return Dimension2.TIME;
            default:
                return null;
        }
    }
}
