package unnamed;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.BiConsumer;

/**
 * A task that runs on a worker thread ({@link #execute()}) and shows its progress and messages in a
 * {@link ProgressPanel} and in a {@link ParserContext}. Subclasses do their work in {@link #doInBackground()},
 * calling the super method first.
 */
public class BackgroundTask implements Runnable, BiConsumer<Float, String>, ParserContext {

	/**
	 * A cached pool gives each task an idle thread or a new one; daemon threads never keep the JVM
	 * from exiting while tasks still run.
	 */
	private static final ExecutorService WORKERS = Executors.newCachedThreadPool(runnable -> {
		Thread thread = new Thread(runnable, "BackgroundTask");
		thread.setDaemon(true);
		return thread;
	});

	/** State shared by the tasks, see {@link #currentStateValue()} */
	private static volatile int sharedState;
	/** Guard of the table renderers; unset in normal operation */
	private static volatile int flag;
	/** Id of the next task */
	private static final java.util.concurrent.atomic.AtomicInteger NEXT_ID = new java.util.concurrent.atomic.AtomicInteger();

	/** Panel showing the progress; may be null */
	protected final ProgressPanel progressPanel;
	/** Same panel as {@link #progressPanel} */
	protected final ProgressPanel progress;

	private volatile boolean started;
	private volatile boolean busy;
	private volatile boolean finished;
	private volatile boolean cancelled;
	/** Progress in percent */
	private volatile float percent;
	private volatile String status;

	/**
	 * Ids start at 1 and count every task created, including ones never run.
	 */
	private final int taskId = NEXT_ID.incrementAndGet();
	private final ConfigStore config = new ConfigStore();
	private String name;
	private String group;
	private TaskRunner runner;
	private final StringListStore messages = new StringListStore();
	/**
	 * Starts as the null reporter, so the reporting calls need no null check; attach refuses null,
	 * so it stays set.
	 */
	private ParserContext reporter = NullReporter.INSTANCE;
	/** The stage ranges the task's progress is split into when it runs as part of a larger job; may be null */
	private RangeMap rangeMap;

	public BackgroundTask() {
		this(null);
	}

	public BackgroundTask(ProgressPanel progressPanel) {
		this.progressPanel = progressPanel;
		this.progress = progressPanel;
	}

	/**
	 * Does the work of the task; this base marks the task as started and running.
	 *
	 * @return the result code of the task, null for none
	 */
	public Integer doInBackground() {
		// Subclasses call this first, so the task counts as started even when run directly rather
		// than through execute().
		this.started = true;
		return null;
	}

	/** Runs the task on a worker thread; from now on it counts as started, so it is not handed out again */
	public void execute() {
		// Set before the pool takes the task, so isStarted() is true at once, even before a worker
		// picks it up.
		this.started = true;
		WORKERS.execute(this);
	}

	@Override
	public void run() {
		try {
			// Only RuntimeExceptions are logged and reported; done() runs in any case, so the
			// runner always hears of the end.
			doInBackground();
		} catch (RuntimeException ex) {
			Log.LOGGER.error(Log.stackTrace(ex));
			this.reporter.error(ex);
		} finally {
			done();
		}
	}

	/** Marks the task as finished and tells its runner that it ended or was cancelled, so the runner starts the next */
	public void done() {
		// Set before anyone is told, so listeners and the runner already see isDone() true.
		this.finished = true;
		if (this.progressPanel != null) {
			this.progressPanel.finish();
		}
		fireTaskEvent(CheckListener::onTaskFinished);
		// Read once into a local, so a clearRunner() in between can't null it before the
		// event-thread call.
		TaskRunner runner = this.runner;
		if (runner != null) {
			ConfigStore data = new ConfigStore();
			data.set(TASK_KEY, this);
			StoreHolder holder = new StoreHolder(data);
			// on the event thread, as the views are told: one task's end at a time
			javax.swing.SwingUtilities.invokeLater(() -> {
				// Read when the event thread runs, so a cancel that arrives after the end but
				// before this runs still counts as cancelled.
				if (this.cancelled) {
					runner.onCancel(holder);
				} else {
					runner.onComplete(holder);
				}
			});
		}
	}

	/** Asks the task to stop; the work checks {@link #isCancelled()} */
	public void abort() {
		this.cancelled = true;
	}

	public boolean isCancelled() {
		return this.cancelled;
	}

	public boolean isDone() {
		return this.finished;
	}

	public boolean isStarted() {
		return this.started;
	}

	/** Marks the task as occupied, as when it stops on a cancel request */
	public void setBusy(boolean busy) {
		this.busy = busy;
	}

	/** @param value progress in percent */
	public void setProgress(int value) {
		setProgress(Float.valueOf(value));
	}

	/** Same as {@link #setProgress(int)} */
	public void publishProgress(int value) {
		setProgress(value);
	}

	/**
	 * @param value progress in percent; null for an undetermined progress
	 * @return false once the task is cancelled
	 */
	@Override
	public boolean setProgress(Float value) {
		updateProgress(value);
		fireTaskEvent(CheckListener::onTaskUpdated);
		// A null value leaves the percent as it was and only switches the panel to indeterminate.
		if (value != null) {
			publish(Math.round(value.floatValue()));
		} else if (this.progressPanel != null) {
			this.progressPanel.setIndeterminate(true);
		}
		// Workers can test this return value to stop early once cancelled.
		return !this.cancelled;
	}

