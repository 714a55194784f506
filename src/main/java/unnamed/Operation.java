package unnamed;

/** How a start of the application (or of one of its operations) ended. */
public enum Operation {
	SUCCESS,
	FAILED,
	USER_ABORT,
	NO_PROJECT,
	DUPLICATE_PROJECT,
	PROJECT_SECURITY,
	NO_LICENCE,
	LICENCE_REJECTED,
	NOTALLOAWED_BYADMIN;

	public boolean isSuccess() {
		// Only SUCCESS succeeds; USER_ABORT counts as not successful too.
		return this == SUCCESS;
	}
}
