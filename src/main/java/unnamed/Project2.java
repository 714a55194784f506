package unnamed;

import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Date;
import java.util.Objects;

import app.math.Matrix4Store;
import app.math.PointD3;
import app.math.PointF3;
import app.math.Vec3d;
import app.math.Vec3f;

/**
 * A project: its file and descriptive data, whether it is open and changed, and its coordinate
 * system. The project's transform takes project (display) coordinates to world coordinates; a
 * project without one uses world coordinates directly. {@link Settings} is the record kept for
 * every project and installation.
 */
public class Project2 {

	protected Path basePath;
	protected String source;

	/**
	 * The text fields start empty and their setters turn null into "", so these fields are never
	 * null.
	 */
	private String name = "", title = "", subtitle = "", author = "", version = "", label = "";
	private final Date created = new Date();
	private boolean open, loaded, disposed, modified, active = true, enabled = true;
	private Matrix4Store transform;
	private Context2 context;
	private ProjectFile file;
	private ConfigProvider configProvider;

	public Project2() {
	}

	public Project2(String name, Path path) {
		setName(name);
		this.basePath = path;
	}

	// ---- description ----

	public String getName() {
		// The name falls back to the title, then to the file name of the path, and then to "". For
		// example, a path /p/a.prj with neither a name nor a title gives "a.prj".
		if (!name.isEmpty())
			return name;
		if (!title.isEmpty())
			return title;
		// getFileName is null for a root path.
		Path file = basePath == null ? null : basePath.getFileName();
		return file == null ? "" : file.toString();
	}

	public void setName(String name) {
		this.name = Objects.toString(name, "");
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = Objects.toString(title, "");
	}

	public String getSubtitle() {
		return subtitle;
	}

	public void setSubtitle(String subtitle) {
		this.subtitle = Objects.toString(subtitle, "");
	}

	public String getAuthor() {
		return author;
	}

