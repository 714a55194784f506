package unnamed;

/**
 * An event of a {@link TaskRunner}: its status code and reason (the runner's STATUS_ constants)
 * and its values (runner, index, progress, task) by name.
 */
public class DataEvent2 {
	private final ConfigStore data;
	private final int status;
	private final int reason;

	public DataEvent2(ConfigStore data, int status, int reason) {
		this.data = data;
		this.status = status;
		this.reason = reason;
	}

	public ConfigStore getData() {
		return data;
	}

	public int getStatus() {
		return status;
	}

	public int getReason() {
		return reason;
	}

	/** Whether the runner has run out of tasks (finished its work, or found nothing more to do). */
	public boolean isComplete() {
		// Only the status decides; the reason is not looked at.
		return status == TaskRunner.STATUS_OUT_OF_RANGE;
	}
}
