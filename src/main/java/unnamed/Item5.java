package unnamed;

/** An item named in the output of an import. */
public interface Item5 {
	/**
	 * The name under which the item appears in the import's output.
	 */
	String getName();
}
