package unnamed;

import java.io.File;
import java.nio.file.Path;
import java.nio.file.Paths;

/**
 * The octree an import sorts points into: the bounds it covers and its root cell, whose file lies in
 * the output folder of the settings; the cells below are made as points reach them.
 */
public class CellTree {

	private final BoundingBox2 bounds;
	private final ImportSettings settings;
	private final OctreeCell root;

	public CellTree(BoundingBox2 bounds, ImportSettings settings) {
		this.bounds = bounds;
		this.settings = settings;
		Path folder = settings != null && settings.output != null ? settings.output : Paths.get("");
		// The root always has id "r", index 0 and the file name r.bin. Two trees on the same
		// folder therefore share that file.
		this.root = new OctreeCell("r", 0L, new File(folder.toFile(), "r.bin"), bounds);
	}

	public OctreeCell getRoot() {
		return root;
	}

	public BoundingBox2 getBounds() {
		return bounds;
	}

	public ImportSettings getSettings() {
		return settings;
	}
}
