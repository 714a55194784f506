package unnamed;

import java.awt.Color;
import java.awt.Graphics2D;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.stream.Stream;

import org.jogamp.java3d.BranchGroup;

import app.math.Matrix4Store;
import app.math.PointD2;
import app.math.PointD3;
import app.math.PointF3;
import app.math.Vec3d;
import javafx.util.Pair;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.atomic.AtomicLong;

/**
 * The base of the items shown in the info panel, the mode bar and the track menus: an object of a
 * kind and type, with named attributes (and their units), a state, capability and flag bits, a
 * tag, and its own description, notes and summary. It belongs to an application context and
 * settings.
 */
public class Item implements BindingFactory {

	/** Names of the tags an item can carry, and the label keys and suffixes used to show them. */
	public static String[] tagNames = new String[0];
	/**
	 * These static arrays are shared by all items and stay empty until set.
	 */
	public static String[] labelKeys = new String[0];
	public static String[] labelSuffixes = new String[0];
	public static String defaultLabelKey = "";

	private static final AtomicLong keys = new AtomicLong();

	/**
	 * Keys start at 1 and are unique within one run; the atomic counter keeps them unique across
	 * threads. They are not saved, so they differ between runs.
	 */
	private final long key = keys.incrementAndGet();
	private final Map<String, Object> attributes = new LinkedHashMap<>();
	private final Map<String, String> units = new LinkedHashMap<>();
	private AppContext3 appContext;
	private Settings settings;
	private String name = "", kind = "", type = "", label = "", title = "", tag = "", text = "";
	private String description = "", notes = "", summary = "";
	private Date created = new Date(), modified;
	private int state, subState, priority;
	private app.math.PointD3 location = new app.math.PointD3();
	private app.math.Vec3d basisX = new app.math.Vec3d(1, 0, 0), basisY = new app.math.Vec3d(0, 1, 0),
			basisZ = new app.math.Vec3d(0, 0, 1);
	private double rangeValue;
	private boolean layered, skipped, ready, playable;
	/**
	 * Every capability bit is on by default; no flag bit is.
	 */
	private byte capabilities = (byte) 0xFF, flags;
	private boolean enabled = true, active, pinned, editing, deleted, valid;

	public Item() {
	}

	public Item(AppContext3 context, Settings settings) {
		init(context, settings);
	}

	public void init(AppContext3 context, Settings settings) {
		this.appContext = context;
		this.settings = settings;
	}

	/** Whether items can be shown: there is a current application context. */
	public static boolean isPresent() {
		return AppContext3.getInstance() != null;
	}

	public static boolean isHeadless() {
		return java.awt.GraphicsEnvironment.isHeadless();
	}

	public AppContext3 getAppContext() {
		return appContext;
	}

	public Settings getSettings() {
		return settings;
	}

	// ---- identity ----

	public long getKey() {
		return key;
	}

	public long getSortKey() {
		// A priority of 0 means none, and the key is used instead. Set priorities and keys then
		// sort in one range.
		return priority != 0 ? priority : key;
	}

	public int getPriority() {
		return priority;
	}

	public void setPriority(int priority) {
		this.priority = priority;
	}

	public int getTypeId() {
		return 0;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		// Like the other text setters, this stores null as "", so the getters never return null.
		this.name = Objects.toString(name, "");
	}

	public String getBaseName() {
		return getName();
	}

	public String getKind() {
		return kind;
	}

	public void setKind(String kind) {
		this.kind = Objects.toString(kind, "");
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = Objects.toString(type, "");
	}

	public String getTypeName() {
		// A blank type falls back to the kind.
		return type.isEmpty() ? kind : type;
	}

	public String getLabel() {
		return label.isEmpty() ? getName() : label;
	}

	public void setLabel(String label) {
		this.label = Objects.toString(label, "");
	}

	public String getTitle() {
		// The fallbacks chain: title, then label, then name.
		return title.isEmpty() ? getLabel() : title;
	}

	public void setTitle(String title) {
		this.title = Objects.toString(title, "");
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = Objects.toString(text, "");
	}

	public String getTag() {
		return tag;
	}

	public void setTag(String tag) {
		this.tag = Objects.toString(tag, "");
	}

	public Date getCreatedDate() {
		return created;
	}

	public Date getModifiedDate() {
		// Before any change, the creation time stands for the modification time.
		return modified != null ? modified : created;
	}

	// ---- frame ----

	/** Places the item: its origin and its axes (made unit length; z is the normal). */
	public void setFrame(app.math.PointD3 origin, app.math.Vec3d x, app.math.Vec3d y, app.math.Vec3d z) {
		// The origin is copied and the axes are normalised copies. The axes are not made
		// orthogonal to each other.
		location = new app.math.PointD3(origin);
		basisX = unit(x);
		basisY = unit(y);
		basisZ = unit(z);
	}

