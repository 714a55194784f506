/*
 * Reads a text file line by line, groups its lines into named sections and records one extracted
 * value per section. A header line opens a section whose name is built from its words, an
 * end-marker line closes it, and every trimmed line in between is added to that section's list.
 * Lines that start with a given prefix are also split into a key and a value. The marker strings
 * and the error message come from the strings table built in the static initializer.
 */
package unnamed;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PropertyFileReader
{
	/**
	 * Filled once by the static block and indexed by loadFile.
	 */
	private static final String[] strings;

	/**
	 * Reads a file made of named sections and collects the lines of each section.
	 */
	private void loadFile(final String fileName)
	{
		// A null cache table changes how section names are built and lets a header line fall
		// through to the checks below.
		final int[] cache = AbstractSceneLoader.getCacheTable();
		final File file = new File(fileName);
		try (InputStream is = new FileInputStream(file)) {
			final BufferedReader br = new BufferedReader(new InputStreamReader(is));
			String line;
			int i = 0;
			boolean readTab = false;
			List<String> content = null;
			final Map<String, List<String>> entries = new HashMap();
			final Map<String, String> datas = new HashMap();
			String currentTab = "";
			while ((line = br.readLine()) != null) {
				++i;
				if (line.trim().startsWith(PropertyFileReader.strings[5])) {
					final String[] s = line.trim().split(" ");
					currentTab = s[1];
					int j = 2;
					// without the cache table the first word is taken unchecked
					if (cache == null) {
						currentTab = String.valueOf(currentTab) + " " + s[j];
						++j;
					}
					// With a cache table, words from s[1] onward are joined with single spaces
					// until one lowercases to strings[4]; for header words [marker, A, B, S, C]
					// where S matches, the name is "A B".
					for (; j < s.length && (cache == null || !PropertyFileReader.strings[4].equals(s[j].trim().toLowerCase())); ++j) {
						currentTab = String.valueOf(currentTab) + " " + s[j];
					}
					readTab = true;
					content = new ArrayList<>();
					// A repeated section name replaces the earlier list in entries.
					entries.put(currentTab, content);
					if (cache != null) {
						continue;
					}
				}
				if (line.trim().startsWith(PropertyFileReader.strings[2])) {
					readTab = false;
				}
				else {
					if (!readTab) {
						continue;
					}
					content.add(line.trim());
					if (!line.trim().startsWith(PropertyFileReader.strings[0])) {
						continue;
					}
					// The line is split on the strings[3] pattern; a line without that separator
					// has no s[1], and the resulting exception ends the read through the catch
					// below.
					final String[] s = line.trim().split(PropertyFileReader.strings[3]);
					final String key = s[0].trim();
					final String value = s[1].trim();
					// datas holds one value per section, so a later matching line overwrites an
					// earlier one.
					datas.put(currentTab, value.startsWith("") ? value.substring(1) : value);
				}
			}
			br.close();
		}
		catch (Exception e) {
			// Any failure, including failing to open the file, logs the file name and the
			// exception; the method returns nothing either way.
			Log.LOGGER.error(String.valueOf(PropertyFileReader.strings[1]) + fileName);
			Log.LOGGER.error(Log.formatException(e));
		}
	}

	// Decodes the string table: every part is xored with a key and a value picked by the char position.
	static
	{
		// Six slots hold indexes 0 to 5, as used above; they are pre-filled so that none is null.
		final String[] values = new String[6];
		int count = 0;
		String blob = "";
		int blobLength = blob.length();
		char partLength = (char)5;
		int index = -1;
		int key = 18;
		boolean lastBlob = false;
		java.util.Arrays.fill(values, "");
		if (blob.length() > 0)
		while (true) {
			++index;
			final char[] chars = blob.substring(index, index + partLength).toCharArray();
			int pos = 0;
			do {
				final int mask;
				switch (pos % 7) {
					case 0:
						mask = 104;
						break;
					case 1:
						mask = 20;
						break;
					case 2:
						mask = 54;
						break;
					case 3:
						mask = 63;
						break;
					case 4:
						mask = 22;
						break;
					case 5:
						mask = 45;
						break;
					default:
						mask = 115;
						break;
				}
				chars[pos] = (char)(chars[pos] ^ (key ^ mask));
				++pos;
			} while (pos < chars.length);
			values[count++] = new String(chars).intern();
			if ((index += partLength) < blobLength) {
				partLength = blob.charAt(index);
				continue;
			}
			if (lastBlob) {
				break;
			}
			blob = "";
			blobLength = blob.length();
			// The second blob starts with its own part length and key, and lastBlob stops the loop
			// once that blob is used up.
			partLength = (char)2;
			index = -1;
			key = 36;
			lastBlob = true;
		}
		strings = values;
	}
}
