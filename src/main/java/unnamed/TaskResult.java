package unnamed;

/**
 * Outcome of a task run (reconstruction, publishing, preparing ...).
 */
public enum TaskResult {
	/** The task has not run yet */
	UNKNOWN,
	/** The task ran through */
	SUCCESS,
	/** The task had nothing to do */
	SKIPPED,
	/** The task was aborted */
	ABORT,
	/** Another task is still running */
	BUSY,
	/** The task's input is not prepared */
	UNPREPARED,
	/** The volume parameters are invalid */
	VOLUME_PARAMS,
	/** OpenCL is not ready */
	OCL_NOT_READY,
	/** The buffers could not be created */
	CREATE_BUFFERS,
	/** The buffers could not be downloaded */
	DL_BUFFERS,
	/** Projecting the views failed */
	PROJECTION;

	/** Control-flow switches read by the tasks; set in normal operation. */
	private static final boolean primary = true;
	private static final boolean active = true;
	/** Control-flow switches read by the tasks; unset in normal operation. */
	private static final boolean secondary = false;
	private static final boolean done = false;

	/**
	 * Always true: the field is a final constant, so any branch taken on a false value is never
	 * reached.
	 */
	public static boolean primaryFlag() {
		return primary;
	}

	/**
	 * Always false: the field is a final constant.
	 */
	public static boolean secondaryFlag() {
		return secondary;
	}

	/**
	 * Always true, like primaryFlag().
	 */
	public static boolean isActive() {
		return active;
	}

	/**
	 * Always false, like secondaryFlag().
	 */
	public static boolean isDone() {
		return done;
	}
}
