/*
 * Applies a table file to the current document's outline and reports the outcome. isValid reads
 * the outline and the file, and matchGroups copies each row's cells onto every outline item whose
 * label equals the row's first cell. Unmatched row names, flagged items that were skipped, and
 * repeated matches collect in a SourceInfo that writeReport turns into lines in the shared report
 * store. That store is then shown through the application's error dialog. syncModel rebuilds the
 * status text, and setFileName passes it to observers of the log option.
 */
package unnamed;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

/**
 *	Maps the rows of a table file onto the matching items of the current outline.
 */
public class PathCheckTask extends FileBackedDialog {

	@Nullable
	private final Settings context;
	/**
	 * Lines accumulate here across validations and are shown as one text block.
	 */
	@NotNull
	StringListStore report;

	private static final String DUPLICATE_KEY;

	private static final String START_KEY;
	private static final String COUNT_KEY;
	private static final String ORPHAN_COUNT_KEY;
	private static final String ORPHAN_KEY;
	private static final String DUPLICATE_KEY_ENTRY;
	private static final String DUPLICATE_FORMAT;
	private static final String DUPLICATE_COUNT_KEY;

	private static final String[] STRINGS;

	static {
		// decodes the string table of this class
		String[] decoded = new String[19];
		int count = 0;
		String encoded = "";
		int encodedLength = encoded.length();
		char chunkLength = 8;
		int position = -1;
		int key = 83;
		boolean secondBlock = false;
		java.util.Arrays.fill(decoded, "");
		if (encoded.length() > 0)
		while (true) {
			position++;
			String chunk = encoded.substring(position, position + chunkLength);
			char[] chars = chunk.toCharArray();
			int index = 0;
			do {
				int mask;
				switch (index % 7) {
				case 0:
					mask = 44;
					break;
				case 1:
					mask = 16;
					break;
				case 2:
					mask = 23;
					break;
				case 3:
					mask = 77;
					break;
				case 4:
					mask = 110;
					break;
				case 5:
					mask = 101;
					break;
				default:
					mask = 12;
					break;
				}
				chars[index] = (char) (chars[index] ^ (key ^ mask));
				index++;
			} while (index < chars.length);
			decoded[count++] = new String(chars).intern();

			position += chunkLength;
			if (position < encodedLength) {
				chunkLength = encoded.charAt(position);
				continue;
			}
			if (secondBlock) {
				break;
			}
			encoded = "";
			encodedLength = encoded.length();
			chunkLength = 38;
			position = -1;
			key = 59;
			secondBlock = true;
		}

		STRINGS = decoded;

		// These keys are set only after STRINGS is assigned, because each one reads a slot from
		// it.
		DUPLICATE_KEY = new LocalizedText(STRINGS[12]).toString();

		START_KEY = new LocalizedText(STRINGS[5]).toString();
		COUNT_KEY = new LocalizedText(STRINGS[13]).toString();
		ORPHAN_COUNT_KEY = new LocalizedText(STRINGS[6]).toString();
		ORPHAN_KEY = new LocalizedText(STRINGS[17]).toString();
		DUPLICATE_KEY_ENTRY = new LocalizedText(STRINGS[7]).toString();
		DUPLICATE_FORMAT = new LocalizedText(STRINGS[4]).toString();
		DUPLICATE_COUNT_KEY = new LocalizedText(STRINGS[18]).toString();
	}

	/**
	 * The path binding comes first and the log binding second, and logOption depends on that
	 * order.
	 */
	private Key[] options = {
			BindingFactory.create(Model.PATH, STRINGS[0], FileBackedDialog::getFile,
					FileBackedDialog::setFile, option -> AccessMode.ENABLED),
			BindingFactory.create(Model.STRING_LOG, STRINGS[8],
					FileBackedDialog::getFileName, PathCheckTask::setFileName, option -> AccessMode.ENABLED),
	};

	@NotNull
	private Key logOption;
	{
		// Instance initializers run in textual order, so options is already filled when this reads
		// index 1.
		logOption = options[1];
	}

	public PathCheckTask() {
		this(null, null);
	}

	public PathCheckTask(@Nullable Settings context, @Nullable StringListStore report) {
		this.context = context;
		// A null report is replaced by a fresh store, so report is never null afterwards.
		if (report == null) {
			this.report = new StringListStore();
		}
		else {
			this.report = report;
		}
	}

	@Override
	public boolean setFileName(String val) {
		// The old value is taken before the superclass overwrites it, so observers receive the
		// previous text. The method always returns true.
		String oldValue = fileName;
		super.setFileName(val);
		notifyObserver(logOption, oldValue);
		return true;
	}

	@Override
	protected boolean isValid() {
		Document2 document = context.getWorkspace().getDocument();
		List<Node4> outline = listItems(document);
		CsvTable table = CsvTable.parse(getFile().toFile());
		SourceInfo matchSource = matchGroups(outline, table);
		// Items are flagged false for the modified-metadata change only when the source is valid,
		// after their properties were already written in matchGroups.
		if (matchSource.valid) {
			for (Node4 outlineItem : matchSource.entries) {
				outlineItem.setFlag(ChangeKind.METADATA_SET_MODIFIED.name(), false);
			}
		}
		else {
			// An invalid source still shows the report dialog, with whatever lines the store
			// holds, and the method stops there.
			reportFailure();
			return false;
		}

		writeReport(matchSource.getName(), matchSource);
		return true;
	}
	private List<Node4> listItems(Document2 document) {
		return document.getArchive().getNodes();
	}