	/** Sets the progress of the task and tells the reporter, without showing it in the panel */
	public void updateProgress(int value) {
		updateProgress(Float.valueOf(value));
	}

	private void updateProgress(Float value) {
		if (value != null) {
			// Null keeps the last known percent, so advance() goes on counting from it.
			this.percent = value.floatValue();
		}
		this.reporter.setProgress(value);
	}

	/** Shows the progress in percent in the panel */
	public void publish(int value) {
		if (this.progressPanel != null) {
			this.progressPanel.setIndeterminate(false);
			this.progressPanel.setProgressValue(value);
		}
	}

	/** @param step percent to add to the progress */
	@Override
	public void advance(float step) {
		// Adds to the stored percent: at 40 with a step of 12.5 it sets 52.5, which getPercent()
		// rounds to 53.
		setProgress(Float.valueOf(this.percent + step));
	}

	/** @return the progress in whole percent */
	public int getPercent() {
		return Math.round(this.percent);
	}

	/** Same as {@link #getPercent()} */
	public int getProgress() {
		return getPercent();
	}

	/** @return the panel showing the progress; may be null */
	public ProgressPanel getProgressPanel() {
		return this.progressPanel;
	}

	/** Shows the message as the task's current status */
	public void setStatus(String message) {
		this.status = message;
		// Every status is kept under the debug key, so getStrings() holds all the statuses in
		// order.
		this.messages.add(StringListStore.debugKey, message);
		if (this.progressPanel != null) {
			this.progressPanel.setInfoText(message);
		}
		this.reporter.setText(message);
	}

	/** Same as {@link #setStatus(String)} */
	public void setMessage(String message) {
		setStatus(message);
	}

	/** Same as {@link #setStatus(String)} */
	@Override
	public void setText(String text) {
		setStatus(text);
	}

	/**
	 * Shows progress and message; either may be null to keep the current one.
	 */
	@Override
	public void accept(Float percent, String message) {
		if (message != null) {
			setStatus(message);
		}
		if (percent != null) {
			setProgress(percent);
		}
	}

	/** @return the messages the task has shown */
	public StringListStore getStrings() {
		return this.messages;
	}

	public ParserContext getReporter() {
		return this.reporter;
	}

	/**
	 * @param reporter where the task reports its messages and progress from now on
	 * @return false if no reporter is given
	 */
	public boolean attach(ParserContext reporter) {
		// Null is refused and the current reporter stays.
		if (reporter == null) {
			return false;
		}
		this.reporter = reporter;
		return true;
	}

	/** The stage ranges of the task's progress, null when the task is not split into stages. */
	public RangeMap getRangeMap() {
		return this.rangeMap;
	}

	public void setRangeMap(RangeMap rangeMap) {
		this.rangeMap = rangeMap;
	}

	public String getTaskName() {
		// Without a set name the class's simple name is used.
		return this.name != null ? this.name : getClass().getSimpleName();
	}

	/** @return a number that tells this task from the others */
	public int getTaskId() {
		return this.taskId;
	}

	/** @return the parameters of the task */
	public ConfigStore getConfig() {
		return this.config;
	}

	public void setName(String name) {
		this.name = name;
	}

	/** @return name of the group of a {@link TaskRunner} the task runs in; null for the first group */
	public String getGroup() {
		return this.group;
	}

	/** @return the name of the task and its current status, for messages */
	public String getDescription() {
		return getTaskName() + (this.status != null ? ": " + this.status : "");
	}

	public void setRunner(TaskRunner runner) {
		this.runner = runner;
	}

	public void clearRunner() {
		this.runner = null;
	}

	/** Key of the task in the properties handed to its {@link CheckListener}s. */
	public static final String TASK_KEY = "task";

	/**
	 * Copy-on-write, so events can walk the list while listeners are added or removed from other
	 * threads.
	 */
	private final java.util.List<CheckListener> checkListeners = new java.util.concurrent.CopyOnWriteArrayList<>();

	/** Tells the listener (once, however often added) of the task's progress and end. */
	public void addListener(CheckListener listener) {
		// Null and repeated listeners are ignored, so each one is told only once per event.
		if (listener != null && !this.checkListeners.contains(listener)) {
			this.checkListeners.add(listener);
		}
	}

	public void removeListener(CheckListener listener) {
		this.checkListeners.remove(listener);
	}

	/** Hands the task, under {@link #TASK_KEY}, to the step of each listener, on the event thread (listeners are views). */
	protected void fireTaskEvent(BiConsumer<CheckListener, DrHolder> step) {
		// Nothing is built or queued when no one listens.
		if (this.checkListeners.isEmpty()) {
			return;
		}
		PropertyMap properties = new PropertyMap();
		properties.put(TASK_KEY, this);
		DrHolder holder = new DrHolder(properties);
		Runnable fire = () -> {
			for (CheckListener listener : this.checkListeners) {
				step.accept(listener, holder);
			}
		};
		// Already on the event thread the listeners are told at once; from any other thread the
		// call is queued there.
		if (javax.swing.SwingUtilities.isEventDispatchThread()) {
			fire.run();
		} else {
			javax.swing.SwingUtilities.invokeLater(fire);
		}
	}

	/** @return the state shared by the tasks */
	public static int currentStateValue() {
		return sharedState;
	}

	public static void applyState(int state) {
		sharedState = state;
	}

	public static int getFlag() {
		return flag;
	}
}
