package unnamed;

import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CompletableFuture;
import java.util.stream.Stream;

import javax.swing.JTable;
import javax.swing.RowFilter;
import javax.swing.SwingUtilities;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableRowSorter;

/**
 * The table of the files followed in the base directory, with their state against the project,
 * the requests reported about them and the filters of the tool panel.
 */
public class SubscriptionTable {

	/** Options shared by the tool panel and the table. */
	public static final class Options {
		public Path baseDirectory;
		public boolean directoryLoaded;
		public boolean hideNew;
	}

	/**
	 * One set of options shared by every table and by the tool panel.
	 */
	public static final Options options = new Options();

	/**
	 * Volatile so that a value set on one thread is seen on the others.
	 */
	private static volatile String mode;
	private static volatile String marker;
	private static volatile String lastStamp;

	/**
	 * Model row indexes are positions in this list.
	 */
	private final List<FileItem> rows = new ArrayList<>();
	private final Set<FileItem> selected = new HashSet<>();
	/**
	 * Keyed by file item; commit removes a deleted file from these maps together with its row.
	 */
	private final Map<FileItem, EntryListener> reports = new HashMap<>();
	private final Map<FileItem, Integer> revisions = new HashMap<>();
	private final Model model = new Model();
	private final TableRowSorter<Model> sorter = new TableRowSorter<>(model);
	/**
	 * The pattern is kept lower-cased; an empty date or pattern means no filter.
	 */
	private String dateFilter = "", pattern = "";
	private boolean byName;

	public final JTable table = new JTable(model);
	/** Same table as {@link #table}. */
	public final JTable dataTable = table;

	public SubscriptionTable() {
		// The sorter makes view row indexes differ from model row indexes.
		table.setRowSorter(sorter);
		table.addMouseListener(new TableMouseHandler(this));
	}

	/** The interaction mode the table is in (set while a row is being dragged or edited), or null. */
	public static String getMode() {
		return mode;
	}

	public static void setMode(String newMode) {
		mode = newMode;
	}

	/** The marker of the running validation chain, or null when none runs. */
	public static String getMarker() {
		return marker;
	}

	public static void setMarker(String newMarker) {
		marker = newMarker;
	}

	/** The stamp of the last commit of the table, or null when it was never committed. */
	public static String stamp() {
		return lastStamp;
	}

	/** The followed file of the path (and category, if given) shown in the table, or null. */
	public synchronized FileItem find(Path path, Category2 category) {
		// Paths are compared absolute and normalized, so "a/../b" and "b" match.
		Path wanted = path.toAbsolutePath().normalize();
		for (FileItem item : rows) {
			if (item.getPath().toAbsolutePath().normalize().equals(wanted)
					&& (category == null || category.equals(item.getCategory())))
				return item;
		}
		// When no row matches, the lookup falls back to FileItem.find.
		return FileItem.find(path, category);
	}

	/**
	 * The followed files of the project, in table order: without those removed unless asked, and
	 * without those no owner has taken yet unless asked.
	 */
	public synchronized List<FileItem> findEntries(Project2 project, boolean withRemoved, boolean withUnowned) {
		List<FileItem> found = new ArrayList<>();
		for (FileItem item : rows) {
			// Projects are compared by identity, not by equals.
			if (item.getProject() == project && (withRemoved || !item.isRemoved())
					&& (withUnowned || item.getOwner() != null))
				found.add(item);
		}
		return found;
	}

	/** Remembers the revision of the file that was sent for validation. */
	public synchronized void registerRevision(FileItem item, int revision) {
		revisions.put(item, revision);
		// Registering also adds the file as a row when it is new.
		add(item);
	}

	/** Records the request reported about the file. */
	public synchronized void register(FileItem item, EntryListener report) {
		reports.put(item, report);
		add(item);
	}

	private void add(FileItem item) {
		// contains uses equals, so a file already listed is not added twice and no event fires.
		if (!rows.contains(item)) {
			rows.add(item);
			fireChanged();
		}
	}

	/** Takes the column out of the view; the model keeps it. */
	public void hideColumn(int modelIndex) {
		// The view index is -1 when the column is already hidden, so hiding it twice does nothing.
		int viewIndex = table.convertColumnIndexToView(modelIndex);
		if (viewIndex >= 0) {
			table.removeColumn(table.getColumnModel().getColumn(viewIndex));
		}
	}

	/**
	 * Sets the filters: files changed since the date (ISO, empty for all) whose name (or file name
	 * when {@code byName} is false) contains the pattern.
	 */
	public void filter(String dateFilter, String pattern, boolean byName) {
		this.dateFilter = dateFilter == null ? "" : dateFilter;
		// The pattern is lower-cased once here and accepts lower-cases the text, which makes the
		// search case-insensitive (in the default locale).
		this.pattern = pattern == null ? "" : pattern.toLowerCase();
		// This only stores the filters; the view changes when the sorter filters the rows again.
		this.byName = byName;
	}

	public void applyRowFilter() {
		sorter.setRowFilter(new RowFilter<Model, Integer>() {
			@Override
			public boolean include(Entry<? extends Model, ? extends Integer> entry) {
				// The entry's identifier is the model row, that is, a position in rows.
				return accepts(rows.get(entry.getIdentifier()));
			}
		});
	}

