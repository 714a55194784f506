package unnamed;

/**
 * Shows the progress of loading a {@link DocumentSession} in a {@link ProgressPanel}.
 */
class ProgressAdapter extends BackgroundTask {

	ProgressAdapter(DocumentSession session, ProgressPanel panel) {
		super(panel);
		// A session without a file keeps the task's own name.
		if (session.getFile() != null) {
			setName(session.getFile().getName());
		}
	}
}
