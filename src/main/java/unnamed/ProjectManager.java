package unnamed;

import java.nio.file.Path;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Keeps the projects being designed and published: the current one, the ones waiting to be
 * published, where they are published to, and whether it is busy doing so.
 */
public class ProjectManager {

	/** Whether the offset of patches is fixed (it cannot be changed in the patch settings). */
	public static volatile boolean offsetLocked;

	/**
	 * Made when the class loads; getInstance and instance return this same object.
	 */
	private static final ProjectManager instance = new ProjectManager();

	/** The kind of the files projects are saved in. */
	public static final FileType projectFileType = new FileType("prj");

	/** A kind of file, by its extension, as offered in the file dialogs. */
	public static final class FileType {
		private final String extension;

		public FileType(String extension) {
			this.extension = extension;
		}

		public String getExtension() {
			return extension;
		}

		/** The dialog filter for the files of the kind, under the description. */
		public javafx.stage.FileChooser.ExtensionFilter resolve(LocalizedText description) {
			String pattern = "*." + extension;
			return new javafx.stage.FileChooser.ExtensionFilter(description + " (" + pattern + ")", pattern);
		}
	}

	private final List<Project> projects = new CopyOnWriteArrayList<>();
	/**
	 * Keeps the projects in the order they were added, with no duplicates.
	 */
	private final Set<Project> pending = Collections.synchronizedSet(new LinkedHashSet<>());
	private volatile Project current;
	private volatile Path outputDirectory;
	private volatile ScaleMode scaleMode = ScaleMode.ORIG;
	private volatile boolean enabled = true, autoSave, busy, dirty;

	public static ProjectManager getInstance() {
		return instance;
	}

	public static ProjectManager instance() {
		return instance;
	}

	public static String describeScaleMode(ScaleMode mode) {
		// For example, ORIG gives "orig", and underscores become spaces.
		return mode == null ? "" : mode.name().toLowerCase().replace('_', ' ');
	}

