package unnamed;

import java.nio.file.Path;
import java.util.List;

/**
 * What scanning the inputs of an import found: the point sources, the root of the file system they
 * are read from (null when unknown) and how many points they hold together.
 */
public class SourceScan {

	public final List<LineSource> sources;
	public final Path root;
	public final long pointCount;

	/** Counts the points of the sources (each source counts its own, reading them if it must). */
	public SourceScan(List<LineSource> sources, Path root) {
		// The list is kept as passed, not copied.
		this.sources = sources;
		this.root = root;
		// A null list counts as zero points. The sum is taken once, so later changes to the
		// sources don't update pointCount.
		long count = 0;
		if (sources != null)
			for (LineSource source : sources)
				count += source.getSize();
		this.pointCount = count;
	}
}
