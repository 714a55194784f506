package unnamed;

import app.math.PointF2;

import java.awt.Graphics2D;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A working document of the main window: its tracks and groups of data items, the views and
 * panels registered with it, the filter and time it shows, and named result values (a fit writes
 * its centre, radius and error into one). The labels, flags and page images are shared by all
 * documents.
 */
public class Document3 {

	private static volatile String[] flags;
	private static volatile String[] labels;
	private static volatile String[] pages;

	private final AbstractUi appContext;
	/**
	 * Insertion order is kept, so entrySet and the map file list the values in the order they were
	 * put.
	 */
	private final Map<String, Object> values = new LinkedHashMap<>();
	private final ArrayList<DataItem> tracks = new ArrayList<>();
	private final ArrayList<DataItem> groups = new ArrayList<>();
	private final ArrayList<Object> items = new ArrayList<>();
	private final ArrayList<Booking> bookings = new ArrayList<>();
	private final ArrayList<Category2> categories = new ArrayList<>();
	private final ArrayList<Activity> activities = new ArrayList<>();
	private final ArrayList<Attachment> attachments = new ArrayList<>();
	/**
	 * Copy-on-write lists iterate over a snapshot. A view added or removed while refresh repaints
	 * therefore causes no ConcurrentModificationException.
	 */
	private final List<Object> registered = new CopyOnWriteArrayList<>();
	private final List<ViewState> views = new CopyOnWriteArrayList<>();
	private final Calendar currentTime = Calendar.getInstance();
	private String filterText = "";
	private boolean toggled, showAll = true;
	private long changeCount;

	public Document3() {
		this(null);
	}

	public Document3(AbstractUi appContext) {
		this.appContext = appContext;
	}

	public AbstractUi getAppContext() {
		return appContext;
	}

	// ---- shared tables ----

	public static String[] getFlags() {
		return flags;
	}

	/**
	 * The array is kept, not copied, so a later change to it is seen by every document. The same
	 * holds for labels and pages.
	 */
	public static void setFlags(String[] values) {
		flags = values;
	}

	public static String[] getLabels() {
		return labels;
	}

	public static void setLabels(String[] values) {
		labels = values;
	}

	public static String[] getPages() {
		return pages;
	}

	public static void setPages(String[] values) {
		pages = values;
	}

	// ---- export ----

	/** The records picked for export, in the order they are written to a list file. */
	public static final class ExportList {
		private final List<ExportRecord> records = new CopyOnWriteArrayList<>();

		public List<ExportRecord> getRecords() {
			return records;
		}
	}

	private final ExportList exportList = new ExportList();

	public ExportList getExportList() {
		return exportList;
	}

	/** The named values of the project, written at the head of a map file. */
	public Map<String, Object> getMapInfo() {
		return values;
	}

	/** Writes the project in the export format: header and version, then each of its tracks. */
	public void exportProject(java.io.DataOutputStream out, String header, String version, Object options, boolean append,
			Object filter, Object callback) throws java.io.IOException {
		// writeUTF throws on null, so a missing header or version is written as empty text. The
		// count that follows tells a reader how many tracks come next.
		out.writeUTF(header == null ? "" : header);
		out.writeUTF(version == null ? "" : version);
		out.writeInt(tracks.size());
		for (DataItem track : tracks)
			track.export(out, header, version, options, append, filter);
		out.flush();
	}

	// ---- named values ----

	public void put(String key, Object value) {
		values.put(key, value);
	}

	public Object get(String key) {
		return values.get(key);
	}

	public Set<Map.Entry<String, Object>> entrySet() {
		return values.entrySet();
	}

	public boolean getBoolean(String key, boolean defaultValue) {
		Object v = values.get(key);
		// Any text other than "true", in any case, gives false rather than the default; "yes"
		// reads as false.
		return v instanceof Boolean ? (Boolean) v : v != null ? Boolean.parseBoolean(v.toString()) : defaultValue;
	}

