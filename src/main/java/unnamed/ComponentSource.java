package unnamed;

import java.util.List;

import javax.swing.JComponent;

/**
 * One item of a settings panel: makes the component that shows and edits one
 * property (named by its key) of a provider, laid out by its layout spec.
 */
public interface ComponentSource {

    /** Makes the component of the item. */
    JComponent createComponent();

    /** The key of the property the item shows. */
    Key getLayout();

    /** The object whose property the item shows. */
    Context3 getProvider();

    /** How the item's component is laid out (null for the default). */
    LayoutSpec getBinding();

    /** The index of the item's default choice, or -1. */
    int getDefaultIndex();

    /** The component of the item. */
    default JComponent getComponent() {
        // A new component on every call; callers that need the same instance must keep it.
        return createComponent();
    }

    /** The name of the item: its key's name. */
    default String getName() {
        Key key = getLayout();
        // Without a key the class's simple name stands in.
        return key == null ? getClass().getSimpleName() : key.toString();
    }

    /** Adds lines describing the item (indented by {@code indent} steps) to a report. */
    default boolean appendDescription(List<String> lines, int indent) {
        // Always adds exactly one line, the name at the indent, and returns true.
        lines.add(TextUtils.indent(indent) + getName());
        return true;
    }
}
