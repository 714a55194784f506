/*
 * Covers point-cloud import and archive handling. ChunkCacheLoader.run sorts text point files into
 * a cache folder of cells, Quantizer loads them back, and each cell's points are checked against
 * the lines written. Other tests cover bad input lines and a run without enough direct memory,
 * done in a child JVM through main. They also cover locator files read by Archive and migrated by
 * LocatorExporter, loaders given missing or junk files, and an image tile's asynchronous load. The
 * @TempDir field gives every test a fresh folder, which writePoints, importCache and
 * writeLocatorFile write into.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.DataOutputStream;
import java.io.FileNotFoundException;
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
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.jogamp.java3d.loaders.IncorrectFormatException;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class PointCloudTest {

	/**
	 * JUnit injects a new temporary directory per test, so cache folders and inputs from one test
	 * never reach another.
	 */
	@TempDir
	Path dir;

	/** 4,000 points, x y z (in mm) and r g b, written as a text point file; their lines by position. */
	private Map<String, String> writePoints(Path file) throws IOException {
		// A fixed seed writes the same 4,000 points on every run, so failures repeat.
		Random random = new Random(7);
		List<String> lines = new ArrayList<>();
		Map<String, String> byPosition = new HashMap<>();
		for (int i = 0; i < 4000; i++) {
			// x and y range over 0 to 9.999 and z over 0 to 4.999. Locale.US forces a dot as
			// decimal mark, and read points are re-formatted the same way to find their lines.
			String xyz = String.format(Locale.US, "%.3f %.3f %.3f", random.nextInt(10000) / 1000.0,
					random.nextInt(10000) / 1000.0, random.nextInt(5000) / 1000.0);
			String line = xyz + " " + random.nextInt(256) + " " + random.nextInt(256) + " " + random.nextInt(256);
			lines.add(line);
			// The key is the formatted position text, rebuilt from each read point to look up the
			// line it must match.
			byPosition.put(xyz, line);
		}
		Files.write(file, lines);
		return byPosition;
	}

	/** Imports the points into a cache folder with a 200-point cell limit, as the loader's run does. */
	private Map<String, String> importCache(Path out) throws IOException {
		Path input = dir.resolve("points.xyz");
		Map<String, String> written = writePoints(input);
		// The final arguments are the 200-point cell limit and a message consumer that ignores
		// messages; run must report success.
		assertTrue(ChunkCacheLoader.run(input, PointListFormat.XYZ, out, dir, null, m -> { }, 200, new ProgressTracker()));
		return written;
	}

	@Test
	void importSortsThePointsIntoCellsThatReadBackEqual() throws IOException {
		Path out = dir.resolve("cache");
		Map<String, String> written = importCache(out);

		Quantizer<Cell> cloud = new Quantizer<>(Cell.class, out);
		cloud.load();
		assertEquals(3, cloud.getHeader().getAttributes().size());
		// The bounds must cover the generated spans of 10 in x and 5 in z; y is not checked.
		assertTrue(cloud.bounds.getSizeX() >= 10 && cloud.bounds.getSizeZ() >= 5, "bounds: " + cloud.bounds);
		List<Node5> nodes = new ArrayList<>();
		cloud.getCell().getRoot().traverse(Mode.DEPTH_FIRST, n -> nodes.add(n));
		// More than eight nodes shows the root was split, as 4,000 points cannot fit one 200-point
		// cell.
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
				// Colour is packed as 0xRRGGBB; for r 200, g 10, b 3 the shifts give back "200 10
				// 3", so the whole written line must be rebuilt exactly.
				assertEquals(written.get(xyz), xyz + " " + (c >> 16 & 255) + " " + (c >> 8 & 255) + " " + (c & 255));
				app.math.PointD3 min = cell.getCellBounds().getMin(), max = cell.getCellBounds().getMax();
				// Each point must lie within its cell's box in x and z, with 1e-3 allowed for
				// three-decimal rounding.
				assertTrue(p.getX() >= min.x - 1e-3 && p.getX() <= max.x + 1e-3 && p.getZ() >= min.z - 1e-3 && p.getZ() <= max.z + 1e-3, xyz + " in " + cell.getLabel());
			}
			assertEquals(cell.getPointCount(), read);
			total += read;
		}
		// With every point matching its line and the counts summing to 4,000, none was lost or
		// added.
		assertEquals(4000, total);
	}

	/** 1,000 points at one spot, 100 a cell: the cell at the depth limit outgrows it and is kept in its own file. */
	@Test
	void aCellKeptInItsOwnFileLoadsBack() throws IOException {
		// One point at the origin and 999 at (1, 2, 3) give the cloud a size while nearly all
		// points share a spot that no subdivision can split.
		List<String> lines = new ArrayList<>(List.of("0 0 0 0 0 0"));
		List<Integer> colors = new ArrayList<>(List.of(0));
		for (int i = 1; i < 1000; i++) {
			lines.add("1 2 3 " + (i & 255) + " " + (i >> 8) + " 7");
			// Red is i & 255, green i >> 8 (0 to 3 below 1,000), blue 7; for i = 300 that is 44,
			// 1, 7, so every colour is distinct.
			colors.add((i & 255) << 16 | (i >> 8) << 8 | 7);
		}
		Path input = Files.write(dir.resolve("spot.xyz"), lines);
		Path out = dir.resolve("cache");
		assertTrue(ChunkCacheLoader.run(input, PointListFormat.XYZ, out, dir, null, m -> { }, 100, new ProgressTracker()));

		Quantizer<Cell> cloud = new Quantizer<>(Cell.class, out);
		cloud.load();
		List<Integer> read = new ArrayList<>();
		cloud.getCell().getRoot().traverse(Mode.DEPTH_FIRST, n -> {
			((OctreeNode2) n).iterator(1).forEachRemaining(p -> read.add(p.getColor() & 0xffffff));
			return true;
		});
		// Traversal order differs from file order, so both lists are sorted before the one-for-one
		// comparison.
		read.sort(null);
		colors.sort(null);
		assertEquals(1000, read.size());
		assertEquals(colors, read);
	}

	/** The import as the case below runs it, in a JVM of its own with 16 MB of direct memory. */
	public static void main(String[] args) {
		// Runs as the child JVM's entry: args[0] is the input file, args[1] the cache folder; the
		// printed result is what the parent reads.
		System.out.println("imported " + ChunkCacheLoader.run(Path.of(args[0]), PointListFormat.XYZ, Path.of(args[1]), Path.of(args[0]).getParent(),
				null, m -> { }, 200, new ProgressTracker()));
		// exit ends the child even if other threads are still running, so the parent's wait
		// returns.
		System.exit(0);
	}

	/** The 500 read buffers don't fit in the direct memory: the import ends false instead of throwing. */
	@Test
	void importWithoutRoomForItsBuffersEndsFalse() throws Exception {
		Path input = dir.resolve("points.xyz");
		writePoints(input);
		// Starts the same java with direct memory capped at 16 MB and the test's class path,
		// running this class's main.
		Process java = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "java").toString(), "-XX:MaxDirectMemorySize=16m", "-cp",
				System.getProperty("java.class.path"), PointCloudTest.class.getName(), input.toString(), dir.resolve("cache").toString())
				.redirectErrorStream(true).start();
		// Output, with stderr merged, is read fully before waiting, so the child cannot block on a
		// full pipe.
		String output = new String(java.getInputStream().readAllBytes());
		assertEquals(0, java.waitFor(), output);
		assertTrue(output.contains("imported false"), output);
	}

	/** A locator file: the magic number of node files, then a root holding one locator of the folder. */
	private Path writeLocatorFile(Path folder) throws IOException {
		HierarchyNode root = new HierarchyNode(null, new RootData());
		// The locator's path is set to the folder, which archiveLoadsItsLocator expects to read
		// back.
		Locator locator = new Locator(new FileHandler(new Item(), folder, false));
		locator.getPathHolder().set(folder);
		root.addPayload(locator);
		Path file = folder.resolve("scan.loc");
		try (DataOutputStream out = new DataOutputStream(Files.newOutputStream(file))) {
			// The node-file magic number comes first, ahead of the root's own data, as Archive
			// expects.
			out.writeInt(NodeFile.getMagic());
			assertTrue(root.write(out));
		}
		return file;
	}

	@Test
	void importOfAFileWithABadLineEndsFalseAndTellsTheLine() throws IOException {
		// One line has a non-number field and one has only words; each sits among valid lines, and
		// run must return false and report that line.
		for (String bad : new String[] { "1 1 oops", "hello world" }) {
			Path input = Files.write(dir.resolve("bad.xyz"), List.of("1 2 3", "4 5 6", bad, "7 8 9"));
			List<String> messages = new ArrayList<>();
			assertFalse(ChunkCacheLoader.run(input, PointListFormat.XYZ, dir.resolve("cache"), dir, null, messages::add, 200, new ProgressTracker()));
			assertTrue(messages.contains("Not a point: " + bad), messages.toString());
		}
	}

	@Test
	void archiveLoadsItsLocator() throws IOException {
		Path folder = Files.createDirectories(dir.resolve("a/b"));
		Archive archive = new Archive(writeLocatorFile(folder), null, null, false, NodeInfo.LOCATOR_V1);
		assertTrue(archive.load());
		assertEquals(folder, HierarchyNode.find(archive.getHierarchy(), SearchMode.DFS).getPath());
	}

	@Test
	void locatorsExportFromALocatorFileAndTheSourceStays() throws IOException {
		Path folder = Files.createDirectories(dir.resolve("a/b"));
		Path file = writeLocatorFile(folder);
		// A locator file migrates with result 0 and stays in place.
		assertEquals(0, new LocatorExporter().migrate(file.toFile(), null));
		assertTrue(Files.exists(file));

		Path zip = folder.resolve("loc.zip");
		try (ZipOutputStream out = new ZipOutputStream(Files.newOutputStream(zip))) {
			out.putNextEntry(new ZipEntry("layer.txt"));
			out.write("layer".getBytes());
		}
		// With no target, the zip's entries are unpacked into the zip's own folder, and the zip
		// stays.
		new LocatorExporter().migrate(zip.toFile(), null);
		assertTrue(Files.exists(zip));
		assertEquals("layer", Files.readString(folder.resolve("layer.txt")));

		Path out = dir.resolve("new/out");
		// The target folder does not exist yet; the migration must create it and unpack there.
		new LocatorExporter().migrate(zip.toFile(), out.toFile());
		assertEquals("layer", Files.readString(out.resolve("layer.txt")), "unpacked into the new folder");
	}

	@Test
	void locatorExportRefusesATextFileAndAMissingFile() throws IOException {
		Path text = Files.writeString(dir.resolve("plain.txt"), "not an archive\n");
		// A plain text file and a missing file both give -3.
		assertEquals(-3, new LocatorExporter().migrate(text.toFile(), null));
		assertEquals(-3, new LocatorExporter().migrate(dir.resolve("missing.loc").toFile(), null));
	}

	@Test
	void loadingAMissingCloudThrowsFileNotFound() {
		assertThrows(FileNotFoundException.class, () -> new PointCloudLoader().load(dir.resolve("missing.e57").toString()));
	}

	@Test
	void loadingAFileThatIsNoCloudThrowsIncorrectFormat() throws IOException {
		Path junk = Files.writeString(dir.resolve("junk.e57"), "hello world\n");
		assertThrows(IncorrectFormatException.class, () -> new PointCloudLoader().loadBytes(junk.toFile()));
	}

	/** A tile without a calibration shows the default image as its backup and its primary image, both ready. */
	@Test
	void imageTileLoadEndsWithItsPrimaryImage() {
		List<java.awt.image.BufferedImage> seen = new ArrayList<>();
		// The callback runs once per image and returns false each time; join waits for the load to
		// end, whose result must be true.
		assertTrue(new ImageTile(null, null).loadAsync(image -> {
			seen.add(image);
			return false;
		}).join());
		assertEquals(2, seen.size());
	}
}
