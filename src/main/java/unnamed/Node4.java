package unnamed;

import java.awt.Color;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.atomic.AtomicLong;

import app.math.Matrix4Store;

/**
 * The base of the objects of a scene (shapes, groups, scene roots): the application context and
 * settings they belong to, their name, label and title, their group (archive), their transform
 * into the project, their dates and owner, named properties and styles, and the flags for how
 * they show. Subclasses add geometry; the methods here do what an object without geometry can.
 */
public abstract class Node4 extends SceneObject {

	/** Whether scene objects draw their debugging aids. */
	public static volatile boolean showDebug;

	private static final AtomicLong ids = new AtomicLong();
	private static final String[] TYPE_NAMES = { "node", "point", "line", "surface", "solid", "group", "scene" };

	private final long id = ids.incrementAndGet();
	private final Map<String, String> properties = new LinkedHashMap<>();
	private final Map<String, String> styles = new LinkedHashMap<>();
	private final Map<String, Boolean> attributes = new LinkedHashMap<>();
	private AppContext3 context;
	private Settings settings;
	private Archive archive;
	private Node4 parent;
	private Matrix4Store transform;
	private String name = "", label = "", title = "", owner = "", sourceName = "", path = "", searchText = "";
	private Date created = new Date(), modified;
	private Color color = Color.LIGHT_GRAY;
	private float tolerance = .01F;
	private boolean visible = true, selected, flagged, disabled, linked, prefixed, suffixed,
			pickable = true, selectable = true, activeLayer, edge, volumeLayer, valid;

	public Node4() {
	}

	public Node4(AppContext3 context, Settings settings) {
		init(context, settings);
	}

	/** Attaches the object to its application context and settings. */
	public void init(AppContext3 context, Settings settings) {
		this.context = context;
		this.settings = settings;
	}

	/** The name used for objects of the type id, for labels and logs. */
	public static String typeName(int typeId) {
		return typeId >= 0 && typeId < TYPE_NAMES.length ? TYPE_NAMES[typeId] : TYPE_NAMES[0] + typeId;
	}

	/** The name a new object of the role gets before the user names it. */
	public static String defaultName(int role) {
		return typeName(role) + "-" + (ids.get() + 1);
	}

	// ---- owners ----

	public Project2 getProject() {
		return settings;
	}

	/** The application context the object was made in. */
	public AppContext3 getAppContext() {
		return context;
	}

	/** The settings the object was made with. */
	public Settings getOwnSettings() {
		return settings;
	}

	public Archive getArchive() {
		return archive;
	}

	public void setArchive(Archive archive) {
		this.archive = archive;
		if (archive != null)
			archive.addNode(this);
	}

	/** The document the object's group shows, null if there is none. */
	public Document2 getDocument() {
		return archive == null ? null : archive.getDocument();
	}

	/** The position of the object in its group, -1 outside any. */
	public int getIndex() {
		return archive == null ? -1 : archive.getNodes().indexOf(this);
	}

	public Node4 getParentNode() {
		return parent;
	}

	/** Puts the object under the parent node, named in its group by the given name. */
	public void attachTo(String name, Node4 parent, boolean notify) {
		this.parent = parent;
		if (name != null && !name.isEmpty())
			setName(name, notify);
		if (parent != null && parent.archive != null && archive == null)
			setArchive(parent.archive);
	}

	// ---- identity ----

	public long getId() {
		return id;
	}

	public String getEntryId() {
		return String.valueOf(id);
	}

	public int getTypeId() {
		return 0;
	}

	public String getTypeName() {
		return typeName(getTypeId());
	}

	public String getName() {
		return name;
	}

	public void setName(String name, boolean notify) {
		this.name = Objects.toString(name, "");
		changed(notify);
	}

	public String getLabel() {
		return label.isEmpty() ? name : label;
	}

	public void setLabel(String label) {
		this.label = Objects.toString(label, "");
	}

	public String getTitle() {
		return title.isEmpty() ? getLabel() : title;
	}

	public String getGroupName() {
		return archive != null && !archive.getName().isEmpty() ? archive.getName() : getTypeName();
	}

	/** Who made the object (the user's name). */
	public Object getOwner() {
		return owner;
	}

