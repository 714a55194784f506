package unnamed;

/**
 * Holds the object tree's root and its table model, and the tree's pending work: the tree
 * stops it when the user takes over (selects a node).
 */
public class TreeController2 {

    private final TreeNode<?> root;
    private final String[] columns;
    private FileTreeModel model;
    private Runnable pending;

    public TreeController2(TreeNode<?> root, String[] columns) {
        this.root = root;
        this.columns = columns;
    }

    public TreeNode<?> getRoot() {
        return root;
    }

    /** The table model over the root; made on first use. */
    public FileTreeModel getModel() {
        // The model is built on the first call and kept after that. This check takes no lock,
        // unlike schedule and stop.
        if (model == null) {
            model = new FileTreeModel(root, columns);
        }
        return model;
    }

    /** Work to run unless the tree stops it first. */
    public synchronized void schedule(Runnable work) {
        // A newer call replaces work that has not run yet. After schedule(a) and then schedule(b),
        // only b runs, once. The later queued task finds nothing and does nothing.
        pending = work;
        javax.swing.SwingUtilities.invokeLater(() -> {
            Runnable next;
            // The work is taken and cleared under the lock but run outside it, so it can call
            // schedule or stop itself.
            synchronized (this) {
                next = pending;
                pending = null;
            }
            if (next != null) {
                next.run();
            }
        });
    }

    /** Drops the pending work. */
    public synchronized void stop() {
        // Stops work that has been scheduled but not yet taken. Work already running goes on.
        pending = null;
    }
}