	public double getDouble(String key, double defaultValue) {
		Object v = values.get(key);
		if (v instanceof Number)
			return ((Number) v).doubleValue();
		// A number is widened directly, so an Integer 3 reads as 3.0.
		return v == null ? defaultValue : Defaults.parseDouble(v.toString(), defaultValue);
	}

	// ---- tracks and groups ----

	public ArrayList<DataItem> getTrackList() {
		return tracks;
	}

	public void addTrack(DataItem track) {
		// Duplicates and null are ignored, but refresh runs either way.
		if (track != null && !tracks.contains(track))
			tracks.add(track);
		refresh();
	}

	/** Keeps the track's changes: the track is (again) one of the document's. */
	public void saveTrack(DataItem track) {
		addTrack(track);
	}

	public ArrayList<DataItem> getGroups() {
		return groups;
	}

	public void addGroup(DataItem group) {
		if (group != null && !groups.contains(group))
			groups.add(group);
		refresh();
	}

	public void removeGroup(DataItem group) {
		groups.remove(group);
		refresh();
	}

	/** Takes the item out of the tracks, groups and items. */
	public void remove(DataItem item) {
		tracks.remove(item);
		groups.remove(item);
		items.remove(item);
		refresh();
	}

	public ArrayList<Object> getItems() {
		return items;
	}

	public void updateItems(ArrayList<?> list) {
		// A null list leaves the items empty.
		items.clear();
		if (list != null)
			items.addAll(list);
		refresh();
	}

	// ---- schedule ----

	public ArrayList<Booking> getBookings() {
		return bookings;
	}

	/** Adds the booking (a folder of the schedule tree) unless it is there already. */
	public void addFolder(Booking booking) {
		if (booking != null && !bookings.contains(booking))
			bookings.add(booking);
		refresh();
	}

	/** The booking changed: it is (again) one of the document's and the views are repainted. */
	public void updateBooking(Booking booking) {
		addFolder(booking);
	}

	public ArrayList<Category2> getCategories() {
		return categories;
	}

	public ArrayList<Activity> getActivities() {
		return activities;
	}

	public void addActivity(Activity activity) {
		if (activity != null && !activities.contains(activity))
			activities.add(activity);
		refresh();
	}

	public void updateActivity(Activity activity) {
		addActivity(activity);
	}

	public ArrayList<Attachment> getAttachments() {
		return attachments;
	}

	/** The application context the document's records are stored through. */
	public AppContext3 getStore() {
		return appContext;
	}

	// ---- views and panels ----

	/** Registers the view, panel or controller; one that listens for records is handed the records too. */
	public void register(Object component) {
		// The listener is added before the registration check, and addRecordListener keeps it only
		// once. A null component passes neither check.
		if (component instanceof RecordListener)
			addRecordListener((RecordListener) component);
		if (component != null && !registered.contains(component))
			registered.add(component);
	}

	/** The registered view or panel that hosts the tree of the item, null if none is registered. */
	public TreeOwner getOwner(DataItem item) {
		// The item is only tested for null. Any other item gets the first registered TreeOwner, in
		// registration order.
		if (item == null)
			return null;
		for (Object c : registered)
			if (c instanceof TreeOwner)
				return (TreeOwner) c;
		return null;
	}

	/** Shows the window of the owner, brought to the front, or hides it. */
	public void open(TreeOwner owner, boolean visible) {
		if (!(owner instanceof java.awt.Component))
			return;
		java.awt.Component c = (java.awt.Component) owner;
		// The owner may be the window itself or sit inside one. Without a window nothing happens.
		java.awt.Window w = c instanceof java.awt.Window ? (java.awt.Window) c : javax.swing.SwingUtilities.getWindowAncestor(c);
		if (w == null)
			return;
		w.setVisible(visible);
		if (visible)
			w.toFront();
	}

	public void addView(ViewState view) {
		if (view != null && !views.contains(view))
			views.add(view);
	}

	public List<ViewState> getViews() {
		return views;
	}

	/** Notes a change and repaints the registered views. */
	public void refresh() {
		changeCount++;
		for (ViewState v : views)
			v.repaint();
	}

