package unnamed;

/**
 * Keeps the tree of the detail view: its root and the node whose details are shown. Selecting
 * another row resets the view to the root before the new node is shown.
 */
public class DatasetController {

    private final TreeNode<?> root;
    private TreeNode<?> currentNode;

    public DatasetController() {
        // The default root is a new, empty tree node.
        this(new TreeNode<>());
    }

    public DatasetController(TreeNode<?> root) {
        this.root = root;
        this.currentNode = root;
    }

    public TreeNode<?> getRoot() {
        return root;
    }

    /** The node the detail view shows; the root when none was chosen. */
    public TreeNode<?> getCurrentNode() {
        return currentNode;
    }

    public void setCurrentNode(TreeNode<?> node) {
        // Null falls back to the root, so the current node is the root whenever none is chosen.
        this.currentNode = node == null ? root : node;
    }

    /** Goes back to showing the root. */
    public void reset() {
        currentNode = root;
    }
}
