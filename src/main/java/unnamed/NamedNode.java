/*
 * Tree node that also keeps an owning FileSource and shows a fixed label.
 */
package unnamed;

class NamedNode extends TreeNode10 {
    final FileSource owner;
    private final String label;

    /**
     * allowChildren becomes the superclass enabled flag and isLeaf its removable flag.
     */
    NamedNode(FileSource owner, Object value, boolean allowChildren, boolean isLeaf, String label) {
        super(value, allowChildren, isLeaf);
        this.owner = owner;
        this.label = label;
    }

    @Override
    public String toString() {
        return label;
    }
}