	/** The category's activities changed: notes the change and repaints the views. */
	public void refreshItem(Category2 category) {
		refresh();
	}

	/** The booking changed: notes the change and repaints the views. */
	public void refresh(Booking booking) {
		refresh();
	}

	public long getChangeCount() {
		return changeCount;
	}

	// ---- what is shown ----

	/** Shows only what matches the text; returns whether the filter changed. */
	public boolean filter(String text) {
		// Null counts as empty and surrounding blanks are dropped. So " a " after "a" changes
		// nothing and does not repaint.
		String t = text == null ? "" : text.trim();
		if (t.equals(filterText))
			return false;
		filterText = t;
		// Only an empty filter shows everything, though the toggle can still force it through
		// isShowAll.
		showAll = t.isEmpty();
		// Items are marked first, and the column pass below then sets its rows again. A row that
		// stands in a column therefore follows its column's match rather than this one.
		for (ChartItem item : chartItems)
			item.visible = matches(item);
		for (LabelNode column : columns) {
			// A column whose own text matches shows all its rows. It stays enabled when it or any
			// of its rows matches.
			boolean named = matches(column), shown = named;
			for (ChartItem row : column.getRows()) {
				row.visible = named || matches(row);
				shown |= row.visible;
			}
			column.setEnabled(shown);
		}
		refresh();
		return true;
	}

	/** Whether the item's name, label or header holds the filter text (in any case). */
	private boolean matches(ChartItem item) {
		String t = filterText.toLowerCase(java.util.Locale.ROOT);
		// The fields are joined with a newline so a filter can't match across the end of one and
		// the start of the next. A null name or label becomes the text "null", and a null context
		// becomes nothing. Lower-casing with Locale.ROOT keeps matching the same in every default
		// locale.
		return (item.getName() + "\n" + item.getLabel() + "\n" + java.util.Objects.toString(item.context, "")).toLowerCase(java.util.Locale.ROOT).contains(t);
	}

	public String getFilterText() {
		return filterText;
	}

	/** Whether the views show everything: no filter text, or the summary's toggle is on. */
	public boolean isShowAll() {
		// The summary's toggle overrides the filter.
		return showAll || toggled;
	}

	public boolean isToggled() {
		return toggled;
	}

	public void setToggled(boolean toggled) {
		this.toggled = toggled;
	}

	public Calendar getCurrentTime() {
		return currentTime;
	}

	// ---- the sources, nodes and controllers of the session ----

	private final List<RecordListener> recordListeners = new CopyOnWriteArrayList<>();
	private final ArrayList<DataSource> sources = new ArrayList<>();
	private final ArrayList<SceneNode2> rootNodes = new ArrayList<>();
	private final ArrayList<ChartItem> chartItems = new ArrayList<>();
	private final ArrayList<LabelNode> columns = new ArrayList<>();
	private Booking source, focus;
	private DatasetController datasetController;
	private TreeController treeController;
	private TreeEventDispatcher treeEventDispatcher;
	private EventDispatcher eventDispatcher;
	private SceneController sceneController;
	private NodeTree3 nodeTree3;

	public void addRecordListener(RecordListener listener) {
		if (listener != null && !recordListeners.contains(listener))
			recordListeners.add(listener);
	}

	public void removeRecordListener(RecordListener listener) {
		recordListeners.remove(listener);
	}

	public List<RecordListener> getRecordListeners() {
		return recordListeners;
	}

	public synchronized DatasetController getDatasetController() {
		if (datasetController == null)
			datasetController = new DatasetController();
		return datasetController;
	}

	/** The controller of the track tree. */
	public synchronized TreeController getTreeController() {
		// This is synchronized so that concurrent first calls create only one controller; the
		// other getters here do the same.
		if (treeController == null)
			treeController = new TreeController(this, appContext, tracks);
		return treeController;
	}

	/** The controller of the booking tree. */
	public synchronized TreeEventDispatcher getTreeEventDispatcher() {
		if (treeEventDispatcher == null)
			treeEventDispatcher = new TreeEventDispatcher(this, appContext, bookings);
		return treeEventDispatcher;
	}