	public void setOwner(String owner) {
		this.owner = Objects.toString(owner, "");
	}

	public String getSourceName() {
		return sourceName;
	}

	public void setSourceName(String name, boolean notify) {
		this.sourceName = Objects.toString(name, "");
		changed(notify);
	}

	public String getPath() {
		return path;
	}

	/** Sets the file the object belongs to; a relative path is kept relative when asked. */
	public void setPath(String path, boolean keepRelative, boolean notify) {
		String p = Objects.toString(path, "");
		if (!keepRelative && !p.isEmpty())
			p = java.nio.file.Paths.get(p).toAbsolutePath().normalize().toString();
		this.path = p;
		changed(notify);
	}

	public String getSearchText() {
		return searchText;
	}

	/** Sets the text the object is found by; it can be added to the old text, in lower case. */
	public void setSearchText(String text, boolean append, boolean lowerCase) {
		String t = Objects.toString(text, "");
		if (lowerCase)
			t = t.toLowerCase();
		searchText = append && !searchText.isEmpty() ? searchText + " " + t : t;
	}

	// ---- dates ----

	public Date getCreated() {
		return created;
	}

	public void setCreated(Date date) {
		if (date != null)
			created = date;
	}

	public Date getModified() {
		return modified != null ? modified : created;
	}

	public void setModified(Date date) {
		modified = date;
	}

	public void setModified(Date date, boolean notify) {
		modified = date;
		changed(notify);
	}

	public void setDate(Date date) {
		setModified(date);
	}

	// ---- properties and styles ----

	public String getProperty(String key) {
		return properties.get(key);
	}

	public void setProperty(String key, String value, boolean notify) {
		if (value == null)
			properties.remove(key);
		else
			properties.put(key, value);
		changed(notify);
	}

	public void putProperty(String key, String value, boolean notify) {
		setProperty(key, value, notify);
	}

	public Map<String, String> getPropertyMap() {
		return properties;
	}

	public void setAttribute(String key, boolean value) {
		attributes.put(key, value);
	}

	public boolean hasAttribute(String key) {
		return Boolean.TRUE.equals(attributes.get(key));
	}

	public void addStyle(String key, String value, boolean silent) {
		styles.put(key, value);
		changed(!silent);
	}

	public void removeStyle(String key, boolean silent) {
		styles.remove(key);
		changed(!silent);
	}

	public void setStyle(String style, boolean notify) {
		styles.clear();
		if (style != null)
			for (String part : style.split(";")) {
				int c = part.indexOf(':');
				if (c > 0)
					styles.put(part.substring(0, c).trim(), part.substring(c + 1).trim());
			}
		changed(notify);
	}

	public Color getColor() {
		return color;
	}

	public void setColor(Color color, boolean notify, boolean propagate) {
		if (color != null)
			this.color = color;
		if (propagate && archive != null)
			archive.setColor(this.color);
		changed(notify);
	}

	// ---- transform ----

	public Matrix4Store getTransform() {
		return transform;
	}

	public void setTransform(Matrix4Store m) {
		this.transform = m == null ? null : new Matrix4Store(m);
		invalidate();
	}

	public Matrix4Store getInverse() {
		if (transform == null)
			return null;
		Matrix4Store inverse = new Matrix4Store(transform);
		inverse.invert();
		return inverse;
	}

	public Matrix4Store getInverseTransform() {
		return getInverse();
	}

	public void setTolerance(float tolerance, boolean notify) {
		this.tolerance = tolerance;
		changed(notify);
	}

	/** Distance from the point to the object; an object without geometry is infinitely far. */
	public double distance(double x, double y, double z) {
		return Double.POSITIVE_INFINITY;
	}

	public boolean contains(double x, double y, double z) {
		return distance(x, y, z) <= 0;
	}

	// ---- state ----

	public boolean isVisible() {
		return visible && !isHidden();
	}

