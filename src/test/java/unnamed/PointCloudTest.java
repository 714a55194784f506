package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class PointCloudTest {

	@TempDir
	Path dir;

	/** 4,000 points, x y z (in mm) and r g b, written as a text point file; their lines by position. */
	private Map<String, String> writePoints(Path file) throws IOException {
		Random random = new Random(7);
		List<String> lines = new ArrayList<>();
		Map<String, String> byPosition = new HashMap<>();
		for (int i = 0; i < 4000; i++) {
			String xyz = String.format(Locale.US, "%.3f %.3f %.3f", random.nextInt(10000) / 1000.0,
					random.nextInt(10000) / 1000.0, random.nextInt(5000) / 1000.0);
			String line = xyz + " " + random.nextInt(256) + " " + random.nextInt(256) + " " + random.nextInt(256);
			lines.add(line);
			byPosition.put(xyz, line);
		}
		Files.write(file, lines);
		return byPosition;
	}

	/** Imports the points into a cache folder with a 200-point cell limit, as the loader's run does. */
	private Map<String, String> importCache(Path out) throws IOException {
		Path input = dir.resolve("points.xyz");
		Map<String, String> written = writePoints(input);
		assertTrue(ChunkCacheLoader.run(input, Settings2.XYZ, out, dir, null, m -> { }, 200, new ProgressTracker()));
		return written;
	}

	@Test
	void importSortsThePointsIntoCellsThatReadBackEqual() throws IOException {
		Path out = dir.resolve("cache");
		Map<String, String> written = importCache(out);

		Quantizer<Cell> cloud = new Quantizer<>(Cell.class, out);
		cloud.load();
		List<Node5> nodes = new ArrayList<>();
		cloud.getCell().getRoot().traverse(Mode.DEPTH_FIRST, n -> nodes.add(n));
		assertTrue(nodes.size() > 8, "cells: " + nodes.size());

		int total = 0;
		for (Node5 node : nodes) {
			OctreeNode2 cell = (OctreeNode2) node;
			assertTrue(cell.getPointCount() <= 200);
			int read = 0;
			for (Iterator<Point2> it = cell.iterator(1); it.hasNext(); read++) {
				Point2 p = it.next();
				String xyz = String.format(Locale.US, "%.3f %.3f %.3f", p.getX(), p.getY(), p.getZ());
				int c = p.getColor();
				assertEquals(written.get(xyz), xyz + " " + (c >> 16 & 255) + " " + (c >> 8 & 255) + " " + (c & 255));
				app.math.PointD3 min = cell.getCellBounds().getMin(), max = cell.getCellBounds().getMax();
				assertTrue(p.getX() >= min.x - 1e-3 && p.getX() <= max.x + 1e-3 && p.getZ() >= min.z - 1e-3 && p.getZ() <= max.z + 1e-3, xyz + " in " + cell.getLabel());
			}
			assertEquals(cell.getPointCount(), read);
			total += read;
		}
		assertEquals(4000, total);
	}
}