	/** The controller of the chart items. */
	public synchronized EventDispatcher getEventDispatcher() {
		if (eventDispatcher == null)
			eventDispatcher = new EventDispatcher(this, appContext, chartItems);
		return eventDispatcher;
	}

	/** The controller of the scene's sources. */
	public synchronized SceneController getSceneController() {
		if (sceneController == null)
			sceneController = new SceneController(this, appContext, sources);
		return sceneController;
	}

	/** The tree of the scene nodes. */
	public synchronized NodeTree3 getNodeTree3() {
		if (nodeTree3 == null)
			nodeTree3 = new NodeTree3(this, appContext, rootNodes);
		return nodeTree3;
	}

	private TreeController2 treeController2;

	/** The controller of the object tree; its root takes the tree's nodes. */
	public synchronized TreeController2 getTreeController2() {
		// This getter and getTreeModel each create their own controller on a separate empty root.
		if (treeController2 == null)
			treeController2 = new TreeController2(new TreeNode<>(), null);
		return treeController2;
	}

	private TreeController2 treeModel;
	private TreeController objectTreeController;

	/** The controller of the selectable tree; its root takes the tree's nodes. */
	public synchronized TreeController2 getTreeModel() {
		if (treeModel == null)
			treeModel = new TreeController2(new TreeNode<>(), null);
		return treeModel;
	}

	/** The controller of the group tree. */
	public synchronized TreeController getObjectTreeController() {
		if (objectTreeController == null)
			objectTreeController = new TreeController(this, appContext, groups);
		return objectTreeController;
	}

	/**
	 * All six settings start on, and only a set that differs repaints.
	 */
	private final boolean[] filterSettings = {true, true, true, true, true, true};

	/** Keeps the six filter settings of the summary view; the views are repainted when they change. */
	public void applyFilterSettings(boolean first, boolean second, boolean third, boolean fourth, boolean fifth,
			boolean sixth) {
		boolean[] settings = {first, second, third, fourth, fifth, sixth};
		if (!java.util.Arrays.equals(settings, filterSettings)) {
			System.arraycopy(settings, 0, filterSettings, 0, settings.length);
			refresh();
		}
	}

	/** The sources placed in the scene. */
	public ArrayList<DataSource> getSources() {
		return sources;
	}

	public ArrayList<DataSource> getObjects() {
		return sources;
	}

	public void registerSource(DataSource source) {
		if (source != null && !sources.contains(source)) {
			sources.add(source);
			// The change is counted, but the views are not repainted.
			changeCount++;
		}
	}

	public ArrayList<SceneNode2> getRootNodes() {
		return rootNodes;
	}

	/** The node of the graph that carries the source, or null. */
	public SceneNode2 findNode(DataSource source) {
		for (SceneNode2 n : rootNodes)
			if (n.getAttachment() == source)
				return n;
		return null;
	}

	public ArrayList<DataItem> getDataItems() {
		return tracks;
	}

	public ArrayList<ChartItem> getChartItems() {
		return chartItems;
	}

	/** The chart items by their key, in the chart's order. */
	public Map<String, ChartItem> getChartItemMap() {
		Map<String, ChartItem> byKey = new LinkedHashMap<>();
		for (ChartItem item : chartItems)
			byKey.putIfAbsent(item.getKey(), item);
		return byKey;
	}

	/** The columns of the schedule view. */
	public ArrayList<LabelNode> getColumns() {
		return columns;
	}

	public ArrayList<Booking> getRecords() {
		return bookings;
	}

	public ArrayList<Booking> getEventRecords() {
		return bookings;
	}

	/** The booking shown, or null. */
	public Booking getSource() {
		return source;
	}

	public void setSource(Booking booking) {
		this.source = booking;
	}

	public Booking getFocus() {
		return focus;
	}

	public void setFocus(Booking booking) {
		this.focus = booking;
	}

