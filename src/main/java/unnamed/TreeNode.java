package unnamed;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A plain snapshot tree: every node carries one item and any number of child
 * nodes. Objects export themselves into such trees, which the tree views then
 * turn into their own node models.
 *
 * @param <T> the type of the value carried by the items
 */
public class TreeNode<T> {

    private ValueTransferable item;
    private TreeNode<T> parent;
    private final List<TreeNode<T>> children = new ArrayList<>();
    /**
     * -1 means "not counted since the last addChild on this node". An ancestor keeps its old count
     * until count() runs on it.
     */
    private int count = -1;

    public TreeNode() {
    }

    public TreeNode(ValueTransferable item) {
        this.item = item;
    }

    public ValueTransferable getItem() {
        return item;
    }

    public void setItem(ValueTransferable item) {
        this.item = item;
    }

    /** The value carried by this node's item, or null. */
    public T getValue() {
        return item == null ? null : item.getValue();
    }

    public TreeNode<T> getParent() {
        return parent;
    }

    /** Adds a child (ignores null, as a failed export gives none). */
    public TreeNode<T> addChild(TreeNode<T> child) {
        if (child != null) {
            // The parent link is simply overwritten. A node already under another parent stays in
            // that parent's list as well.
            child.parent = this;
            children.add(child);
            count = -1;
        }
        // Gives back the argument, so a null child gives null.
        return child;
    }

    public List<TreeNode<T>> children() {
        // A read-only view: children are added only through addChild, which keeps parent and count
        // in step.
        return Collections.unmodifiableList(children);
    }

    public boolean isLeaf() {
        return children.isEmpty();
    }

    /** Counts the nodes of this subtree (this node included) and remembers the count. */
    public int count() {
        // Recursion goes as deep as the tree. A root with two leaf children counts 3.
        int n = 1;
        for (TreeNode<T> child : children) {
            n += child.count();
        }
        count = n;
        return n;
    }

    /** The count of the last {@link #count()}, or -1 when the tree changed since. */
    public int getCount() {
        return count;
    }

    /** A short text for this node: its item's value. */
    public String label() {
        // A node without an item shows empty text.
        return item == null ? "" : item.toString();
    }

    @Override
    public String toString() {
        return label();
    }
}
