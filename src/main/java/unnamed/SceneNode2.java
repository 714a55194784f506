package unnamed;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import app.math.Matrix4;
import app.math.PointD3;

/**
 * A node of a simulation: an object (attachment) placed in the scene with a transform, optionally
 * moved by a clip over time, with six motion parameters, child nodes that move along with it and
 * linked nodes.
 */
public class SceneNode2 extends DataRecord {

    private String name;
    private DataSource attachment;
    private DataItem clip;
    private Object target;
    private DataRecord record;
    private final ArrayList<SceneNode2> children = new ArrayList<>();
    private final ArrayList<DataRecord> links = new ArrayList<>();
    private final List<Object> items = new ArrayList<>();
    private final EventTrack eventTrack = new EventTrack();
    private final ArrayList<Item4> keyframes = new ArrayList<>();
    private final ArrayList<Reservation> reservations = new ArrayList<>();
    private final ArrayList<AppContext3> stores = new ArrayList<>();

    private Matrix4 transform;
    private Matrix4 deltaTransform;
    private Matrix4 cachedPlacement;
    private PointD3 translation = new PointD3();
    private PointD3 basePosition = new PointD3();
    private PointD3 labelOffset = new PointD3();
    private Record2 labelStyle;
    private ConfigStore config;
    private ConfigStore bindings;
    /** Delay of the clip's start, in milliseconds. */
    private long offset;
    /**
     * Both times start at the moment the node is created.
     */
    private final Calendar startTime = Calendar.getInstance();
    private final Calendar endTime = Calendar.getInstance();
    private boolean playing;
    private long currentTime;

    public SceneNode2() {
    }

    public SceneNode2(final String name, final DataSource attachment) {
        this.name = name;
        this.attachment = attachment;
    }

    public String getName() {
        return name;
    }

    public void setName(final String name) {
        this.name = name;
    }

    public DataSource getAttachment() {
        return attachment;
    }

    public void setAttachment(final DataSource attachment) {
        this.attachment = attachment;
    }

    /** The clip that moves the node over time, or null. */
    public DataItem getClip() {
        return clip;
    }

    public void setClip(final DataItem clip) {
        this.clip = clip;
    }

    /** The booking the node is in (its owner in the schedule), or null. */
    public Object getOwner() {
        return getBooking();
    }

    public Object getTarget() {
        return target;
    }

    public void setTarget(final Object target) {
        this.target = target;
    }

    /** The booking the node is in, or null. */
    public Object getBody() {
        return getBooking();
    }

    public DataRecord getRecord() {
        return record;
    }

    public void setRecord(final DataRecord record) {
        this.record = record;
    }

    public ArrayList<SceneNode2> getChildren() {
        return children;
    }

    /** The records (groups) this node is linked with; a copy, so a caller may unlink them while it walks them. */
    public ArrayList<DataRecord> getLinks() {
        // A copy: changes to the list do not reach the node's links.
        return new ArrayList<>(links);
    }

    public void addLink(final DataRecord link) {
        links.add(link);
    }

    public void removeLink(final DataRecord link) {
        links.remove(link);
    }

    /** Tidies the links after they were edited: no empty, repeated or self links. */
    public void updateLinks() {
        // The set keeps the first place of each link. For example, [a, null, b, a, this] becomes
        // [a, b].
        final java.util.LinkedHashSet<DataRecord> kept = new java.util.LinkedHashSet<>(links);
        kept.remove(null);
        kept.remove(this);
        links.clear();
        links.addAll(kept);
    }

    /** The booking the node is in, or null. */
    public Object getUserObject() {
        return getBooking();
    }

    /** The scene items the node drives; the first is the moved object. */
    public List<Object> getItems() {
        return items;
    }

    /** The archive the node places, when its attachment is one; else null. */
    public Archive getArchive() {
        return attachment instanceof Archive ? (Archive) attachment : null;
    }

    /** The booked time spans of the node, in their order. */
    public ArrayList<Item4> getKeyframes() {
        return keyframes;
    }

    /** The reservations made for this node, in the order they were added. */
    public ArrayList<Reservation> getReservations() {
        return reservations;
    }

    /** The contexts that keep this node as their current one. */
    public ArrayList<AppContext3> getStores() {
        return stores;
    }

    public EventTrack getEventTrack() {
        return eventTrack;
    }

    // placement

    /** The node's own transform, or null when it has none. */
    public Matrix4 getTransform() {
        return transform;
    }

    public void setTransform(final Matrix4 transform) {
        this.transform = transform;
        // Any change to an input of the placement drops the cached one, so getPlacement works it
        // out again.
        this.cachedPlacement = null;
    }

    public void setMatrix(final Matrix4 matrix) {
        // The matrix is copied, so later changes to the caller's matrix do not move the node.
        setTransform(matrix == null ? null : new Matrix4(matrix));
    }

    public void resetTransform() {
        setTransform(null);
        // The cache was already dropped by setTransform.
        this.deltaTransform = null;
    }