	/**
	 * Column 0 is the lookup label, and each later column becomes a property named by the header
	 * at the same index. With headers [name, color] and row [Box, red], every unflagged item
	 * labelled Box gets color=red. Each row must have no more columns than there are headers.
	 */
	public SourceInfo matchGroups(List<Node4> outline, CsvTable table) {
		SourceInfo info = new SourceInfo(this, table);
		if (!info.valid) {
			return info;
		}

		List<String[]> rows = table.getRows();
		String[] headers = table.getHeaders().toArray(String[]::new);

		for (String[] columns : rows) {
			List<Node4> entries = filterByName(outline, info, columns[0]);
			for (Node4 item : entries) {
				for (int c = 1; c < columns.length; c++) {
					item.setProperty(headers[c], columns[c], true);
				}
			}
			info.entries.addAll(entries);
		}
		return info;
	}
	private List<Node4> filterByName(List<Node4> outline, SourceInfo info, String rowName) {
		// Labels must match exactly. A row with no match at all is recorded in info.paths, the
		// list whose size and entries are reported under the orphan keys.
		List<Node4> matches = outline.stream().filter(item -> item.getLabel().equals(rowName)).toList();
		if (matches.isEmpty()) {
			info.paths.add(rowName);
		}
		// The filter has a side effect: flagged items are dropped and their labels are added to
		// info.titles.
		return matches.stream().filter(item -> !collectIfFlagged(item, info.titles))
				.toList();
	}
	private boolean collectIfFlagged(Node4 item, List<String> titles) {
		if (item.isFlagged()) {
			titles.add(item.getLabel());
			return true;
		}
		return false;
	}
	private void writeReport(String sourceFileName, SourceInfo source) {
		report.add(START_KEY, sourceFileName);
		source.names.forEach(name -> {
			// Every recorded name except the source file's own name is reported as a separate
			// line.
			if (!name.equals(sourceFileName)) {
				report.add(DUPLICATE_KEY, name);
			}
		});

		report.add(COUNT_KEY, Integer.toString(source.entries.size()));
		report.add(ORPHAN_COUNT_KEY, Integer.toString(source.paths.size()));
		source.paths.forEach(path -> report.add(ORPHAN_KEY, path));

		Map<String, Integer> duplicates = countDuplicates(source.entries);
		for (Map.Entry<String, Integer> entry : duplicates.entrySet()) {
			report.add(DUPLICATE_KEY_ENTRY, String.format(DUPLICATE_FORMAT, entry.getKey(), entry.getValue()));
		}
		report.add(DUPLICATE_COUNT_KEY, Integer.toString(source.titles.size()));
		// This displays the finished report; it runs on success too.
		reportFailure();
	}
	private Map<String, Integer> countDuplicates(List<Node4> entries) {
		Map<String, Integer> result = new HashMap<>();

		Set<String> visited = new HashSet<>();
		for (Node4 item : entries) {
			if (!visited.add(item.getLabel())) {
				// The stored value is the total number of occurrences. For labels A, A, A, the
				// second A stores 2 and the third stores 3, while a label seen once never appears
				// in the map.
				result.put(item.getLabel(), result.getOrDefault(item.getLabel(), 1) + 1);
			}
		}
		return result;
	}

	private void reportFailure() {
		LocalizedText summary = new LocalizedText(STRINGS[14]);
		LocalizedText title = new LocalizedText(STRINGS[1]);
		AppContext3.current().showError(summary, title, report.toText());
	}

	@Override
	protected void syncModel() {
		Path path = getFile();
		List<LocalizedText> messages = new ArrayList<>();
		// When the button is enabled there is one message. Otherwise a missing file or a file
		// failing the unit-length check adds a path-specific line before the closing message.
		if (isButtonEnabled()) {
			messages.add(new LocalizedText(STRINGS[9]));
		}
		else {
			if (!fileExists()) {
				messages.add(new LocalizedText(STRINGS[2], path));
			}
			else if (!ExportUtils.UNIT_LENGTH_CM.isValid(path.toFile())) {
				messages.add(new LocalizedText(STRINGS[15], path));
			}
			messages.add(new LocalizedText(STRINGS[10]));
		}
		// The joined lines go through setFileName, so observers of the log option are notified.
		setFileName(messages.stream().map(LocalizedText::toString).collect(Collectors.joining("\n")));
	}

	@Override
	public Stream<Key> streamOptions() {
		return Stream.of(options);
	}

	@Override
	public String getTitle4() {
		return STRINGS[11];
	}

	@Override
	protected String getTitlePattern() {
		return STRINGS[16];
	}

	@Override
	protected String getPreferenceKey() {
		return STRINGS[3];
	}
}
