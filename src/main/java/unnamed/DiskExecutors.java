package unnamed;

import java.nio.file.Path;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * One single-thread executor per disk (file-system root): the reads and writes of one disk follow each
 * other instead of competing, while different disks work side by side.
 */
public final class DiskExecutors {

	private static final Map<String, ExecutorService> byRoot = new ConcurrentHashMap<>();

	private DiskExecutors() {
	}

	/** The executor of the disk the path lies on (that of the working directory for a relative path). */
	public static ExecutorService forPath(Path path) {
		// The path is made absolute first, so a relative path maps to the working directory's
		// root. A null path or one without a root shares a single executor.
		Path root = path == null ? null : path.toAbsolutePath().getRoot();
		String key = root == null ? "" : root.toString();
		// computeIfAbsent makes at most one executor per root, even under concurrent calls. Daemon
		// threads keep idle executors from holding the JVM open.
		return byRoot.computeIfAbsent(key, k -> Executors.newSingleThreadExecutor(task -> {
			Thread thread = new Thread(task, "disk " + k);
			thread.setDaemon(true);
			return thread;
		}));
	}

	/** How many disks have an executor. */
	public static int count() {
		return byRoot.size();
	}
}
