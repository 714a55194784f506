package unnamed;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.JFrame;

import app.math.Matrix4Store;

/**
 * The workspace of the main window: the user interface it belongs to, the project and group the
 * user works in, the objects selected in the scene, the tool in use, and the views and windows
 * registered with it. One workspace is current; the static methods answer for it.
 * {@link DockView} is the workspace of the docking window.
 */
public class AppContext4 {

	/**
	 * Volatile so the many unsynchronized static getters see a workspace made current on another
	 * thread.
	 */
	private static volatile AppContext4 current;

	private final List<Object> registered = new CopyOnWriteArrayList<>();
	private final List<Node4> selection = new CopyOnWriteArrayList<>();
	private final List<BaseCalibration> calibrations = new CopyOnWriteArrayList<>();
	private final List<ViewerPanel> activeViewers = new CopyOnWriteArrayList<>();
	private AbstractUi ui;
	private Settings project;
	private Archive archive;
	private SceneObject selectedObject;
	private Station station;
	private Tool currentTool;
	private PreferencesDialog preferences;
	/** The window of the workspace while it is open. */
	public JFrame window;

	/**
	 * Only the first workspace made becomes current by itself; later ones need activate().
	 */
	public AppContext4() {
		if (current == null)
			current = this;
	}

	/** Makes this the current workspace. */
	public void activate() {
		current = this;
	}

	public static AppContext4 getInstance() {
		return current;
	}

	/** The current workspace; a new one is made (and becomes current) when there is none and {@code create}. */
	public static synchronized AppContext4 getInstance(boolean create) {
		// The new DockView is discarded; its construction is expected to set current, else null is
		// still returned. Synchronized so two callers cannot both build one.
		if (current == null && create)
			new DockView();
		return current;
	}

	public static AppContext4 current() {
		return current;
	}

	public static AppContext4 instance() {
		return current;
	}

	public static AppContext4 get() {
		return current;
	}

	public static AppContext4 getContext() {
		return current;
	}

	/** The licence handler of the running application; null when the start set none (then nothing is licensed). */
	public LicenseHandler getLicense() {
		return AppContext2.getInstance().getLicenseHandler();
	}

	/** Waits for nothing: the workspace is usable once it exists; false when there is none. */
	public static boolean ensureReady() {
		return current != null;
	}

	// ---- user interface ----

	/** The application: its folders and settings. */
	public AppContext2 getApplication() {
		return AppContext2.getInstance();
	}

	public AbstractUi getUi() {
		// Falls back to the shared user interface when this workspace has none of its own.
		return ui != null ? ui : AbstractUi.getInstance();
	}

	public AbstractUi getAbstractUi() {
		return getUi();
	}

	public void setUi(AbstractUi ui) {
		this.ui = ui;
	}

	public JFrame getFrame() {
		// The open window wins; otherwise the user interface's frame, or null without one.
		return window != null ? window : getUi() != null ? getUi().getFrame() : null;
	}

	public PreferencesDialog getPreferences() {
		return preferences;
	}

	public void setPreferences(PreferencesDialog dialog) {
		this.preferences = dialog;
	}

	public void onWindowClosed() {
		window = null;
	}

	public void register(Object o) {
		if (o != null && !registered.contains(o))
			registered.add(o);
	}

	public void add(SceneObject object) {
		register(object);
	}

	/** Notes that the item changed: the session counts a change. */
	public void notifyChanged(Item item) {
		touch();
	}

	public ConfigProvider getConfigProvider() {
		Settings s = getProject();
		return s == null ? null : s.getConfigProvider();
	}

	public void remove(Object o) {
		registered.remove(o);
		// Removing a node here does not call setSelected(false) on it.
		selection.remove(o);
	}

	/** The first dock panel registered with the workspace, or null. */
	public DockPanel getDockPanel() {
		for (Object o : registered)
			if (o instanceof DockPanel)
				return (DockPanel) o;
		return null;
	}

	public List<Object> getRegistered() {
		// A read-only view that follows later registrations.
		return Collections.unmodifiableList(registered);
	}

	/** Notes that a viewer became active or inactive. */
	public void setViewerActive(ViewerPanel viewer, boolean active) {
		// Removing first keeps each viewer in the list at most once; adding at the front makes the
		// most recently activated viewer the one getActiveViewer returns.
		activeViewers.remove(viewer);
		if (active)
			activeViewers.add(0, viewer);
	}

