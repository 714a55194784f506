package unnamed;

import java.util.concurrent.ExecutorService;

/** A handle on the worker threads a task started: invalidating it stops them. */
public class WorkerPool {

	private final ExecutorService executor;

	public WorkerPool(ExecutorService executor) {
		this.executor = executor;
	}

	/** Stops the workers, dropping the work not yet started. */
	public void invalidate() {
		executor.shutdownNow();
	}
}
