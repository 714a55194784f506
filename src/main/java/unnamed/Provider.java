package unnamed;

import java.util.List;

import javax.swing.JComponent;

/**
 * Builds the settings form of one kind of bound object: its parts (a root, the sub items,
 * the edit item), the whole form as a component, and a description of it.
 */
public interface Provider {

    /** The form as a component. */
    JComponent buildComponent(BindingFactory factory);

    /** The form's parts: the root, the sub items and the edit item, each in a group. */
    ComponentSource[] buildItems(BindingFactory factory);

    /** A text description of the form (for logs and tests). */
    String describe(BindingFactory factory);

    /**
     * The root part of the form.
     */
    GroupItem2 buildRoot(BindingFactory factory);

    List<ComponentSource> buildSubItems(BindingFactory factory);

    /**
     * The item the object is edited in.
     */
    ComponentSource buildEditItem(BindingFactory factory);
}
