package unnamed;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Date;
import java.util.EnumMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.apache.logging.log4j.util.Strings;

/**
 * An instance of this class collects test results and writes them to file as a
 * report.
 */
public class ReportWriter {
	private Map<Category, List<CheckResult>> checksByKind = new EnumMap<>(Category.class);
	private final static String[] messages;

	public final static String sectionHeader;
	public final static String emptyMarker;
	public final static String countLabel;
	public final static String noneLabel;

	static {
		// the messages are stored as two packed strings of length-prefixed
		// chunks; each chunk is xor-decoded with a key and a rotating mask
		String[] decoded = new String[11];
		int count = 0;
		String packed = "";
		int packedLength = packed.length();
		char blockSize = 22;
		int pos = -1;
		int[] mask = { 17, 67, 8, 34, 107, 92, 18 };
		java.util.Arrays.fill(decoded, "");
		if (packed.length() > 0)
		chunks: while (true) {
			int key = 110;
			pos++;
			String seg = packed.substring(pos, pos + blockSize);
			int stage = -1;
			while (true) {
				char[] blob = seg.toCharArray();
				int z = 0;
				do {
					blob[z] ^= key ^ mask[z % 7];
					z++;
				} while (z < blob.length);
				decoded[count++] = new String(blob).intern();
				pos += blockSize;
				if (stage == 0) {
					if (pos >= packedLength) {
						break chunks;
					}
					blockSize = packed.charAt(pos);
				} else {
					if (pos < packedLength) {
						blockSize = packed.charAt(pos);
						continue chunks;
					}
					// continue with the second packed string
					packed = "";
					packedLength = packed.length();
					blockSize = 21;
					pos = -1;
				}
				key = 48;
				pos++;
				seg = packed.substring(pos, pos + blockSize);
				stage = 0;
			}
		}
		messages = decoded;
		emptyMarker = messages[9];
		sectionHeader = messages[1];
		noneLabel = messages[10];
		countLabel = messages[5];
	}

	/**
	 * Creates a new instance.
	 */
	/** The data format read, its name and option, and whether its alternate layout was read. */
	public String format, formatName, formatOption;
	public boolean alternate;
	private Path source;
	private Category2 category;
	private Settings settings;

	/** A report on reading the file, whose contents are filed under the category with the settings. */
	public static ReportWriter create(Path source, Category2 category, Settings settings) {
		ReportWriter report = new ReportWriter();
		report.source = source;
		report.category = category;
		report.settings = settings;
		return report;
	}

	public Path getSource() {
		return source;
	}

	public ReportWriter() {
		// initialize list of test results for all categories
		for (Category cat : Category.values()) {
			checksByKind.put(cat, new LinkedList<CheckResult>());
		}
	}

	/**
	 * Adds a test result to the list of results.
	 */
	public CheckResult addCheck(CheckResult check) {
		checksByKind.get(check.getCategory()).add(check);
		return check;
	}

	/**
	 * Returns a list of results for the given category.
	 */
	public List<CheckResult> getResults(Category category) {
		return checksByKind.get(category);
	}

	/**
	 * Returns <code>true</code> if and only if no check has a visible result.
	 */
	public static boolean allPass(List<CheckResult> checks) {
		for (CheckResult check : checks) {
			if (!check.isHidden()) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Writes the build number, then the origin of each of the entry owners, one a line, to the file.
	 *
	 * @return <code>true</code> if the file was written.
	 */
	public static boolean write(List<?> owners, java.io.File file, String buildNumber) {
		FileUtil.ensureParent(file.toPath());
		try (PrintWriter out = new PrintWriter(file, "UTF-8")) {
			out.println(buildNumber);
			for (Object owner : owners) {
				out.println(owner instanceof EntryOwner ? ((EntryOwner) owner).getOrigin() : String.valueOf(owner));
			}
			return !out.checkError();
		} catch (IOException e) {
			Log.LOGGER.error(e.getMessage() + "\n" + Log.stackTrace(e));
			return false;
		}
	}

	/**
	 * Writes test results to file.
	 *
	 * @param file
	 *            The file to write the report to.
	 * @param date
	 *            The report's timestamp.
	 * @param fileLength
	 *            The number written to the report header after the timestamp.
	 */
	public void writeReport(Path file, Date date, int fileLength) {
		// create file
		FileUtil.ensureParent(file);
		try {
			if (!file.toFile().exists()) {
				if (!file.toFile().createNewFile()) {
					throw new IOException(messages[7] + file);
				}
			}
		} catch (IOException ex) {
			Log.LOGGER.error(messages[4] + ex.toString());
			Log.LOGGER.error(Log.stackTraceOf(ex));
			return;
		}
		// write results to file
		try (PrintWriter output = new PrintWriter(new FileOutputStream(file.toFile(), true))) {
			output.println(messages[2]);
			output.println(date.toString());
			output.println(messages[3] + fileLength);
			output.println();
			writeChecks(output);
		} catch (FileNotFoundException ex) {
			Log.LOGGER.error(messages[8] + file);
			Log.LOGGER.error(Log.stackTraceOf(ex));
		} catch (IOException ex) {
			Log.LOGGER.error(messages[0] + file);
			Log.LOGGER.error(Log.stackTraceOf(ex));
		}
	}

	/**
	 * Writes all test results to <code>output</code>. The results are written
	 * ordered by category and within each category in the order they were
	 * added. Invisible results are omitted.
	 *
	 * @param output
	 *            The PrintWriter to use.
	 */
	private void writeChecks(PrintWriter output) throws IOException {
		String previousName;
		List<Integer> errors;
		List<CheckResult> visibleResults;
		for (Category category : Category.values()) {
			List<CheckResult> checks = getResults(category);
			visibleResults = new ArrayList<CheckResult>();
			// get a list of all results that have a visible error
			int count = 0;
			for (CheckResult check : checks) {
				if (!check.isHidden()) {
					count++;
					visibleResults.add(check);
				}
			}
			if (count != 0) {
				// write category title
				output.println(messages[6] + category.getTitle());
				output.println();
				// collect error messages for current category in
				// tab-separated format
				StringBuilder formatted = new StringBuilder();
				errors = new ArrayList<Integer>();
				formatted.append("\t" + OutputPanel.formatCount(count));
				previousName = "";
				for (CheckResult check : visibleResults) {
					// if the name of the current check is the same as for
					// the previous one, that's cool. we only have to record
					// the new check's errored index
					if (!Strings.isEmpty(previousName) && !previousName.equals(check.getName())) {
						// record the indices collected for the previous name
						if (Strings.isNotEmpty(previousName)) {
							formatted.append("\t" + OutputPanel.formatName(previousName));
							formatted.append("\t" + OutputPanel.formatList(errors));
						}
						// empty error list
						errors.clear();
					}
					// add index of errored item to error list
					errors.add(check.getIndex());
					previousName = check.getName();
				}
				// add last file to summary
				formatted.append("\t" + OutputPanel.formatName(previousName));
				formatted.append("\t" + OutputPanel.formatList(errors));
				// write summary to file
				output.println(formatted.toString());
				output.println();
			}
		}
	}
}
