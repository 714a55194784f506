package unnamed;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import app.math.Matrix4Store;
import app.math.PointD3;
import app.math.PointF3;
import app.math.Vec3d;

/**
 * The working session: the projects that are open, which of them is active, the indexes loaded
 * for them, and the conversions of coordinates between the projects' coordinate systems. There is
 * one session; {@link #getInstance()} and its aliases reach it.
 */
public class Session2 {

	/**
	 * One worker fewer than the processors, but at least one: 8 processors give 7 workers, 1 gives
	 * 1. Daemon threads so queued work does not keep the JVM alive.
	 */
	private static final ExecutorService workers = Executors.newFixedThreadPool(
			Math.max(1, Runtime.getRuntime().availableProcessors() - 1), r -> {
				Thread t = new Thread(r, "session-worker");
				t.setDaemon(true);
				return t;
			});

	/**
	 * Copy-on-write lists let other threads iterate while entries are added or removed. Every
	 * write copies the whole list.
	 */
	private final List<Project2> projects = new CopyOnWriteArrayList<>();
	private final List<Object> items = new CopyOnWriteArrayList<>();
	private final List<AbstractIndex> indexes = new CopyOnWriteArrayList<>();
	private final ConfigStore config = new ConfigStore();
	/**
	 * Each field's latest write is visible to all threads. Related fields, such as projects and
	 * activeProject, are not changed together atomically.
	 */
	private volatile Project2 activeProject;
	private volatile SceneObject selection;
	private volatile Item2 currentItem;
	private volatile PointD3 center = new PointD3();
	private volatile double depth;
	private volatile boolean enabled = true, ready;
	/**
	 * Grows by one on every refresh. Callers compare it with an earlier value to see whether the
	 * session changed.
	 */
	private volatile long changeCount;

	/** The session is made once, by {@link InstanceHolder}. */
	Session2(InstanceHolder holder) {
	}

	/**
	 * This and all the other static accessors return the same single session.
	 */
	public static Session2 getInstance() {
		return InstanceHolder.INSTANCE;
	}

	public static Session2 current() {
		return InstanceHolder.INSTANCE;
	}

	public static Session2 getCurrent() {
		return InstanceHolder.INSTANCE;
	}

	public static Session2 getActive() {
		return InstanceHolder.INSTANCE;
	}

	public static Session2 getDefault() {
		return InstanceHolder.INSTANCE;
	}

	public static Session2 getSession() {
		return InstanceHolder.INSTANCE;
	}

	public static Session2 context() {
		return InstanceHolder.INSTANCE;
	}

	public static Session2 getTransforms() {
		return InstanceHolder.INSTANCE;
	}

	public static Session2 getState() {
		return InstanceHolder.INSTANCE;
	}

	public static Session2 invert() {
		return InstanceHolder.INSTANCE;
	}

	// ---- projects ----

	public void open(Project2 project) {
		// Null and already open projects are ignored, so each project is listed once. The first
		// project opened becomes active.
		if (project != null && !projects.contains(project)) {
			projects.add(project);
			project.setOpen(true);
			if (activeProject == null)
				activeProject = project;
			refresh();
		}
	}

	public void close(Project2 project) {
		if (projects.remove(project)) {
			project.setOpen(false);
			// Closing the active project makes the first remaining one active, or none when none
			// is left.
			if (activeProject == project)
				activeProject = projects.isEmpty() ? null : projects.get(0);
			refresh();
		}
	}

	public List<Project2> getProjects() {
		// A read-only view: later changes to the session show through it.
		return Collections.unmodifiableList(projects);
	}

	/** The open projects; with loadedOnly, only those whose data is loaded and not disposed. */
	public List<Project2> getProjects(boolean loadedOnly) {
		if (!loadedOnly)
			return getProjects();
		// A new list, so changes to it do not reach the session.
		List<Project2> loaded = new ArrayList<>();
		for (Project2 project : projects)
			if (project.isLoaded() && !project.isDisposed())
				loaded.add(project);
		return loaded;
	}

	public Project2 getActiveProject() {
		return activeProject;
	}

