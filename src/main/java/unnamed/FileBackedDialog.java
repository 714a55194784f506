package unnamed;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BiConsumer;
import java.util.stream.Stream;

/**
 * A command that works on one input file chosen by the user (a table to import, paths to check):
 * it keeps the file and a status text, tells whether it can run, and runs in {@link #isValid()}.
 * <p>
 * Subclasses name their options and title in one of two ways ({@link #streamOptions()} or
 * {@link #getOptions()}, {@link #getTitle3()} or {@link #getTitle4()}); the other leads to it.
 */
public abstract class FileBackedDialog {

	/** The last file chosen, by preference key, for the next time the command is opened. */
	private static final Map<String, Path> lastFiles = new ConcurrentHashMap<>();

	/**
	 * Copy-on-write, so an observer may add or remove observers while it is being notified.
	 */
	private final List<BiConsumer<Key, Object>> observers = new CopyOnWriteArrayList<>();
	private Path file;
	/** The status text shown under the file. */
	protected String fileName = "";

	public Path getFile() {
		// The remembered file is looked up lazily, and only while none is set on this instance.
		if (file == null)
			file = lastFiles.get(getPreferenceKey());
		return file;
	}

	public void setFile(Path file) {
		this.file = file;
		// Setting null clears this instance's file but not the remembered one, so the next getFile
		// returns the remembered file again.
		if (file != null)
			lastFiles.put(getPreferenceKey(), file);
		syncModel();
	}

	public String getFileName() {
		return fileName;
	}

	public boolean setFileName(String text) {
		// Null is kept as the empty text; the result is always true.
		this.fileName = text == null ? "" : text;
		return true;
	}

	public boolean fileExists() {
		Path path = getFile();
		return path != null && Files.isRegularFile(path);
	}

	/** Whether the command can run: its file is there and can be read. */
	public boolean isButtonEnabled() {
		// A file that is there but cannot be read keeps the command off.
		return fileExists() && Files.isReadable(getFile());
	}

	/** Runs the command on the file; tells whether it went through. */
	protected abstract boolean isValid();

	/** Brings the status text in line with the file. */
	protected abstract void syncModel();

	public void addObserver(BiConsumer<Key, Object> observer) {
		observers.add(observer);
	}

	public void removeObserver(BiConsumer<Key, Object> observer) {
		observers.remove(observer);
	}

	/** Tells the observers that the option changed from the old value. */
	protected void notifyObserver(Key option, Object oldValue) {
		for (BiConsumer<Key, Object> observer : observers)
			observer.accept(option, oldValue);
	}

	/** Same as {@link #notifyObserver(Key, Object)}. */
	protected void persistSetting(Key option, Object oldValue) {
		notifyObserver(option, oldValue);
	}

	/**
	 * A subclass must override at least one method of each pair; each default calls the other, so
	 * with neither overridden the calls never end.
	 */
	public Stream<Key> streamOptions() {
		return getOptions();
	}

	public Stream<Key> getOptions() {
		return streamOptions();
	}

	public String getTitle3() {
		return getTitle4();
	}

	public String getTitle4() {
		return getTitle3();
	}

	/** The title of the window: the pattern filled with the command's title. */
	public String getTitle() {
		// The pattern takes the command's title as its one argument.
		return String.format(getTitlePattern(), getTitle3());
	}

	protected abstract String getTitlePattern();

	/** The key the command's choices are remembered under. */
	protected abstract String getPreferenceKey();
}
