package unnamed;

/** A group opened for work: the group at the root of what was opened, and whether it may be changed. */
public class ArchiveState {

	private final Archive root;
	private final boolean writable;

	public ArchiveState(Archive root, boolean writable) {
		this.root = root;
		this.writable = writable;
	}

	public Archive getRoot() {
		return root;
	}

	/** The document the root group shows, null if none. */
	public Document2 getDocument() {
		// A state without a root group has no document.
		return root == null ? null : root.getDocument();
	}

	public boolean isWritable() {
		return writable;
	}
}