	/** The earliest start of the scene nodes (now when there are none). */
	public Calendar getStartTime() {
		Calendar r = null;
		for (SceneNode2 n : rootNodes)
			if (r == null || n.getStartTime().before(r))
				r = n.getStartTime();
		// The result is cloned so a caller can't shift a node's own calendar. On equal starts the
		// first node is kept.
		return r != null ? (Calendar) r.clone() : Calendar.getInstance();
	}

	/** The latest end of the scene nodes (now when there are none). */
	public Calendar getEndTime() {
		Calendar r = null;
		for (SceneNode2 n : rootNodes)
			if (r == null || n.getEndTime().after(r))
				r = n.getEndTime();
		return r != null ? (Calendar) r.clone() : Calendar.getInstance();
	}

	// ---- which of the document's windows has the focus ----

	/** Keeps the windows of the document that have the focus, the last focused first. */
	public static final class FocusHub {
		private final List<Object> targets = new CopyOnWriteArrayList<>();

		public void addFocusTarget(Object target) {
			if (target == null)
				return;
			// Removing first keeps one entry per target, with the newest at the front.
			targets.remove(target);
			targets.add(0, target);
		}

		public void removeFocusTarget(Object target) {
			targets.remove(target);
		}

		/** The window focused last, or null when none has the focus. */
		public Object getFocused() {
			return targets.isEmpty() ? null : targets.get(0);
		}

		public boolean hasFocus(Object target) {
			return targets.contains(target);
		}
	}

	private final FocusHub focusHub = new FocusHub();

	public FocusHub getFocusHub() {
		return focusHub;
	}

	// ---- the scene the document's objects are placed in ----

	private SceneEditor scene;

	public synchronized SceneEditor getScene() {
		if (scene == null)
			scene = new SceneEditor(appContext);
		return scene;
	}

	public SceneEditor getEditor() {
		return getScene();
	}

	public SceneEditor getController() {
		return getScene();
	}

	/**
	 * The scene nodes that play the item (their clip): among the root nodes, and among the nodes
	 * below them too when asked.
	 */
	public List<SceneNode2> findReferences(DataItem item, boolean roots, boolean nested) {
		// With roots false the list is always empty; nested only widens the search to the nodes
		// below the root nodes.
		List<SceneNode2> found = new ArrayList<>();
		if (roots)
			for (SceneNode2 n : rootNodes)
				collectReferences(n, item, nested, found);
		return found;
	}

	private static void collectReferences(SceneNode2 node, DataItem item, boolean nested, List<SceneNode2> found) {
		// Clips are compared by identity.
		if (node.getClip() == item)
			found.add(node);
		if (nested)
			for (SceneNode2 child : node.getChildren())
				collectReferences(child, item, true, found);
	}

	// ---- painting the schedule chart of a view ----

	// ---- painting the bookings of a view: a header row per booking, a row per scene node of it ----

	/** The x of the date in a view of the given width starting at chartStart; the label column is left of it. */
	private static int xOf(Calendar date, Calendar chartStart, Recurrence state, int viewWidth) {
		// A missing state falls back to monthly. The width right of the label column is kept at 1
		// or more, so a view narrower than that column still maps.
		TimeUtil period = state != null ? state.getPeriod() : TimeUtil.MONTHLY;
		return ViewState.labelColumnWidth
				+ ViewState.timeToPixels(date, chartStart, period, Math.max(1, viewWidth - ViewState.labelColumnWidth));
	}

	/** The top of each booking's header row, in the order the bookings are shown. */
	private Map<Booking, Integer> bookingRows() {
		Map<Booking, Integer> rows = new LinkedHashMap<>();
		int y = ViewState.topOffset;
		for (Booking b : bookings) {
			rows.put(b, y);
			// A booking takes its header row plus one row per scene node. With a row height of 20,
			// a booking with two nodes moves the next one down by 60.
			y += ViewState.eventRowHeight * (1 + b.getNodes().size());
		}
		return rows;
	}

