package unnamed;

/** Builds the scene content of an attachment (its branch) for a view of the given kind. */
public interface RequestProcessor {

	/**
	 * Fills the branch of the attachment.
	 *
	 * @param key    the attachment whose branch is built
	 * @param hint   the context the scene is built in
	 * @param filter the kind of view it is built for
	 * @return the attachment, filled
	 */
	Attachment process(Attachment key, AppContext3 hint, Filter5 filter);
}