	public void setVisible(boolean visible) {
		this.visible = visible;
	}

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}

	public boolean isFlagged() {
		return flagged;
	}

	public void setFlagged(boolean flagged) {
		this.flagged = flagged;
	}

	public boolean isDisabled() {
		return disabled;
	}

	public void setDisabled(boolean disabled) {
		this.disabled = disabled;
	}

	public boolean isLinked() {
		return linked;
	}

	public void setLinked(boolean linked) {
		this.linked = linked;
	}

	public boolean isPrefixed() {
		return prefixed;
	}

	public boolean isSuffixed() {
		return suffixed;
	}

	public void setAffixes(boolean prefixed, boolean suffixed) {
		this.prefixed = prefixed;
		this.suffixed = suffixed;
	}

	public boolean isPickable() {
		return pickable && isVisible();
	}

	public void setPickable(boolean pickable) {
		this.pickable = pickable;
	}

	public boolean isSelectable() {
		return selectable && !disabled;
	}

	public void setSelectable(boolean selectable) {
		this.selectable = selectable;
	}

	public boolean isEditable() {
		return !disabled;
	}

	public boolean isLocked() {
		return false;
	}

	public boolean isActive() {
		return !disabled;
	}

	public void setActiveLayer(boolean value) {
		activeLayer = value;
	}

	public boolean isActiveLayer() {
		return activeLayer;
	}

	public void setEdge(boolean value) {
		edge = value;
	}

	public boolean isEdge() {
		return edge;
	}

	public void setVolumeLayer(boolean value) {
		volumeLayer = value;
	}

	public boolean isVolumeLayer() {
		return volumeLayer;
	}

	public float getOpacity() {
		return color.getAlpha() / 255F;
	}

	// ---- life cycle ----

	/** Marks the derived data (bounds, geometry) as out of date. */
	public void invalidate() {
		valid = false;
	}

	public boolean isValid() {
		return valid;
	}

	/** Brings the derived data up to date. */
	public void update() {
		updateBounds();
		valid = true;
	}

	public void updateBounds() {
		valid = true;
	}

	public void refresh() {
		update();
	}

	public void refreshGeometry() {
		invalidate();
		update();
	}

	public void prepare() {
		if (!valid)
			update();
	}

	public void reset() {
		invalidate();
	}

	public void release() {
		invalidate();
	}

	public void reload() {
		invalidate();
		update();
	}

	/** The lines describing the object, for text export. */
	public List<String> toLines() {
		List<String> lines = new ArrayList<>();
		lines.add(getTypeName() + " " + getName());
		for (Map.Entry<String, String> e : properties.entrySet())
			lines.add(e.getKey() + "=" + e.getValue());
		return lines;
	}

	private void changed(boolean notify) {
		if (notify) {
			modified = new Date();
			invalidate();
		}
	}

	@Override
	public String toString() {
		return getDisplayName();
	}

	// ---- measures, export rows and editing state ----

	private final List<Record2> parts = new ArrayList<>();
	private Bundle geometry;
	private int selectedIndex = -1, createMode = -1;

	/** The frame of the object: its transform into the parent (identity without one). */
	public Matrix4Store getFrame() {
		Matrix4Store t = getTransform();
		if (t == null) {
			t = new Matrix4Store();
			t.setIdentity();
		}
		return t;
	}

	/** Makes the rotation of the frame orthonormal again, after edits that scaled or sheared it. */
	public void normalize() {
		Matrix4Store t = getTransform();
		if (t != null) {
			org.jogamp.vecmath.Matrix3d r = new org.jogamp.vecmath.Matrix3d();
			t.getRotationScale(r);
			r.normalize();
			t.setRotationScale(r);
			setTransform(t);
		}
		invalidate();
	}

	/** Whether the object is shown in the view. */
	public boolean matches(AudioDevice device) {
		return isVisible() && acceptsDevice(device);
	}

	/** What drawing the object costs, for the budget of a frame. */
	public int getWeight() {
		return isVisible() ? 1 + parts.size() : 0;
	}

	/** Distance from the surface; negative inside the object. */
	public double signedDistance(double x, double y, double z) {
		double d = distance(x, y, z);
		return contains(x, y, z) ? -Math.abs(d) : Math.abs(d);
	}

	public double signedValueAt(app.math.PointF3 p) {
		return signedDistance(p.getX(), p.getY(), p.getZ());
	}

	public double valueAt(app.math.PointF3 p) {
		return Math.abs(signedValueAt(p));
	}

	/** How far from the object a pick still hits it: its tolerance, at least the given margin. */
	public double getPickMargin(double margin) {
		return Math.max(margin, getTolerance());
	}

	@Override
	public double getTolerance() {
		return tolerance;
	}

	/** Rebuilds the state of the object; tells the listeners when asked. */
	public void refreshState(boolean structure, boolean notify) {
		invalidate();
		if (structure)
			refreshGeometry();
		if (notify)
			fireChange(structure ? ChangeKind.STRUCTURE_MODIFIED : ChangeKind.RECALCULATE_SHAPE, true);
	}

	public void notifyChange(ChangeKind kind, boolean notify) {
		invalidate();
		fireChange(kind, notify);
	}

	public void setActive(boolean active) {
		setDisabled(!active);
	}

	/** The vertex selected for editing, -1 for none. */
	public int selectedIndex() {
		return selectedIndex;
	}

	public void setSelectedIndex(int index) {
		this.selectedIndex = index;
	}

	/** The way new vertices are made by the editing tool, -1 when it has none. */
	public int getCreateMode() {
		return createMode;
	}

	public void setCreateMode(int mode) {
		this.createMode = mode;
	}

	/** Makes the text a search matches against: name, label, title and properties. */
	public void prepareEntry() {
		StringBuilder sb = new StringBuilder(getName()).append(' ').append(getLabel()).append(' ').append(getTitle());
		for (String v : properties.values())
			sb.append(' ').append(v);
		setSearchText(sb.toString(), false, true);
	}

	/** The parts the object is made of. */
	public List<Record2> getParts() {
		return parts;
	}

	/** The geometry the object draws, null before it is built. */
	public Bundle getGeometry() {
		return geometry;
	}

	public void setGeometry(Bundle geometry) {
		this.geometry = geometry;
		invalidate();
	}

	// ---- rows of the export sheets ----

	/** Whether the object has properties for a sheet. */
	public boolean hasSheet() {
		return !properties.isEmpty();
	}

	/** The header of the sheet: name, then the property keys. */
	public List<String> getColumns() {
		List<String> c = new ArrayList<>();
		c.add("name");
		c.addAll(properties.keySet());
		return c;
	}

	public void writeSheetRow(java.io.BufferedWriter writer) throws java.io.IOException {
		StringBuilder sb = new StringBuilder(getName());
		for (String v : properties.values())
			sb.append('\t').append(v == null ? "" : v.replace('\t', ' '));
		writer.write(sb.toString());
		writer.newLine();
	}

	/** Whether the object has a position (a transform). */
	public boolean hasCoordinates() {
		return getTransform() != null;
	}

	/** Writes name and position, tab-separated. */
	public void writeCoordinateRow(java.io.BufferedWriter writer) throws java.io.IOException {
		Matrix4Store t = getFrame();
		writer.write(getName() + "\t" + t.m03 + "\t" + t.m13 + "\t" + t.m23);
		writer.newLine();
	}

	/**
	 * Adds the file of the object to the files to copy: its path (relative to the base directory)
	 * under the source directory, to the same place under the destination directory.
	 */
	public void collectPaths(Map<java.nio.file.Path, java.nio.file.Path> result, java.io.File srcDir,
			java.nio.file.Path dstDir, java.nio.file.Path baseDir, boolean addScene) {
		if (path == null || path.isEmpty())
			return;
		java.nio.file.Path p = java.nio.file.Paths.get(path);
		java.nio.file.Path src = p.isAbsolute() ? p : srcDir.toPath().resolve(p);
		java.nio.file.Path rel = baseDir != null && src.startsWith(baseDir) ? baseDir.relativize(src) : src.getFileName();
		if (rel != null)
			result.put(src, dstDir.resolve(rel));
	}

	/** The key the node is found under when a scene is read again. */
	public String getKey() {
		return getEntryId();
	}

	public void setTimestamp(Date date, boolean notify) {
		setModified(date, notify);
	}

	/** The box around the points of the node's parts, in the node's coordinates; empty without parts. */
	public BoundingBox2 getBoundingBox() {
		BoundingBox2 box = new BoundingBox2();
		for (Record2 part : parts)
			if (part.getPoint() != null)
				box.include(part.getPoint());
		return box;
	}

	public BoundingBox2 computeBounds() {
		return getBoundingBox();
	}
}