    /** The change applied on top of the transform while the clip plays, or null. */
    public Matrix4 getDeltaTransform() {
        return deltaTransform;
    }

    public void setDeltaTransform(final Matrix4 delta) {
        this.deltaTransform = delta;
        this.cachedPlacement = null;
    }

    public PointD3 getTranslation() {
        return translation;
    }

    public void setTranslation(final PointD3 translation) {
        // A null translation becomes the origin, so rebuildCache can read x, y and z without
        // checks.
        this.translation = translation == null ? new PointD3() : translation;
        this.cachedPlacement = null;
    }

    public PointD3 getBasePosition() {
        return basePosition;
    }

    public void setBasePosition(final PointD3 position) {
        // The base position is not part of the placement, so the cache is kept.
        this.basePosition = position == null ? new PointD3() : position;
    }

    public PointD3 getLabelOffset() {
        return labelOffset;
    }

    public void setLabelOffset(final PointD3 offset) {
        // Unlike the translation, null is stored as given.
        this.labelOffset = offset;
    }

    public Record2 getLabelStyle() {
        return labelStyle;
    }

    public void setLabelStyle(final Record2 style) {
        this.labelStyle = style;
    }

    public ConfigStore getConfig() {
        return config;
    }

    public void setConfig(final ConfigStore config) {
        this.config = config;
    }

    public long getOffset() {
        return offset;
    }

    public void setOffset(final long offset) {
        this.offset = offset;
        // Rebuilding moves the clip start to now plus the new offset.
        rebuildCache();
    }

    // simulation

    /** The transform properties the simulation moves the attachment with. */
    public ConfigStore getBindings() {
        return bindings;
    }

    public void setTransformProps(final ConfigStore properties) {
        this.bindings = properties;
    }

    /** Takes the transform properties from the node's own settings, else from its attachment, when it has none yet. */
    public void updateBindings() {
        if (bindings == null) {
            // Set only once, while still null: the node's own settings win over the attachment's.
            // It stays null when neither has any. Later changes to either are not picked up.
            bindings = config != null ? config : attachment != null ? attachment.getConfig() : null;
        }
    }

    /**
     * Works out again what playing depends on: the placement (transform, then the change, then
     * the translation) and the start of the clip, {@link #getOffset()} after now.
     */
    public void rebuildCache() {
        final Matrix4 placement = new Matrix4();
        // Placement = transform × change, multiplied in that order, and each is skipped when null.
        placement.setIdentity();
        if (transform != null) {
            placement.mul(transform);
        }
        if (deltaTransform != null) {
            placement.mul(deltaTransform);
        }
        // The translation is added to the last column after both products, so neither of them
        // turns or scales it. It is narrowed to float.
        placement.m03 += (float) translation.x;
        placement.m13 += (float) translation.y;
        placement.m23 += (float) translation.z;
        this.cachedPlacement = placement;
        final long now = System.currentTimeMillis();
        // The start is measured from the time of this call. For example, an offset of 5000 puts
        // the start 5 s after it.
        startTime.setTimeInMillis(now + offset);
        // The end is pushed up to the start, so after a rebuild it never lies before it.
        if (endTime.getTimeInMillis() < startTime.getTimeInMillis()) {
            endTime.setTimeInMillis(startTime.getTimeInMillis());
        }
    }

    /** The placement worked out by {@link #rebuildCache()}. */
    public Matrix4 getPlacement() {
        if (cachedPlacement == null) {
            // The times are saved and put back, so reading the placement only rebuilds the matrix
            // and leaves the clip's start and end where they were.
            final long start = startTime.getTimeInMillis();
            final long end = endTime.getTimeInMillis();
            rebuildCache();
            startTime.setTimeInMillis(start);
            endTime.setTimeInMillis(end);
        }
        return cachedPlacement;
    }

    public Calendar getStartTime() {
        return startTime;
    }

    /** The date of the node: when its clip starts. */
    public Calendar getCalendar() {
        // This is the same object as getStartTime, so changing it moves the start.
        return startTime;
    }

    public Calendar getEndTime() {
        return endTime;
    }

    public void setEndTime(final long millis) {
        endTime.setTimeInMillis(millis);
    }

    /** Starts or stops playing the node and its children. */
    public void applyPlayState(final boolean play) {
        this.playing = play;
        // Passes down through all descendants, not just the direct children.
        for (final SceneNode2 child : children) {
            child.applyPlayState(play);
        }
    }

    public boolean isPlaying() {
        return playing;
    }

    /** The time (milliseconds since the epoch) the node's clip was last moved to. */
    public long getCurrentTime() {
        return currentTime;
    }

    /**
     * Moves the clip of the node and its children to {@code base + time} milliseconds, then lets
     * it play on from there or stop.
     */
    public void seek(final long base, final long time, final Object source, final boolean play) {
        // For example, base 1000 and time 250 give 1250. The children get the same base and time,
        // not times relative to this node.
        this.currentTime = base + time;
        for (final SceneNode2 child : children) {
            child.seek(base, time, source, play);
        }
        this.playing = play;
    }
}
