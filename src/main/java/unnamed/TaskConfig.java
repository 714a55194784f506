package unnamed;

/**
 * A task of the task table's demonstration: it counts through its loops, a tenth of a second each,
 * and shows the progress. It runs in its group of a {@link TaskRunner}; the group's parent is the
 * group it is shown under.
 */
class TaskConfig extends BackgroundTask {

	private static final long STEP_MILLIS = 100;

	private final int taskId;
	private final int loopDuration;
	private final int firstLoop;
	private String groupName;
	private String parentGroupName;

	/**
	 * @param progressPanel where the progress shows; may be null
	 * @param taskId        number the task is shown with
	 * @param loopDuration  number of loops the task runs
	 * @param groupName     group of the runner the task runs in; null for the first
	 * @param firstLoop     loop the task starts at
	 */
	TaskConfig(ProgressPanel progressPanel, int taskId, int loopDuration, String groupName, int firstLoop) {
		super(progressPanel);
		this.taskId = taskId;
		// There is at least one loop, so the progress never divides by zero.
		this.loopDuration = Math.max(1, loopDuration);
		this.groupName = groupName;
		// A negative start becomes 0. A start at or past loopDuration runs no loops.
		this.firstLoop = Math.max(0, firstLoop);
	}

	@Override
	public Integer doInBackground() {
		super.doInBackground();
		for (int loop = firstLoop; loop < loopDuration && !isCancelled(); loop++) {
			try {
				Thread.sleep(STEP_MILLIS);
			} catch (InterruptedException ex) {
				// The interrupt flag is restored for the caller before the task aborts.
				Thread.currentThread().interrupt();
				abort();
				break;
			}
			// Integer progress: with 10 loops, the loop at index 4 reports 50, and the last loop
			// reports 100.
			setProgress(100 * (loop + 1) / loopDuration);
		}
		// A cancelled task reports STATUS_TASK_ENDED, even after its last loop.
		return isCancelled() ? TaskRunner.STATUS_TASK_ENDED : TaskRunner.STATUS_OK;
	}

	@Override
	public int getTaskId() {
		return taskId;
	}

	public void setTaskName(String taskName) {
		setName(taskName);
	}

	@Override
	public String getGroup() {
		return groupName;
	}

	public void setGroupName(String groupName) {
		this.groupName = groupName;
	}

	public String getParentGroupName() {
		return parentGroupName;
	}

	public void setParentGroupName(String parentGroupName) {
		this.parentGroupName = parentGroupName;
	}
}
