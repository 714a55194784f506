package unnamed;

import java.nio.file.Files;
import java.nio.file.Path;

/**
 * The file of a project as loaded: its path, the loader that reads it, its index, the scale it
 * is shown at, and whether it is kept in step with the project.
 */
public class ProjectFile {

	/**
	 * Shared by all project files and replaced as a whole; volatile so a new table is seen on
	 * every thread.
	 */
	private static volatile String[] stringTable = new String[0];

	private final Path path;
	private Object loader;
	private AbstractIndex index;
	private FilePanel filePanel;
	private float scale = 1F;
	private boolean loaded, syncEnabled = true;

	public ProjectFile(Path path) {
		this.path = path;
	}

	/** The text table shared by the layouts of project files. */
	public static String[] getStringTable() {
		return stringTable;
	}

	public static void setStringTable(String[] table) {
		// Null becomes an empty array, so getStringTable never returns null.
		stringTable = table == null ? new String[0] : table;
	}

	public Path getPath() {
		return path;
	}

	public boolean exists() {
		return path != null && Files.exists(path);
	}

	public Object getLoader() {
		return loader;
	}

	/** Sets what reads the file; the file counts as loaded once it has a loader and an index. */
	public void setLoader(Object loader) {
		this.loader = loader;
		// Recomputed in both setters, so loader and index may be set in either order.
		loaded = loader != null && index != null;
	}

	/** The panel of the file; made on first use. */
	public synchronized FilePanel getFilePanel() {
		// Made once, under the lock, so two threads cannot each make a panel.
		if (filePanel == null)
			filePanel = new FilePanel(this);
		return filePanel;
	}

	public AbstractIndex getIndex() {
		return index;
	}

	public void setIndex(AbstractIndex index) {
		this.index = index;
		loaded = loader != null && index != null;
	}

	public boolean isLoaded() {
		return loaded;
	}

	public float getScale() {
		return scale;
	}

	public void setScale(float scale) {
		// A scale of 0 or below is ignored and the previous scale stays, at first 1.
		if (scale > 0)
			this.scale = scale;
	}

	public boolean isSyncEnabled() {
		return syncEnabled;
	}

	public void setSyncEnabled(boolean enabled) {
		this.syncEnabled = enabled;
	}

	@Override
	public String toString() {
		// Gives "null" for a file without a path.
		return String.valueOf(path);
	}
}
