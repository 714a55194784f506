package unnamed;

/** How an interactive tool's work stands or ended, as its status line shows it. */
public enum Result {
	/** waiting for the next input */
	NORMAL,
	/** the work is being done */
	IN_PROGRESS,
	/** the work was done */
	SUCCESS,
	/** the work was done, with something to look at */
	WARN,
	/** the work could not be done */
	FAILED,
	/** the tool was stopped */
	ABORT,
	/** done, with nothing to show */
	SILENT
}
