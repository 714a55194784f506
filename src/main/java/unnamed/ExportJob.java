package unnamed;

import java.io.File;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.SwingUtilities;

import app.math.Matrix4Store;

/**
 * Finishes the group a file was read into, or reads the file of a {@link DocumentSession} in the
 * background.
 * <p>
 * Built from a read group, {@link #generate()} ties the group to the file it came from, the
 * transform it was read with and the document it goes to. Built from a session,
 * {@link #execute()} loads the session's file on a worker thread and then runs the
 * {@link #onDone(Runnable) done actions} on the event thread.
 */
public class ExportJob {

	private final DocumentSession session;
	private final File file;
	private final DataFormat format;
	private final boolean locked;
	private final boolean editable;
	private final Document2 stage;
	private final Matrix4Store reader;
	/**
	 * Copy-on-write, so onDone may add actions while the event thread is running the list.
	 */
	private final List<Runnable> doneActions = new CopyOnWriteArrayList<>();
	/**
	 * Volatile because the worker writes it and other threads read it through getResult.
	 */
	private volatile Archive result;

	public ExportJob(Archive result, File file, DataFormat format, boolean tracked, boolean paused, boolean notify,
			boolean locked, boolean ready, Document2 stage, Matrix4Store reader, boolean loaded, boolean editable,
			Object listener, boolean strict, Object settings, Object log, Object userData) {
		// Without a session, execute() reads nothing and only runs the done actions.
		this.session = null;
		this.result = result;
		this.file = file;
		this.format = format;
		this.locked = locked;
		this.editable = editable;
		this.stage = stage;
		this.reader = reader;
	}

	public ExportJob(DocumentSession session) {
		this.session = session;
		this.file = session.getFile();
		this.format = null;
		this.locked = session.isLocked();
		this.editable = session.isEditable();
		this.stage = session.getStage();
		this.reader = session.getReader();
	}

	/** Ties the read group to its file, transform and document. */
	public Archive generate() {
		Archive group = result;
		// With nothing read yet there is nothing to finish, and null goes back.
		if (group == null)
			return null;
		if (file != null) {
			group.setPath(file.getPath(), false, false);
			group.setSourceName(file.getName(), false);
		}
		if (reader != null)
			group.setTransform(reader);
		// A document the group already has is kept.
		if (stage != null && group.getDocument() == null)
			group.setDocument(stage);
		// Deletable only when editable and not locked.
		group.setDeletable(editable && !locked);
		if (format != null)
			Log.LOGGER.debug(format + ": " + group.getName());
		return group;
	}

	/** Adds an action run on the event thread once the session's file is read. */
	public void onDone(Runnable action) {
		if (action != null)
			doneActions.add(action);
	}

	/** Reads the session's file on a worker thread; the done actions follow. */
	public void execute() {
		Thread worker = new Thread(() -> {
			try {
				if (session != null) {
					// Stored in the field first, since generate() finishes whatever the field
					// holds.
					result = session.tryLoad();
					session.setResult(result);
					generate();
				}
			} catch (RuntimeException e) {
				Log.LOGGER.error(Log.stackTrace(e));
			} finally {
				SwingUtilities.invokeLater(() -> doneActions.forEach(Runnable::run));
			}
		}, getClass().getSimpleName());
		// A daemon thread, so a read still running does not keep the JVM alive.
		worker.setDaemon(true);
		worker.start();
	}

	/** The group read or finished, null before or after a failed read. */
	public Archive getResult() {
		return result;
	}
}