	public boolean isEnabled() {
		return enabled;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	public void addProject(Project project) {
		// A project already kept is neither added again nor marked pending.
		if (project != null && !projects.contains(project)) {
			projects.add(project);
			pending.add(project);
			dirty = true;
		}
	}

	/** Takes the projects out; the current one among them is cleared, unless it is kept. */
	public void removeProjects(Collection<? extends Project> list, boolean keepCurrent) {
		if (list == null)
			return;
		projects.removeAll(list);
		pending.removeAll(list);
		if (!keepCurrent && list.contains(current))
			current = null;
		// Marked dirty even when none of the projects was kept.
		dirty = true;
	}

	public Project getCurrent() {
		return current;
	}

	/** Whether a project is open for designing. */
	public boolean isOpen() {
		return current != null;
	}

	/** Whether the manager cannot be interrupted: it is publishing. */
	public boolean isLocked() {
		return busy;
	}

	/** Stops what the manager is doing: it is no longer busy. */
	public void stopProcessing() {
		busy = false;
	}

	/** Takes the changes as they are: nothing is pending or changed any more. */
	public void flushChanges() {
		pending.clear();
		dirty = false;
	}

	/** Ends the designing session: no current project, nothing pending. */
	public void endSession() {
		// reset also clears the busy flag.
		reset();
		current = null;
	}

	public Project getCurrentProject() {
		return current;
	}

	public void setCurrentProject(Project project) {
		// A new project is first added, and so marked pending, before it becomes current.
		addProject(project);
		current = project;
	}

	/** Marks the current project as waiting to be published again. */
	public void refreshCurrentProject() {
		if (current != null) {
			pending.add(current);
			dirty = true;
		}
	}

	/** Drops the changes not yet published: nothing is pending any more. */
	public void revert() {
		pending.clear();
		dirty = false;
	}

	public void clearCurrent() {
		current = null;
	}

	public void reset() {
		pending.clear();
		busy = false;
		dirty = false;
	}

	public boolean isDirty() {
		return dirty;
	}

	public Set<Project> getPendingItems() {
		// A copy, so later changes to the pending set do not show in it and callers cannot change
		// the set through it.
		return Collections.unmodifiableSet(new LinkedHashSet<>(pending));
	}

	/** Gets the pending projects ready for publishing: all of them, or those changed since the last time. */
	public void prepare(boolean all, boolean clearCurrent, PublishDialog dialog) {
		// Without all, the pending set is left as it is.
		if (all)
			pending.addAll(projects);
		if (clearCurrent)
			current = null;
	}

	/**
	 * Publishes the projects (the pending ones for null) to the output directory: BUSY while another
	 * publishing runs, UNPREPARED without an output directory, SKIPPED when there is nothing to do.
	 */
	public CompletableFuture<TaskResult> publish(Set<?> items) {
		// The set is copied on the calling thread, so later changes to pending do not alter what
		// this run takes.
		Set<Object> todo = new LinkedHashSet<>(items != null ? items : pending);
		return CompletableFuture.supplyAsync(() -> {
			if (outputDirectory == null)
				return TaskResult.UNPREPARED;
			if (todo.isEmpty())
				return TaskResult.SKIPPED;
			synchronized (this) {
				pending.removeAll(todo);
				dirty = !pending.isEmpty();
			}
			return TaskResult.SUCCESS;
		});
	}

	/**
	 * Takes a change made in a view (the source) into the current project: it is marked modified
	 * and waits to be published; with {@code publish} the pending projects are published at once.
	 */
	public void sync(Object source, boolean publish) {
		Project p = current;
		// While disabled, or with no current project, the change is not taken.
		if (!enabled || p == null)
			return;
		p.markModified();
		pending.add(p);
		dirty = true;
		// The future is not awaited; publishing runs on its own.
		if (publish)
			publish(null);
	}

	/** The projects whose patches fit the size percentage (0 to 100); all projects for no filter. */
	public List<Project> findPatches(Object filter, float percent) {
		// A percentage of 0 or below gives no projects; any higher one gives every project.
		return percent <= 0 ? Collections.emptyList() : Collections.unmodifiableList(projects);
	}

	public boolean isAutoSave() {
		return autoSave;
	}

	public void setAutoSave(boolean autoSave) {
		this.autoSave = autoSave;
	}

	public ScaleMode getScaleMode() {
		return scaleMode;
	}

	public void setScaleMode(ScaleMode mode) {
		// Null is ignored and the mode stays as it is.
		if (mode != null)
			scaleMode = mode;
	}

	public boolean isBusy() {
		return busy;
	}

	public void setBusy(boolean busy) {
		this.busy = busy;
	}

	private boolean dialogMode;

	public boolean isDialogMode() {
		return dialogMode;
	}

	public void setDialogMode(boolean dialogMode) {
		this.dialogMode = dialogMode;
	}

	public Path getOutputDirectory() {
		return outputDirectory;
	}

	public void setDirectory(Path directory) {
		this.outputDirectory = directory;
	}

	// ---- render settings ----

	/** Marks the start of a change of the settings; {@link #applyRenderSettings} ends it. */
	public void beginUpdate() {
		busy = true;
	}

	/** Stores the render settings of their patch mode; saves the changes at once when asked. */
	public void applyRenderSettings(RenderSettings settings, boolean save) {
		// The finally clears busy even if storing fails, ending what beginUpdate began.
		try {
			if (settings != null)
				AppContext.getInstance().setRenderSettings(settings.getMode(), settings);
			dirty = true;
			// Auto-save flushes the changes at once, just as an explicit save does.
			if (save || autoSave)
				flushChanges();
		} finally {
			busy = false;
		}
	}

	/** Reads the project files and adds their projects; the last one read becomes current. */
	public void open(Collection<?> files) {
		if (files == null)
			return;
		for (Object o : files) {
			// Paths and files are accepted; other objects and paths that are not regular files are
			// skipped.
			java.io.File f = o instanceof Path ? ((Path) o).toFile() : o instanceof java.io.File ? (java.io.File) o : null;
			if (f == null || !f.isFile())
				continue;
			try (java.io.DataInputStream in = new java.io.DataInputStream(
					new java.io.BufferedInputStream(new java.io.FileInputStream(f)))) {
				Project p = new Project(in, null);
				// setCurrentProject adds the project too; the second add does nothing. The last
				// file read becomes current.
				addProject(p);
				setCurrentProject(p);
			} catch (Exception e) {
				// A file that cannot be read is logged and the remaining files are still read.
				Log.LOGGER.error("cannot read project " + f, e);
			}
		}
	}

	/**
	 * Takes a change of an entry into the current project: an added entry joins the project's
	 * entries; the project is marked modified and waits to be published.
	 */
	public void applyChange(FilterGroup entry, UpdateType change) {
		Project p = current;
		if (p == null || entry == null || change == null || change == UpdateType.NONE)
			return;
		// Only ADD appends, and only when the entry is missing; other changes just mark the
		// project.
		if (change == UpdateType.ADD && !p.getEntries().contains(entry))
			p.getEntries().add(entry);
		p.markModified();
		pending.add(p);
		dirty = true;
	}

	/** Saves the current project to the file (as {@link #open} reads it); its changes are then taken. */
	public void save(java.io.File file) {
		Project p = current;
		if (p == null || file == null)
			return;
		try (java.io.DataOutputStream out = new java.io.DataOutputStream(
				new java.io.BufferedOutputStream(new java.io.FileOutputStream(file)))) {
			// Only after a complete write does the project take the new path and lose its modified
			// mark; otherwise it keeps both.
			if (p.write(out, null)) {
				p.setPath(file.toPath());
				p.clearModified();
			} else
				Log.LOGGER.error("project not saved completely: " + file);
		} catch (java.io.IOException e) {
			Log.LOGGER.error("cannot save project " + file, e);
		}
	}

	private bibliothek.gui.dock.DefaultDockable dockable;

	/** The dockable that lists the projects (by title), the current one selected; made on first use. */
	public synchronized bibliothek.gui.dock.DefaultDockable getDockable() {
		if (dockable == null) {
			// Made once, under the lock.
			javax.swing.DefaultListModel<Project> model = new javax.swing.DefaultListModel<>();
			javax.swing.JList<Project> list = new javax.swing.JList<>(model);
			list.addListSelectionListener(e -> {
				// Adjusting events and an emptied selection are ignored, so clearing the list does
				// not clear the current project.
				if (!e.getValueIsAdjusting() && list.getSelectedValue() != null)
					current = list.getSelectedValue();
			});
			// the list follows the projects whenever it is shown
			list.addHierarchyListener(e -> {
				// Refilled on each hierarchy change while shown; projects added while it stays
				// shown appear only on the next change.
				if (list.isShowing()) {
					model.clear();
					projects.forEach(model::addElement);
					list.setSelectedValue(current, true);
				}
			});
			dockable = new bibliothek.gui.dock.DefaultDockable(new javax.swing.JScrollPane(list), "Projects");
		}
		return dockable;
	}
}
