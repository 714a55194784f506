package unnamed;

/**
 * An object that scripts and reports can query ({@link Exporter#resolve}) and that can show itself as a
 * {@link TreeNode}. The tree export goes by six names in the sources ({@code export}, {@code toResult}, {@code serialize},
 * {@code toSequence}, {@code build}, {@code buildSnapshot}); the five others lead to {@link #export(boolean)} unless a class has its own.
 */
public interface Exportable {

    /**
     * This object as a tree node.
     * @param count whether the node counts its subtree once built
     */
    default TreeNode export(boolean count) {
        // The node carries this object itself, wrapped for transfer.
        TreeNode node = new TreeNode(new ValueTransferable(this));
        if (count) {
            node.count();
        }
        return node;
    }

    /**
     * Overriding export alone changes all five aliases. Overriding one alias changes only that
     * name.
     */
    default TreeNode toResult(boolean count) {
        return export(count);
    }

    default TreeNode toSequence(boolean count) {
        return export(count);
    }

    default TreeNode serialize(boolean count) {
        return export(count);
    }

    default TreeNode build(boolean count) {
        return export(count);
    }

    default TreeNode buildSnapshot(boolean count) {
        return export(count);
    }

    /** Whether this object may be dropped under the given parent in an exported tree. */
    default boolean acceptsParent(Exportable parent) {
        // Null and the object itself are refused as parent; any other parent is accepted.
        return parent != null && parent != this;
    }

    /** Whether the given object may be dropped under this one in an exported tree. */
    default boolean acceptsChild(Exportable child) {
        // Null and the object itself are refused as child; any other child is accepted.
        return child != null && child != this;
    }

    /** Whether the given object may be added under this one in an exported tree. */
    default boolean accepts(Exportable other) {
        // accepts and canImport both follow acceptsChild, so overriding that one rule changes all
        // three.
        return acceptsChild(other);
    }

    /** Whether the given object may be imported (dropped) into this one. */
    default boolean canImport(Exportable other) {
        return acceptsChild(other);
    }

    /** Whether the object is ready to be queried (loaded and set up). */
    default boolean isReady() {
        return true;
    }

    /** Whether the user may remove this object from an exported tree. */
    default boolean isRemovable() {
        return true;
    }

    /** Whether the other object stands for the same item as this one. */
    default boolean isSameItem(Exportable other) {
        // Falls back to equals, which is identity unless the class overrides it.
        return equals(other);
    }

    /** Whether this object lies under the other one; a plain object knows no parent. */
    default boolean isChildOf(Exportable other) {
        return false;
    }
}
