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
public abstract class Node4 extends SceneObject implements RecordSource {

	/** Whether scene objects draw their debugging aids. */
	public static volatile boolean showDebug;

	/**
	 * Shared by all nodes; each new node takes the next value, so ids start at 1 and are unique
	 * within the run.
	 */
	private static final AtomicLong ids = new AtomicLong();
	/**
	 * Indexed by type id: 0 node, 1 point, 2 line, 3 surface, 4 solid, 5 group, 6 scene.
	 */
	private static final String[] TYPE_NAMES = { "node", "point", "line", "surface", "solid", "group", "scene" };

	/**
	 * Taken as the object is made, before any constructor body runs.
	 */
	private final long id = ids.incrementAndGet();
	private final Map<String, String> properties = new LinkedHashMap<>();
	private final Map<String, String> styles = new LinkedHashMap<>();
	private final Map<String, Boolean> attributes = new LinkedHashMap<>();
	private AppContext3 context;
	private Settings settings;
	private Archive archive;
	private Node4 parent;
	private Matrix4Store transform;
	/**
	 * Text fields start empty, never null, and the setters keep them so by turning null into an
	 * empty string.
	 */
	private String name = "", label = "", title = "", owner = "", sourceName = "", path = "", searchText = "";
	/**
	 * created is the moment the object is made; modified stays null until set, and getModified
	 * then gives created.
	 */
	private Date created = new Date(), modified;
	/**
	 * An opaque colour, so a new object has opacity 1 and transparency 0.
	 */
	private Color color = Color.LIGHT_GRAY;
	private float tolerance = .01F;
	/**
	 * Visible, pickable and selectable start true; valid starts false, so the first prepare() runs
	 * update().
	 */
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
		// An id out of range is named after the base type with the id added, e.g. 9 gives "node9"
		// and -1 gives "node-1".
		return typeId >= 0 && typeId < TYPE_NAMES.length ? TYPE_NAMES[typeId] : TYPE_NAMES[0] + typeId;
	}

	/** The name a new object of the role gets before the user names it. */
	public static String defaultName(int role) {
		// The number is the id the next object would get, e.g. "point-8" after 7 ids were taken;
		// it is not reserved, so any object made before this one takes it.
		return typeName(role) + "-" + (ids.get() + 1);
	}

	// ---- owners ----

	public Project2 getProject() {
		// The settings serve as the project, so this is null until init has run.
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

	/** The configuration of the project the node belongs to, or null outside a project. */
	public ConfigProvider getConfigProvider() {
		Project2 p = getProject();
		return p == null ? null : p.getConfigProvider();
	}

	public Archive getArchive() {
		return archive;
	}

	public void setArchive(Archive archive) {
		this.archive = archive;
		// The new group is told about the node; null only clears the reference.
		if (archive != null)
			archive.addNode(this);
	}

	/** The document the object's group shows, null if there is none. */
	public Document2 getDocument() {
		return archive == null ? null : archive.getDocument();
	}

	/** The position of the object in its group, -1 outside any. */
	public int getIndex() {
		// A linear search of the group's nodes; -1 also when the group doesn't hold the node.
		return archive == null ? -1 : archive.getNodes().indexOf(this);
	}

	public Node4 getParentNode() {
		return parent;
	}

	/** Puts the object under the parent node, named in its group by the given name. */
	public void attachTo(String name, Node4 parent, boolean notify) {
		// A null or empty name keeps the current name.
		this.parent = parent;
		if (name != null && !name.isEmpty())
			setName(name, notify);
		// The node takes the parent's group only when it has none, so a group it already has is
		// never replaced.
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
		// An empty label falls back to the name and an empty title to the label, so the title is
		// the name when neither is set.
		return label.isEmpty() ? name : label;
	}

	public void setLabel(String label) {
		// Sets the label without marking the object changed; the two-argument form does that.
		this.label = Objects.toString(label, "");
	}

	public void setLabel(String label, boolean notify) {
		setLabel(label);
		changed(notify);
	}

	public String getTitle() {
		return title.isEmpty() ? getLabel() : title;
	}

	public String getGroupName() {
		// Without a group, or with a group whose name is empty, the type name is used, e.g.
		// "point".
		return archive != null && !archive.getName().isEmpty() ? archive.getName() : getTypeName();
	}

	/** Who made the object (the user's name). */
	public Object getOwner() {
		// Never null: setOwner stores an empty string for null.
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
		// Example: "a/../b.obj" becomes the absolute path of b.obj under the working directory; an
		// empty path stays empty, and a string the file system can't parse throws
		// InvalidPathException.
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
		// Example: old text "wall", new text "Door" with append and lower case gives "wall door";
		// appending to empty text adds no leading blank.
		searchText = append && !searchText.isEmpty() ? searchText + " " + t : t;
	}

	// ---- dates ----

	/**
	 * Runs the visitor on this node and, for a group, on every node below it, while it says true;
	 * tells whether all of them were visited.
	 */
	public boolean visit(java.util.function.Predicate<? super Node4> visitor) {
		// The node itself is tested first; false from it stops before any node below is visited.
		if (!visitor.test(this))
			return false;
		// Nodes below are tested directly, not through their own visit, so an override of visit in
		// them is not used.
		if (this instanceof Archive)
			for (Node4 node : ((Archive) this).getNodes(true))
				if (!visitor.test(node))
					return false;
		return true;
	}

	/** Whether the node is a level of a site: a calibrated floor. */
	public boolean isLevel() {
		return this instanceof BaseCalibration;
	}

	/** The transform the object is placed with in its parent: a copy of its local matrix. */
	@Override
	public app.math.Matrix4 getMatrix() {
		return copyLocalMatrix();
	}

	/** The header of the object: the date it was made. */
	public final class DateHeader {
		public Date getDate() {
			return created;
		}

		public void setDate(Date date, boolean notify) {
			// setCreated ignores null, but the object is still marked changed when asked.
			setCreated(date);
			changed(notify);
		}
	}

	private final DateHeader header = new DateHeader();

	public DateHeader getHeader() {
		return header;
	}

	public Date getCreated() {
		return created;
	}

	public void setCreated(Date date) {
		// A null date keeps the current one, so created is never null.
		if (date != null)
			created = date;
	}

	public Date getModified() {
		// Never null, since created never is.
		return modified != null ? modified : created;
	}

	public void setModified(Date date) {
		modified = date;
	}

	public void setModified(Date date, boolean notify) {
		modified = date;
		changed(notify);
	}

	/** Marks the object as changed now (its date and views are brought up to date); false leaves its date as it is. */
	public void setModified(boolean modified) {
		// Goes through the notifying setter, so the derived data is marked out of date too.
		if (modified)
			setModified(new Date(), true);
	}

	public void setDate(Date date) {
		setModified(date);
	}

	// ---- properties and styles ----

	public String getProperty(String key) {
		return properties.get(key);
	}

	public void setProperty(String key, String value, boolean notify) {
		// A null value removes the key, so the map never holds null from this setter.
		if (value == null)
			properties.remove(key);
		else
			properties.put(key, value);
		changed(notify);
	}

	/** The project's defaults for objects of this type: its settings' properties named "type.key", by key. */
	public Map<String, String> getDefaults() {
		Map<String, String> defaults = new LinkedHashMap<>();
		String prefix = getTypeName() + ".";
		// Example: for a point node, a setting "point.size" = 3 gives the default "size" = "3";
		// settings with null values are skipped.
		if (settings != null)
			for (Map.Entry<String, Object> e : settings.getProperties().entrySet())
				if (e.getKey().startsWith(prefix) && e.getValue() != null)
					defaults.put(e.getKey().substring(prefix.length()), e.getValue().toString());
		return defaults;
	}

	/** Gives the object each default property it does not have yet. */
	public void applyDefaults(Map<String, String> defaults, boolean notify) {
		// putIfAbsent keeps the values the object already has: the defaults only fill gaps.
		if (defaults != null)
			defaults.forEach(properties::putIfAbsent);
		changed(notify);
	}

	public void putProperty(String key, String value, boolean notify) {
		setProperty(key, value, notify);
	}

	public Map<String, String> getPropertyMap() {
		// The live map, not a copy: changes made through it bypass changed(), so the object is not
		// marked modified.
		return properties;
	}

	public void setAttribute(String key, boolean value) {
		attributes.put(key, value);
	}

	public boolean hasAttribute(String key) {
		// An attribute never set reads as false.
		return Boolean.TRUE.equals(attributes.get(key));
	}

	public void addStyle(String key, String value, boolean silent) {
		styles.put(key, value);
		// silent is the reverse of notify.
		changed(!silent);
	}

	public void removeStyle(String key, boolean silent) {
		styles.remove(key);
		changed(!silent);
	}

	public void setStyle(String style, boolean notify) {
		// The old styles are dropped even when the new text is null.
		styles.clear();
		if (style != null)
			for (String part : style.split(";")) {
				int c = part.indexOf(':');
				// Example: "color: red; width:2;bad" gives color=red and width=2; a part with no
				// colon, or one starting with it, is skipped.
				if (c > 0)
					styles.put(part.substring(0, c).trim(), part.substring(c + 1).trim());
			}
		changed(notify);
	}

	public Color getColor() {
		return color;
	}

	public void setColor(Color color, boolean notify, boolean propagate) {
		// A null colour keeps the current one, which is still given to the group with propagate.
		if (color != null)
			this.color = color;
		if (propagate && archive != null)
			archive.setColor(this.color);
		changed(notify);
	}

	/**
	 * Takes the look of a layer: the colour of its style (also given to the object's group with propagate) and
	 * the style text, and whether the object is shown and can be selected.
	 */
	public void attach(ColorStyle style, String styleText, boolean visible, boolean selectable, boolean propagate,
			boolean notify) {
		setVisible(visible);
		setSelectable(selectable);
		// The style text is set without notify, so the change is counted once, by setColor.
		setStyle(styleText, false);
		setColor(style != null ? style.getColor() : null, notify, propagate);
	}

	// ---- transform ----

	public Matrix4Store getTransform() {
		return transform;
	}

	public void setTransform(Matrix4Store m) {
		this.transform = m == null ? null : new Matrix4Store(m);
		// The cached local matrix is dropped so that getLocalMatrix builds it again from the new
		// transform.
		localMatrix = null;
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
		// Subclasses with geometry give a real distance; with this one, contains is always false.
		return Double.POSITIVE_INFINITY;
	}

	public boolean contains(double x, double y, double z) {
		return distance(x, y, z) <= 0;
	}

	/** Whether the point, given in the coordinates of the project, lies inside the object (in its own project's coordinates). */
	public boolean contains(app.math.PointD3 point, Project2 frame) {
		// A point of another project goes through world coordinates: out of the given project,
		// then into this object's; a null from that counts as outside.
		app.math.PointD3 p = frame == getProject() ? point : Project2.pointFromWorld(Project2.pointToWorld(point, frame), getProject());
		return p != null && contains(p.x, p.y, p.z);
	}

	// ---- state ----

	public boolean isVisible() {
		// Both the object's own flag and the hidden state of the scene object must allow it.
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

	/** Whether the pointer is over the object (it is drawn as hovered). */
	public boolean isFocused() {
		return focused;
	}

	/** Set by the views while the pointer is over the object. */
	public void setHighlighted(boolean focused) {
		this.focused = focused;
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
		// A hidden object can never be picked, whatever its pickable flag.
		return pickable && isVisible();
	}

	public void setPickable(boolean pickable) {
		this.pickable = pickable;
	}

	public boolean isSelectable() {
		// A disabled object can't be selected, whatever its selectable flag.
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
		// Example: alpha 128 gives about 0.502.
		return color.getAlpha() / 255F;
	}

	/** How transparent the object is drawn: 0 opaque, 1 invisible (the alpha of its colour). */
	public float getTransparency() {
		return 1F - getOpacity();
	}

	public void setTransparency(float transparency) {
		// Clamped to 0..1 first; example: 0.25 gives alpha round(0.75 × 255) = 191. The change
		// does not notify or reach the group.
		float t = Math.max(0F, Math.min(1F, transparency));
		setColor(new Color(color.getRed(), color.getGreen(), color.getBlue(), Math.round((1F - t) * 255F)), false, false);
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
		// valid is set only after the bounds are brought up to date.
		valid = true;
	}

	public void updateBounds() {
		valid = true;
	}

	public void refresh() {
		update();
	}

	/** Whether the node's geometry was invalidated since it was last made. */
	@Override
	public boolean needsRefresh() {
		return !valid;
	}

	public void refreshGeometry() {
		invalidate();
		// Invalidating first makes update run even when the object was valid.
		update();
	}

	public void prepare() {
		// Rebuilds only what is out of date, so repeated calls are cheap.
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

	// ---- as a region ----

	/** The object as a region of space, for filters and tools that keep or remove what lies inside it. */
	public Marker asMarker() {
		return new Region();
	}

	private final class Region implements Marker {
		@Override
		public Node4 getOwner() {
			return Node4.this;
		}

		@Override
		public boolean contains(double x, double y, double z) {
			return Node4.this.contains(x, y, z);
		}

		@Override
		public double clampedDistance(double x, double y, double z) {
			// Points inside give 0 instead of a negative distance.
			return Math.max(0, Node4.this.signedDistance(x, y, z));
		}

		@Override
		public double distanceTo(double x, double y, double z) {
			return Node4.this.signedDistance(x, y, z);
		}

		@Override
		public double planeDistance(double x, double y, double z) {
			return Node4.this.signedDistance(x, y, z);
		}

		@Override
		public app.math.Matrix4 getBounds() {
			return new app.math.Matrix4(getLocalMatrix());
		}

		@Override
		public void setBounds(app.math.Matrix4 bounds) {
			setLocalMatrix(bounds);
			updateBounds();
		}

		@Override
		public app.math.Matrix4 computeBounds(Matrix4Store gl, ConfigStore config, boolean worldSpace,
				boolean ignoreGeometry, boolean ignoreEffect, boolean ignoreApp) {
			app.math.Matrix4 m = worldSpace ? getWorldMatrix() : new app.math.Matrix4(getLocalMatrix());
			// With gl the result is gl times the bounds; m is passed as a new matrix because it is
			// also the one written.
			if (gl != null)
				m.mul(new app.math.Matrix4(gl), new app.math.Matrix4(m));
			return m;
		}

		/** How far the box is from the object: the least distance of its corners and centre, 0 when they meet. */
		@Override
		public double minDistance(BoundingBox2 box) {
			// An invalid box is infinitely far, so it never counts as near.
			if (!BoundingBox2.isValid(box))
				return Double.POSITIVE_INFINITY;
			// Only the centre and the eight corners are measured, so the result can be larger than
			// the true gap but never smaller.
			if (classify(box) != FilterResult.EXCLUDED)
				return 0;
			app.math.PointD3 c = box.getCenter();
			double d = distance(c.x, c.y, c.z);
			for (int i = 0; i < 8; i++) {
				app.math.PointD3 p = box.getCorner(i, false);
				d = Math.min(d, distance(p.x, p.y, p.z));
			}
			return d;
		}

		@Override
		public boolean setPosition(float x, float y, float z, boolean fromAnimation) {
			// A move made by an animation does not notify.
			return Node4.this.setPosition(new app.math.PointF3(x, y, z), !fromAnimation);
		}

		@Override
		public app.math.PointF3 getPosition() {
			return Node4.this.getPosition();
		}

		@Override
		public FilterResult classify(BoundingBox2 box) {
			// Invalid boxes and boxes the object's own box misses are excluded without testing
			// corners; a box with all eight corners inside is included.
			if (!BoundingBox2.isValid(box) || !Node4.this.intersects(box))
				return FilterResult.EXCLUDED;
			for (int i = 0; i < 8; i++) {
				app.math.PointD3 p = box.getCorner(i, false);
				if (!Node4.this.contains(p.x, p.y, p.z))
					return FilterResult.PARTIALLY;
			}
			return FilterResult.INCLUDED;
		}
	}

	// ---- display style, tags, layer and group ----

	private float material = 32f;
	private boolean lineStyle = true, fillStyle = true, edgeStyle;
	private String tags = "", refs = "";
	private Object layer;
	private LayerGroup group;

	/** The shininess of the object's material. */
	public float getMaterial() {
		return material;
	}

	public void setMaterial(float shininess, boolean notify) {
		material = shininess;
		changed(notify);
	}

	/** Whether the outline, the faces and the edges of the object are drawn. */
	public boolean getLineStyle() {
		return lineStyle;
	}

	public boolean getFillStyle() {
		return fillStyle;
	}

	public boolean getEdgeStyle() {
		return edgeStyle;
	}

	/** Takes the drawing styles, and the colour (the group's when none is given). */
	public void applyStyle(Archive group, Color color, boolean lines, boolean fill, boolean edges, boolean notify) {
		lineStyle = lines;
		fillStyle = fill;
		edgeStyle = edges;
		// The given colour comes first, then the group's; with neither, the current colour stays.
		Color c = color != null ? color : group != null ? group.getColor() : null;
		if (c != null)
			this.color = c;
		changed(notify);
	}

	/** Marks the object with the tag (an attribute set to true). */
	public void setTag(String tag, boolean notify) {
		// The tag is kept as an attribute; the tags text is left as it is.
		setAttribute(tag, true);
		changed(notify);
	}

	/** The object's tags, as one text. */
	public String getTags() {
		return tags;
	}

	public void setTags(String tags) {
		this.tags = tags == null ? "" : tags;
	}

	/** The references the object is tied to, as one text. */
	public String getRefs() {
		return refs;
	}

	public void setRefs(String refs) {
		this.refs = refs == null ? "" : refs;
	}

	public Object getLayer() {
		return layer;
	}

	public void setLayer(Object layer, boolean notify) {
		this.layer = layer;
		changed(notify);
	}

	/** The environment (site, units) the object was made in. */
	private Environment environment;

	public void setEnvironment(Environment environment, boolean notify) {
		this.environment = environment;
		changed(notify);
	}

	public LayerGroup getGroup() {
		return group;
	}

	public void setGroup(LayerGroup group, boolean notify, boolean propagate) {
		this.group = group;
		changed(notify);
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
		// Without notify nothing changes here. With it, the modified date becomes now and the
		// derived data is marked out of date; no listener is told from here.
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
		// Without a transform a new identity matrix is made each call; with one, the matrix
		// getTransform holds is handed out, so writing to it changes the object without dropping
		// the cached local matrix.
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
			// Set again so that the cached local matrix is dropped.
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
		// Example: a visible object with 3 parts weighs 4; a hidden one weighs 0.
		return isVisible() ? 1 + parts.size() : 0;
	}

	/** Distance from the surface; negative inside the object. */
	public double signedDistance(double x, double y, double z) {
		double d = distance(x, y, z);
		// The sign comes from contains, not from distance: inside gives the negated absolute
		// distance.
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
		// Example: margin 5 and tolerance 0.01 give 5.
		return Math.max(margin, getTolerance());
	}

	@Override
	public double getTolerance() {
		return tolerance;
	}

	/** Rebuilds the state of the object; tells the listeners when asked. */
	public void refreshState(boolean structure, boolean notify) {
		invalidate();
		// Marked out of date even without structure; with it, refreshGeometry rebuilds at once.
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
		// Example: name "Wall", no label or title, property "brick" gives the search text "wall
		// wall wall brick".
		StringBuilder sb = new StringBuilder(getName()).append(' ').append(getLabel()).append(' ').append(getTitle());
		for (String v : properties.values())
			sb.append(' ').append(v);
		setSearchText(sb.toString(), false, true);
	}

	/** The parts the object is made of. */
	public List<Record2> getParts() {
		// The live list: callers add and remove vertices through it, as read does.
		return parts;
	}

	/** The records to choose from: the object's parts. */
	@Override
	public List<Record2> getRecords() {
		return getParts();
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
		// Tabs inside values become blanks so that no value splits a column; null values are
		// written empty. The row begins with the name, as getColumns does.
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
		// m03, m13 and m23 hold the translation; without a transform the row gets 0, 0 and 0.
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
		// A relative path is taken against the source directory.
		java.nio.file.Path src = p.isAbsolute() ? p : srcDir.toPath().resolve(p);
		// Under the base directory the layout below it is kept, elsewhere only the file name: with
		// base /p, /p/a/b.obj goes to dst/a/b.obj and /q/c.obj to dst/c.obj.
		java.nio.file.Path rel = baseDir != null && src.startsWith(baseDir) ? baseDir.relativize(src) : src.getFileName();
		// getFileName gives null for a root, which is then skipped.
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
		// Parts without a point add nothing to the box.
		for (Record2 part : parts)
			if (part.getPoint() != null)
				box.include(part.getPoint());
		return box;
	}

	public BoundingBox2 computeBounds() {
		return getBoundingBox();
	}

	// ---- editing the vertices (the points of the parts) ----

	/** The point of the vertex, or null for an index out of range. */
	public app.math.PointD3 pointAt(int index) {
		if (index < 0 || index >= parts.size() || parts.get(index).getPoint() == null)
			return null;
		return new app.math.PointD3(parts.get(index).getPoint());
	}

	/** Whether the node has no vertices (in the view, where it shows them all). */
	public boolean isEmpty(Picture view) {
		return parts.isEmpty();
	}

	/**
	 * Where a vertex at the point goes: after the vertex nearest to it (the point taken into the
	 * node's coordinates with the transform), at the start when there are none.
	 */
	public int insertIndex(app.math.PointD3 point, org.jogamp.java3d.Transform3D toLocal, Picture view) {
		app.math.PointD3 p = new app.math.PointD3(point);
		// The point is moved into local coordinates on its own copy, so the caller's point stays
		// as it was.
		if (toLocal != null)
			toLocal.transform(p);
		int best = -1;
		double bestDistance = Double.POSITIVE_INFINITY;
		for (int i = 0; i < parts.size(); i++) {
			app.math.PointF3 q = parts.get(i).getPoint();
			if (q == null)
				continue;
			double d = p.distance(new app.math.PointD3(q));
			if (d < bestDistance) {
				bestDistance = d;
				best = i;
			}
		}
		// One after the nearest vertex; with no vertex that has a point, best stays -1 and the
		// index is 0.
		return best + 1;
	}

	/** Inserts a vertex at the point, at the index (clamped to the vertices there are). */
	public void insertVertex(AppState state, Picture view, app.math.PointD3 point, app.math.Vec3d eye, int index,
			Item2 source, boolean notify) {
		// Example: index 10 with 3 vertices appends at 3, and -2 inserts at 0. The new vertex
		// becomes the selected one.
		int i = Math.max(0, Math.min(index, parts.size()));
		parts.add(i, new Record2(Record2.DEFAULT_NAME, new app.math.PointF3(point)));
		selectedIndex = i;
		invalidate();
		if (notify)
			fireChange(ChangeKind.STRUCTURE_MODIFIED, true);
	}

	/** Whether the node's box meets the box. */
	public boolean intersects(BoundingBox2 box) {
		BoundingBox2 own = getBoundingBox();
		// An empty box on either side never meets anything.
		if (!BoundingBox2.isNonEmpty(own) || !BoundingBox2.isNonEmpty(box))
			return false;
		app.math.PointD3 a0 = own.getMin(), a1 = own.getMax(), b0 = box.getMin(), b1 = box.getMax();
		// Boxes touching only at a face count as meeting, since every test uses <=.
		return a0.x <= b1.x && b0.x <= a1.x && a0.y <= b1.y && b0.y <= a1.y && a0.z <= b1.z && b0.z <= a1.z;
	}

	/** The transform the node is drawn with: its frame. */
	public app.math.Matrix4 getDisplayTransform() {
		return new app.math.Matrix4(getFrame());
	}

	// ---- the members of a scene object (SceneObject, CanvasView, PropertyNode, Pickable) ----

	private final Map<String, String> attributeValues = new LinkedHashMap<>();
	private final java.util.EnumMap<DrawMode, Boolean> drawModes = new java.util.EnumMap<>(DrawMode.class);
	private final List<Integer> picks = new ArrayList<>();
	private final List<org.jogamp.java3d.Canvas3D> canvases = new ArrayList<>();
	private final ObjectProperties store = new ObjectProperties();
	private app.math.Matrix4 localMatrix;
	private Browser hyperlink = new Browser();
	private String description = "";
	private boolean expanded, animating;
	private boolean focused;

	@Override
	public BoundingBox2 getLocalBoundingBox() {
		return getBoundingBox();
	}

	@Override
	public BoundingBox2 getBaseBoundingBox() {
		// A copy, so callers can grow or move it without touching the object's box.
		return getBoundingBox().copy();
	}

	/** The box of the object seen through the frame of the profile (its own box without one). */
	@Override
	public BoundingBox2 computeBounds(ExportProfile profile) {
		return profile == null ? getBoundingBox() : getBoundingBox().transformed(profile.getMatrix());
	}

	/** The origin of the object's frame. */
	@Override
	public app.math.PointF3 getPosition() {
		Matrix4Store t = getFrame();
		// The translation is narrowed to floats, so very large coordinates lose precision here.
		return new app.math.PointF3((float) t.m03, (float) t.m13, (float) t.m23);
	}

	@Override
	public boolean setPosition(app.math.PointF3 point, boolean notify) {
		if (point == null)
			return false;
		Matrix4Store t = getFrame();
		t.m03 = point.x;
		t.m13 = point.y;
		t.m23 = point.z;
		// setTransform drops the cached local matrix, so getLocalMatrix shows the new position.
		setTransform(t);
		if (notify)
			fireChange(ChangeKind.MATRIX_MODIFIED, true);
		return true;
	}

	@Override
	public boolean setPositionFrom(app.math.Point3Api point, boolean notify) {
		return point != null && setPosition(new app.math.PointF3(point.toPoint()), notify);
	}

	@Override
	public app.math.Matrix4 getLocalMatrix() {
		// Built lazily from the frame and kept until setTransform drops it.
		if (localMatrix == null)
			localMatrix = new app.math.Matrix4(getFrame());
		return localMatrix;
	}

	@Override
	public void setLocalMatrix(app.math.Matrix4 matrix) {
		// setTransform clears localMatrix, so the given matrix must be cached after it; the other
		// way round the cache would stay empty. With null the transform is removed and the cache
		// is built as identity on the next read.
		setTransform(matrix == null ? null : new Matrix4Store(matrix));
		localMatrix = matrix;
	}

	/** The local matrix followed by the transform of the project, when it has one. */
	@Override
	public app.math.Matrix4 getWorldMatrix() {
		Settings s = getContext();
		// Without settings, or with settings that have no transform, the world matrix equals the
		// local one.
		if (s == null || !s.hasTransform())
			return new app.math.Matrix4(getLocalMatrix());
		Matrix4Store w = new Matrix4Store(s.getTransform(false));
		w.mul(new Matrix4Store(getLocalMatrix()));
		return new app.math.Matrix4(w);
	}

	@Override
	public Matrix4Store getOuterMatrix() {
		return getFrame();
	}

	@Override
	public Matrix4Store getInverseOuterMatrix() {
		Matrix4Store inverse = new Matrix4Store(getFrame());
		inverse.invert();
		return inverse;
	}

	public void setAttribute(String key, String value, boolean notify) {
		if (value == null)
			attributeValues.remove(key);
		else
			attributeValues.put(key, value);
		changed(notify);
	}

	@Override
	public String getAttributeValue(String key) {
		// A missing key gives an empty string, never null.
		return attributeValues.getOrDefault(key, "");
	}

	/** Distance from the point to the object's position. */
	@Override
	public double distanceFrom(app.math.PointD3 point) {
		// A null point is infinitely far.
		return point == null ? Double.POSITIVE_INFINITY : new app.math.PointD3(getPosition()).distance(point);
	}

	@Override
	public Context2 getOwnerContext() {
		Settings s = getContext();
		return s == null ? null : s.getRoot();
	}

	/** The actions of the object's menu: opening its link, when it has one. */
	@Override
	public java.util.Collection getActions(InputEvent2 event) {
		List<MenuEntry> actions = new ArrayList<>();
		// Only a non-empty link gives an entry; otherwise the list is empty, never null.
		if (!hyperlink.isEmpty())
			actions.add(new ContextActionItem(this, new ContextKey(hyperlink.toString()), this::isDisplayable, false));
		return actions;
	}

	// the tests of a point or box against the object's box, with the point taken into local coordinates

	private app.math.PointD3 toLocal(double x, double y, double z, Matrix4Store toLocal) {
		app.math.PointD3 p = new app.math.PointD3(x, y, z);
		if (toLocal != null)
			toLocal.transform(p);
		return p;
	}

	@Override
	public boolean isInsideIn(double x, double y, double z, Matrix4Store toLocal) {
		return getDistanceAtIn(x, y, z, toLocal) <= 0;
	}

	@Override
	public boolean isOverlappingIn(double x, double y, double z, Matrix4Store toLocal) {
		// Example: with tolerance 0.01, a point 0.005 outside the box still overlaps.
		return getDistanceAtIn(x, y, z, toLocal) <= getTolerance();
	}

	@Override
	public boolean containsPointIn(app.math.PointD3 point, Matrix4Store toLocal) {
		return isInsideIn(point.x, point.y, point.z, toLocal);
	}

	@Override
	public boolean containsBoundsIn(BoundingBox2 bounds, Matrix4Store toLocal) {
		return getBoundsHitIn(bounds, toLocal) == FilterResult.INCLUDED;
	}

	@Override
	public double getDistanceIn(app.math.PointD3 point, Matrix4Store toLocal) {
		return getDistanceAtIn(point.x, point.y, point.z, toLocal);
	}

	@Override
	public double getRangeIn(app.math.PointD3 point, Matrix4Store toLocal) {
		return getRangeAtIn(point.x, point.y, point.z, toLocal);
	}

	/** The squared distance. */
	@Override
	public double getRangeAtIn(double x, double y, double z, Matrix4Store toLocal) {
		double d = getDistanceAtIn(x, y, z, toLocal);
		// Example: distance 3 gives 9; an infinite distance stays infinite.
		return d * d;
	}

	@Override
	public double getDistanceAtIn(double x, double y, double z, Matrix4Store toLocal) {
		BoundingBox2 box = getBoundingBox();
		// Without vertices every point is infinitely far, so nothing counts as inside or
		// overlapping.
		if (!BoundingBox2.isNonEmpty(box))
			return Double.POSITIVE_INFINITY;
		app.math.PointD3 p = toLocal(x, y, z, toLocal);
		return box.distanceTo(p.x, p.y, p.z);
	}

	@Override
	public boolean isNearIn(BoundingBox2 bounds, Matrix4Store toLocal) {
		// The object's box is grown by its tolerance first, so a box just short of it still counts
		// as near.
		return bounds != null && getBoundingBox().expanded((float) getTolerance()).intersects(bounds.transformed(toLocal));
	}

	@Override
	public boolean overlapsBoundsIn(BoundingBox2 bounds, Matrix4Store toLocal) {
		return bounds != null && getBoundingBox().intersects(bounds.transformed(toLocal));
	}

	/** Whether the box (taken into local coordinates) is inside the object's box, meets it or misses it. */
	@Override
	public FilterResult getBoundsHitIn(BoundingBox2 bounds, Matrix4Store toLocal) {
		BoundingBox2 own = getBoundingBox();
		if (bounds == null || !BoundingBox2.isNonEmpty(own))
			return FilterResult.UNKNOWN;
		BoundingBox2 b = bounds.transformed(toLocal);
		if (!own.intersects(b))
			return FilterResult.EXCLUDED;
		// Only the min and max corners of the moved box are tested; both inside the object's box
		// counts as included.
		return own.intersects(b.getMin(), null) && own.intersects(b.getMax(), null) ? FilterResult.INCLUDED
				: FilterResult.PARTIALLY;
	}

	@Override
	public FilterResult getBoundsHitAtIn(BoundingBox2 bounds, Matrix4Store toLocal) {
		return getBoundsHitIn(bounds, toLocal);
	}

	// ---- views and picking: the vertices of the object (the points of its parts) on the screen ----

	@Override
	public boolean acceptsDevice(AudioDevice device) {
		// A null device takes any visible object; any other device also needs the object drawn.
		return isVisible() && (device == null || isDrawn());
	}

	@Override
	public void refreshStructure() {
		refreshGeometry();
	}

	@Override
	public boolean isHighlighted() {
		return isSelected() || isFlagged();
	}

	@Override
	public boolean canPick() {
		return isPickable();
	}

	@Override
	public void setVisible3D(boolean visible) {
		setDrawnIn3D(visible, false);
	}

	/** Asks the views to draw the object again. */
	@Override
	public void repaint() {
		fireChange(ChangeKind.APPEARANCE_MODIFIED, true);
	}

	@Override
	public boolean acceptsFilter(Filter5 filter) {
		// A null filter accepts the object even when it is hidden.
		return filter == null || isVisible();
	}

	@Override
	public boolean isExpanded() {
		return expanded;
	}

	public void setExpanded(boolean expanded) {
		this.expanded = expanded;
	}

	@Override
	public boolean isAnimating() {
		return animating;
	}

	public void setAnimating(boolean animating) {
		this.animating = animating;
	}

	@Override
	public boolean acceptsNode(Item2 node) {
		return isPickable();
	}

	/** The vertex on the screen, null when the view can't show it. */
	@Override
	public app.math.IntPoint getVertex(int index, Picture picture) {
		app.math.PointF3 p = getItemFor(index, true);
		if (p == null || picture == null)
			return null;
		app.math.PointD2 s = picture.toScreen(new app.math.PointD3(p));
		return s == null ? null : new app.math.IntPoint((int) Math.round(s.x), (int) Math.round(s.y));
	}

	/** Keeps the vertices within the distance (pixels) of the screen point, nearest first; the count. */
	private int collectPicks(int x, int y, Picture picture, double tolerance, boolean all) {
		// picks is shared state: each pick replaces the hits of the one before.
		picks.clear();
		List<double[]> found = new ArrayList<>();
		for (int i = 0; i < getCapacity(); i++) {
			app.math.IntPoint s = getVertex(i, picture);
			if (s != null) {
				double d = Math.hypot(s.x - x, s.y - y);
				// Hits keep their pixel distance and index so that sorting can put the nearest
				// first.
				if (d <= tolerance)
					found.add(new double[] { d, i });
			}
		}
		// List.sort is stable, so vertices at the same distance stay in index order.
		found.sort((a, b) -> Double.compare(a[0], b[0]));
		for (double[] f : found) {
			picks.add((int) f[1]);
			// Without all, only the nearest hit is kept.
			if (!all)
				break;
		}
		return picks.size();
	}

	@Override
	public int pick(int x, int y, Picture picture, app.math.PointD3 eye, double tolerance) {
		collectPicks(x, y, picture, tolerance, false);
		return picks.isEmpty() ? -1 : picks.get(0);
	}

	@Override
	public int pickNearest(int x, int y, Picture picture, app.math.PointD3 eye, double tolerance) {
		return pick(x, y, picture, eye, tolerance);
	}

	@Override
	public int pickAll(int x, int y, Picture picture, app.math.PointD3 eye, double tolerance) {
		return collectPicks(x, y, picture, tolerance, true);
	}

	@Override
	public int pickWithFilter(int x, int y, SceneController2 controller, Picture picture, app.math.PointD3 eye,
			app.math.Vec3d direction, double tolerance) {
		// Here acceptsNode only asks whether the object is pickable, whatever the delegate.
		if (!acceptsNode(controller != null ? controller.getDelegate() : null))
			return -1;
		return pick(x, y, picture, eye, tolerance);
	}

	@Override
	public int getPickCount() {
		return picks.size();
	}

	/** Whether a pick has hit the object. */
	public boolean isPicked() {
		return !picks.isEmpty();
	}

	@Override
	public boolean isHit(int x, int y, Picture picture) {
		// Example: with tolerance 0.01 the margin is 5 pixels; the index hit is left in picks.
		return pick(x, y, picture, null, getPickMargin(5)) >= 0;
	}

	@Override
	public void clearPicks() {
		picks.clear();
	}

	@Override
	public void attachCanvas(int index, org.jogamp.java3d.Canvas3D canvas) {
		if (index < 0 || canvas == null)
			return;
		// Pads with nulls up to the index, e.g. index 3 on an empty list adds four nulls and then
		// sets the fourth.
		while (canvases.size() <= index)
			canvases.add(null);
		canvases.set(index, canvas);
	}

	@Override
	public int indexOfCanvas(org.jogamp.java3d.Canvas3D canvas) {
		return canvases.indexOf(canvas);
	}

	@Override
	public boolean isIndexValid(int index) {
		return index >= 0 && index < getCapacity();
	}

	@Override
	public boolean isEnabledAt(int index) {
		return isIndexValid(index) && isActive();
	}

	/** Whether the drawer is busy with the object: it is selected and the drawer is locked on it. */
	@Override
	public boolean contains(ConstraintDrawer drawer, Picture picture) {
		return drawer != null && drawer.isLocked() && isSelected();
	}

	@Override
	public void fireChangeWithData(ChangeKind kind, boolean notify, Object data) {
		invalidate();
		// The object is marked out of date even without notify; data is not put into the event.
		if (notify)
			dispatch(new Event2(kind, this));
	}

	/** The point of the vertex, in the object's coordinates or, when world is set, the project's. */
	@Override
	public app.math.PointF3 getItemFor(int index, boolean world) {
		app.math.PointD3 p = pointAt(index);
		if (p == null)
			return null;
		app.math.PointF3 q = new app.math.PointF3(p);
		// World goes through the project transform as well as the local matrix.
		if (world)
			getWorldMatrix().transform(q);
		return q;
	}

	@Override
	public int getCapacity() {
		return getParts().size();
	}

	@Override
	public int getVertexCount() {
		return getCapacity();
	}

	@Override
	public int getSelectedIndex() {
		return selectedIndex();
	}

	// ---- drawing state, link and colour ----

	@Override
	public void setPropertyValue(DrawMode mode, boolean value, boolean propagate) {
		drawModes.put(mode, value);
		// Recorded here first, so the isDrawn getters answer from this map; a mode never set
		// counts as drawn.
		super.setPropertyValue(mode, value, propagate);
	}

	@Override
	public boolean isDrawnIn3D() {
		return drawModes.getOrDefault(DrawMode.DRAWN_IN_3D, true);
	}

	@Override
	public boolean isDrawnInMap() {
		return drawModes.getOrDefault(DrawMode.DRAWN_IN_MAP, true);
	}

	@Override
	public boolean isDrawn() {
		return drawModes.getOrDefault(DrawMode.DRAWN, true);
	}

	/** Shows or hides the node in the 3D view (the top of a layer shape). */
	public void setShowTop(boolean value, boolean notify) {
		setPropertyValue(DrawMode.DRAWN_IN_3D, value, notify);
	}

	/** Shows or hides the node in the map (the bottom of a layer shape). */
	public void setShowBottom(boolean value, boolean notify) {
		setPropertyValue(DrawMode.DRAWN_IN_MAP, value, notify);
	}

	/** Shows or hides the node in the views (the sides of a layer shape). */
	public void setShowSide(boolean value, boolean notify) {
		setPropertyValue(DrawMode.DRAWN, value, notify);
	}

	/** The smallest x of the node's box, rounded down; 0 when the node has no vertices. */
	public int getMinX() {
		BoundingBox2 box = getBoundingBox();
		// Example: a min x of -0.5 gives -1.
		return BoundingBox2.isNonEmpty(box) ? (int) Math.floor(box.getMin().x) : 0;
	}

	public int getMinY() {
		BoundingBox2 box = getBoundingBox();
		return BoundingBox2.isNonEmpty(box) ? (int) Math.floor(box.getMin().y) : 0;
	}

	/** The largest x of the node's box, rounded up; 0 when the node has no vertices. */
	public int getMaxX() {
		BoundingBox2 box = getBoundingBox();
		// Example: a max x of 2.1 gives 3.
		return BoundingBox2.isNonEmpty(box) ? (int) Math.ceil(box.getMax().x) : 0;
	}

	public int getMaxY() {
		BoundingBox2 box = getBoundingBox();
		return BoundingBox2.isNonEmpty(box) ? (int) Math.ceil(box.getMax().y) : 0;
	}

	/** Moves the node into the layer, then rebuilds it (its structure too when asked). */
	public void update(Archive layer, boolean structure, boolean notify) {
		// The node moves only into another, non-null layer; the current one is not set again.
		if (layer != null && layer != archive)
			setArchive(layer);
		refreshState(structure, notify);
	}

	/** Writes the node's type name and then the node itself, as {@link LayerLoader#loadFrom} reads it. */
	public void writeTo(WriterOptions options) throws java.io.IOException {
		java.io.DataOutputStream out = options.getOutput();
		if (out == null)
			return;
		// The type name goes first so that the reader knows which kind of node follows before
		// reading it.
		out.writeUTF(getTypeName());
		save(options);
	}

	@Override
	public boolean setDrawState(boolean value, boolean propagate) {
		// Compared before the change, so the result tells whether the drawn state really flipped.
		boolean changed = isDrawn() != value;
		setAllDrawn(value, propagate);
		return changed;
	}

	@Override
	public Browser getStyle() {
		return hyperlink;
	}

	@Override
	public void setStyle(Browser link, boolean notify) {
		// Null becomes an empty link, so getStyle never returns null.
		hyperlink = link == null ? new Browser() : link;
		if (notify)
			fireChange(ChangeKind.HYPERLINK_MODIFIED, true);
	}

	@Override
	protected void applyColor(Color color, boolean propagate, boolean propagateChildren) {
		setColor(color, true, propagate);
	}

	/** Shows the object when its search text holds one of the keywords (all when there are none). */
	@Override
	public void renderLayer(List<String> keywords, int withHits, SceneObject mainNode, Matrix4Store base,
			String delimiters, boolean enabled) {
		// No keywords gives index 0, so the object shows; withHits 0 means hits are not needed.
		boolean shown = enabled && keywordIndex(keywords) >= 0 && (withHits == 0 || hasHits());
		setDrawn(shown, false);
		if (base != null && mainNode == this)
			setTransform(base);
	}

	/** Colours the object with the colour of the first keyword its search text holds. */
	@Override
	public void renderColoredLayer(List<String> keywords, int withHits, SceneObject mainNode, ArrayList<Color> palette,
			Matrix4Store base) {
		int k = keywordIndex(keywords);
		// Keywords past the end of the palette take its last colour, e.g. keyword 5 with 3 colours
		// takes colour 2.
		if (k >= 0 && palette != null && !palette.isEmpty())
			setColor(palette.get(Math.min(k, palette.size() - 1)), false, false);
		renderLayer(keywords, withHits, mainNode, base, "", true);
	}

	private int keywordIndex(List<String> keywords) {
		if (keywords == null || keywords.isEmpty())
			return 0;
		// The search text is rebuilt in lower case from the current name, label, title and
		// properties, and keywords are lowered too, so matching ignores case.
		prepareEntry();
		for (int i = 0; i < keywords.size(); i++)
			if (keywords.get(i) != null && getSearchText().contains(keywords.get(i).toLowerCase()))
				return i;
		return -1;
	}

	// ---- property holder ----

	@Override
	public String getBaseName() {
		return getName();
	}

	@Override
	public String getDescription() {
		return description;
	}

	@Override
	public String getDescription2() {
		return description.isEmpty() ? getTitle() : description;
	}

	@Override
	public long getTimestamp() {
		return getModified().getTime();
	}

	@Override
	protected boolean applyString(String text, boolean notify) {
		description = Objects.toString(text, "");
		changed(notify);
		return true;
	}

	@Override
	public boolean setString(String text, boolean notify) {
		// A locked or disabled object refuses the text and returns false.
		return !isReadOnly() && applyString(text, notify);
	}

	@Override
	public boolean isReadOnly() {
		return isLocked() || isDisabled();
	}

	@Override
	public String getKind() {
		return getTypeName();
	}

	@Override
	protected boolean applyDateFlag(Date date, boolean notify) {
		if (date == null)
			return false;
		setModified(date, notify);
		return true;
	}

	@Override
	protected ObjectProperties getStore() {
		return store;
	}

	@Override
	public void setProperty(String key, Object value, boolean notify) {
		// A null value removes the property; any other value is stored as its text.
		setProperty(key, value == null ? null : String.valueOf(value), notify);
	}

	@Override
	public void setFlag(String key, boolean value) {
		setAttribute(key, value);
	}

	@Override
	public boolean canAttachTo(PropertyNode other) {
		return other != this && other instanceof Node4;
	}

	@Override
	public boolean isNameShown() {
		return !getName().isEmpty();
	}

	@Override
	public void setState(boolean newState, boolean propagate) {
		setVisible(newState);
		if (propagate)
			setDrawn(newState, true);
	}

	@Override
	protected boolean updateState() {
		boolean wasValid = isValid();
		// Returns whether there was anything to rebuild.
		prepare();
		return !wasValid;
	}

	@Override
	protected boolean acceptsChild(PropertyNode parent) {
		return parent instanceof Node4 && parent != this;
	}

	@Override
	protected boolean acceptsParent(PropertyNode child) {
		return child instanceof Node4 && child != this;
	}

	// ---- picking in space ----

	/** The object itself has no octree nodes to pick. */
	@Override
	public java.util.Set<Node5> getTargets() {
		return java.util.Collections.emptySet();
	}

	/** The box rays and cells are tested against: the object's box in its parent's coordinates. */
	@Override
	public BoundingBox2 getPrimary() {
		return getSecondary();
	}

	@Override
	public BoundingBox2 getSecondary() {
		return getBoundingBox().transformed(getFrame());
	}

	/** The vertex seen from the origin nearest to the direction, within the cone of the angle. */
	@Override
	public VertexSink intersectAt(app.math.PointD3 origin, app.math.Vec3d direction, double tanTheta) {
		app.math.PointD3 best = null;
		double bestDistance = Double.POSITIVE_INFINITY;
		app.math.Vec3d dir = new app.math.Vec3d(direction);
		dir.normalize();
		for (int i = 0; i < getCapacity(); i++) {
			app.math.PointF3 q = getItemFor(i, false);
			if (q == null)
				continue;
			app.math.Vec3d v = new app.math.Vec3d(q.x - origin.x, q.y - origin.y, q.z - origin.z);
			double along = v.dot(dir);
			if (along <= 0)
				continue;
			double off = Math.sqrt(Math.max(0, v.lengthSquared() - along * along));
			if (off <= along * tanTheta && along < bestDistance) {
				bestDistance = along;
				best = new app.math.PointD3(q);
			}
		}
		return best == null ? null : VertexSink.wrap(new Node2(best));
	}

	@Override
	public PickContext getSource() {
		return PickContext.ITEM;
	}

	@Override
	public void applyFlags(boolean flagged, boolean subject) {
		setFlagged(flagged);
	}

	/** Whether a colour given to the object is passed on to its group ({@link Option#PROPAGATE}). */
	private boolean propagateColor;

	@Override
	public Object getProperty(Key key) {
		// The propagate option is held in this object, not in the property store.
		if (key.as(Option.class) == Option.PROPAGATE)
			return propagateColor;
		return super.getProperty(key);
	}

	@Override
	public boolean applyProperty(Key key, Object value, boolean notify) {
		if (key.as(Option.class) == Option.PROPAGATE) {
			// Only a Boolean is accepted; anything else, null included, is refused with false.
			if (!(value instanceof Boolean))
				return false;
			propagateColor = (Boolean) value;
			return true;
		}
		return super.applyProperty(key, value, notify);
	}

	// ---- export, rendering and picking asked by the views and exporters ----

	/** The anchor of the object in its own coordinates: the centre of its box, the origin when it has none. */
	public app.math.PointF3 getBounds() {
		BoundingBox2 box = getBoundingBox();
		// Without vertices the anchor is the origin.
		return BoundingBox2.isNonEmpty(box) ? new app.math.PointF3(box.getCenter()) : new app.math.PointF3();
	}

	/** The entry of the object in an exported tree. */
	public TreeNode export(boolean recount) {
		if (recount)
			prepare();
		return new TreeNode(new ValueTransferable(this));
	}

	/** Writes the vertices, moved by the frame and then by the transform m (when given), as a count and x, y, z. */
	public void writeBinary(BinaryOutput out, Matrix4Store m) throws java.io.IOException {
		writePoints(out, m);
	}

	/** Writes the name and the vertices of the object to the output of the options. */
	public void save(WriterOptions options) throws java.io.IOException {
		java.io.DataOutputStream out = options.getOutput();
		if (out == null)
			return;
		out.writeUTF(getName());
		writePoints(out, null);
	}

	private void writePoints(java.io.DataOutputStream out, Matrix4Store m) throws java.io.IOException {
		Matrix4Store frame = getFrame();
		List<app.math.PointD3> points = new ArrayList<>();
		for (int i = 0; i < getCapacity(); i++) {
			app.math.PointD3 p = pointAt(i);
			if (p == null)
				continue;
			// Placed by the frame first, then by m; vertices without a point are skipped.
			frame.transform(p);
			if (m != null)
				m.transform(p);
			points.add(p);
		}
		// The count is written after collecting, so it equals the number of points that follow: an
		// int, then three doubles each.
		out.writeInt(points.size());
		for (app.math.PointD3 p : points) {
			out.writeDouble(p.x);
			out.writeDouble(p.y);
			out.writeDouble(p.z);
		}
	}

	/**
	 * A random sample of the vertices (in project coordinates): each is kept with a probability
	 * drawn between the two fractions.
	 */
	public List<Point2> sample(double minFraction, double maxFraction, java.util.Random random) {
		// The fractions are ordered and clamped to 0..1; example: 0.8 and 0.2 give a rate drawn
		// between 0.2 and 0.8.
		double lo = Math.max(0, Math.min(minFraction, maxFraction)), hi = Math.min(1, Math.max(minFraction, maxFraction));
		// One rate is drawn per call, then each vertex is kept with that probability.
		double fraction = lo + (hi - lo) * random.nextDouble();
		Matrix4Store frame = getFrame();
		List<Point2> result = new ArrayList<>();
		for (int i = 0; i < getCapacity(); i++) {
			app.math.PointD3 p = pointAt(i);
			if (p != null && random.nextDouble() < fraction) {
				frame.transform(p);
				result.add(new Node2(p));
			}
		}
		return result;
	}

	/** Brings the object up to date for drawing and counts its share of the work done. */
	public void render(float tolerance, double globalX, double globalY, BackgroundTask task, float weight,
			boolean allNodes) {
		// allNodes forces a rebuild even when the object is valid.
		if (allNodes || !isValid())
			update();
		if (task != null)
			task.advance(weight);
	}

	/** The vertices as a Java3D point array, null without vertices. */
	public Object getRenderGeometry() {
		int n = getCapacity();
		if (n == 0)
			return null;
		org.jogamp.java3d.PointArray array = new org.jogamp.java3d.PointArray(n, org.jogamp.java3d.GeometryArray.COORDINATES);
		for (int i = 0; i < n; i++) {
			app.math.PointF3 p = getItemFor(i, false);
			// A vertex without a point goes in at the origin, so the array keeps one slot per
			// vertex.
			array.setCoordinate(i, p != null ? p : new app.math.PointF3());
		}
		return array;
	}

	/** The vertex hit by the ray (within the tolerance of the object as the tangent of the cone), null for none. */
	public Point2 intersect(app.math.PointD3 origin, app.math.Vec3d direction) {
		// The tolerance is the tangent of the cone's half angle, e.g. 0.01 takes vertices up to
		// about 0.57 degrees off the ray.
		return intersectAt(origin, direction, getTolerance());
	}

	/** Snaps the pick to the nearest vertex within its distance: the vertex goes into the secondary point. */
	public boolean adjustPick(MapMarker pick) {
		if (pick == null || pick.target == null)
			return false;
		Matrix4Store frame = getFrame();
		// A pick with no positive distance searches without a limit.
		double best = pick.distance > 0 ? pick.distance : Double.POSITIVE_INFINITY;
		app.math.PointD3 found = null;
		for (int i = 0; i < getCapacity(); i++) {
			app.math.PointD3 p = pointAt(i);
			if (p == null)
				continue;
			frame.transform(p);
			double d = p.distance(pick.target);
			// <= lets a later vertex at the same distance win over an earlier one.
			if (d <= best) {
				best = d;
				found = p;
			}
		}
		// The secondary point is always overwritten, and set to null when no vertex is near
		// enough.
		pick.secondary = found;
		return found != null;
	}

	/** Whether picks in the view pass by the object: it can't be picked or the view doesn't show it. */
	@Override
	public boolean ignores(AppState state, Picture view) {
		return !isPickable() || (view != null && !view.accepts(this));
	}

	/** Adds the entries of the object's menu to the group. */
	public void addMenuItems(ActionGroup group) {
		// The group is the visitor, so it sees this node and, for a group, every node below it.
		visit(group);
	}

	/** Puts the object's geometry and frame into the scene. */
	public void addTo(Scene2 scene) {
		// Brought up to date first so that the scene gets current geometry.
		prepare();
		scene.setGeometry(getGeometry());
		scene.setTransform(getFrame());
	}

	/**
	 * The object's geometry as a bundle for pasting or export: its meshes (withMeshes), its vertices
	 * as points (withPoints) thinned to at most maxPoints and no two closer than the tolerance, at the
	 * scale, placed by the frame (withFrame) and finished (bounds built) when asked; null when empty.
	 */
	public Bundle exportBundle(boolean withMeshes, boolean withPoints, double tolerance, int maxPoints, double scale,
			boolean withFrame, boolean finish) {
		Bundle b = new Bundle(null);
		if (withMeshes && getGeometry() != null)
			b.mergeFrom(getGeometry(), withPoints);
		if (withPoints) {
			List<app.math.PointD3> kept = new ArrayList<>();
			// Thinning compares only with the last point kept, e.g. with tolerance 1, points at x
			// = 0, 0.5 and 1.2 keep 0 and 1.2; maxPoints 0 keeps none.
			for (int i = 0; i < getCapacity() && kept.size() < maxPoints; i++) {
				app.math.PointD3 p = pointAt(i);
				if (p != null && (kept.isEmpty() || kept.get(kept.size() - 1).distance(p) >= tolerance))
					kept.add(p);
			}
			if (!kept.isEmpty())
				b.points = kept.toArray(new app.math.PointD3[0]);
		}
		b.scale = scale;
		if (withFrame)
			b.setMatrix(getFrame());
		if (finish)
			b.finish();
		// An empty bundle gives null, not an empty result.
		return b.isValid() ? b : null;
	}

	/** Puts the object into the group and builds its geometry again. */
	public void build(Archive archive, Object source, boolean bounds, boolean geometry, boolean notify, boolean select) {
		if (archive != null && getArchive() != archive)
			setArchive(archive);
		if (geometry)
			refreshGeometry();
		else if (bounds)
			updateBounds();
		// Selection is set only when the object can be selected; otherwise it is cleared.
		setSelected(select && isSelectable());
		if (notify)
			fireChange(ChangeKind.STRUCTURE_MODIFIED, true);
	}

	// ---- the members of wrapping and placed scene objects ----

	/** Starts the object unplaced and modified at the time (ms); notify updates its bounds at once. */
	protected void initState(long time, boolean notify) {
		setTransform(null);
		// Set without notify, so the date is not replaced by the current time.
		setModified(new Date(time));
		if (notify)
			updateBounds();
	}

	/** The bounds changed: the object is drawn again and its listeners told. */
	protected void onBoundsChanged() {
		notifyChange(ChangeKind.ITEM_MODIFIED, true);
	}

	/** The point the object is held by: the centre of its box. */
	public app.math.PointF3 getAnchorPoint() {
		return getBounds();
	}

	/** Whether the object has the geometry it is drawn and measured by. */
	public boolean isDefined() {
		return hasGeometry();
	}

	public boolean hasGeometry() {
		return getGeometry() != null || getCapacity() > 0;
	}

	/** Model units per unit of the object: the scale of its transform. */
	public float getScale() {
		Matrix4Store t = getTransform();
		float s = t == null ? 1f : (float) t.getScale();
		// A zero or negative scale reads as 1.
		return s > 0 ? s : 1f;
	}

	public boolean isLeaf() {
		return !isGroup();
	}

	/** Whether the object shows highlighted in the view (any view when null): selected or focused, as asked. */
	public boolean isHighlighted(org.jogamp.java3d.View view, boolean selected, boolean focused) {
		// Without canvases every view counts; with some, the view must belong to one of them.
		if (view != null && !canvases.isEmpty() && canvases.stream().noneMatch(c -> c.getView() == view))
			return false;
		// && binds tighter than ||: selected counts only when asked for, and so does focused.
		return selected && isSelected() || focused && isFocused();
	}

	/** The style the object is drawn in, in the view. */
	public HandleStyle getStyleFor(org.jogamp.java3d.View view) {
		// Hover wins over selection.
		if (isHighlighted(view, false, true))
			return HandleStyle.HOVERED;
		return isHighlighted(view, true, false) ? HandleStyle.SELECTED : HandleStyle.UNSELECTED;
	}

	/** Moves the object to the layer; propagate moves the nodes of a group too. */
	public void setLayer(Object layer, boolean notify, boolean propagate) {
		if (!propagate) {
			setLayer(layer, notify);
			return;
		}
		// Every node reached is moved with the same notify, this node first.
		visit(node -> {
			node.setLayer(layer, notify);
			return true;
		});
	}

	/** The scene-graph branch drawing the object in the canvas: its render geometry placed by its transform. */
	public org.jogamp.java3d.BranchGroup createSceneNode(Picture ctx) {
		Object geometry = getRenderGeometry();
		// Only Java3D geometry can be drawn; without vertices there is none.
		if (!(geometry instanceof org.jogamp.java3d.Geometry))
			return null;
		org.jogamp.java3d.Shape3D shape = new org.jogamp.java3d.Shape3D((org.jogamp.java3d.Geometry) geometry,
				Picture.createAppearance(getOpacity(), true, true, getMaterial(),
						getStyleFor(ctx != null ? ctx.getView() : null), null, getColor(), ctx, false));
		// The node is the shape's user data so that a pick on the shape leads back to it.
		shape.setUserData(this);
		shape.setPickable(isPickable());
		org.jogamp.java3d.TransformGroup tg = SceneLookup.createTransformGroup(getDisplayTransform(), false);
		tg.addChild(shape);
		org.jogamp.java3d.BranchGroup bg = new org.jogamp.java3d.BranchGroup();
		// Lets the branch be detached from a live scene later.
		bg.setCapability(org.jogamp.java3d.BranchGroup.ALLOW_DETACH);
		bg.addChild(tg);
		return bg;
	}

	/** Draws the object's vertices over the canvas, as small squares in its colour. */
	public void drawOverlay(Picture picture, java.awt.Graphics2D g) {
		Matrix4Store frame = getFrame();
		g.setColor(getColor());
		for (int i = 0; i < getCapacity(); i++) {
			app.math.PointD3 p = pointAt(i);
			if (p == null)
				continue;
			frame.transform(p);
			app.math.PointD2 s = picture.toScreen(p);
			// A 4 × 4 pixel square centred on the vertex.
			if (s != null)
				g.fillRect((int) s.getX() - 2, (int) s.getY() - 2, 4, 4);
		}
	}

	/** Reads the properties of the lines {@link #toLines()} gives (key=value after the type and name line). */
	public void readLines(List<String> lines, Context2 context) {
		for (String line : lines) {
			int eq = line.indexOf('=');
			// The first line (type and name) has no '=' and is skipped, as is a line starting with
			// '='; properties are put without notify.
			if (eq > 0)
				putProperty(line.substring(0, eq), line.substring(eq + 1), false);
		}
		updateBounds();
	}

	/** Writes the object as {@link #save} does, logging a failure. */
	public void writeData(WriterOptions options) {
		try {
			save(options);
		} catch (java.io.IOException e) {
			Log.LOGGER.error("could not write " + getName(), e);
		}
	}

	/** Reads what {@link #save} wrote: the name and the vertices; false when the stream fails. */
	public boolean read(java.io.DataInputStream in, String encoding, String header) {
		try {
			setName(in.readUTF(), false);
			int count = in.readInt();
			// Vertices are added to the parts already there; the doubles are narrowed to floats.
			for (int i = 0; i < count; i++)
				getParts().add(new Record2(Record2.DEFAULT_NAME, new app.math.PointF3((float) in.readDouble(),
						(float) in.readDouble(), (float) in.readDouble())));
			return true;
		} catch (java.io.IOException e) {
			Log.LOGGER.error("could not read " + getName(), e);
			return false;
		}
	}

	// ---- the members of objects placed at a point ----

	/** The index of the vertex hit at the pixel within the tolerance, -1 when the object isn't hit or can't be picked. */
	public int testHit(int x, int y, Picture view, app.math.PointD3 eye, double tolerance) {
		return isPickable() ? pick(x, y, view, eye, tolerance) : -1;
	}

	/** The anchor the object is counted at in its level (its group asks with forGroup). */
	public app.math.PointF3 createBounds(int level, boolean forGroup) {
		return getBounds();
	}

	/** Whether the marker can be moved to the object's anchor (in project coordinates): it is in the marker's view. */
	public boolean isInsideFrustum(MapMarker marker) {
		if (marker == null || getBounds() == null)
			return false;
		app.math.PointD3 p = new app.math.PointD3(getBounds());
		// The anchor is taken from the object's coordinates into the project's before the marker
		// moves.
		getFrame().transform(p);
		return marker.moveTo(p);
	}

	/** Whether the object can be picked in the view while the drawer edits. */
	public boolean isPickable(ConstraintDrawer mode, Picture view) {
		return isPickable() && (view == null || view.accepts(this));
	}

	/** Moves the object so that its anchor lies at the hit point (project coordinates). */
	public void placeAt(ConstraintDrawer mode, Picture view, app.math.PointD3 hitPoint, int time, Item2 item,
			boolean update) {
		// Without a hit point the object stays where it is.
		if (hitPoint != null)
			setAxisPoint(AxisKey.CENTER, Project2.toLocal(hitPoint, getFrame()), update);
	}

	/** Moves the object so that its point of the key (its anchor) lies at the point (its own coordinates). */
	public void setAxisPoint(AxisKey key, app.math.PointD3 point, boolean notify) {
		app.math.PointF3 anchor = getBounds() != null ? getBounds() : new app.math.PointF3();
		Matrix4Store t = getFrame();
		// The offset from the anchor to the point is passed through the frame and added to the
		// current position, so the anchor lands on the point.
		app.math.Vec3d d = new app.math.Vec3d(point.x - anchor.x, point.y - anchor.y, point.z - anchor.z);
		t.transform(d);
		setPosition(new app.math.PointF3((float) (t.m03 + d.x), (float) (t.m13 + d.y), (float) (t.m23 + d.z)), notify);
	}

	/** 1 when the object is selected, else 0. */
	public int getSelectionState() {
		return isSelected() ? 1 : 0;
	}

	/** 0 when the object is focused, else -1. */
	public int getFocusState() {
		return isFocused() ? 0 : -1;
	}

	/** Puts the object into the state: selected with bit 1, flagged with bit 2. */
	public void setState(int state, boolean notify) {
		// Example: state 3 selects and flags, 2 flags only and clears the selection.
		setSelected((state & 1) != 0);
		setFlagged((state & 2) != 0);
		if (notify)
			fireChange(ChangeKind.ITEM_MODIFIED, true);
	}

	/** The box that is drawn again when the object changes: its box in the project, grown by its tolerance. */
	public BoundingBox2 getBuffer() {
		BoundingBox2 box = computeBounds();
		if (!BoundingBox2.isValid(box))
			return null;
		// The box is grown by the tolerance so that edges drawn within it are redrawn too.
		box.expand(getTolerance());
		return box;
	}

	/** Whether the box holds the whole object (its box in the project). */
	public boolean contains(BoundingBox2 box) {
		BoundingBox2 own = computeBounds();
		if (!BoundingBox2.isValid(box) || !BoundingBox2.isValid(own))
			return false;
		app.math.PointD3 lo = own.getMin(), hi = own.getMax(), blo = box.getMin(), bhi = box.getMax();
		// Touching faces still count as inside, since the tests use >= and <=.
		return lo.x >= blo.x && lo.y >= blo.y && lo.z >= blo.z && hi.x <= bhi.x && hi.y <= bhi.y && hi.z <= bhi.z;
	}

	public double distanceTo(double x, double y, double z) {
		return computeDistance(x, y, z);
	}

	/** The distance from the point to the object. */
	public double computeDistance(double x, double y, double z) {
		return distance(x, y, z);
	}

	/** Sets the property of the key; false when the object has no such property or refuses the value. */
	public boolean setProperty(Key key, Object value, boolean notify) {
		return applyProperty(key, value, notify);
	}

	/** Moves the object to the point; false without one. */
	public boolean setFromSource(app.math.Point3Api point, boolean ignoreConstraint) {
		return point != null && setPositionD(point.getXf(), point.getYf(), point.getZf(), ignoreConstraint);
	}

	public boolean setPosition(float x, float y, float z, boolean ignoreConstraint) {
		// This move always notifies.
		return setPosition(new app.math.PointF3(x, y, z), true);
	}

	public boolean setPositionD(double x, double y, double z, boolean ignoreConstraint) {
		return setPosition((float) x, (float) y, (float) z, ignoreConstraint);
	}

	/** The dimension of the object: 0 for a point, 1 for a line, 2 for a surface, 3 for a solid or group. */
	public int getDimension() {
		int type = getTypeId();
		// Example: type 1 (point) gives 0 and 4 (solid) gives 3; 0, and 5 and above, give 3.
		return type >= 1 && type <= 4 ? type - 1 : 3;
	}

	/** Puts the vertices into the buffer as x, y, z floats; false when they don't fit. */
	public boolean writeTo(java.nio.ByteBuffer buffer) {
		// 12 bytes per vertex, three 4-byte floats; nothing is written when they don't all fit.
		if (buffer.remaining() < 12 * getCapacity())
			return false;
		for (int i = 0; i < getCapacity(); i++) {
			app.math.PointF3 p = getItemFor(i, false);
			// A vertex without a point is written as the origin.
			buffer.putFloat(p != null ? p.x : 0).putFloat(p != null ? p.y : 0).putFloat(p != null ? p.z : 0);
		}
		return true;
	}

	/** The geometry the object collides by: its meshes placed by its frame, finished; null when it has none. */
	public Bundle createCollider(boolean newProperties, boolean needsUpdatePosture, double baseX, int dimension,
			double max, boolean ignoreConstraint, boolean needsRotation) {
		// With maxPoints 0 and no points this gives only the meshes, at scale 1, placed by the
		// frame and finished.
		return exportBundle(true, false, 0, 0, 1, true, true);
	}

	/** Whether the object lies in a plane of its own axes: its box is flat along one of them. */
	public boolean isFlat() {
		BoundingBox2 box = getBoundingBox();
		// A box with a size of 0 along one axis counts as flat; an object without vertices never
		// does.
		return BoundingBox2.isNonEmpty(box) && box.getMinSize() == 0;
	}

	/** The vertex the ray from the point meets within the object's tolerance, null for none. */
	public VertexSink pick(app.math.PointD3 base, app.math.Vec3d ray) {
		return intersectAt(base, ray, getTolerance());
	}
}
