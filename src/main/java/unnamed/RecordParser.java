package unnamed;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Locale;
import java.util.stream.Stream;

import org.jogamp.java3d.loaders.IncorrectFormatException;

import app.math.Matrix4Store;
import app.math.PointD3;

/**
 * Reads and writes text point files: one point a line, "x y z", optionally followed by a colour
 * "r g b" (0 to 255) and an intensity, the values parted by blanks, commas or semicolons. The
 * first line may be a header of column names; it is skipped.
 */
final class RecordParser {

	/** Keys of the summary {@link #write} gives. */
	static final String COUNT = "count", BOUNDS = "bounds", PATH = "path";

	private RecordParser() {
	}

	/**
	 * The values of a line; null for an empty line or, on the first line ({@code first}), for a
	 * header. A line that is not a point throws.
	 */
	private static double[] values(String line, boolean first) {
		String text = line.trim();
		// Comment lines (# or //) are skipped on any line, not only the first.
		if (text.isEmpty() || text.startsWith("#") || text.startsWith("//"))
			return null;
		// Runs of blanks, commas and semicolons count as one separator: "1, 2;3" gives three
		// values.
		String[] parts = text.split("[\\s,;]+");
		// Fewer than three parts throws even on the first line, so a header of one or two words is
		// not skipped but fails.
		if (parts.length < 3)
			throw new IncorrectFormatException("Not a point: " + line);
		double[] values = new double[parts.length];
		try {
			for (int i = 0; i < parts.length; i++)
				values[i] = Double.parseDouble(parts[i]);
		} catch (NumberFormatException e) {
			// Only the first line may fail to parse; it is then taken as a header.
			if (first)
				return null;
			throw new IncorrectFormatException("Not a point: " + line);
		}
		return values;
	}

	/** Fills the point with the position, the colour (opaque white without one) and the intensity. */
	private static void fill(double[] v, VertexSink point) {
		// Example: "x y z" gives white and 0; "x y z i" gives white and i; "x y z r g b" gives the
		// colour and 0; "x y z r g b i" gives the colour and i. Five values give white and 0.
		point.addPoint((float) v[0], (float) v[1], (float) v[2]);
		if (v.length >= 6)
			point.setColorRgba((int) v[3], (int) v[4], (int) v[5], 255);
		else
			point.setColor(0xFFFFFFFF);
		point.setPointSize(v.length == 4 || v.length >= 7 ? (float) v[v.length - 1] : 0f);
	}

	/** The point of a line; null for an empty line or the header (see {@link #values}). */
	static Point2 parseLine(String line, boolean first) {
		double[] v = values(line, first);
		if (v == null)
			return null;
		LineCursor point = new LineCursor();
		fill(v, point);
		return point;
	}

	/**
	 * Reads the next point into the cursor, past empty lines and (when the first line is read) a
	 * header; false at the end of the file.
	 */
	static boolean readNext(BufferedReader reader, VertexSink cursor, boolean first) throws IOException {
		String line;
		while ((line = reader.readLine()) != null) {
			double[] v = values(line, first);
			// Cleared after the first line even when it is blank, so a header after a leading
			// blank line throws.
			first = false;
			if (v != null) {
				fill(v, cursor);
				return true;
			}
		}
		return false;
	}

	/** The number of lines of the file, -1 when it cannot be read. */
	static int countLines(File file, Settings settings) {
		try (Stream<String> lines = Files.lines(file.toPath())) {
			// Counts every line, header and blank ones too.
			return (int) lines.count();
		} catch (IOException | java.io.UncheckedIOException e) {
			Log.LOGGER.error("Cannot read " + file + ": " + e);
			return -1;
		}
	}

	/** The lines before the data: none, a header is told apart while reading (see {@link #readNext}). */
	static int startLine(Settings settings) {
		// Always 0, as headers are found while reading.
		return 0;
	}

	/**
	 * Writes the points, moved by the transform when one is given, into a text point file of the
	 * format ("x y z r g b intensity"). Gives the number of points, their bounds and the file, or
	 * null when the file cannot be written.
	 */
	static ConfigStore write(List<Point2> points, Path file, Matrix4Store transform, PointListFormat format) {
		BoundingBox2 bounds = new BoundingBox2();
		try (BufferedWriter out = Files.newBufferedWriter(file)) {
			for (Point2 p : points) {
				PointD3 q = new PointD3(p.getX(), p.getY(), p.getZ());
				if (transform != null)
					transform.transform(q);
				// Bounds take the points as written, after the transform.
				bounds.include(q);
				int c = p.getColor();
				// Locale.US keeps a dot as the decimal sign whatever the default locale, so values
				// read back with Double.parseDouble. Red is bits 16-23, green 8-15, blue 0-7;
				// alpha is not written.
				out.write(String.format(Locale.US, "%.6f %.6f %.6f %d %d %d %.4f", q.x, q.y, q.z, (c >> 16) & 0xFF,
						(c >> 8) & 0xFF, c & 0xFF, p.getIntensity()));
				out.newLine();
			}
		} catch (IOException e) {
			Log.LOGGER.error("Cannot write " + file + " as " + format + ": " + e);
			return null;
		}
		ConfigStore summary = new ConfigStore();
		// The count is the list's size, one line for each point.
		summary.put(COUNT, points.size());
		summary.put(BOUNDS, bounds);
		summary.put(PATH, file);
		return summary;
	}
}
