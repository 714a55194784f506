package unnamed;

import java.awt.Component;
import java.awt.event.ActionListener;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Keeps the entries (messages, progress rows, reporters of running tasks) that the notification area of the
 * application shows, and creates new ones.
 */
public class ReporterFactory {

	/** The entries shown, oldest first */
	private final List<Object> entries = new CopyOnWriteArrayList<>();
	/** Actions offered for the entries, under their names */
	private final Map<String, ActionListener> actions = new ConcurrentHashMap<>();

	/**
	 * @param title    title of the entry; may be null
	 * @param message  first message; may be null
	 * @param progress progress in percent; null for none yet
	 * @return a new entry that is also the {@link ParserContext} of a task
	 */
	public static Report create(String title, String message, Float progress) {
		Report report = new Report(title);
		if (message != null) {
			report.setText(message);
		}
		// Set even when null, so a new entry starts with no progress.
		report.setProgress(progress);
		return report;
	}

	/**
	 * Creates and shows an entry.
	 *
	 * @param args message, then optionally the progress in percent
	 * @return the entry
	 */
	public EntryListener open(Object[] args) {
		Report report = create(null, null, null);
		// Filled before submit, so the entry joins the list already holding its message and
		// progress.
		post(report, args);
		submit(report);
		return report;
	}

	/**
	 * @param entry the entry to update
	 * @param args  message, then optionally the progress in percent
	 */
	public void post(EntryListener entry, Object[] args) {
		// A null message keeps the entry's old text.
		if (entry == null || args == null || args.length == 0) {
			return;
		}
		if (args[0] != null) {
			entry.setText(String.valueOf(args[0]));
		}
		// Progress is taken only from a Number. Anything else, null included, leaves the old
		// progress.
		if (args.length > 1 && args[1] instanceof Number) {
			entry.setProgress(((Number) args[1]).floatValue());
		}
	}

	/** @return a shown entry with the message and progress */
	public EntryListener getListener(String message, Integer progress) {
		return open(new Object[] { message, progress });
	}

	/**
	 * @param type     kind of request the entry reports
	 * @param resource what the request is about
	 * @return a new entry, not shown yet
	 */
	public EntryListener createEntry(Object type, Object resource) {
		// String.valueOf turns a null type or resource into the text "null".
		return create(String.valueOf(type), String.valueOf(resource), null);
	}

	/** Shows the entry */
	public void submit(Object entry) {
		// Each entry appears at most once; submitting it again does nothing.
		if (entry != null && !this.entries.contains(entry)) {
			this.entries.add(entry);
			refresh();
		}
	}

	/** Same as {@link #submit(Object)} */
	public void attach(Object entry) {
		submit(entry);
	}

	/** Shows the row, which follows the job */
	public void attach(SliderRow row, Object job) {
		submit(row);
		// Only a ParserContext job is marked active; for any other job only the row is shown.
		if (job instanceof ParserContext) {
			((ParserContext) job).setActive(true);
		}
	}

	/** Marks the entry as finished and takes it away */
	public void complete(EntryListener entry) {
		if (entry != null) {
			// finish may release the entry itself, as ReportJob does. The release below then finds
			// nothing and does not refresh.
			entry.finish();
		}
		release(entry);
	}

	/** Takes the entry away */
	public void release(EntryListener entry) {
		unregister(entry);
	}

	/** Takes the entry away */
	public void unregister(Object entry) {
		if (this.entries.remove(entry)) {
			refresh();
		}
	}

	/** Shows the new entry in the place of the old one */
	public void replace(EntryListener old, EntryListener replacement) {
		// If the old entry is not shown, this is a plain submit of the replacement.
		int index = this.entries.indexOf(old);
		if (index < 0) {
			submit(replacement);
		} else {
			this.entries.set(index, replacement);
			refresh();
		}
	}

	/** Offers the action under the name */
	public void register(String name, ActionListener action) {
		this.actions.put(name, action);
	}

	/** @return a listener that takes the entry away, for its close button */
	public ActionListener createListener(Object entry) {
		// Removing an entry that is no longer shown does nothing.
		return event -> unregister(entry);
	}

	/** Lays out the shown entries again */
	public void refresh() {
		// CopyOnWriteArrayList iterates a snapshot, so entries added or removed during the refresh
		// do not disturb it.
		for (Object entry : this.entries) {
			onChanged(entry);
		}
	}

	/** Lays out the entry again after its content changed */
	public void onChanged(Object entry) {
		// Entries that are not Components, such as Report, are left as they are.
		if (entry instanceof Component) {
			((Component) entry).revalidate();
			((Component) entry).repaint();
		}
	}

	/**
	 * An entry with a title, a message and a progress, that a task reports to.
	 */
	public static class Report implements EntryListener {

		private final String title;
		/**
		 * volatile, so values a task writes from its own thread are seen by the thread that shows
		 * them.
		 */
		private volatile String text;
		private volatile Float progress;

		Report(String title) {
			this.title = title;
		}

		@Override
		public void setText(String text) {
			this.text = text;
		}

		@Override
		public boolean setProgress(Float progress) {
			this.progress = progress;
			return true;
		}

		@Override
		public String toString() {
			// For example, title "Scan", text "reading" and progress 42.6 give "Scan: reading
			// (43%)".
			return (this.title != null ? this.title + ": " : "") + (this.text != null ? this.text : "")
					+ (this.progress != null ? " (" + Math.round(this.progress) + "%)" : "");
		}
	}
}
