package unnamed;

import java.io.File;

/**
 * What a tree builder works with: the output file, the loader and render settings, the store of
 * the tree's texts, the log and the task that shows the progress; and the document being worked on.
 */
public class Workspace {

	/**
	 * The shared instance has no file, loader, settings or task, so those getters give null on it;
	 * its store and log still get the defaults below.
	 */
	private static final Workspace instance = new Workspace(null, null, null, null, null, null);

	private File file;
	private AppContext3 loader;
	private Settings renderer;
	private StringListStore tree;
	private ParserContext log;
	private BackgroundTask model;
	/**
	 * Volatile, so a document set on one thread is seen by getCurrent on another.
	 */
	private volatile Document2 current;

	public Workspace(File file, AppContext3 loader, Settings renderer, StringListStore tree, ParserContext log,
			BackgroundTask model) {
		this.file = file;
		this.loader = loader;
		this.renderer = renderer;
		// A null store or log is replaced, so getTree and getLog never give null; the other fields
		// stay as given, null included.
		this.tree = tree == null ? new StringListStore() : tree;
		this.log = log == null ? NullReporter.INSTANCE : log;
		this.model = model;
	}

	/** The workspace of the program. */
	public static Workspace getInstance() {
		return instance;
	}

	/** The document being worked on, or null. */
	public Document2 getCurrent() {
		return current;
	}

	public void setCurrent(Document2 document) {
		this.current = document;
	}

	public File getFile() {
		return file;
	}

	public AppContext3 getLoader() {
		return loader;
	}

	public Settings getRenderer() {
		return renderer;
	}

	/** The environment of the workspace's settings, null without settings. */
	public Environment getEnvironment() {
		return renderer != null ? renderer.getEnvironment() : null;
	}

	public StringListStore getTree() {
		return tree;
	}

	public ParserContext getLog() {
		return log;
	}

	/** The task that shows the progress of the work, or null. */
	public BackgroundTask getModel() {
		return model;
	}
}