	public void setActiveProject(Project2 project) {
		// The project is opened first, so an active project is always among the open ones. Null
		// opens nothing and clears the active project.
		open(project);
		activeProject = project;
	}

	public Project2 currentProject() {
		return activeProject;
	}

	/** Whether a project is active. */
	public boolean isActive() {
		return activeProject != null;
	}

	/** The position of the project among the open ones, -1 if it is not open. */
	public int getProjectIndex(Project2 project) {
		return projects.indexOf(project);
	}

	/** The identifier of the active project's settings, "" without one. */
	public String getIdentifier() {
		Settings s = getSettings();
		return s == null ? "" : s.getIdentifier();
	}

	public Project2 project() {
		return activeProject;
	}

	/** The active project. */
	public static Project2 getProject() {
		return InstanceHolder.INSTANCE.activeProject;
	}

	/** The active project's data context. */
	public static Context2 getProjectContext() {
		Project2 p = InstanceHolder.INSTANCE.activeProject;
		// Null while no project is active.
		return p == null ? null : Context2.lookup(p, true);
	}

	public static boolean isMultiProject() {
		return InstanceHolder.INSTANCE.projects.size() > 1;
	}

	public static Project2 resolveProject(Project2 preferred, Project2 fallback) {
		// Prefers preferred, then fallback, then the active project.
		return preferred != null ? preferred : fallback != null ? fallback : InstanceHolder.INSTANCE.activeProject;
	}

	/** The project the object belongs to: the project itself, a project's context, a document's or an archive's project, a calibration's or an item's project; else the active project. */
	public static Project2 findProject(Object o) {
		// The first matching type wins. A match without a project falls through, and null ends at
		// the active project.
		if (o instanceof Project2)
			return (Project2) o;
		if (o instanceof Context2 && ((Context2) o).getProject() != null)
			return ((Context2) o).getProject();
		if (o instanceof Document2 && ((Document2) o).getProject() != null)
			return ((Document2) o).getProject();
		if (o instanceof Archive && ((Archive) o).getProject() != null)
			return ((Archive) o).getProject();
		if (o instanceof BaseCalibration && ((BaseCalibration) o).getProject() != null)
			return ((BaseCalibration) o).getProject();
		if (o instanceof Item2 && ((Item2) o).getProject() != null)
			return ((Item2) o).getProject();
		return InstanceHolder.INSTANCE.activeProject;
	}

	public static Project2 findProject(Document2 document) {
		return findProject((Object) document);
	}

	public static Project2 findProject(Archive archive) {
		return findProject((Object) archive);
	}

	public static Project2 findProject(BaseCalibration calibration) {
		return findProject((Object) calibration);
	}

	public static Project2 projectOf(Object o) {
		return findProject(o);
	}

	public static Project2 forContext(Object o) {
		return findProject(o);
	}

	public static Project2 activeProject(Document2 document) {
		return findProject(document);
	}

	/** Whether the calibration belongs to the project. */
	public static boolean containsNode(Project2 project, BaseCalibration calibration) {
		// findProject falls back to the active project, so a calibration without a project belongs
		// to the active one here.
		return project != null && calibration != null && findProject(calibration) == project;
	}

	/** The key the object is known by in the session: a project's name, else the object's text. */
	public static String keyOf(Object o) {
		if (o instanceof Project2)
			return ((Project2) o).getName();
		// Null gives "".
		return Objects.toString(o, "");
	}

	// ---- items kept in the session ----

	public void addItem(Object item) {
		// Null and equal items already held are ignored.
		if (item != null && !items.contains(item))
			items.add(item);
	}

	public void removeItem(Object item) {
		items.remove(item);
	}

	/** The session's items (projects included) of the type. */
	public <T> List<T> getItems(Class<T> type) {
		List<T> list = new ArrayList<>();
		// Projects come first, then items not already listed, so a project also added as an item
		// appears once.
		for (Project2 p : projects)
			if (type.isInstance(p))
				list.add(type.cast(p));
		for (Object o : items)
			if (type.isInstance(o) && !list.contains(o))
				list.add(type.cast(o));
		return list;
	}