	/** Draws a line at the start of each booking; the mouse near one makes it the primary selection. */
	public boolean paintMarkers(boolean draw, PointF2 mouse, Graphics2D g, Calendar chartStart, Recurrence state,
			ResettableState sel, int viewWidth, Booking current) {
		boolean hit = false;
		for (Map.Entry<Booking, Integer> row : bookingRows().entrySet()) {
			int x = xOf(row.getKey().getCalendar(), chartStart, state, viewWidth);
			// Markers that fall left of the label column are neither drawn nor hit.
			if (x < ViewState.labelColumnWidth)
				continue;
			int bottom = row.getValue() + ViewState.eventRowHeight * (1 + row.getKey().getNodes().size());
			// The hit test runs for every row, so where rows overlap the last one hit stays the
			// primary selection.
			if (mouse != null && Math.abs(mouse.x - x) <= 3 && mouse.y >= row.getValue() && mouse.y <= bottom) {
				hit = true;
				if (sel != null)
					sel.primary = row.getKey();
			}
			if (draw && g != null) {
				g.setColor(row.getKey() == current ? java.awt.Color.RED : java.awt.Color.GRAY);
				g.drawLine(x, row.getValue(), x, bottom);
			}
		}
		return hit;
	}

	/** Draws the header row of each booking with its name; the mouse on one makes it the primary selection. */
	public boolean paintHeaders(boolean draw, PointF2 mouse, Graphics2D g, Calendar chartStart, Recurrence state,
			ResettableState sel, int viewWidth, Booking current) {
		boolean hit = false;
		for (Map.Entry<Booking, Integer> row : bookingRows().entrySet()) {
			java.awt.Rectangle r = new java.awt.Rectangle(0, row.getValue(), viewWidth, ViewState.eventRowHeight);
			if (mouse != null && r.contains(mouse.x, mouse.y)) {
				hit = true;
				if (sel != null)
					sel.primary = row.getKey();
			}
			if (draw && g != null) {
				g.setColor(row.getKey() == current ? new java.awt.Color(255, 240, 200) : new java.awt.Color(235, 235, 235));
				g.fill(r);
				g.setColor(java.awt.Color.BLACK);
				// String.valueOf prints "null" for a missing name. The text sits 8 pixels above
				// the row's bottom.
				g.drawString(String.valueOf(row.getKey().getName()), 4, r.y + r.height - 8);
			}
		}
		return hit;
	}

	/** Draws the bar of each scene node of the bookings over its time; the mouse on one makes it the secondary selection. */
	public boolean paintEvents(boolean draw, PointF2 mouse, Graphics2D g, Calendar chartStart, Recurrence state,
			ResettableState sel, int viewWidth, Booking current) {
		boolean hit = false;
		for (Map.Entry<Booking, Integer> row : bookingRows().entrySet()) {
			int y = row.getValue();
			for (SceneNode2 node : row.getKey().getNodes()) {
				// A booking's first node sits one row below its header.
				y += ViewState.eventRowHeight;
				// A bar starts no further left than the label column and is at least 1 pixel wide,
				// even when the end lies before the start.
				int x1 = Math.max(ViewState.labelColumnWidth, xOf(node.getStartTime(), chartStart, state, viewWidth));
				int x2 = Math.max(x1 + 1, xOf(node.getEndTime(), chartStart, state, viewWidth));
				// The bar is centred in its row. With a row of 20 and a bar of 12, it starts 4
				// below the row top.
				java.awt.Rectangle bar = new java.awt.Rectangle(x1, y + (ViewState.eventRowHeight - ViewState.eventBarHeight) / 2,
						x2 - x1, ViewState.eventBarHeight);
				if (mouse != null && bar.contains(mouse.x, mouse.y)) {
					hit = true;
					if (sel != null)
						sel.secondary = node;
				}
				if (draw && g != null) {
					g.setColor(row.getKey() == current ? new java.awt.Color(100, 150, 0) : java.awt.Color.LIGHT_GRAY);
					g.fill(bar);
					g.setColor(java.awt.Color.DARK_GRAY);
					g.draw(bar);
				}
			}
		}
		return hit;
	}

