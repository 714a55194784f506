/*
 * Spatial index that holds at most one RootNode. createNode builds nodes through a supplied
 * factory and links them back to this index, while attach installs one of them as the root.
 * createNode does not store what it builds, so getRoot returns null until attach succeeds, and
 * attach refuses a second root. measure works on whichever root has been attached.
 */
package unnamed;

import org.jetbrains.annotations.NotNull;

import java.util.function.Function;

import org.apache.poi.openxml4j.exceptions.InvalidOperationException;

public class DelegatingNode
implements SpatialIndex {
    @NotNull
    private final Function<BoundingBox2, RootNode> factory;
    private RootNode root;
    /**
     * Null until setContext is called; protected so that subclasses can read it.
     */
    protected Settings context;
    private static final String errorMessage;

    @Override
    public RootNode getRoot() {
        return this.root;
    }

    public DelegatingNode() {
        this(RootNode.defaultFactory());
    }

    protected DelegatingNode(Function<BoundingBox2, RootNode> factory) {
        this.factory = factory;
    }

    @Override
    public RootNode createNode(BoundingBox2 initialBounds) {
        RootNode root = this.factory.apply(initialBounds);
        root.setIndex(this);
        return root;
    }

    @Override
    public void setContext(Settings newContext) {
        this.context = newContext;
    }

    @Override
    public Settings getContext() {
        return this.context;
    }

    @Override
    public Node5 attach(Node5 node) {
        // Rejects the call when a root is already present or the node is not a RootNode, so the
        // root is installed once per index.
        if (this.root != null || !(node instanceof RootNode)) {
            throw new InvalidOperationException(errorMessage);
        }
        this.root = (RootNode)node;
        // The root's parent is cleared and its depth set to 0 before refresh is called on it.
        this.root.setParent(null);
        this.root.setDepth((byte) 0);
        this.root.refresh();
        return this.root;
    }

    @Override
    public double measure() {
        // SpatialIndex.resolve is passed the root, which is still null if attach has never
        // succeeded.
        return this.measureNode(SpatialIndex.resolve(this.root));
    }

    // the message is stored encoded and decoded once at class load
    static {
        char[] chars = "".toCharArray();
        int index = 0;
        if (chars.length > 0)
        do {
            int key;
            switch (index % 7) {
                case 0:
                    key = 72;
                    break;
                case 1:
                    key = 27;
                    break;
                case 2:
                    key = 127;
                    break;
                case 3:
                    key = 34;
                    break;
                case 4:
                    key = 39;
                    break;
                case 5:
                    key = 89;
                    break;
                default:
                    key = 103;
                    break;
            }
            // Each character is XORed with 112 ^ key, where key cycles through seven constants by
            // position.
            chars[index] = (char) (chars[index] ^ (112 ^ key));
            ++index;
        } while (index < chars.length);
        errorMessage = new String(chars).intern();
    }
}