	/** The commands (menu entries) kept in the session, in the order they were added. */
	public List<MenuEntry> getActions() {
		return getItems(MenuEntry.class);
	}

	public <T> T get(Class<T> type) {
		return find(type);
	}

	public <T> T getComponent(Class<T> type) {
		return find(type);
	}

	/** Keeps the document (or any other object) with the session's items. */
	public void addDocument(Document3 document) {
		addItem(document);
	}

	public void register(Object component) {
		addItem(component);
	}

	/** The first of the session's items of the type, null if there is none. */
	public <T> T find(Class<T> type) {
		List<T> list = getItems(type);
		// Open projects come before other items.
		return list.isEmpty() ? null : list.get(0);
	}

	/** The settings record of the project the item belongs to, if it is of the type. */
	public static <T> T find(Item2 item, Class<T> type) {
		return lookup(findProject(item), type);
	}

	public static Settings find(Object key) {
		// A key matches a settings record that is the key itself or that has the same name as
		// keyOf gives for it.
		for (Settings s : InstanceHolder.INSTANCE.getItems(Settings.class))
			if (s == key || s.getName().equals(keyOf(key)))
				return s;
		return null;
	}

	/** The value as the type, null when it is not one. */
	public static <T> T cast(Object o, Class<T> type) {
		return type.isInstance(o) ? type.cast(o) : null;
	}

	public static <T> T lookup(Object o, Class<T> type) {
		Project2 p = findProject(o);
		// The object's project when it is of the type, else the first session item of the type.
		return type.isInstance(p) ? type.cast(p) : InstanceHolder.INSTANCE.find(type);
	}

	public static <T> T findOwner(Archive archive, Class<T> type) {
		return lookup(archive, type);
	}

	/** Whether the document can be loaded with the settings: both belong to the same project, or the document to none. */
	public static boolean isCompatible(Document2 document, Settings settings) {
		// Without settings, any non-null document counts as compatible and a null one never does.
		// The project must be the settings object itself.
		if (document == null || settings == null)
			return document != null;
		Project2 p = document.getProject();
		return p == null || p == settings;
	}

	public Settings getSettings() {
		// The active project when it is a settings record, else the first settings record among
		// the session's items.
		return activeProject instanceof Settings ? (Settings) activeProject : find(Settings.class);
	}

	public static ConfigStore getConfig() {
		return InstanceHolder.INSTANCE.config;
	}

	public static List<AbstractIndex> getIndexes() {
		// The live list: adding to or removing from it changes the session's indexes.
		return InstanceHolder.INSTANCE.indexes;
	}

	/** The indexes loaded in the session. */
	public static List<AbstractIndex> getMembers() {
		return getIndexes();
	}

	/** Whether the item lies within the bounds of the calibration, in the calibration's coordinates. */
	public boolean contains(BaseCalibration calibration, Item2 item) {
		PointD3 p = item == null ? null : item.getPosition();
		BoundingBox2 box = calibration == null ? null : calibration.getBoundingBox();
		// False when there is no position or no valid box.
		if (p == null || !BoundingBox2.isValid(box))
			return false;
		// The point is moved into the calibration's coordinates. The bounds include their edges.
		p = convertPoint(p, item.getSettings(), calibration.getContext());
		PointD3 min = box.getMin(), max = box.getMax();
		return p != null && p.x >= min.x && p.x <= max.x && p.y >= min.y && p.y <= max.y && p.z >= min.z && p.z <= max.z;
	}

	public static ExecutorService getWorkers() {
		return workers;
	}

	// ---- state ----

	public static boolean isEnabled() {
		return InstanceHolder.INSTANCE.enabled;
	}

	public static boolean isEnabled(boolean whenNoProject) {
		// With whenNoProject, only the enabled flag counts.
		return InstanceHolder.INSTANCE.enabled && (whenNoProject || InstanceHolder.INSTANCE.activeProject != null);
	}

	public static void setEnabled(boolean value) {
		InstanceHolder.INSTANCE.enabled = value;
	}

	public static boolean isReady() {
		return InstanceHolder.INSTANCE.ready;
	}

