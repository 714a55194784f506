package unnamed;

/**
 * What happens to an edit command that the scene object has no handler for: it is logged and the
 * object is drawn again as it stands, so that the view drops what the pointer had drawn.
 */
public final class CommandFallback {

	private CommandFallback() {
	}

	/** Handles the command the object didn't run; start and end are the ends of the pointer's drag. */
	public static void handle(SceneObject target, String command, Picture picture, Object start, Object end, int x, int y) {
		// With no object there is nothing to log or redraw.
		if (target == null)
			return;
		Log.LOGGER.debug("Command not handled by {}: {} ({}, {}) from {} to {}", target.getDisplayName(), command, x, y, start, end);
		// The picks are cleared before the repaint so that the redraw leaves out what the pointer
		// had marked.
		target.clearPicks();
		target.repaint();
	}
}