	private static app.math.Vec3d unit(app.math.Vec3d v) {
		app.math.Vec3d u = new app.math.Vec3d(v);
		// A zero vector is kept as zero rather than normalised, which would divide by zero.
		if (u.length() > 0)
			u.normalize();
		return u;
	}

	public app.math.PointD3 getLocation() {
		// These getters return copies, so callers cannot move the item through them.
		return new app.math.PointD3(location);
	}

	public app.math.Vec3d getBasisX() {
		return new app.math.Vec3d(basisX);
	}

	public app.math.Vec3d getBasisY() {
		return new app.math.Vec3d(basisY);
	}

	public app.math.Vec3d getBasisZ() {
		return new app.math.Vec3d(basisZ);
	}

	public app.math.Vec3d getNormal() {
		return getBasisZ();
	}

	/** The folder the item's files are under: its settings' base folder. */
	public java.nio.file.Path getRootPath() {
		// Without settings, the working directory's absolute path is used.
		return settings != null ? settings.getBaseDirectory() : java.nio.file.Paths.get("").toAbsolutePath();
	}

	/** Where results made from the item go: its settings' data folder. */
	public java.nio.file.Path getOutputPath() {
		return settings != null ? settings.getDataPath() : getRootPath();
	}

	public double getRangeValue() {
		return rangeValue;
	}

	public void setRangeValue(double value) {
		rangeValue = value;
	}

	public boolean isLayered() {
		return layered;
	}

	public void setLayered(boolean layered) {
		this.layered = layered;
	}

	public boolean isSkipped() {
		return skipped;
	}

	public void setSkipped(boolean skipped) {
		this.skipped = skipped;
	}

	public boolean isReady() {
		// A deleted item is never ready, whatever ready holds.
		return ready && !deleted;
	}

	public void setReady(boolean ready) {
		this.ready = ready;
	}

	/** Whether the item (a track) can be played: it is marked playable and is enabled. */
	public boolean isPlayable() {
		return playable && isEnabled();
	}

	public void setPlayable(boolean playable) {
		this.playable = playable;
	}

	/** Whether the item has options given by index (attributes named by numbers). */
	public boolean hasIndexedOptions() {
		for (String k : attributes.keySet())
			if (!k.isEmpty() && k.chars().allMatch(Character::isDigit))
				return true;
		return false;
	}

	// ---- attributes ----

	public Object getAttribute(String key) {
		return attributes.get(key);
	}

	public void setAttribute(String key, Object value, String unit) {
		// A null value removes the attribute, and a null unit removes only the unit. The two are
		// independent.
		if (value == null)
			attributes.remove(key);
		else
			attributes.put(key, value);
		if (unit == null)
			units.remove(key);
		else
			units.put(key, unit);
		// The modified time is stamped even when the value did not change.
		modified = new Date();
	}

	/** The attribute's value as shown: its text followed by its unit, "" when it is not set. */
	public String getValueText(String key) {
		Object v = attributes.get(key);
		if (v == null)
			return "";
		String unit = getUnit(key);
		// A value of 12 with unit "mm" is shown as "12 mm".
		return unit.isEmpty() ? v.toString() : v + " " + unit;
	}

	/** The state of a keyed attribute: 1 when it is on (true, non-zero, non-empty), 0 when off, -1 when not set. */
	public int getKeyStatus(String key) {
		Object v = attributes.get(key);
		if (v == null)
			return -1;
		// Boolean false gives 0 and a number equal to 0 gives 0 (NaN gives 1). An empty text gives
		// 0, and anything else gives 1.
		if (v instanceof Boolean)
			return (Boolean) v ? 1 : 0;
		if (v instanceof Number)
			return ((Number) v).doubleValue() != 0 ? 1 : 0;
		return v.toString().isEmpty() ? 0 : 1;
	}

	/** The item's named attributes as read-only metadata (a track's title, artist ...), null if it has none. */
	public Metadata getMetadata() {
		// Each call returns a new view that reads the live attributes, so it shows later changes.
		return attributes.isEmpty() ? null : new Metadata();
	}

	/** A read-only view of the item's attributes. */
	public class Metadata {

		public String getText(String key) {
			return getValueText(key);
		}

		public Object getValue(String key) {
			return getAttribute(key);
		}
	}

	/** The unit the attribute is given in, "" for none. */
	public String getUnit(String key) {
		return units.getOrDefault(key, "");
	}

	/** The attribute's value as text, with the arguments put in for {0}, {1}, ... */
	public String evaluate(String key, String[] args) {
		Object v = attributes.get(key);
		if (v == null)
			return "";
		String s = v.toString();
		// Placeholders are replaced in index order. "{0} of {1}" with ["3","5"] gives "3 of 5",
		// and a null argument becomes "". Placeholders without an argument are left in the text.
		// An argument containing "{1}" is itself replaced by a later argument.
		if (args != null)
			for (int i = 0; i < args.length; i++)
				s = s.replace("{" + i + "}", Objects.toString(args[i], ""));
		return s;
	}