	public ViewerPanel getActiveViewer() {
		return activeViewers.isEmpty() ? null : activeViewers.get(0);
	}

	/** Repaints the user interface's views and notes the change. */
	public void refresh() {
		AbstractUi u = getUi();
		if (u != null)
			u.refreshViews();
		touch();
	}

	/** Marks the workspace as used now: the session counts a change. */
	public void touch() {
		Session2.getInstance().refresh();
	}

	// ---- project and content ----

	public static Session2 getSession() {
		return Session2.getInstance();
	}

	/** The settings of the project the current workspace works in (the session's when it has none). */
	public static Settings getProject() {
		// Read into a local once so the null check and the use see the same workspace even if
		// another one is activated meanwhile.
		AppContext4 c = current;
		if (c != null && c.project != null)
			return c.project;
		return Session2.getInstance().getSettings();
	}

	public static Settings getSettings() {
		return getProject();
	}

	public static Settings getActiveSettings() {
		return getProject();
	}

	/** The settings of the current project; same as {@link #getProject()}. */
	public static Settings getCurrentSettings() {
		return getProject();
	}

	/** The group the user works in, without making one; same as {@link #getArchive()}. */
	public static Archive getCurrentArchive() {
		return getArchive(false);
	}

	public void setProject(Settings project) {
		this.project = project;
		// A null project only clears this workspace's own one; the session keeps its active
		// project.
		if (project != null)
			Session2.getInstance().setActiveProject(project);
	}

	/** A new, empty project; it becomes the current workspace's project. */
	public static Project2 createProject() {
		// Settings is returned as a Project2, so a Settings is the project itself.
		Settings s = new Settings();
		if (current != null)
			current.setProject(s);
		return s;
	}

	/** The transform of the project into the world (identity without one). */
	public static Matrix4Store transformOf(Project2 project) {
		return Project2.createMatrix(project, true);
	}

	/** The group the user works in; made for the project when asked and there is none. */
	public static Archive getArchive(boolean create) {
		AppContext4 c = current;
		if (c == null)
			return null;
		if (c.archive == null && create)
			c.archive = new Archive(getProject());
		return c.archive;
	}

	public static Archive getArchive() {
		return getArchive(false);
	}

	public void setArchive(Archive archive) {
		this.archive = archive;
	}

	/** The document of the group the workspace works in; the group and its document are made when missing. */
	public Document2 getDocument() {
		Settings settings = getProject();
		if (archive == null)
			archive = new Archive(settings);
		ConfigProvider groups = settings.getGroups();
		// Documents are matched to the group by identity; when none matches, the group is added
		// and its new document returned.
		for (Document2 d : groups.getDocuments())
			if (d.getArchive() == archive)
				return d;
		return groups.addGroup(archive, null, false);
	}

	// ---- selection and tools ----

	/** The selected node, null when nothing or no node is selected. */
	public static Node4 getSelection() {
		SceneObject o = getSelectedObject();
		return o instanceof Node4 ? (Node4) o : null;
	}

	public static SceneObject getSelectedObject() {
		return current == null ? null : current.selectedObject;
	}

	public static SceneObject getScene() {
		return getSelectedObject();
	}

	public void select(SceneObject object) {
		selectedObject = object;
	}

	public void select(Station station) {
		this.station = station;
	}

	private Item item;

	/** Makes the item (a track, its pair, ...) the current one. */
	public void select(Item item) {
		this.item = item;
	}

	public Station getStation() {
		return station;
	}

	/** Selects the node for the tool, which becomes the tool in use. */
	public void select(Tool tool, Node4 node) {
		currentTool = tool;
		// This also drops the calibrations and the selected object; with a null node the selection
		// is left empty.
		clearSelection();
		addNode(node);
	}

	/** Selects the handle for the tool, which becomes the tool in use; a handle that is no node is not kept. */
	public void select(Tool tool, Marker4 handle) {
		// A handle that is no node clears the selection.
		select(tool, handle instanceof Node4 ? (Node4) handle : null);
	}