	public boolean isReady(boolean needsProject) {
		// With needsProject false, only the ready flag counts.
		return ready && (!needsProject || activeProject != null);
	}

	public void setReady(boolean value) {
		ready = value;
	}

	/** The item (locator) being looked at; with fallback, the first item of the active project when none is. */
	public Item2 getCurrentItem(boolean fallback) {
		Item2 item = currentItem;
		if (item == null && fallback) {
			Context2 c = getProjectContext();
			// The fallback is returned but not stored, so the current item stays unset.
			if (c != null && !c.getEntities().isEmpty())
				item = c.getEntities().get(0);
		}
		return item;
	}

	public void setCurrentItem(Item2 item) {
		currentItem = item;
	}

	/** The item of the active project with the number (as text), null if there is none. */
	public Item2 findLocator(String number) {
		Context2 c = getProjectContext();
		if (c == null || number == null)
			return null;
		for (Item2 item : c.getEntities())
			if (number.equals(getNumber(item)))
				return item;
		return null;
	}

	public String getNumber(Item2 item) {
		return item == null ? "" : String.valueOf(item.getNumber());
	}

	public void select(SceneObject object) {
		selection = object;
		refresh();
	}

	/** Selects the object picked in a tree or a list. */
	public void selectObject(SceneObject object) {
		select(object);
	}

	public SceneObject getSelection() {
		return selection;
	}

	/** Notes that the session changed. */
	public void refresh() {
		// Only counts the change; no listener is called.
		changeCount++;
	}

	public long getChangeCount() {
		return changeCount;
	}

	public void setDepth(double depth) {
		this.depth = depth;
	}

	public double depth() {
		return depth;
	}

	/** Centres the views on the point; the second argument is the project it is in (null: world coordinates). */
	public void centerOn(PointD3 point, Project2 project) {
		// Stored in world coordinates. Null clears the centre.
		center = point == null ? null : Project2.pointToWorld(point, project);
		refresh();
	}

	public PointD3 getCenter() {
		return center;
	}

	// ---- coordinates between projects ----

	public Matrix4Store getRelativeTransform(Project2 from, Project2 to) {
		return findTransform(from, to);
	}

	/** The transform from the first project's coordinates to the second's. */
	public static Matrix4Store findTransform(Project2 from, Project2 to) {
		// The matrix made with true is applied first and takes the from project's points into the
		// world, as transformPoint does. The other matrix takes them on into the to project.
		Matrix4Store m = Project2.createMatrix(to, false);
		m.mul(Project2.createMatrix(from, true));
		return m;
	}

	public Matrix4Store transformBetween(Project2 from, Project2 to) {
		return findTransform(from, to);
	}

	public Matrix4Store computeTransform(Project2 from, Project2 to) {
		return findTransform(from, to);
	}

	public static Matrix4Store getTransform(Project2 from, Project2 to) {
		return findTransform(from, to);
	}

	public static PointD3 transform(PointD3 point, Project2 from, Project2 to) {
		if (point == null)
			return null;
		// Works on a copy, so the caller's point stays unchanged.
		PointD3 p = new PointD3(point);
		findTransform(from, to).transform(p);
		return p;
	}

	public static PointD3 convertPoint(PointD3 point, Project2 from, Project2 to) {
		return transform(point, from, to);
	}

	public static PointD3 resolvePoint(PointD3 point, Project2 from, Project2 to) {
		return transform(point, from, to);
	}

	public static PointD3 toPoint(PointF3 point, Project2 from, Project2 to) {
		return point == null ? null : transform(new PointD3(point), from, to);
	}

	/** The point of the project in world coordinates, then in the coordinates of the settings' project. */
	public static PointD3 mapPoint(PointD3 point, Project2 from, Project2 to) {
		return transform(point, from, to);
	}

	public static Vec3d convertVector(Vec3d vector, Project2 from, Project2 to) {
		if (vector == null)
			return null;
		Vec3d v = new Vec3d(vector);
		findTransform(from, to).transform(v);
		return v;
	}

	// ---- listeners, choices and background work ----

	private volatile ComboItem selectedChoice;

