package unnamed;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;

/**
 * The files of an import, numbered: names are registered once each and keep the number they got,
 * so that records can refer to their file by number. A folder can be scanned to register its files
 * (and, for a recursive source, those of its subfolders).
 */
public class FileSource {

	private final Object settings;
	private final boolean recursive;
	private final List<String> names = new ArrayList<>();
	private final Map<String, Integer> numbers = new HashMap<>();

	/** A source for the import settings given. */
	public FileSource(Object settings, boolean recursive) {
		this.settings = settings;
		this.recursive = recursive;
	}

	/** The settings of the import the files belong to. */
	public Object getSettings() {
		return settings;
	}

	/** Registers the regular files in the folder, by their paths relative to it. */
	public synchronized void scan(Path folder) throws IOException {
		if (folder == null || !Files.isDirectory(folder))
			return;
		try (Stream<Path> files = Files.walk(folder, recursive ? Integer.MAX_VALUE : 1)) {
			files.filter(Files::isRegularFile).sorted().forEach(f -> register(folder.relativize(f).toString()));
		}
	}

	/** Gives the name the next number unless it has one already. */
	public synchronized void register(String name) {
		if (name != null && !numbers.containsKey(name)) {
			numbers.put(name, names.size());
			names.add(name);
		}
	}

	/** The number of the name, -1 if it was never registered. */
	public synchronized int indexOf(String name) {
		Integer n = numbers.get(name);
		return n == null ? -1 : n;
	}

	public synchronized int getCount() {
		return names.size();
	}
}