	/** The selected node a tool can work on (the first selected one that is a {@link Marker4}); null when none. */
	public Marker4 getHandle() {
		for (Node4 node : selection)
			if (node instanceof Marker4)
				return (Marker4) node;
		return null;
	}

	public void addNode(Node4 node) {
		// Null and already selected nodes are ignored, so setSelected(true) runs once per node.
		if (node != null && !selection.contains(node)) {
			selection.add(node);
			node.setSelected(true);
		}
	}

	/** Shows the node to the user as the selection: it alone is selected. */
	public void highlight(Node4 node) {
		clearSelection();
		addNode(node);
	}

	public List<Node4> getSelectedNodes() {
		return Collections.unmodifiableList(selection);
	}

	public void addCalibration(BaseCalibration calibration) {
		if (calibration != null && !calibrations.contains(calibration))
			calibrations.add(calibration);
	}

	public List<BaseCalibration> getCalibrations() {
		// A copy, so the caller may change it without touching the selection.
		return new ArrayList<>(calibrations);
	}

	public void clearSelection() {
		// Nodes are told they are deselected before the list is emptied.
		for (Node4 n : selection)
			n.setSelected(false);
		selection.clear();
		calibrations.clear();
		selectedObject = null;
	}

	/** Forgets the selection and the tool. */
	public void reset() {
		clearSelection();
		currentTool = null;
	}

	public Tool getCurrentTool() {
		return currentTool;
	}

	public void setCurrentTool(Tool tool) {
		this.currentTool = tool;
	}

	/** Ends the tool in use; keeps its selection when asked. */
	public void finishTool(boolean keepSelection) {
		currentTool = null;
		if (!keepSelection)
			clearSelection();
	}

	// ---- mouse listeners, pages and tools ----

	private final java.util.Map<MouseAction, List<java.util.Observer>> mouseListeners = new java.util.EnumMap<>(MouseAction.class);
	private final List<Page> pages = new CopyOnWriteArrayList<>();
	private static final AppContext3.Registry<Object> tableRegistry = new AppContext3.Registry<>();
	private app.math.PointD3 toolOrigin;
	private java.util.function.Function<Object, ?> toolCallback;
	private ComboItem selectedItem;
	private static ComboItem[] items = new ComboItem[0];

	/** Listens to the mouse events of the given kind in the 3D views (every kind for MOUSE_ANY). */
	public void addMouseListener(MouseAction action, java.util.Observer observer) {
		// The EnumMap is not thread safe, so every access to it holds this lock.
		synchronized (mouseListeners) {
			mouseListeners.computeIfAbsent(action, a -> new CopyOnWriteArrayList<>()).add(observer);
		}
	}

	public void removeMouseListener(MouseAction action, java.util.Observer observer) {
		synchronized (mouseListeners) {
			List<java.util.Observer> l = mouseListeners.get(action);
			if (l != null)
				l.remove(observer);
		}
	}

	/** Tells the listeners of the action, and those of every action, about a mouse event. */
	public void fireMouse(MouseAction action, Object event) {
		// Listeners are copied under the lock and called outside it, so one may add or remove
		// listeners while being told without a deadlock.
		List<java.util.Observer> all = new ArrayList<>();
		synchronized (mouseListeners) {
			all.addAll(mouseListeners.getOrDefault(action, Collections.emptyList()));
			// MOUSE_ANY listeners get an event of that kind once, not twice.
			if (action != MouseAction.MOUSE_ANY)
				all.addAll(mouseListeners.getOrDefault(MouseAction.MOUSE_ANY, Collections.emptyList()));
		}
		for (java.util.Observer o : all)
			o.update(null, event);
	}

	public void addPage(Page page) {
		if (page != null && !pages.contains(page))
			pages.add(page);
	}

	public List<Page> getPages() {
		return Collections.unmodifiableList(pages);
	}

	/** Starts a tool from the origin; the callback gets what the tool picks. */
	public void startTool(Tool tool, app.math.PointD3 origin, java.util.function.Function<Object, ?> callback) {
		// Switching to another tool ends the previous one but keeps its selection; restarting the
		// same tool does not end it.
		if (currentTool != null && currentTool != tool)
			finishTool(true);
		currentTool = tool;
		toolOrigin = origin;
		toolCallback = callback;
		// Start is called last so the tool already finds its origin and callback set.
		if (tool != null)
			tool.start();
	}

