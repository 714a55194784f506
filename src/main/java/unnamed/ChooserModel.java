/*
 * Shows a tree of TreeNode10 in two columns: column 0 holds a node's value, column 1 its enabled
 * flag as a Boolean check box. Children come from each node's child list, and only removable nodes
 * let the user toggle the flag.
 */
package unnamed;

import org.jdesktop.swingx.treetable.AbstractTreeTableModel;

/**
 * The model of a tree of choices: each node shows its value and a check box telling whether the
 * value is chosen; the root holds the choices.
 */
public class ChooserModel extends AbstractTreeTableModel {

    public ChooserModel(TreeNode10 root) {
        super(root);
    }

    @Override
    public TreeNode10 getRoot() {
        return (TreeNode10) root;
    }

    /** Same as {@link #getRoot()}. */
    public TreeNode10 getRootNode() {
        return getRoot();
    }

    @Override
    public int getColumnCount() {
        return 2;
    }

    @Override
    public Class<?> getColumnClass(int column) {
        // Reporting Boolean for column 1 makes the table draw a check box there.
        return column == 1 ? Boolean.class : Object.class;
    }

    @Override
    public Object getValueAt(Object node, int column) {
        TreeNode10 n = (TreeNode10) node;
        return column == 1 ? (Object) n.isEnabled() : n.getValue();
    }

    @Override
    public boolean isCellEditable(Object node, int column) {
        return column == 1 && ((TreeNode10) node).isRemovable();
    }

    @Override
    public void setValueAt(Object value, Object node, int column) {
        // Values that are not Boolean, and any other column, are ignored.
        if (column == 1 && value instanceof Boolean) {
            ((TreeNode10) node).setEnabled((Boolean) value);
        }
    }

    @Override
    public Object getChild(Object parent, int index) {
        // An index outside the child list throws from the list.
        return ((TreeNode10) parent).getChildren().get(index);
    }

    @Override
    public int getChildCount(Object parent) {
        return parent == null ? 0 : ((TreeNode10) parent).getChildren().size();
    }

    @Override
    public int getIndexOfChild(Object parent, Object child) {
        // A null parent, or a child not in the list, gives -1.
        return parent == null ? -1 : ((TreeNode10) parent).getChildren().indexOf(child);
    }
}
