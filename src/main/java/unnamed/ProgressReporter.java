package unnamed;

import java.io.IOException;
import java.util.function.Predicate;

/**
 * Follows the traversal of an export: adds up the bytes of the nodes handed over and answers the
 * share of the exporter's total work they make; when closed it reports the last progress.
 */
public class ProgressReporter implements Predicate<Node5>, AutoCloseable {

	private final CloudExporter exporter;
	private volatile long done;

	public ProgressReporter(CloudExporter exporter) {
		this.exporter = exporter;
	}

	@Override
	public boolean test(Node5 node) {
		// Only octree nodes add bytes; other nodes pass without counting.
		if (node instanceof OctreeNode2)
			done += ((OctreeNode2) node).getByteSize();
		// Always true, so the traversal goes on through every node.
		return true;
	}

	/** The work done, in percent (0 to 100). */
	public float getProgress() {
		// With no total work known, any byte counted means done (100), none means 0.
		if (exporter.totalWork <= 0)
			return done > 0 ? 100f : 0f;
		// Capped at 100: 50 of 200 bytes gives 25, and 300 of 200 gives 100, not 150.
		return Math.min(100f, done * 100f / exporter.totalWork);
	}

	@Override
	public void close() throws IOException {
		exporter.progressListener.accept(getProgress());
	}
}
