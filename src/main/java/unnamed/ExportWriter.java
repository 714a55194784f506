/*
 * Builds a java.util.Properties from the parameters of one exported panorama and stores it at the
 * target path, all through the single static call write. Primitive arguments are always written,
 * while object arguments go through put, which drops nulls so that an absent value leaves its key
 * out of the file. Extra entries are added last, and only for keys not yet set. A fixed key that
 * was written therefore cannot be overridden, but one left out for a null argument can still be
 * filled from extra. A failure to create the folder or write the file is logged and reported as
 * false instead of being thrown.
 */
package unnamed;

import app.math.Matrix4Store;

import java.awt.Dimension;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;
import java.util.Properties;

/**
 * Writes the description file of an exported panorama: its page, mode, pose, sizes, tiling and the
 * document's own texts, followed by any extra properties, as a key=value file beside the images.
 */
public final class ExportWriter {

	/**
	 * These strings are the literal keys written to the file, so changing one changes the file's
	 * contents for anything that reads it.
	 */
	public static final String PAGE = "page";
	public static final String MODE = "mode";
	public static final String NAME = "name";
	public static final String MATRIX = "matrix";
	public static final String IMAGE_SIZE = "imageSize";
	public static final String ORIGINAL_SIZE = "originalSize";
	public static final String ROWS = "rows";
	public static final String MARGIN = "margin";
	public static final String ANGLE = "angle";
	public static final String INDEX = "index";
	public static final String TILED = "tiled";
	public static final String ORDER = "order";
	public static final String LABEL = "label";
	public static final String ORIENTATION = "orientation";
	public static final String ZOOM = "zoom";
	public static final String ALPHA = "alpha";
	public static final String AUTHOR = "author";
	public static final String TITLE = "title";
	public static final String ROTATION = "rotation";
	public static final String DESCRIPTION = "description";
	public static final String DATE = "date";
	public static final String COMMENT = "comment";
	public static final String COLOR_MODE = "colorMode";
	public static final String BASE_NAME = "baseName";
	public static final String FORMAT = "format";

	/** The keys this writer fills itself; a metadata map must not set them as free properties. */
	public static final String[] EXCLUDED_KEYS = { PAGE, MODE, NAME, MATRIX, IMAGE_SIZE, ORIGINAL_SIZE, ROWS, MARGIN,
			ANGLE, INDEX, TILED, ORDER, LABEL, ORIENTATION, ZOOM, ALPHA, AUTHOR, TITLE, ROTATION, DESCRIPTION, DATE,
			COMMENT, COLOR_MODE, BASE_NAME, FORMAT };

	private ExportWriter() {
	}

	/**
	 * Writes the description to target (its folder is created). Null texts and sizes are left out.
	 *
	 * @return whether the file was written
	 */
	public static boolean write(int page, ExportMode mode, Path target, String name, Matrix4Store matrix,
			Dimension imageSize, Dimension originalSize, int rows, int margin, double angle, int index, boolean tiled,
			String order, String label, int orientation, int zoom, int alpha, String author, String title,
			int rotation, String description, Date date, String comment, ColorMode colorMode, String baseName,
			Enum<?> format, ObjectProperties extra) {
		Properties p = new Properties();
		p.setProperty(PAGE, Integer.toString(page));
		put(p, MODE, mode == null ? null : mode.name());
		put(p, NAME, name);
		if (matrix != null) {
			StringBuilder sb = new StringBuilder();
			// Elements are written in row-major order (row 0 columns 0 to 3, then row 1, and so
			// on), giving 16 comma-separated values. The first value gets no leading comma because
			// the builder is still empty at that point.
			for (int r = 0; r < 4; r++)
				for (int c = 0; c < 4; c++)
					sb.append(sb.length() == 0 ? "" : ",").append(matrix.getElement(r, c));
			p.setProperty(MATRIX, sb.toString());
		}
		// Sizes are written as width, "x", height, for example 4096x2048.
		put(p, IMAGE_SIZE, imageSize == null ? null : imageSize.width + "x" + imageSize.height);
		put(p, ORIGINAL_SIZE, originalSize == null ? null : originalSize.width + "x" + originalSize.height);
		p.setProperty(ROWS, Integer.toString(rows));
		p.setProperty(MARGIN, Integer.toString(margin));
		p.setProperty(ANGLE, Double.toString(angle));
		p.setProperty(INDEX, Integer.toString(index));
		p.setProperty(TILED, Boolean.toString(tiled));
		put(p, ORDER, order);
		put(p, LABEL, label);
		p.setProperty(ORIENTATION, Integer.toString(orientation));
		p.setProperty(ZOOM, Integer.toString(zoom));
		p.setProperty(ALPHA, Integer.toString(alpha));
		put(p, AUTHOR, author);
		put(p, TITLE, title);
		p.setProperty(ROTATION, Integer.toString(rotation));
		put(p, DESCRIPTION, description);
		// A new formatter is made on each call and uses the default time zone, and the written
		// text carries no zone.
		put(p, DATE, date == null ? null : new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss").format(date));
		put(p, COMMENT, comment);
		put(p, COLOR_MODE, colorMode == null ? null : colorMode.name());
		put(p, BASE_NAME, baseName);
		put(p, FORMAT, format == null ? null : format.name());
		// Null extra values are skipped, and the other values are stored as their String.valueOf
		// text.
		if (extra != null)
			for (Map.Entry<String, Object> e : extra.entries())
				if (e.getValue() != null && !p.containsKey(e.getKey()))
					p.setProperty(e.getKey(), String.valueOf(e.getValue()));
		try {
			// A bare file name has no parent, so no folder is created and the name is resolved
			// against the working directory.
			if (target.getParent() != null)
				Files.createDirectories(target.getParent());
			try (OutputStream out = Files.newOutputStream(target)) {
				// Properties.store writes name as a comment header, then a timestamp comment, then
				// escaped key=value lines in no fixed order.
				p.store(out, name);
			}
			return true;
		} catch (IOException e) {
			// Only the exception message is logged, so the caller learns of the failure only from
			// the false return.
			Log.LOGGER.error("cannot write " + target + ": " + e.getMessage());
			return false;
		}
	}

	/**
	 * Null values are skipped because Properties, being a Hashtable, throws NullPointerException
	 * for a null value.
	 */
	private static void put(Properties p, String key, String value) {
		if (value != null)
			p.setProperty(key, value);
	}
}
