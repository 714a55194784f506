package unnamed;

import java.util.ArrayList;
import java.util.List;

public class SourceInfo {
	public final boolean valid;
	public final List<Node4> entries;
	public final List<String> titles;
	public final List<String> names;
	public final List<String> paths;
	final PathCheckTask loader;

	private static final String[] STRINGS;

	static {
		String[] texts = new String[4];
		java.util.Arrays.fill(texts, "");
		int count = unpack("", '\u001c', 76, texts, 0);
		unpack("", '\u0003', 14, texts, count);
		STRINGS = texts;
	}

	// Reads length-prefixed masked segments from data into texts, returns the next free index.
	private static int unpack(String data, int length, int key, String[] texts, int count) {
		if (data.isEmpty()) {
			return count;
		}
		int pos = 0;
		while (true) {
			char[] chars = data.substring(pos, pos + length).toCharArray();
			int index = 0;
			do {
				chars[index] = (char) (chars[index] ^ (key ^ mask(index % 7)));
				index++;
			} while (index < chars.length);
			texts[count++] = new String(chars).intern();
			pos += length;
			if (pos >= data.length()) {
				return count;
			}
			length = data.charAt(pos);
			pos++;
		}
	}

	private static int mask(int slot) {
		switch (slot) {
		case 0:
			return 113;
		case 1:
			return 123;
		case 2:
			return 16;
		case 3:
			return 77;
		case 4:
			return 27;
		case 5:
			return 58;
		default:
			return 60;
		}
	}

	public SourceInfo(PathCheckTask task, CsvTable table) {
		this.loader = task;

		entries = new ArrayList<Node4>();
		titles = new ArrayList<String>();
		names = new ArrayList<String>();
		paths = new ArrayList<String>();

		boolean complete = !checkErrors(table);
		names.addAll(table.getNames());
		valid = complete && names.size() >= 2;
	}

	public String getName() {
		return names.get(0);
	}

	private boolean checkErrors(CsvTable table) {
		boolean errors = false;

		Counter[] counters = Settings.getCounters();

		StringBuilder text = new StringBuilder(new LocalizedText(STRINGS[0]).toString());
		text.append(STRINGS[2]).append(table.getSource().toString());
		loader.report.log(LogLevel.INFO.value(), text.toString());

		List<String> log = table.getNames();

		if (log.isEmpty() || log.contains(null)) {
			loader.report.log(LogLevel.ERROR.value(), new LocalizedText(STRINGS[1]).toString());
			errors = true;
			if (counters != null) {
				return errors;
			}
		}

		if (log.size() != table.getExpectedCount()) {
			loader.report.log(LogLevel.ERROR.value(), new LocalizedText(STRINGS[3]).toString());
			errors = true;
		}

		return errors;
	}

}