	private boolean accepts(FileItem item) {
		// With hideNew set, NEW files are hidden before any other test.
		if (options.hideNew && item.statusFor(false) == EntryStatus.NEW)
			return false;
		if (!pattern.isEmpty()) {
			String text = byName ? item.getName() : String.valueOf(item.getPath().getFileName());
			if (text == null || !text.toLowerCase().contains(pattern))
				return false;
		}
		if (!dateFilter.isEmpty()) {
			try {
				// The date is ISO yyyy-MM-dd and is parsed on every call. It is taken at the start
				// of that day in the system time zone.
				Date since = Date.from(LocalDate.parse(dateFilter).atStartOfDay(ZoneId.systemDefault()).toInstant());
				Date modified = item.getModified(false);
				// A file with no modification date passes, and so does one modified exactly at the
				// start of the day.
				return modified == null || !modified.before(since);
			} catch (DateTimeParseException e) {
				// An unparseable date is logged and filters nothing: the row passes.
				Log.LOGGER.warn("Bad date filter " + dateFilter);
			}
		}
		return true;
	}

	/** Counts the shown files by {@link EntryStatus}, looking at the disk when the directory is loaded. */
	public synchronized int[] countByState(boolean fromDisk) {
		// One count per status, at the status's index().
		int[] counts = new int[EntryStatus.values().length];
		for (FileItem item : rows) {
			if (accepts(item))
				counts[item.statusFor(fromDisk).index()]++;
		}
		return counts;
	}

	/** Selects or deselects every file the filters show. */
	public synchronized void setAllSelected(boolean select) {
		for (FileItem item : rows) {
			// Rows hidden by the filters keep their selection state.
			if (!accepts(item))
				continue;
			if (select)
				selected.add(item);
			else
				selected.remove(item);
		}
		fireChanged();
	}

	/** Takes in the state of the selected files: what is on disk is now recorded, gone files are dropped. */
	public synchronized void commit() {
		for (FileItem item : new ArrayList<>(selected)) {
			// The status is taken from the disk (true), not from what was recorded.
			EntryStatus status = item.statusFor(true);
			// A deleted file loses its row, its report and its revision.
			if (status == EntryStatus.DELETED) {
				item.remove();
				rows.remove(item);
				reports.remove(item);
				revisions.remove(item);
			} else {
				// Every other file takes the disk's modification time as its recorded time and
				// becomes UP_TO_DATE.
				item.setLastModified(item.getModified(true));
				item.setStatus(EntryStatus.UP_TO_DATE);
			}
		}
		selected.clear();
		// The stamp is the commit time in epoch milliseconds, as a string.
		lastStamp = String.valueOf(System.currentTimeMillis());
		fireChanged();
	}

	/** Reads the base directory again in the background; completes with whether it could be read. */
	public CompletableFuture<Boolean> refreshAsync() {
		// scan runs on the common pool. The table is refreshed when it completes, also when it
		// fails.
		return CompletableFuture.supplyAsync(this::scan).whenComplete((ok, error) -> fireChanged());
	}

	/** Shows the current state of the files again. */
	public void refresh() {
		fireChanged();
	}

	private boolean scan() {
		Path base = options.baseDirectory;
		// When the base is missing or not a directory, the result is false and directoryLoaded is
		// left unchanged.
		if (base == null || !Files.isDirectory(base))
			return false;
		try (Stream<Path> files = Files.list(base)) {
			List<Path> found = new ArrayList<>();
			// Only regular files at the top level are taken; subdirectories are not entered.
			files.filter(Files::isRegularFile).forEach(found::add);
			// Rows are changed on the event thread and under the table's lock, because the model
			// reads rows on the event thread.
			SwingUtilities.invokeLater(() -> {
				synchronized (this) {
					// A path already in rows, or known to FileItem.find, gets no new row.
					for (Path path : found)
						if (find(path, null) == null)
							rows.add(new FileItem(path, null));
				}
				fireChanged();
			});
			// This is set before the event-thread update has run.
			options.directoryLoaded = true;
			return true;
		} catch (java.io.IOException e) {
			Log.LOGGER.error("Cannot read " + base, e);
			return false;
		}
	}

	private void fireChanged() {
		// Table events are always fired on the event thread.
		if (SwingUtilities.isEventDispatchThread())
			model.fireTableDataChanged();
		else
			SwingUtilities.invokeLater(model::fireTableDataChanged);
	}

	private final class Model extends AbstractTableModel {
		@Override
		public int getRowCount() {
			return rows.size();
		}

		@Override
		public int getColumnCount() {
			return SubscriptionColumn.values().length;
		}

		@Override
		public String getColumnName(int column) {
			return SubscriptionColumn.values()[column].name();
		}

		@Override
		public Class<?> getColumnClass(int column) {
			// The Boolean class makes the JTable draw the selection column as a check box.
			return column == SubscriptionColumn.selectionColumn.index() ? Boolean.class : Object.class;
		}

		@Override
		public boolean isCellEditable(int row, int column) {
			// Only the selection cell can be edited.
			return column == SubscriptionColumn.selectionColumn.index();
		}

		@Override
		public void setValueAt(Object value, int row, int column) {
			FileItem item = rows.get(row);
			// Any value other than Boolean.TRUE deselects the file.
			if (Boolean.TRUE.equals(value))
				selected.add(item);
			else
				selected.remove(item);
			fireTableCellUpdated(row, column);
		}

		@Override
		public Object getValueAt(int row, int column) {
			FileItem item = rows.get(row);
			// Columns without their own case (id, charge, project id, ignored) fall to the default
			// and show the report.
			switch (SubscriptionColumn.values()[column]) {
			case selectionColumn:
				return selected.contains(item);
			case stateColumn:
				return item.statusFor(false);
			case fileNameColumn:
				return item.getPath().getFileName();
			case nameColumn:
				return item.getName();
			case originColumn:
				return item.getOrigin();
			case dateColumn:
				return item.getModified(false);
			case projectNameColumn:
				return item.getProject();
			case originUserColumn:
				return item.getOwnerName();
			case importedIdColumn:
				return revisions.get(item);
			case filteredColumn:
				// True when the filters hide the row.
				return !accepts(item);
			default:
				return reports.get(item);
			}
		}
	}
}