	public app.math.PointD3 getToolOrigin() {
		return toolOrigin;
	}

	/** Hands a result of the running tool to the one who started it. */
	public Object deliver(Object result) {
		// Read once so a tool started meanwhile cannot swap the callback between the check and the
		// call.
		java.util.function.Function<Object, ?> cb = toolCallback;
		return cb == null ? null : cb.apply(result);
	}

	/** The calibration page with the given name or path, among those selected. */
	public BaseCalibration lookup(String name) {
		for (BaseCalibration c : calibrations)
			if (String.valueOf(c).equals(name))
				return c;
		return null;
	}

	/** The frame of a projection plane, its axes as a profile. */
	public static ExportProfile getProfile(Project2 projection) {
		return new ExportProfile(transformOf(projection));
	}

	public static ExportProfile profileFor(Project2 projection) {
		return getProfile(projection);
	}

	/** The main view of the user interface (refreshed after a change of language or settings). */
	public AbstractUi getMainView() {
		return ui;
	}

	/** The choices of the profile box (with an empty first choice when asked). */
	public static ComboItem[] getItems(boolean withEmpty) {
		ComboItem[] all = items;
		// No extra choice is added when there are no choices or the first is already empty.
		// Example: A, B with withEmpty gives null, A, B.
		if (!withEmpty || all.length == 0 || all[0] == null)
			return all.clone();
		ComboItem[] r = new ComboItem[all.length + 1];
		System.arraycopy(all, 0, r, 1, all.length);
		return r;
	}

	public static void setItems(ComboItem... choices) {
		// Copied so later changes to the caller's array do not alter the choices; null gives no
		// choices.
		items = choices == null ? new ComboItem[0] : choices.clone();
	}

	public ComboItem getSelectedItem() {
		return selectedItem;
	}

	public void setSelectedItem(ComboItem item) {
		this.selectedItem = item;
	}

	/** The unit leaf chosen (the selected or default choice when it is a leaf), null if none is. */
	public LeafItem getCurrentLeaf() {
		ComboItem item = getDefaultItem();
		return item instanceof LeafItem ? (LeafItem) item : null;
	}

	/** The choice used when nothing else is selected: the selected one, else the first. */
	public ComboItem getDefaultItem() {
		return selectedItem != null ? selectedItem : items.length > 0 ? items[0] : null;
	}

	/** The root node of the selection: the first node selected. */
	public static Node4 getRoot() {
		AppContext4 c = current;
		if (c == null || c.selection.isEmpty())
			return null;
		Node4 n = c.selection.get(0);
		// Climbs to the topmost ancestor of the first selected node, which is returned instead of
		// the node.
		while (n.getParentNode() != null)
			n = n.getParentNode();
		return n;
	}

	public void addItem(Bounds2 item) {
		addNode(item);
	}

	/** The tables shown, so that their column settings are kept together. */
	public static AppContext3.Registry<Object> getTableRegistry() {
		return tableRegistry;
	}

	/** The project of the view in front. */
	public static Project2 getActiveView() {
		return Session2.getInstance().getActiveProject();
	}

	private bibliothek.gui.DockFrontend frontend;

	/** The frontend that shows and hides the dockable views, made on first use. */
	public synchronized bibliothek.gui.DockFrontend getFrontend() {
		// Made lazily under the lock so concurrent first calls share one frontend.
		if (frontend == null)
			frontend = new bibliothek.gui.DockFrontend();
		return frontend;
	}

	public synchronized void setFrontend(bibliothek.gui.DockFrontend frontend) {
		this.frontend = frontend;
	}

	private java.text.NumberFormat formatSettings;

	/** The number format coordinates are shown in (three decimals unless set otherwise). */
	public synchronized java.text.NumberFormat getFormatSettings() {
		if (formatSettings == null) {
			// Uses the default locale; with three fraction digits as both minimum and maximum, 1.5
			// shows as 1.500 in an English locale.
			formatSettings = java.text.NumberFormat.getNumberInstance();
			formatSettings.setMinimumFractionDigits(3);
			formatSettings.setMaximumFractionDigits(3);
		}
		return formatSettings;
	}

	public synchronized void setFormatSettings(java.text.NumberFormat format) {
		this.formatSettings = format;
	}
}
