package unnamed;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * An opened data archive (a scan file): its file, the tile specifications found in it by key
 * (read from its header and XML section when opened), and when it was written. Opened archives
 * can be kept in a cache, so that each file is read once. The text tables (entry names, flags,
 * names) are shared by all archives.
 */
public class ArchiveContext {

	/** The first row the data sets of an archive are read from. */
	public static final int defaultStart = 0;
	/** The playback mode used when none is given: from the start, once. */
	public static final int defaultMode = defaultStart;

	private static final Map<File, ArchiveContext> cache = new ConcurrentHashMap<>();
	/**
	 * These are volatile so a new table is seen by all threads. The arrays are stored as given,
	 * not copied.
	 */
	private static volatile String[] entries = new String[0], flags = new String[0], names = new String[0],
			currentFlags = new String[0];

	public final File file;
	private final Map<String, TileSpec> specs = new LinkedHashMap<>();
	/** How the data sets of the archive are read. */
	public final ReadSettings settings = new ReadSettings();
	private java.nio.channels.FileChannel source;

	/** The reading options of an archive. */
	public static final class ReadSettings {
		/** The playback mode the data sets are read with. */
		public int mode = defaultMode;
	}

	/** The open file of the archive, shared by its readers (positional reads only). */
	public synchronized java.nio.channels.FileChannel getSource() throws java.io.IOException {
		// The channel is reopened if a reader closed it. The method is synchronized so that two
		// threads never open it twice.
		if (source == null || !source.isOpen())
			source = java.nio.channels.FileChannel.open(file.toPath(), java.nio.file.StandardOpenOption.READ);
		return source;
	}

	public ArchiveContext(File file) {
		this.file = file;
	}

	/** The archive of the file, read (see {@link #read()}); with the cache, the one opened before for the same file. */
	public static ArchiveContext open(File file, boolean useCache) {
		if (!useCache)
			return new ArchiveContext(file).read();
		// The key is the absolute file, so a relative and an absolute path to the same file share
		// one entry. The file is read only on the first call, and other threads opening the same
		// file wait for that read.
		return cache.computeIfAbsent(file.getAbsoluteFile(), f -> new ArchiveContext(f).read());
	}

	/**
	 * Reads the file's header and its XML section and registers, under the scan's guid, a tile
	 * specification of the points of each scan (each element of the "data3D" vector). A file that
	 * can't be opened throws (a missing one FileNotFoundException); one whose sections can't be
	 * read registers nothing.
	 */
	@lombok.SneakyThrows
	private ArchiveContext read() {
		// This is outside the try, so a header that cannot be read throws instead of being logged.
		FileHeader header = HeaderFileUtils.readHeader(file);
		try {
			org.w3c.dom.Document document = HeaderFileUtils.parseXml(HeaderFileUtils.readFileBytes(file, header));
			// Only the first "data3D" element is used. A null document registers nothing.
			org.w3c.dom.Node scans = document == null ? null : document.getElementsByTagName("data3D").item(0);
			// Child nodes include whitespace text, so anything that is not an element is skipped.
			for (org.w3c.dom.Node scan = scans == null ? null : scans.getFirstChild(); scan != null; scan = scan.getNextSibling())
				if (scan instanceof org.w3c.dom.Element element) {
					org.w3c.dom.Element points = (org.w3c.dom.Element) element.getElementsByTagName("points").item(0);
					String key = element.getElementsByTagName("guid").item(0).getTextContent().trim();
					// A repeated guid replaces the earlier spec but keeps its first position in
					// the order.
					register(key, new TileSpec(this, points, element, key, points.getAttribute("type")));
				}
		} catch (java.io.IOException e) {
			Log.LOGGER.error("cannot read " + file + ": " + e);
		}
		return this;
	}

	public static void clearCache() {
		cache.clear();
	}

	// ---- shared tables ----

	public static String[] getEntries() {
		return entries;
	}

	public static void setEntries(String[] values) {
		// A null table becomes empty, so the getter never returns null.
		entries = values == null ? new String[0] : values;
	}

	public static String[] getFlags() {
		return flags;
	}

	public static void setFlags(String[] values) {
		flags = values == null ? new String[0] : values;
	}

	public static String[] getNames() {
		return names;
	}

	public static void setNames(String[] values) {
		names = values == null ? new String[0] : values;
	}

	/** The flags of the archive being read now. */
	public static String[] current() {
		return currentFlags;
	}

	public static void setCurrent(String[] values) {
		currentFlags = values == null ? new String[0] : values;
	}

	// ---- numbers in archive metadata ----

	/**
	 * The number in the text of a metadata element; what names the value in the log. A text that is
	 * no number is an error when strict, else NaN.
	 */
	public static float parseFloat(String text, String what, boolean strict) {
		// Values beyond the float range become infinite.
		return (float) parseDouble(text, what, strict);
	}

	public static double parseDouble(String text, String what, boolean strict) {
		try {
			// A null text parses as "" and so always fails. Trimming lets padded XML text parse.
			return Double.parseDouble(text == null ? "" : text.trim());
		} catch (NumberFormatException e) {
			Log.LOGGER.warn("not a number for " + what + ": " + text);
			if (strict)
				throw e;
			return Double.NaN;
		}
	}

	// ---- content ----

	public void register(String key, TileSpec spec) {
		if (key != null && spec != null)
			specs.put(key, spec);
	}

	public TileSpec lookup(String key) {
		return key == null ? null : specs.get(key);
	}

	/** The first tile specification of the archive, null if it has none. */
	public TileSpec getTileSpec() {
		// The map keeps insertion order, so this is the first scan registered from the XML.
		return specs.isEmpty() ? null : specs.values().iterator().next();
	}

	/** When the archive file was written (0 if it does not exist). */
	public long getTimestamp() {
		return file == null ? 0L : file.lastModified();
	}

	/** The planar transform (a 2x2 matrix, row by row) as a 3x3 matrix with the third axis unchanged. */
	public static app.math.Matrix3 createMatrix(float m00, float m01, float m10, float m11) {
		app.math.Matrix3 m = new app.math.Matrix3();
		// The identity gives m22 = 1 and zero coupling, so (0, -1, 1, 0) rotates the plane by 90
		// degrees and leaves z unchanged.
		m.setIdentity();
		m.m00 = m00;
		m.m01 = m01;
		m.m10 = m10;
		m.m11 = m11;
		return m;
	}

	/** The whole content of the archive: all its data sets. */
	public Root getRoot() {
		return new Root();
	}

	/** The data sets of an archive taken together. */
	public final class Root {

		public java.util.Collection<TileSpec> getSpecs() {
			return java.util.Collections.unmodifiableCollection(specs.values());
		}

		/** The box around the points of all the data sets (read through once). */
		public BoundingBox2 getBounds() {
			BoundingBox2 box = new BoundingBox2();
			for (TileSpec spec : specs.values()) {
				// Each call reads every point again.
				PointIterator2 it = spec.createPlayback(null);
				while (it.hasNext()) {
					ColoredPoint p = it.next();
					if (p != null)
						box.include(p.getX(), p.getY(), p.getZ());
				}
			}
			return box;
		}
	}
}