	/** Writes the name of each scene node of the bookings in the label column; the mouse on one makes it the secondary selection. */
	public boolean paintLabels(boolean draw, PointF2 mouse, Graphics2D g, Calendar chartStart, Recurrence state,
			ResettableState sel, int viewWidth, Booking current) {
		boolean hit = false;
		for (Map.Entry<Booking, Integer> row : bookingRows().entrySet()) {
			int y = row.getValue();
			for (SceneNode2 node : row.getKey().getNodes()) {
				y += ViewState.eventRowHeight;
				java.awt.Rectangle r = new java.awt.Rectangle(0, y, ViewState.labelColumnWidth, ViewState.eventRowHeight);
				if (mouse != null && r.contains(mouse.x, mouse.y)) {
					hit = true;
					if (sel != null)
						sel.secondary = node;
				}
				if (draw && g != null) {
					g.setColor(java.awt.Color.BLACK);
					g.drawString(String.valueOf(node.getName()), 16, y + ViewState.eventRowHeight - 8);
				}
			}
		}
		return hit;
	}

	/** The time axis of a view: its period, over the width right of the label column. */
	private static TimeContext timeAxis(Recurrence state, int viewWidth) {
		TimeContext time = new TimeContext();
		time.resolution = state != null ? state.getPeriod() : TimeUtil.MONTHLY;
		time.visibleWidth = Math.max(1, viewWidth - ViewState.labelColumnWidth);
		return time;
	}

	/** The columns the view shows: all of them, or the enabled ones when not showing all. */
	private List<LabelNode> shownColumns() {
		List<LabelNode> shown = new ArrayList<>();
		for (LabelNode column : columns)
			if (isShowAll() || column.isEnabled())
				shown.add(column);
		return shown;
	}

	/**
	 * Lays the shown columns out one below the other under the header and paints them with their
	 * rows (when draw is set); tells whether the mouse is on one of them.
	 */
	public boolean paintRows(boolean draw, PointF2 mouse, Graphics2D g, Calendar chartStart, Recurrence state,
			SessionState session, int viewWidth) {
		TimeContext time = timeAxis(state, viewWidth);
		boolean hit = false;
		int y = ViewState.topOffset;
		for (LabelNode column : shownColumns()) {
			// Only a column with no owner is given this document; an owner already set is left
			// alone.
			if (column.owner == null)
				column.owner = this;
			column.place(y);
			// This height must match the one summed in paintItems, or the loose items land over
			// the last column. For example, a column with three rows takes the padding plus three
			// row heights.
			y += ViewState.eventPadding + column.getRows().size() * ViewState.eventRowHeight;
			if (column.paint(draw, mouse, g, chartStart, time, session, viewWidth))
				hit = true;
		}
		return hit;
	}

	/** Paints the chart items that stand in no column, in rows below the columns; tells whether the mouse is on one. */
	public boolean paintItems(boolean draw, PointF2 mouse, Graphics2D g, Calendar chartStart, Recurrence state,
			SessionState session, int viewWidth) {
		TimeContext time = timeAxis(state, viewWidth);
		List<LabelNode> shown = shownColumns();
		int y = ViewState.topOffset;
		for (LabelNode column : shown)
			y += ViewState.eventPadding + column.getRows().size() * ViewState.eventRowHeight;
		boolean hit = false;
		for (ChartItem item : chartItems) {
			// Columns, and the items standing in one, are painted by paintRows.
			if (item instanceof LabelNode || inColumn(item))
				continue;
			if (item.owner == null)
				item.owner = this;
			item.place(y);
			// An item takes its own row plus one per row of its own.
			y += ViewState.eventRowHeight * (1 + item.getRows().size());
			if (item.paint(draw, mouse, g, chartStart, time, session, viewWidth))
				hit = true;
		}
		return hit;
	}

	private boolean inColumn(ChartItem item) {
		for (LabelNode column : columns)
			if (column.getRows().contains(item))
				return true;
		return false;
	}