	public void setAuthor(String author) {
		this.author = Objects.toString(author, "");
	}

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = Objects.toString(version, "");
	}

	public String getLabel() {
		return label;
	}

	/** The label; as a name suffix (true) it starts with '-', and is empty when there is no label. */
	public String getLabel(boolean asSuffix) {
		if (!asSuffix || label.isEmpty())
			return label;
		return "-" + label;
	}

	public void setLabel(String label) {
		this.label = Objects.toString(label, "");
	}

	public Date getCreated() {
		return created;
	}

	public String getSource() {
		return source;
	}

	public void setSource(String source) {
		this.source = source;
	}

	/** A line describing the project, with its file when asked. */
	public String describe(boolean withPath) {
		String text = getName() + (version.isEmpty() ? "" : " " + version);
		return withPath && basePath != null ? text + " [" + basePath + "]" : text;
	}

	// ---- file ----

	public Path getPath() {
		return basePath;
	}

	public void setPath(Path path) {
		this.basePath = path;
	}

	/** What keeps the project's groups, made on first use. */
	public synchronized ConfigProvider getConfigProvider() {
		if (configProvider == null)
			configProvider = new ConfigProvider(System.identityHashCode(this), getName(), this);
		return configProvider;
	}

	/** The group of the project being worked in, made when there is none. */
	public Archive getArchive() {
		return getConfigProvider().getArchive(true);
	}

	public ConfigProvider getConfig() {
		return getConfigProvider();
	}

	/** The project's file as loaded, null until it is. */
	public ProjectFile getFile() {
		return file;
	}

	public ProjectFile getProjectFile() {
		return file;
	}

	public void setFile(ProjectFile file) {
		this.file = file;
	}

	public Path getLocation() {
		return projectFolder();
	}

	public String getProjectDir() {
		return projectFolder().toString();
	}

	/** The folder of the project: its path if that is a folder, else the folder its file is in. */
	protected Path projectFolder() {
		if (basePath == null)
			return Paths.get("").toAbsolutePath();
		// A path that is not an existing folder counts as a file: /p/a.prj gives /p. A path with
		// no parent is used as it is.
		return basePath.toFile().isDirectory() || basePath.getParent() == null ? basePath : basePath.getParent();
	}

	public String getDirectory() {
		return projectFolder().toString();
	}

	// ---- state ----

	public boolean isOpen() {
		// A disposed project is never open, whatever the open flag says.
		return open && !disposed;
	}

	public void setOpen(boolean open) {
		this.open = open;
	}

	public boolean isLoaded() {
		return loaded;
	}

	public void setLoaded(boolean loaded) {
		this.loaded = loaded;
	}

	public boolean isDisposed() {
		return disposed;
	}

	/** Closes the project and the windows opened for it. */
	public void dispose() {
		disposed = true;
		open = false;
		// The list is copy-on-write, so windowClosed removing a window during this loop does not
		// disturb it.
		for (java.awt.Window w : windows)
			w.dispose();
		windows.clear();
	}

	private final java.util.List<java.awt.Window> windows = new java.util.concurrent.CopyOnWriteArrayList<>();

	/** Keeps a window opened for the project: it closes with the project and is forgotten once closed. */
	public void addWindow(java.awt.Window window) {
		// Each window is added once, so its close listener is attached only once.
		if (window == null || windows.contains(window))
			return;
		windows.add(window);
		window.addWindowListener(new java.awt.event.WindowAdapter() {
			@Override
			public void windowClosed(java.awt.event.WindowEvent e) {
				windows.remove(window);
			}
		});
	}

	public boolean isModified() {
		return modified;
	}

	public void setModified(boolean modified) {
		this.modified = modified;
	}

	public boolean isActive() {
		return active;
	}

	public void setActive(boolean active) {
		this.active = active;
	}

	public boolean isEnabled() {
		return enabled;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	public Context2 getContext() {
		return context;
	}

	public void setContext(Context2 context) {
		this.context = context;
	}

	/** The root data context of the project. */
	public Context2 getRoot() {
		return context == null ? null : context.getRoot();
	}

	// ---- coordinate system ----

	/** The transform from the first project's coordinates to the second's, as the session knows it. */
	public Matrix4Store findTransform(Project2 from, Project2 to) {
		return Session2.findTransform(from, to);
	}

	/** The items of the project's data context (none while it has no context). */
	public java.util.List<Item2> getEntities() {
		return context == null ? java.util.Collections.emptyList() : context.getEntities();
	}

	/** The project's items, to look up by id. */
	public ItemIndex getItems() {
		return new ItemIndex(getEntities());
	}

	/** A view of a project's items that finds one by its id. */
	public static final class ItemIndex {
		private final java.util.List<Item2> items;

		ItemIndex(java.util.List<Item2> items) {
			this.items = items;
		}

		/** The item with the id, or null when the project has none. */
		public Item2 find(long id) {
			for (Item2 item : items) {
				if (item != null && item.getId() == id)
					return item;
			}
			return null;
		}
	}

	public boolean hasTransform() {
		return transform != null;
	}

	public boolean hasMatrix() {
		return hasTransform();
	}

	public void setTransform(Matrix4Store transform) {
		// A copy is kept, so later changes to the caller's matrix do not reach the project.
		this.transform = transform == null ? null : new Matrix4Store(transform);
	}

	/** The project-to-world transform (a copy when asked), null when the project has none. */
	public Matrix4Store getTransform(boolean copy) {
		// Without copy the held matrix is returned, and changing it changes the project's
		// transform.
		return transform == null ? null : copy ? new Matrix4Store(transform) : transform;
	}

	public Matrix4Store getMatrix(boolean copy) {
		return getTransform(copy);
	}

	public Matrix4Store getModelTransform(boolean copy) {
		return getTransform(copy);
	}

	public Matrix4Store findStore(boolean copy) {
		return getTransform(copy);
	}

	/** The world-to-project transform, null when the project has none. */
	public Matrix4Store getInverseTransform(boolean copy) {
		if (transform == null)
			return null;
		Matrix4Store inverse = new Matrix4Store(transform);
		// The inverse is worked out on a copy, afresh on every call; the stored transform stays as
		// it is.
		inverse.invert();
		return inverse;
	}

	/** Project coordinates to world coordinates; without translation (false) only the rotation and scale apply. */
	public PointD3 fromCoords(double x, double y, double z, boolean translate) {
		PointD3 p = new PointD3(x, y, z);
		if (transform != null) {
			if (translate)
				transform.transform(p);
			else {
				// As a Vec3d the coordinates are a direction: only rotation and scale apply, not
				// the translation.
				Vec3d v = new Vec3d(x, y, z);
				transform.transform(v);
				p.set(v);
			}
		}
		return p;
	}

	public PointD3 fromDisplayCoordinates(double x, double y, double z, boolean translate) {
		return fromCoords(x, y, z, translate);
	}

	/** World coordinates to project coordinates. */
	public PointD3 toDisplayCoordinates(double x, double y, double z, boolean translate) {
		PointD3 p = new PointD3(x, y, z);
		Matrix4Store inverse = getInverseTransform(false);
		if (inverse != null) {
			if (translate)
				inverse.transform(p);
			else {
				Vec3d v = new Vec3d(x, y, z);
				inverse.transform(v);
				p.set(v);
			}
		}
		return p;
	}

	public PointD3 toPoint(PointD3 world, boolean translate) {
		return toDisplayCoordinates(world.x, world.y, world.z, translate);
	}

	/** A project direction in world coordinates (or the reverse when toWorld is false). */
	public Vec3d transformVector(Vec3d v, boolean toWorld) {
		Vec3d result = new Vec3d(v);
		// Either way the result is a copy of v, so neither the argument nor the transform is
		// changed.
		Matrix4Store m = toWorld ? transform : getInverseTransform(false);
		if (m != null)
			m.transform(result);
		return result;
	}

	/** A project point in world coordinates (or the reverse when toWorld is false). */
	public PointD3 transformPoint(PointD3 p, boolean toWorld) {
		return toWorld ? pointToWorld(p, this) : pointFromWorld(p, this);
	}

	public Vec3d projectDirection(Vec3f direction, boolean toWorld) {
		return transformVector(new Vec3d(direction), toWorld);
	}

	public Vec3d transformVector(Vec3f v, boolean toWorld) {
		return projectDirection(v, toWorld);
	}

	public static PointD3 transform(PointD3 point, Project2 project) {
		return pointToWorld(point, project);
	}

	public static Vec3d transform(Vec3d vector, Project2 project) {
		return vectorToWorld(vector, project);
	}

	public static PointD3 transformPoint(PointD3 point, Project2 project) {
		return pointToWorld(point, project);
	}

	/** A direction in the project's coordinates turned into world coordinates. */
	public Vec3d toWorld(Vec3d direction) {
		// A null direction gives null.
		return direction == null ? null : transformVector(direction, true);
	}

	public static PointD3 toWorld(PointF3 point, Project2 project) {
		return point == null ? null : pointToWorld(new PointD3(point), project);
	}

	public static PointD3 toWorld(PointD3 point, Project2 project) {
		return pointToWorld(point, project);
	}

	/** A world point in the project's coordinates. */
	public static PointD3 toModel(PointD3 point, Project2 project) {
		return pointFromWorld(point, project);
	}

	public static PointD3 toWorldPoint(PointF3 point, Project2 project) {
		return toWorld(point, project);
	}

	public static Vec3d toWorldVector(Vec3f vector, Project2 project) {
		return vector == null ? null : vectorToWorld(new Vec3d(vector), project);
	}

	public static PointD3 toGlobal(PointD3 point, Project2 project) {
		return pointToWorld(point, project);
	}

	public static PointD3 toPoint(double x, double y, double z, Project2 project) {
		// Without a project the coordinates are taken as world coordinates unchanged.
		return project == null ? new PointD3(x, y, z) : project.fromCoords(x, y, z, true);
	}

	public static PointD3 pointToWorld(PointD3 point, Project2 project) {
		if (point == null || project == null)
			return point == null ? null : new PointD3(point);
		return project.fromCoords(point.x, point.y, point.z, true);
	}

	public static PointD3 pointFromWorld(PointD3 point, Project2 project) {
		if (point == null || project == null)
			return point == null ? null : new PointD3(point);
		return project.toDisplayCoordinates(point.x, point.y, point.z, true);
	}

	public static PointD3 project(PointD3 point, Project2 project) {
		return pointFromWorld(point, project);
	}

	public static Vec3d vectorToWorld(Vec3d vector, Project2 project) {
		if (vector == null || project == null)
			return vector == null ? null : new Vec3d(vector);
		return project.transformVector(vector, true);
	}

	public static Vec3d vectorFromWorld(Vec3d vector, Project2 project) {
		if (vector == null || project == null)
			return vector == null ? null : new Vec3d(vector);
		return project.transformVector(vector, false);
	}

	/** The project's transform (its inverse when asked), identity for no project or no transform. */
	public static Matrix4Store createMatrix(Project2 project, boolean toWorld) {
		// Both branches give copies, so the returned matrix may be changed; it is the identity
		// when there is no project or no transform.
		Matrix4Store m = project == null ? null : toWorld ? project.getTransform(true) : project.getInverseTransform(true);
		if (m == null) {
			m = new Matrix4Store();
			m.setIdentity();
		}
		return m;
	}

	public static Matrix4Store computeTransform(Project2 project, boolean toWorld) {
		return createMatrix(project, toWorld);
	}

	// ---- document tree, filter, labels and bookings ----

	private Camera camera;
	private Filter4 filter;
	private final java.util.List<LabelNode> labelNodes = new java.util.concurrent.CopyOnWriteArrayList<>();
	private final java.util.List<Booking> bookings = new java.util.concurrent.CopyOnWriteArrayList<>();
	private Booking shownBooking;

	/** The tree of the project's documents, made with a scene on first use. */
	public synchronized Camera getCamera() {
		if (camera == null)
			camera = new Camera(true, this instanceof Settings ? (Settings) this : null);
		return camera;
	}

	/** The contour filter of the project, or null. */
	public Filter4 getFilter() {
		return filter;
	}

	/** The filter, or (when asked) a new one made for the project. */
	public Filter4 getFilter(boolean create) {
		// A filter is made only when asked for and none is set.
		if (filter == null && create)
			filter = new Filter4();
		return filter;
	}

	public void setFilter(Filter4 filter) {
		this.filter = filter;
	}

	/** The labels of the project's schedule. */
	public java.util.List<LabelNode> getLabelNodes() {
		return labelNodes;
	}

	public java.util.List<Booking> getBookings() {
		// A read-only view: changes go through insertBooking and removeBooking, which keep the
		// modified flag.
		return java.util.Collections.unmodifiableList(bookings);
	}

	/** Adds the booking (at the front when asked, else at the end). */
	public void insertBooking(Booking booking, boolean first) {
		// A null booking or one already present is ignored and does not mark the project modified.
		if (booking == null || bookings.contains(booking))
			return;
		if (first)
			bookings.add(0, booking);
		else
			bookings.add(booking);
		modified = true;
	}

	/** The booking changed: it is (again) one of the project's, and the project is modified. */
	public void addFolder(Booking booking) {
		insertBooking(booking, false);
		// Marks the project modified even when the booking was already present and insertBooking
		// did nothing.
		modified = booking != null || modified;
	}

	/** The activity's bookings changed: it and the project are modified. */
	public void addActivity(Activity activity) {
		if (activity == null)
			return;
		activity.setModified(true);
		modified = true;
	}

	public void removeBooking(Booking booking) {
		if (bookings.remove(booking))
			modified = true;
		// The shown booking is cleared even when it was not in the list.
		if (shownBooking == booking)
			shownBooking = null;
	}

	/** Makes the booking the one shown; it is added when it is not in the project yet. */
	public void showBooking(Booking booking) {
		insertBooking(booking, false);
		// Passing null clears the shown booking.
		shownBooking = booking;
	}

	public void loadBooking(Booking booking) {
		showBooking(booking);
	}

	public Booking getShownBooking() {
		return shownBooking;
	}

	/** The world point in the frame's local coordinates (the point itself without a frame). */
	/** A world direction in the project's coordinates. */
	public static Vec3d toLocal(Vec3d direction, Project2 project) {
		return direction == null ? null : vectorFromWorld(direction, project);
	}

	/** The world point in the coordinates of the provider's settings. */
	public static PointD3 toLocal(PointD3 point, ConfigProvider provider) {
		// With no provider the point comes back as a copy.
		return pointFromWorld(point, provider != null ? provider.getSettings() : null);
	}

	/** The point of the frame's coordinates in the coordinates the frame places it in. */
	public static PointD3 toGlobal(PointD3 point, Matrix4Store frame) {
		if (point == null || frame == null)
			return point;
		PointD3 p = new PointD3(point);
		frame.transform(p);
		return p;
	}

	public static PointD3 toLocal(PointD3 point, Matrix4Store frame) {
		if (point == null || frame == null)
			return point;
		// The inverse is worked out on a copy on every call; the frame stays as it is.
		Matrix4Store inverse = new Matrix4Store(frame);
		inverse.invert();
		PointD3 p = new PointD3(point);
		inverse.transform(p);
		return p;
	}

	/** The point snapped onto the item: the item's world point when it has one. */
	public static PointD3 snap(PointD3 point, Item2 item) {
		PointD3 w = item != null ? item.getWorldPoint() : null;
		// A copy of the item's point, so the item's own point cannot be changed through it.
		return w != null ? new PointD3(w) : point;
	}

	/** The groups of the project by category. */
	public java.util.Map<Category2, Archive> getCatalog() {
		return getConfigProvider().getCatalog();
	}

	/** The content of the category changed: the project is modified and the category's group marked. */
	public void refreshItem(Category2 category) {
		modified = true;
		Archive a = category != null ? getConfigProvider().findArchive(category) : null;
		if (a != null)
			a.mark(ChangeKind.STRUCTURE_MODIFIED, true);
	}

	private SceneEditor manager;

	/** The scene the project's objects are placed in. */
	public synchronized SceneEditor getManager() {
		if (manager == null)
			manager = new SceneEditor(AppContext3.getInstance());
		return manager;
	}

	/** The project's groups, to look up by id. */
	public ArchiveIndex getArchives() {
		// Each call makes a new index over the provider's current contents.
		return new ArchiveIndex(getConfigProvider().getContents());
	}

	/** A view of a project's groups that finds one by its id. */
	public static final class ArchiveIndex {
		private final Archive root;

		ArchiveIndex(Archive root) {
			this.root = root;
		}

		/** The group with the id, here or below the root; null when there is none. */
		public Archive find(long id) {
			Archive[] found = new Archive[1];
			// The walk visits every group; the first match is kept and later ones with the same id
			// are ignored.
			root.forEachArchive(a -> {
				if (found[0] == null && a.getId() == id)
					found[0] = a;
			});
			return found[0];
		}
	}

	// ---- entries of the schedule ----

	/** Takes the node out of its booking; the records stay as they are. */
	public void removeEntry(SceneNode2 node) {
		if (node == null)
			return;
		// The owner is preferred when it is a Booking; otherwise the node's own booking is used.
		Booking booking = node.getOwner() instanceof Booking ? (Booking) node.getOwner() : node.getBooking();
		// Listeners are told only when the node was really removed.
		if (booking != null && booking.getRecords().remove(node))
			booking.fireChanged();
		node.setBooking(null);
		modified = true;
	}

	/** Deletes the node: it leaves its booking and no record of the project stays linked to it. */
	public void deleteEntry(SceneNode2 node) {
		if (node == null)
			return;
		removeEntry(node);
		// A copy is walked, so the loop holds even if detachFrom changes the node's list.
		for (DataRecord r : new java.util.ArrayList<>(node.getAttached()))
			r.detachFrom(node);
		for (Booking b : bookings)
			for (DataRecord r : b.getRecords())
				r.getAttached().remove(node);
	}

	/** A copy of the record with its values and period (a booking with copies of its records). */
	public DataRecord copyRecord(DataRecord record) {
		DataRecord copy;
		if (record instanceof Booking) {
			// A nested booking is copied record by record, through this method recursively.
			Booking b = (Booking) record, nb = new Booking(b.getName());
			for (DataRecord r : b.getRecords())
				nb.addRecord(copyRecord(r));
			nb.setLocked(b.isLocked());
			copy = nb;
		} else if (record instanceof SceneNode2)
			copy = new SceneNode2(((SceneNode2) record).getName(), ((SceneNode2) record).getAttachment());
		else
			copy = new DataRecord();
		copy.putAll(record);
		// Start and end must both be set; the period is copied as milliseconds.
		copy.setPeriod(record.getStart().getTimeInMillis(), record.getEnd().getTimeInMillis());
		return copy;
	}

	/** The other shown bookings of the project whose time overlaps that of the booking. */
	public java.util.List<Booking> getConflicts(Booking booking) {
		java.util.List<Booking> conflicts = new java.util.ArrayList<>();
		// The overlap test is strict: for example, 9 to 10 and 10 to 11 do not conflict. Hidden
		// bookings and the booking itself are left out.
		for (Booking b : bookings)
			if (b != booking && b.isShown() && b.getStart().before(booking.getEnd())
					&& booking.getStart().before(b.getEnd()))
				conflicts.add(b);
		return conflicts;
	}
}
