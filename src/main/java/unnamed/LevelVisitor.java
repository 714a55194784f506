package unnamed;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.function.Predicate;

/**
 * Sorts the nodes of the source tree by level (generation) while it is traversed, then writes the
 * points of one generation after the other into the data file of the exporter's output cloud,
 * adding an index entry (node key, offset and length, as the import writes them) for each node. The
 * output cloud counts the generations and is complete once every node of the tree was visited.
 */
public class LevelVisitor implements Predicate<Node5>, AutoCloseable {

	private final CloudExporter exporter;
	/**
	 * Sorted by level, so generations come in order; only OctreeNode2 nodes are kept for writing.
	 */
	private final Map<Integer, List<OctreeNode2>> levels = new TreeMap<>();
	private long total = -1;
	private long visited;
	private DataOutputStream data;
	private long offset;

	public LevelVisitor(CloudExporter exporter) {
		this.exporter = exporter;
	}

	@Override
	public boolean test(Node5 node) {
		Quantizer<Cell> cloud = exporter.outputCloud;
		// Counted from the first node tested, so the traversal must start at the root.
		if (total < 0)
			total = node.countAll(n -> true);
		int level = node.getLevel();
		if (node instanceof OctreeNode2)
			levels.computeIfAbsent(level, l -> new ArrayList<>()).add((OctreeNode2) node);
		// One more than the deepest level seen: a tree with only the root has 1 generation.
		cloud.generation = Math.max(cloud.generation, level + 1);
		// The cloud is finished once as many nodes were visited as the root counted.
		if (++visited >= total)
			cloud.finish();
		return true;
	}

	/** Writes the points of the nodes of the generation and their index entries. */
	public void processGeneration(short generation) throws IOException {
		Quantizer<Cell> cloud = exporter.outputCloud;
		// Opened for the first generation and kept open across generations until close.
		if (data == null)
			data = new DataOutputStream(new BufferedOutputStream(new FileOutputStream(cloud.getDataFile())));
		if (cloud.indexData == null)
			cloud.indexData = new ByteArrayOutputStream();
		DataOutputStream index = new DataOutputStream(cloud.indexData);
		// A generation with no nodes writes nothing.
		for (OctreeNode2 node : levels.getOrDefault((int) generation, List.of())) {
			byte[] points = node.fetchData();
			int length = points == null ? 0 : points.length;
			if (length > 0)
				data.write(points);
			// Each entry is 16 bytes: key, offset and length.
			index.writeLong(keyOf(node));
			index.writeInt((int) offset);
			index.writeInt(length);
			// Offsets run on across generations, since all share one data file.
			offset += length;
			cloud.entryCount++;
			cloud.dataSize = offset;
		}
		// Flushed so indexData holds every entry written.
		index.flush();
		data.flush();
	}

	/** The key of the node: 0 the root, the node below of an octant key * 8 + octant + 1 (as OctreeCell.getChild). */
	private static long keyOf(Node5 node) {
		// Root 0, its child in octant 3 is 4, and that node's child in octant 0 is 4 * 8 + 0 + 1 =
		// 33.
		return node.getParent() == null ? 0 : keyOf(node.getParent()) * 8 + node.getOctant() + 1;
	}

	@Override
	public void close() throws IOException {
		// Only the data file is closed; the index stays in memory.
		if (data != null)
			data.close();
	}
}