	/**
	 * Draws each link of an item as a line from the end of its bar to the start of the linked
	 * item's bar; tells whether the mouse is on one of the lines.
	 */
	public boolean paintLinks(boolean draw, PointF2 mouse, Graphics2D g, Calendar chartStart, Recurrence state,
			SessionState session, int viewWidth) {
		TimeContext time = timeAxis(state, viewWidth);
		Map<String, ChartItem> byKey = new LinkedHashMap<>();
		// Link ends are looked up only among the shown items, so a link into a column that is not
		// shown is not drawn.
		List<ChartItem> all = new ArrayList<>();
		for (LabelNode column : shownColumns())
			all.addAll(column.getRows());
		for (ChartItem item : chartItems)
			if (!(item instanceof LabelNode) && !inColumn(item))
				all.add(item);
		for (ChartItem item : all)
			byKey.putIfAbsent(item.getKey(), item);
		boolean hit = false;
		for (ChartItem item : all) {
			if (item.getLinks() == null)
				continue;
			for (String key : item.getLinks()) {
				ChartItem to = byKey.get(key);
				// Unknown keys and links from an item to itself are skipped.
				if (to == null || to == item)
					continue;
				java.awt.Rectangle a = item.barOf(item.getStart(), item.getEnd(), chartStart, time);
				java.awt.Rectangle b = to.barOf(to.getStart(), to.getEnd(), chartStart, time);
				// The line runs from the middle of the right edge of the source bar to the middle
				// of the left edge of the target bar.
				int x1 = a.x + a.width, y1 = a.y + a.height / 2, x2 = b.x, y2 = b.y + b.height / 2;
				// A squared distance of 9 is 3 pixels, the same tolerance as the booking markers.
				if (mouse != null && java.awt.geom.Line2D.ptSegDistSq(x1, y1, x2, y2, mouse.x, mouse.y) <= 9) {
					hit = true;
					if (session != null)
						session.hovered = item;
				}
				if (draw && g != null) {
					g.setColor(java.awt.Color.DARK_GRAY);
					g.drawLine(x1, y1, x2, y2);
					// This is an arrowhead 6 pixels long and 8 high, with its tip on the target's
					// left edge.
					g.fillPolygon(new int[] { x2, x2 - 6, x2 - 6 }, new int[] { y2, y2 - 4, y2 + 4 }, 3);
				}
			}
		}
		return hit;
	}

	/** Paints the limits of the shown columns' items over the chart; tells whether the mouse is on one. */
	public boolean paintOverlay(boolean draw, PointF2 mouse, Graphics2D g, Calendar chartStart, Recurrence state,
			SessionState session, int viewWidth) {
		TimeContext time = timeAxis(state, viewWidth);
		boolean hit = false;
		for (LabelNode column : shownColumns())
			if (column.paintGuides(draw, mouse, g, chartStart, time, session, viewWidth))
				hit = true;
		return hit;
	}

	// ---- the workspace and the view transform ----

	/** The workspace the document is worked on in. */
	public Workspace getWorkspace() {
		return Workspace.getInstance();
	}

	private static final app.math.Matrix4 viewMatrix = new app.math.Matrix4();
	private static volatile float viewScale = 1f;
	private static volatile Settings viewSettings;

	/** Keeps the view transform and scale (with the settings they were taken with), shared by all documents. */
	public static void applyMatrix(app.math.Matrix4 matrix, float scale, Settings settings) {
		// The matrix is guarded by its own lock, so a read never overlaps a write. Scale and
		// settings are stored outside that lock.
		synchronized (viewMatrix) {
			viewMatrix.set(matrix);
		}
		viewScale = scale;
		viewSettings = settings;
	}

	/** A copy of the view transform passed last. */
	public static app.math.Matrix4 getViewMatrix() {
		synchronized (viewMatrix) {
			// A new matrix is made on each call, so callers never hold the shared one.
			app.math.Matrix4 m = new app.math.Matrix4();
			m.set(viewMatrix);
			return m;
		}
	}

	public static float getViewScale() {
		return viewScale;
	}

	public static Settings getViewSettings() {
		return viewSettings;
	}
}
