package unnamed;

class TimedTask implements Runnable {
	final Runnable task;
	/** Next run time in nanoseconds. */
	long timeValue;
	/**
	 * How many nanoseconds earlier than {@link #timeValue} this task may
	 * start.
	 */
	long earlyStart = 0;

	@Override
	public void run() {
		task.run();
	}

	public boolean isRepeating() {
		return false;
	}

	/** Sets the next run time of this task, relative to now, in nanoseconds. */
	public void schedule(long earliestValue, long latestValue) {
		timeValue = System.nanoTime() + earliestValue;
		long latest = latestValue;
	}

	/**
	 * If this task is due at time t, allowing for {@link #earlyStart}.
	 */
	public boolean isDue(long t) {
		return t - timeValue > -this.earlyStart;
	}

	public TimedTask(Runnable run, long interval, long overdue) {
		task = run;
		this.earlyStart = overdue;
		timeValue = System.nanoTime() + interval;
	}
}