	// ---- own texts (subclasses may show others) ----

	public String getOwnDescription() {
		return description;
	}

	public String getOwnNotes() {
		return notes;
	}

	public String getOwnSummary() {
		return summary;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = Objects.toString(description, "");
	}

	public String getNotes() {
		return notes;
	}

	public void setNotes(String notes) {
		this.notes = Objects.toString(notes, "");
	}

	public String getSummary() {
		return summary;
	}

	public void setSummary(String summary) {
		this.summary = Objects.toString(summary, "");
	}

	// ---- state ----

	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
	}

	public int getSubState() {
		return subState;
	}

	public void setSubState(int subState) {
		this.subState = subState;
	}

	/** The state of the named status: 1 when the item has an attribute of that name, else 0. */
	public int getStatus(String key) {
		return attributes.containsKey(key) ? 1 : 0;
	}

	/** Whether the item is valid in the view mode: it is valid and has that mode's flag bit. */
	public boolean isValidIn(int mode) {
		// Modes outside 0 to 7 need only validity, not a flag.
		return valid && (mode < 0 || mode > 7 || hasFlag((byte) mode));
	}

	public int getFlagStatus(int mode) {
		// Unlike isValidIn, a mode outside 0 to 7 gives 0.
		return mode >= 0 && mode < 8 && hasFlag((byte) mode) ? 1 : 0;
	}

	public boolean hasFlag(byte bit) {
		// Bits 0 to 7 are the byte's own bits.
		return (flags & (1 << bit)) != 0;
	}

	public void setFlag(byte bit, boolean on) {
		// The cast back to byte keeps the low eight bits.
		flags = (byte) (on ? flags | (1 << bit) : flags & ~(1 << bit));
	}

	public boolean hasCapability(byte bit) {
		return (capabilities & (1 << bit)) != 0;
	}

	public void setCapability(byte bit, boolean on) {
		capabilities = (byte) (on ? capabilities | (1 << bit) : capabilities & ~(1 << bit));
	}

	/** Whether the action of the bit may be done: the item has the capability and is not deleted. */
	public boolean isAllowed(byte bit) {
		return !deleted && hasCapability(bit);
	}

	public boolean isEditable() {
		// Capability bit 0 is the editing right.
		return !deleted && hasCapability((byte) 0);
	}

	public boolean isEnabled() {
		return enabled && !deleted;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	public boolean isActive() {
		return active;
	}

	public void activate() {
		active = true;
	}

	public boolean isPinned() {
		return pinned;
	}

	public void setPinned(boolean pinned, boolean notify) {
		this.pinned = pinned;
		if (notify)
			modified = new Date();
	}

	public boolean isEditing() {
		return editing;
	}

	public void startEditing() {
		// Editing starts only when the item is editable, otherwise it stays off.
		editing = isEditable();
	}

	public void stopEditing() {
		editing = false;
	}

	public boolean isDeleted() {
		return deleted;
	}

	public void markDeleted(boolean deleted) {
		this.deleted = deleted;
		// Deleting ends editing; restoring the item does not restart it.
		if (deleted)
			editing = false;
	}

	public void delete() {
		markDeleted(true);
	}

	public void invalidate() {
		valid = false;
	}

	public void refresh() {
		// A deleted item cannot be made valid again until it is restored.
		valid = !deleted;
	}

	/** Distance from the point; an item without geometry is infinitely far. */
	public double distanceTo(double x, double y, double z) {
		// The base item has no geometry; subclasses with geometry override this.
		return Double.POSITIVE_INFINITY;
	}

	@Override
	public String toString() {
		return getLabel();
	}

	// ---- values, formats and frames ----

	private final Map<String, Object> values = new LinkedHashMap<>();
	private final java.util.Set<ImageFormat2> formats = new java.util.LinkedHashSet<>();
	private String rangeKey = "", limitsKey = "";

	/** The frame the item was placed in first; the partner of a pair measures from it. */
	public ExportProfile baseFrame;

	public Object getValue(Key key) {
		return values.get(key.name());
	}

	/** Sets the value; tells whether it changed (always, when forced). */
	public boolean setValue(Key key, Object value, boolean force) {
		// Values are stored by the key's name(), so two keys with one name share a value.
		Object old = values.put(key.name(), value);
		// With force, a change is reported and stamped even when the value is equal.
		boolean changed = force || !java.util.Objects.equals(old, value);
		if (changed)
			modified = new Date();
		return changed;
	}

	/** Whether the item has an image in the format. */
	public boolean hasFormat(ImageFormat2 format) {
		return formats.contains(format);
	}

	public void addFormat(ImageFormat2 format) {
		if (format != null)
			formats.add(format);
	}

	/** The key of the range setting shown for the item. */
	public String getRange() {
		return rangeKey;
	}

	/** The key of the limits setting shown for the item (the range when it has none). */
	public String getLimits() {
		return limitsKey.isEmpty() ? rangeKey : limitsKey;
	}

	public void setRangeKeys(String range, String limits) {
		this.rangeKey = range == null ? "" : range;
		this.limitsKey = limits == null ? "" : limits;
	}

	/** The frame of the item: its location and axes. */
	public ExportProfile getTransform() {
		return getAxisTransform(0);
	}

	public ExportProfile getFrame(int orientation) {
		return getAxisTransform(orientation);
	}

	/**
	 * The frame of the item turned to the orientation: 0 with its own axes, 1 looking along its
	 * second axis, 2 along its third.
	 */
	public ExportProfile getAxisTransform(int orientation) {
		ExportProfile p = new ExportProfile();
		p.setOrigin(location);
		// Orientations 1 and 2 are cyclic turns of the axes (x, y, z). Any other value, negative
		// ones included, keeps the item's own axes.
		switch (orientation) {
		case 1:
			p.setAxes(basisY, basisZ, true, true);
			break;
		case 2:
			p.setAxes(basisZ, basisX, true, true);
			break;
		default:
			p.setAxes(basisX, basisY, true, true);
		}
		return p;
	}

	/** Whether the item can be used: enabled and not deleted. */
	public boolean isUsable() {
		return enabled && !deleted;
	}

	/** Draws the item as a marker at its location, in the canvas' transform; filled when selected. */
	public void paint(java.awt.Graphics g, java.awt.geom.AffineTransform transform, boolean selected) {
		// Only x and y of the location are drawn; z is dropped.
		java.awt.geom.Point2D p = new java.awt.geom.Point2D.Double(location.x, location.y);
		if (transform != null)
			p = transform.transform(p, null);
		// The marker is a circle of radius 5 pixels, 10 across, centred on the rounded point.
		int r = 5, x = (int) Math.round(p.getX()), y = (int) Math.round(p.getY());
		// The colour is put back afterwards so later drawing on the same Graphics is not affected.
		java.awt.Color old = g.getColor();
		g.setColor(isEnabled() ? java.awt.Color.ORANGE : java.awt.Color.GRAY);
		if (selected)
			g.fillOval(x - r, y - r, 2 * r, 2 * r);
		else
			g.drawOval(x - r, y - r, 2 * r, 2 * r);
		// Uses the label field itself, so only an explicitly set label is drawn, not the name
		// fallback.
		if (!label.isEmpty())
			g.drawString(label, x + r + 2, y - r);
		g.setColor(old);
	}

	private FileHandler fileHandler;

	/** The handler of the item's file, or null before it is opened. */
	public FileHandler getFileHandler() {
		return fileHandler;
	}

	public void setFileHandler(FileHandler handler) {
		this.fileHandler = handler;
	}

	private CubeMapTexture cubeTexture;

	/** The cube-map texture of a layered item (made on first use), or null for an item that has none. */
	public CubeMapTexture getCubeTexture() {
		// The texture is made once. While canLoad is false, each call checks again and returns
		// null.
		if (cubeTexture == null && CubeMapTexture.canLoad(this)) {
			cubeTexture = new CubeMapTexture(this);
		}
		return cubeTexture;
	}

	/** Where the item's image data is kept: its name under the output folder (null without a name). */
	public java.nio.file.Path findPath() {
		return name.isEmpty() ? null : getOutputPath().resolve(name);
	}

	/** The file of the name under the item's data; the item's own data for null. */
	public java.nio.file.Path resolvePath(String file) {
		java.nio.file.Path own = findPath();
		// For output folder /data, name "a" and file "b.png" this gives /data/a/b.png. Without a
		// name it is null whatever the file.
		return file == null || own == null ? own : own.resolve(file);
	}

	// ---- the shape of a placed item: its control points, sizes and the frame fitted to them ----

	/** The points the item's outline is placed by, in world coordinates. */
	public List<PointF3> controlPoints = new ArrayList<>();
	/** The frame fitted to the control points (null until fitted) and the surface fitted with it. */
	public ExportProfile fittedFrame;
	public ValueSource fittedSurface;
	/** The sizes the item was placed with, along the first and second axis of its frame. */
	public double sizeU, sizeV;
	/** Whether the outline has been fitted to the control points. */
	public boolean fitted;
	/** The revision of the shape, counted up by each update, and the revision it was last fitted at. */
	public int currentState, fittedState;
	/** The size (model units) of the handles drawn on the outline. */
	public float handleScale = 1f;
	private ContourSpec imageCalibration;
	private PickRequest pickRequest;

	/** Maps a property key read from an older file to the key used now; null drops the property. */
	protected LookupKey mapProperty(LookupKey key) {
		return key;
	}

	/** The outline the item is drawn with: its control points. */
	public List<PointF3> getOutline() {
		return controlPoints;
	}

	/** Enters the item's attributes (and its name under the label) into the dialog's state, a new one for null. */
	public PropertyMap addProperties(String label, PropertyMap dialogState) {
		PropertyMap state = dialogState != null ? dialogState : new PropertyMap();
		for (Map.Entry<String, Object> e : attributes.entrySet())
			state.put(e.getKey(), e.getValue());
		if (label != null)
			state.put(label, getName());
		return state;
	}

	/** Places the control points at the corners of the sizeU by sizeV rectangle about the origin of the base frame. */
	public boolean initVertices() {
		if (baseFrame == null)
			return false;
		controlPoints = baseFrame.createRect(0, 0, 0, sizeU, sizeV);
		// Bumps the revision so anything fitted earlier counts as stale.
		updateShape();
		return true;
	}

	/** Fits a frame through the control points (keeping the base frame's axes as far as they fit). */
	public boolean fitOutline() {
		PlaneFit fit = PlaneFit.fit(controlPoints, Constants.FIT_TOLERANCE, true);
		if (fit.normal == null || fit.center == null)
			return false;
		// The new frame is made from the base frame (the item's own frame when there is none).
		// Only its origin and normal come from the fit.
		fittedFrame = new ExportProfile(baseFrame != null ? baseFrame : getTransform());
		fittedFrame.setOrigin(fit.center);
		fittedFrame.setNormal(fit.normal, true);
		fitted = true;
		// Equal revisions mark the fit as current; the next updateShape makes currentState pass
		// fittedState.
		fittedState = currentState;
		return true;
	}

	/** The item's attributes, for the info panel. */
	public PropertyMap createInfo() {
		PropertyMap info = new PropertyMap();
		for (Map.Entry<String, Object> e : attributes.entrySet())
			info.put(e.getKey(), e.getValue());
		return info;
	}

	/** How far the fitted frame lies from the frame the item was placed in; 0 before fitting. */
	public double getDistance() {
		if (fittedFrame == null || baseFrame == null)
			return 0;
		// Compares origins only; a turned frame at the same origin gives 0.
		return fittedFrame.getOrigin().distance(baseFrame.getOrigin());
	}

	public boolean canSelect(ConstraintDrawer canvas, Picture doc) {
		return isUsable();
	}

	/** Whether the mouse at (x, y) of the view points at the item's rectangle. */
	public boolean hitTest(ConstraintDrawer canvas, Picture doc, ViewState view, int x, int y, PointD3 hitNormal,
			boolean perspective, Item2 window) {
		ExportProfile frame = getImageFrame();
		if (frame == null || doc == null || view == null)
			return false;
		Projection ray = new Projection(doc, new PointD2(x, y), new PointD2(view.getWidth(), view.getHeight()), getSettings());
		return hitRectangle(canvas, frame, ray.getOrigin(), ray.getDirection(), false);
	}

	/**
	 * Whether the ray meets the sizeU by sizeV rectangle centred on the frame's origin; with
	 * edgesOnly, only within a handle's size of its border.
	 */
	public boolean hitRectangle(ConstraintDrawer canvas, ExportProfile frame, PointD3 origin, PointD3 dir,
			boolean edgesOnly) {
		SurfaceHit hit = dir == null ? null : SurfaceHit.onPlane(frame, origin, new Vec3d(dir.x, dir.y, dir.z));
		if (hit == null)
			return false;
		// Absolute values are used because the rectangle is centred on the origin.
		double u = Math.abs(frame.projectU(hit.point.x, hit.point.y, hit.point.z));
		double v = Math.abs(frame.projectV(hit.point.x, hit.point.y, hit.point.z));
		double hu = 0.5 * sizeU, hv = 0.5 * sizeV;
		if (u > hu || v > hv)
			return false;
		// With sizeU 10 and handleScale 1, |u| from 4 to 5 is on the edge band. The same holds for
		// v with sizeV.
		return !edgesOnly || u > hu - handleScale || v > hv - handleScale;
	}

	/** Whether the ray meets the disc of diameter sizeU about the frame's origin. */
	public boolean hitFrame(ConstraintDrawer canvas, ExportProfile frame, PointD3 origin, PointD3 dir) {
		SurfaceHit hit = dir == null ? null : SurfaceHit.onPlane(frame, origin, new Vec3d(dir.x, dir.y, dir.z));
		// The distance from the origin in the frame's plane is compared with the radius, sizeU /
		// 2.
		return hit != null && Math.hypot(frame.projectU(hit.point.x, hit.point.y, hit.point.z),
				frame.projectV(hit.point.x, hit.point.y, hit.point.z)) <= 0.5 * sizeU;
	}

	/** The faces the item shows besides its body. */
	public Face[] getFaces(Picture doc) {
		return Faces.DEFAULT;
	}

	/** Counts the shape's revision up after its points changed; what was built from them is redone. */
	public void updateShape() {
		currentState++;
		invalidate();
	}

	/** The solid the item is drawn and picked by; null for an item drawn by its outline alone. */
	public Node4 getBody() {
		return null;
	}

	/** Draws the handles of the control points. */
	public void drawVertices(Picture doc, Graphics2D canvas) {
		for (PointD3 p : toDisplayPoints(controlPoints))
			EnvironmentUtil.drawHandle(p, 6, doc, canvas, false, Color.ORANGE, true, true,
					AppearanceStyles.defaultComposite, false);
	}

	/** Draws the outline over the view. */
	public void drawOverlay(Picture doc, Graphics2D canvas) {
		List<PointD3> points = toDisplayPoints(getOutline());
		// The last point joins the first, so the outline is closed. One point draws nothing, and
		// two points draw their segment twice, out and back.
		for (int i = 0; points.size() > 1 && i < points.size(); i++)
			EnvironmentUtil.drawLine(points.get(i), points.get((i + 1) % points.size()), 1, Color.YELLOW, doc, canvas);
	}

	/** The points as drawn in the views. */
	public List<PointD3> toDisplayPoints(List<PointF3> points) {
		List<PointD3> result = new ArrayList<>();
		if (points != null)
			for (PointF3 p : points)
				result.add(new PointD3(p));
		return result;
	}

	/** The item's tags, from its comma separated tag. */
	public List<String> getTags() {
		List<String> tags = new ArrayList<>();
		// "a, ,b" gives [a, b]; blanks are dropped and spaces trimmed.
		for (String t : tag.split(","))
			if (!t.trim().isEmpty())
				tags.add(t.trim());
		return tags;
	}

	/** After loading: collects the item's tags that are not known, and makes the item valid again. */
	public void afterLoad(List<String> missingTags, Context2 reporter) {
		List<String> known = Arrays.asList(tagNames);
		// Each unknown tag is reported once; with a null list only refresh runs.
		for (String t : getTags())
			if (!known.contains(t) && missingTags != null && !missingTags.contains(t))
				missingTags.add(t);
		refresh();
	}

	/** Drops what was built from the item's values; subclasses build their bodies again. */
	public void rebuild(StringListStore fontLoader) {
		invalidate();
	}

	public boolean setPropertyValue(Key property, Object rawValue, boolean applyNow) {
		// applyNow is passed as force, so it reports a change even for an equal value.
		return setValue(property, rawValue, applyNow);
	}

	public Object getPropertyValue(Key property) {
		return getValue(property);
	}

	/** The item kind's own property keys with their names; the base kind has none. */
	public Map<Key, String> getPropertyKeys() {
		return new LinkedHashMap<>();
	}

	public Stream<Key> getPropertyStream() {
		return getPropertyKeys().keySet().stream();
	}

	/** Adds the outline (and, while editing, the control points) to the scene. */
	public void addToScene(BranchGroup sceneGroup, Picture doc, Attachment attachment) {
		LineRenderer.draw(sceneGroup, getOutline(), Color.YELLOW, getLineStyle(), true, false, 1f, false, doc, false,
				isTransparent(), resolveLayerName(doc));
		addDecorations(sceneGroup, doc);
	}

	/** Adds the control polygon while the item is edited. */
	public void addDecorations(BranchGroup sceneGroup, Picture doc) {
		if (isEditing())
			LineRenderer.draw(sceneGroup, controlPoints, Color.ORANGE, getLineStyle(), false, true, 1f, false, doc,
					true, false, resolveLayerName(doc));
	}

	/**
	 * Adds the outline (closed or not) and, when asked, the placed outline to the scene, in the
	 * highlighted colour while highlighted, and the frame's axes at full detail.
	 */
	public void addOutlineToScene(BranchGroup group, List<PointF3> outline, List<PointF3> placed, ExportProfile frame,
			Picture doc, boolean showPlaced, boolean pickable, boolean hidden, boolean closed, String lineStyle,
			String name, boolean showOutline, boolean selected, boolean transparent, int lod, boolean highlighted,
			int index) {
		Color color = highlighted ? Color.WHITE : Color.YELLOW;
		// An unnamed item with key 7 drawn at index 2 gets the node name "7#2". A negative index
		// adds nothing.
		String node = (name == null || name.isEmpty() ? resolveLayerName(doc) : name) + (index >= 0 ? "#" + index : "");
		if (showOutline)
			LineRenderer.draw(group, outline, color, lineStyle, closed, pickable, lod >= 2 ? 2f : 1f, hidden, doc,
					selected, transparent, node);
		if (showPlaced && lod > 0)
			LineRenderer.draw(group, placed, color, lineStyle, closed, pickable, 1f, hidden, doc, selected, true, node);
		if (frame != null && lod >= 2)
			addAxes(group, doc, frame, 0.3 * Math.min(getExtentU(), getExtentV()), 1, lineStyle, highlighted, selected,
					transparent, node);
	}

	/** Adds the frame's x (red), y (green) and z (blue) axes of the length to the scene. */
	public void addAxes(BranchGroup group, Picture doc, ExportProfile frame, double length, int width, String style,
			boolean highlighted, boolean selected, boolean transparent, String name) {
		if (frame == null || length <= 0)
			return;
		PointD3 o = frame.getOrigin();
		Vec3d[] axes = { frame.getAxisX(), frame.getAxisY(), frame.getAxisZ() };
		Color[] colors = { Color.RED, Color.GREEN, Color.BLUE };
		for (int i = 0; i < 3; i++)
			LineRenderer.drawLine(group, o.x, o.y, o.z, o.x + length * axes[i].x, o.y + length * axes[i].y,
					o.z + length * axes[i].z, highlighted ? Color.WHITE : colors[i], style, false, width, true, doc,
					selected, transparent, name);
	}

	/** The name the item's nodes carry in the scene: its name, else its key. */
	public String resolveLayerName(Picture doc) {
		// An unnamed item is named by its key, which is unique within the run.
		return getName() == null || getName().isEmpty() ? String.valueOf(getKey()) : getName();
	}

	/** The style key the item's lines are drawn with: its type's. */
	public String getLineStyle() {
		return getType();
	}

	/** Items not active are drawn see-through. */
	public boolean isTransparent() {
		return !isActive();
	}

	/** 2 (all details) while edited or for export, 1 when active, 0 (outline only) otherwise. */
	public int getDetailLevel(boolean forScene) {
		// Outside the scene (forScene false) the level is always 2.
		return !forScene || isEditing() ? 2 : isActive() ? 1 : 0;
	}

	/** The extent of the outline along the first axis of the image frame (sizeU without outline). */
	public double getExtentU() {
		return extent(true);
	}

	public double getExtentV() {
		return extent(false);
	}

	/** The box holding the item's outline, in the project's frame; null without an outline. */
	public Bounds2 getExtent() {
		List<PointF3> outline = getOutline();
		if (outline == null || outline.isEmpty())
			return null;
		Bounds2 box = new Bounds2(null, getSettings());
		box.setPoints(outline, 0);
		box.finish();
		return box;
	}

	private double extent(boolean alongU) {
		ExportProfile frame = getImageFrame();
		List<PointF3> outline = getOutline();
		if (frame == null || outline == null || outline.isEmpty())
			return alongU ? sizeU : sizeV;
		double min = Double.POSITIVE_INFINITY, max = Double.NEGATIVE_INFINITY;
		for (PointF3 p : outline) {
			double c = alongU ? frame.projectU(p.x, p.y, p.z) : frame.projectV(p.x, p.y, p.z);
			min = Math.min(min, c);
			max = Math.max(max, c);
		}
		// Projections of -2, 1 and 3 give an extent of 5.
		return max - min;
	}

	/** The item's attributes as (name, shown value) rows of a report. */
	public List<Pair<String, String>> getInfoPairs(String refId) {
		List<Pair<String, String>> rows = new ArrayList<>();
		for (String key : attributes.keySet())
			rows.add(new Pair<>(key, getValueText(key)));
		return rows;
	}

	/** Where the ray meets the plane of the item's image frame, or null. */
	public SurfaceHit pickSurface(PointD3 origin, Vec3d rayDir) {
		return SurfaceHit.onPlane(getImageFrame(), origin, rayDir);
	}

	/** The index of the control point nearest the mouse within the threshold (pixels), or -1. */
	public int findVertexIndex(int mouseX, int mouseY, Picture doc, PointD3 origin, double threshold) {
		return SnapSupport.nearestPointIndex(mouseX, mouseY, toDisplayPoints(controlPoints), null, doc, threshold);
	}

	/** The item's frame and sizes, kept before an edit so that it can be undone. */
	public PropertyMap copyVertices() {
		PropertyMap props = new PropertyMap();
		props.put("baseFrame", baseFrame == null ? null : new ExportProfile(baseFrame));
		props.put("sizeU", sizeU);
		props.put("sizeV", sizeV);
		return props;
	}

	/** Moves the item's location by the transform of an edit. */
	public void restoreState(ToolContext state, Matrix4Store newXf) {
		if (newXf == null)
			return;
		location = TransformUtils.transformedPointF(new PointF3(location), newXf);
		invalidate();
	}

	public boolean hasSurface() {
		return getSurfaceFrame() != null;
	}

	/** The frame of the surface fitted to the item, null before fitting. */
	public ExportProfile getSurfaceFrame() {
		return fittedFrame;
	}

	/** Reads the item's attributes (a count, then name and value pairs); false when the data end early. */
	public boolean load(DataInputStream in, String version, String recordName) {
		try {
			// Values are read as text and stored without a unit; a count of 0 or less reads
			// nothing. Data ending part way leaves the attributes read so far in place.
			int count = in.readInt();
			for (int i = 0; i < count; i++)
				setAttribute(in.readUTF(), in.readUTF(), null);
			return true;
		} catch (IOException e) {
			Log.LOGGER.debug(Log.describe(e));
			return false;
		}
	}

	/** The handles of the item: a mesh over its outline. */
	public Bundle createHandles(boolean includeCorner, boolean includeSide, double displaySize, int maxHandles,
			double sizeScale, boolean filterNonSelectable, boolean includeEdges) {
		return ShapeFactory.fromOutline(getOutline(), null);
	}

	/** The frame the item's image is taken in: the fitted frame, else the base frame. */
	public ExportProfile getImageFrame() {
		return fittedFrame != null ? fittedFrame : baseFrame;
	}

	/** How the item's image maps to model units, null when it has no calibrated image. */
	public ContourSpec getImageCalibration() {
		return imageCalibration;
	}

	public void setImageCalibration(ContourSpec calibration) {
		this.imageCalibration = calibration;
	}

	public boolean hasLabels() {
		return !label.isEmpty();
	}

	/** 0 the item can't be edited, 1 it can be moved, 2 its points are being edited. */
	public int getEditLevel() {
		// Editing takes precedence over moving; a locked item is always 0.
		return !isEditable() ? 0 : isEditing() ? 2 : 1;
	}

	/** The last pick on the item, null when none. */
	public PickRequest getPickRequest() {
		return pickRequest;
	}

	public void setPickRequest(PickRequest pick) {
		this.pickRequest = pick;
	}

	/** The side (0 front, 1 back) a picked face lies on, -1 for none: faces alternate front and back. */
	public int toSideIndex(int face) {
		// Even faces are front and odd faces back, so face 5 gives 1.
		return face < 0 ? -1 : face & 1;
	}

	/**
	 * Enters the kind, the centre (in the project's coordinates) and the sizes of the item into the
	 * info, under keys of the index (-1 for none); the centre is the fitted frame's once fitted.
	 */
	protected void fillInfo(PropertyMap info, int index, String kind, ExportProfile frame, double sizeU, double sizeV,
			ExportProfile fitted, Project2 project) {
		if (frame == null)
			return;
		ExportProfile shown = fitted != null ? fitted : frame;
		// Without a project the origin is shown in the frame's own coordinates.
		PointD3 c = project != null ? project.transformPoint(shown.getOrigin(), false) : shown.getOrigin();
		String[] names = { "kind", "centerX", "centerY", "centerZ", "sizeU", "sizeV" };
		Object[] values = { kind, c.x, c.y, c.z, sizeU, sizeV };
		// Each key is built from the name and the index, so several items can share one info map.
		for (int i = 0; i < names.length; i++)
			info.put(LookupKey.buildKey(names[i], index, -1, false, false, false, false, false), values[i]);
	}

	// ---- the state that boards and sheets share: names, depth, selection, images ----

	/** The names the item goes by; the first is shown. */
	protected List<String> names = new ArrayList<>();
	/** The item's depth (model units) along its frame's normal. */
	protected double depth;
	/** The images taken of the item. */
	protected final List<app.image.ImageSource> images = new ArrayList<>();
	private int selectedIndex = -1;
	private boolean dirty;

	public List<PointF3> getVertices() {
		return controlPoints;
	}

	public List<PointD3> getPoints(PointD3 viewPoint) {
		return toDisplayPoints(getVertices());
	}

	/** The box around the vertices. */
	public Object getBounds() {
		return BoundingBox2.of(getVertices());
	}

	/** Called when the vertices have moved: the item is drawn again with its new extent. */
	public void updateBounds() {
		invalidate();
	}

	/** An item is selected while it is being edited. */
	public boolean isSelected() {
		return isEditing();
	}

	/** The active item is shown highlighted. */
	public boolean isHighlighted() {
		return isActive();
	}

	public boolean isDisplayed() {
		return isEnabled();
	}

	public boolean isLocked() {
		return !isEditable();
	}

	public int getSelectedIndex() {
		return selectedIndex;
	}

	/** The vertex being edited, -1 for none. */
	public void setSelectedIndex(int index) {
		selectedIndex = index;
	}

	public void setDirty(boolean dirty) {
		this.dirty = dirty;
	}

	public boolean isDirty() {
		return dirty;
	}

	public void markModified() {
		dirty = true;
		invalidate();
	}

	public void setName(String name, boolean asDefault) {
		setName(name);
		// Only a name not yet listed is put first, so renaming to an existing name does not move
		// it to the front.
		if (!asDefault && name != null && !names.contains(name))
			names.add(0, name);
	}

	public app.image.ImageSource getImage(int index) {
		// An index out of range gives null rather than an exception.
		return index >= 0 && index < images.size() ? images.get(index) : null;
	}

	public String getOrientation() {
		return "";
	}

	public Map<Key, String> getPropertyValues() {
		return new LinkedHashMap<>();
	}
}
