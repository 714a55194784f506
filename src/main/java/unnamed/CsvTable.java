package unnamed;

import java.io.BufferedWriter;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.regex.Pattern;

/**
 * A CSV file read into memory: the first line holds the column names, each further non-empty line a row.
 * Values are separated by semicolons, or by commas in files without any semicolon in their first line.
 */
public class CsvTable {
	private static final String SEPARATOR = ";";
	/**
	 * Volatile so a default set on one thread is seen by reads on others; cells already read keep
	 * the value they got.
	 */
	private static volatile String defaultValue = "";

	private final Path source;
	private final List<String> headers;
	private final List<String[]> rows;

	private CsvTable(Path source, List<String> headers, List<String[]> rows) {
		this.source = source;
		this.headers = headers;
		this.rows = rows;
	}

	/** Reads a CSV file. */
	public static CsvTable read(Path file) throws IOException {
		List<String> lines = Files.readAllLines(file, StandardCharsets.UTF_8);
		// An empty file gives a table with no columns and no rows.
		if (lines.isEmpty()) return new CsvTable(file, Collections.emptyList(), Collections.emptyList());
		String first = lines.get(0);
		// A byte order mark is dropped from the first line only, so the first column name doesn't
		// carry it.
		if (first.startsWith("\uFEFF")) first = first.substring(1);
		// Splits only at separators followed by an even number of quotes up to the end of the
		// line, so a separator inside a quoted value stays: a;"b;c";d gives three values.
		Pattern separator = Pattern.compile((first.contains(SEPARATOR) ? SEPARATOR : ",") + "(?=(?:[^\"]*\"[^\"]*\")*[^\"]*$)");
		List<String> headers = Arrays.asList(split(separator, first));
		List<String[]> rows = new ArrayList<>();
		for (String line : lines.subList(1, lines.size())) {
			if (!line.isBlank()) rows.add(split(separator, line));
		}
		return new CsvTable(file, headers, rows);
	}

	public static CsvTable read(File file) throws IOException {
		return read(file.toPath());
	}

	/** Reads a CSV file; a file that cannot be read gives an empty table, and the error is logged. */
	public static CsvTable parse(File file) {
		try {
			return read(file.toPath());
		} catch (IOException e) {
			Log.LOGGER.error(Log.traceOf(e));
			return new CsvTable(file.toPath(), Collections.emptyList(), Collections.emptyList());
		}
	}

	private static String[] split(Pattern separator, String line) {
		// Limit -1 keeps trailing empty values: "a;b;" gives three values, not two.
		String[] values = separator.split(line, -1);
		for (int i = 0; i < values.length; i++) {
			String value = values[i].trim();
			// At least two characters, so a lone quote isn't taken as both the opening and the
			// closing one.
			if (value.length() >= 2 && value.startsWith("\"") && value.endsWith("\""))
				value = value.substring(1, value.length() - 1).replace("\"\"", "\"");
			values[i] = value.isEmpty() ? defaultValue : value;
		}
		return values;
	}

	/**
	 * Writes the name, date and comment of each property, one property a line, under a line of column
	 * names. Failures are reported to the listener.
	 */
	public static boolean write(Path file, List<? extends BaseProperty> properties, EntryListener listener) {
		try (BufferedWriter out = Files.newBufferedWriter(file, StandardCharsets.UTF_8)) {
			// This header holds semicolons, so read picks the semicolon again for the written
			// file.
			out.write(String.join(SEPARATOR, "name", "date", "comment"));
			out.newLine();
			for (BaseProperty property : properties) {
				out.write(String.join(SEPARATOR, quote(property.getDisplayName()), quote(property.getDateText()), quote(property.getComment())));
				out.newLine();
			}
			return true;
		} catch (IOException e) {
			listener.error(file + ": " + e.getMessage());
			return false;
		}
	}

	private static String quote(String value) {
		// A null value writes an empty cell, which read turns into the default value.
		if (value == null) return "";
		return value.contains(SEPARATOR) || value.contains("\"") ? "\"" + value.replace("\"", "\"\"") + "\"" : value;
	}

	/** Value given to empty cells. */
	public static String getDefaultValue() {
		return defaultValue;
	}

	public static void setDefaultValue(String value) {
		defaultValue = value == null ? "" : value;
	}

	/** The file the table was read from. */
	public Path getSource() {
		return source;
	}

	public List<String> getHeaders() {
		return headers;
	}

	/** Names of the columns, in file order. */
	public List<String> getNames() {
		return headers;
	}

	/** Number of values the rows hold (the longest row); a well-formed file has one per column. */
	public int getExpectedCount() {
		// The header count counts only when there are no rows; otherwise the longest row wins: 3
		// headers with rows of 2 and 4 values give 4.
		int count = rows.isEmpty() ? headers.size() : 0;
		for (String[] row : rows) count = Math.max(count, row.length);
		return count;
	}

	public List<String[]> getRows() {
		return rows;
	}
}
