package unnamed;

import java.util.Arrays;
import java.util.List;
import java.util.HashSet;
import java.util.Set;

import org.jdesktop.swingx.treetable.DefaultTreeTableModel;

/**
 * Tree-table model of the tree views: built from an exported {@link TreeNode}
 * snapshot, one {@link ObjectNode} per snapshot node, with one column per
 * property name. Remembers which objects are expanded.
 */
public class FileTreeModel extends DefaultTreeTableModel {

    private final String[] columns;
    private final Set<Object> expanded = new HashSet<>();
    private final Set<Object> recorded = new HashSet<>();
    private boolean recording;

    public FileTreeModel(TreeNode<?> root, String[] columns) {
        // Null columns become an empty list, so the model then has no columns. The snapshot is
        // copied into fresh ObjectNodes and never shown itself.
        super(root == null ? null : build(root), Arrays.asList(columns == null ? new String[0] : columns));
        // Cloned so later changes to the caller's array don't change the column ids.
        this.columns = columns == null ? new String[0] : columns.clone();
    }

    /** The tips shown over the column headers, by column; empty when none were given. */
    private String[] toolTips = new String[0];

    /** A model of the tree in the named columns, with a tip for each column's header. */
    public FileTreeModel(TreeNode<?> root, List<String> columns, List<String> toolTips) {
        this(root, columns == null ? null : columns.toArray(new String[0]));
        // Must come after this(...): the field's initializer runs inside the delegated constructor
        // and sets the tips to empty.
        this.toolTips = toolTips == null ? new String[0] : toolTips.toArray(new String[0]);
    }

    /** The tip over the column's header; null when it has none. */
    public String getToolTip(int column) {
        return column >= 0 && column < toolTips.length ? toolTips[column] : null;
    }

    /**
     * Recursive copy, as deep as the snapshot. Every child added is an ObjectNode, which
     * findNode's cast relies on.
     */
    private static ObjectNode build(TreeNode<?> snapshot) {
        ObjectNode node = new ObjectNode(snapshot.getItem());
        for (TreeNode<?> child : snapshot.children()) {
            node.add(build(child));
        }
        return node;
    }

    public String[] getColumnIds() {
        return columns.clone();
    }

    public String[] getKeys() {
        return getColumnIds();
    }

    public String[] getNames() {
        return getColumnIds();
    }

    public String[] getColumnNames() {
        return getColumnIds();
    }

    /** Shows the snapshot tree's nodes instead of the present ones (none when null). */
    public void setSnapshot(TreeNode<?> snapshot) {
        setRoot(snapshot == null ? null : build(snapshot));
    }

    @Override
    public Object getValueAt(Object node, int column) {
        // Anything not an ObjectNode, or a column outside 0..columns.length-1, gives an empty
        // cell.
        if (!(node instanceof ObjectNode) || column < 0 || column >= columns.length) {
            return null;
        }
        Object user = ((ObjectNode) node).getUserObject();
        // Items that can't resolve properties show the item itself in every column.
        if (!(user instanceof ValueTransferable)) {
            return user;
        }
        try {
            return ((ValueTransferable) user).resolveProperty(columns[column]);
        } catch (RuntimeException e) {
            return null;
        }
    }

    /** The first node below {@code start} (or the root when null) whose item carries {@code value}. */
    public ObjectNode findNode(Object value, ObjectNode start) {
        Object from = start != null ? start : getRoot();
        if (!(from instanceof ObjectNode)) {
            return null;
        }
        ObjectNode node = (ObjectNode) from;
        Object user = node.getUserObject();
        // Compared by identity (==), not equals: an equal but distinct value is not found.
        // Depth-first, the start node checked before its children.
        if (user instanceof ValueTransferable && ((ValueTransferable) user).getValue() == value) {
            return node;
        }
        for (int i = 0; i < node.getChildCount(); i++) {
            ObjectNode found = findNode(value, (ObjectNode) node.getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    public boolean isRecording() {
        return recording;
    }

    public void setRecording(boolean recording) {
        this.recording = recording;
        // Starting to record drops what was recorded before; stopping keeps it for getRecorded.
        if (recording) {
            recorded.clear();
        }
    }

    public void recordExpanded(Object object) {
        recorded.add(object);
    }

    public void recordCollapsed(Object object) {
        recorded.remove(object);
    }

    /** The objects expanded while recording. */
    public Set<Object> getRecorded() {
        // A copy, so callers can't change the recorded set.
        return new HashSet<>(recorded);
    }

    public void expand(Object object) {
        expanded.add(object);
    }

    public void collapse(Object object) {
        expanded.remove(object);
    }

    public boolean isExpanded(Object object) {
        // Only expand and collapse change this set; recordExpanded and recordCollapsed keep their
        // own.
        return expanded.contains(object);
    }
}
