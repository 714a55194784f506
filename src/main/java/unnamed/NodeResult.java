package unnamed;

/** Outcome of handling one node while loading a tree: it went in, was left out on purpose, or failed. */
public enum NodeResult {
	SUCCESS,
	SKIP,
	FAIL;

	/**
	 * Only SUCCESS counts; SKIP and FAIL both give false.
	 */
	public boolean isSuccess() {
		return this == SUCCESS;
	}
}
