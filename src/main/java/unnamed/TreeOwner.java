package unnamed;

/**
 * What hosts an {@link InteractionTree}: the view or panel that shows it. The tree keeps its owner so
 * that the code working on the tree can reach the view it belongs to.
 */
public interface TreeOwner {
}
