package unnamed;

/** The state an {@link InteractionTree} works in: the node the user is on. */
public class TreeContext {

	/**
	 * Null until a node is set; setCurrent(null) clears it again.
	 */
	private InteractionNode current;

	/** The node the user is on, or null. */
	public InteractionNode getCurrent() {
		return current;
	}

	public void setCurrent(InteractionNode node) {
		this.current = node;
	}
}