	/** The tree listeners registered with the session. */
	public List<TreeListener> getListeners() {
		return getItems(TreeListener.class);
	}

	/** Takes the choice made in a combo box of the session's panels. */
	public void setSelection(ComboItem item) {
		this.selectedChoice = item;
	}

	public ComboItem getSelectedChoice() {
		return selectedChoice;
	}

	/** The application's settings context the session runs in. */
	public static AppContext2 getContext() {
		return AppContext2.getInstance();
	}

	/** Runs the task on the session's workers. */
	public void enqueue(BackgroundTask task) {
		if (task != null)
			getWorkers().submit(task);
	}

	/**
	 * The point of the project's coordinates in the frame: taken into the world with the
	 * project's transform, then into the frame's local coordinates.
	 */
	public static PointD3 transformPoint(PointD3 point, Settings project, Matrix4Store frame) {
		if (point == null)
			return null;
		PointD3 p = new PointD3(point);
		if (project != null)
			Project2.createMatrix(project, true).transform(p);
		return Project2.toLocal(p, frame);
	}

	/** The transform from the first project's coordinates to the second's. */
	public Matrix4Store relativeTransform(Project2 from, Project2 to) {
		return getRelativeTransform(from, to);
	}

	/** The open project at the index (as {@link #getProjectIndex} gives it), or null. */
	public Project2 getProject(int index) {
		// Any index out of range, including the -1 that getProjectIndex gives for a project not
		// open, yields null.
		return index >= 0 && index < projects.size() ? projects.get(index) : null;
	}

	// ---- nodes of saved views ----

	/** Writes which node a view shows: the index of its project and its name. */
	public void writeNode(org.w3c.dom.Element element, BaseCalibration node) {
		if (element == null || node == null)
			return;
		// The project is stored as its position among the open projects. It is found again only
		// while projects are open in the same order, and it is -1 when the project is not open.
		element.setAttribute("project", String.valueOf(getProjectIndex(node.getProject())));
		element.setAttribute("name", node.getName());
	}

	/** The node written by {@link #writeNode}: found by name among its project's nodes; null if it is gone. */
	public BaseCalibration readNode(org.w3c.dom.Element element) {
		// An absent attribute reads as an empty string, so an element without a name finds no
		// node.
		if (element == null || element.getAttribute("name").isEmpty())
			return null;
		String name = element.getAttribute("name");
		Project2 project;
		try {
			project = getProject(Integer.parseInt(element.getAttribute("project")));
		} catch (NumberFormatException e) {
			project = null;
		}
		if (project == null)
			return null;
		BaseCalibration[] found = new BaseCalibration[1];
		// The one-element array lets the lambda keep its result. The first node with the name
		// wins, and later matches are skipped.
		project.getConfigProvider().getContents().forEachNode(n -> {
			if (found[0] == null && n instanceof BaseCalibration && name.equals(n.getName()))
				found[0] = (BaseCalibration) n;
		});
		return found[0];
	}

	/** The project of the bound object: that of a scene node, else the current one. */
	public static Project2 from(BindingFactory factory) {
		// A property node counts only when it has a context; otherwise the current project is
		// used.
		if (factory instanceof PropertyNode && ((PropertyNode) factory).getContext() != null)
			return ((PropertyNode) factory).getContext();
		return getProject();
	}

	/**
	 * Where an item at the (world) position looks: the point one unit from it in the direction of its
	 * orientation (degrees clockwise from +y), in the coordinates of the settings' project.
	 */
	public static PointD3 toLocation(PointD3 position, int orientation, Settings settings) {
		if (position == null)
			return null;
		// Example: orientation 0 gives the point one unit along +y, and 90 gives one unit along
		// +x.
		double a = Math.toRadians(orientation);
		PointD3 p = new PointD3(position.x + Math.sin(a), position.y + Math.cos(a), position.z);
		return Project2.pointFromWorld(p, settings);
	}

	public static PointD3 toLocation(PointD3 position, int orientation, ConfigProvider provider) {
		// A null provider passes null settings on.
		return toLocation(position, orientation, provider != null ? provider.getSettings() : null);
	}
}
