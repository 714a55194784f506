/*
 * Each instance is one octree node whose points live as raw bytes in a block of a file, located by
 * path, offset and byte size. The bytes are read lazily on first use, optionally checked against a
 * CRC32 checksum, and decoded into Point2 streams by the node's Codec. Those streams feed
 * PointBatch and PointCloud2 render entries, one entry per Picture and CurveContext pair, plus an
 * optional wireframe box of the node's bounds. Recursive walks over the up to eight children
 * collect nodes by level, cut tool or ray, and ray picking searches the deepest levels first
 * before also trying the hit node's ancestors. The shared state is the data array, the loading
 * flag, the checksum status and the entries list, and unloading goes through TileCache whenever
 * one exists.
 */
package unnamed;

import org.jetbrains.annotations.Nullable;

import app.image.Buffer2;
import app.image.ClBuffers;
import app.image.ClContextKey;
import app.image.Listener;
import app.image.ListenerRegistry;
import app.image.SourceKind;
import app.image.SourceRecord;
import unnamed.ColoredVertex;
import app.math.Direction3;
import app.math.Matrix4;
import app.math.Point3i2;
import app.math.PointD3;
import app.math.Vec3d;

import java.awt.Color;
import java.nio.ByteBuffer;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.DoubleSummaryStatistics;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.Spliterators;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import java.util.stream.StreamSupport;
import java.util.zip.CRC32;
import java.util.zip.Checksum;

import lombok.SneakyThrows;

import org.apache.logging.log4j.Logger;
import org.jogamp.java3d.Appearance;
import org.jogamp.java3d.BranchGroup;
import org.jogamp.java3d.LineAttributes;
import org.jogamp.java3d.Shape3D;
import org.jogamp.java3d.Transform3D;
import org.jogamp.java3d.TransformGroup;
import org.jogamp.vecmath.Tuple3d;

@Deprecated
public class OctreeNode2 extends Node5 implements Comparable<OctreeNode2>, LineSource, Listener<ClBuffers>, CloudInfo {
    /**
     * Upper bound on the rendered point size; pointSize applies the same 0.05 cap as a literal.
     */
    static final float MAX_RADIUS = 0.05F;
    private static final boolean DEBUG = false;
    @Nullable
    protected ListenerRegistry<ClBuffers> observers;
    /**
     * Capacity given to the listener registry by getObservers; the static block sets it to 5000.
     */
    protected static int defaultCapacity;
    /**
     * The status setExpectedChecksum assigns (UNTESTED), so that the next checkStatus computes the
     * CRC instead of returning a cached verdict.
     */
    public static final ChecksumStatus INITIAL_STATUS;
    private static final boolean USE_CACHE = true;
    private static final boolean USE_INDEX = true;
    public static final boolean ALLOW_EMPTY = false;
    public static final byte[] EMPTY_BYTES;
    public static final float[] EMPTY_FLOATS;
    private static final boolean VERIFY_DATA = true;
    private static final int DEFAULT_LEVEL = 1;
    private static final ConfigStore CONFIG;
    private static final ConfigStore COLOR_MAP;
    private static final LineAttributes LINE_ATTRIBUTES;
    private static double MIN_SCALE;
    private static double MAX_SCALE;
    private static double scale;
    public static String LABEL;
    /**
     * Cell width divided by node capacity. For example, a cell 100 wide with capacity 200 gives
     * 0.5. buildBatch inflates the measured bounds by this amount, and groupByLevel compares it
     * against a threshold.
     */
    private double sizeRatio;
    boolean marked = false;
    /**
     * Point count, kept in step with byteSize by setCount and setByteSize through the codec
     * stride.
     */
    protected int count = 0;
    private int byteSize = 0;
    /**
     * Filled by computeTotalBytes with this node's count plus the totals of all descendant
     * OctreeNode2 nodes.
     */
    protected long totalBytes = 0L;
    private Path file;
    /**
     * -1 marks an offset that is unset or was rejected as negative by setOffset.
     */
    private long offset = -1L;
    protected Codec context;
    private AttributeSet attributes;
    /**
     * Compared with the node level in reload (levels at or below it are marked stale) and passed
     * to buildKey together with maxIndex.
     */
    private int minIndex = -1;
    private int maxIndex = -1;
    private SortOrder order = SortOrder.SPATIALLY;
    /**
     * Per-point float values pushed to every render entry; an empty array means the clouds are
     * drawn uncoloured.
     */
    private float[] values = OctreeNode2.EMPTY_FLOATS;
    /**
     * Bounds measured from the decoded points. They stay null until the first buildBatch and are
     * used by getBounds(true) only when valid.
     */
    private BoundingBox2 bounds;
    /**
     * When true, unload(false) and therefore invalidate keep the data; only a forced unload drops
     * it.
     */
    private boolean stale = false;
    /**
     * Tie-breaker in compareTo when two nodes have equal ids under spatial order.
     */
    double distance = -1.0;
    /**
     * Raw point bytes for the whole block; null means not loaded, and every loading path tests for
     * that.
     */
    private byte[] data;
    /**
     * Set while loadData reads from disk, so that a concurrent fetchData polls instead of starting
     * a second read.
     */
    private AtomicBoolean loading = new AtomicBoolean(false);
    ChecksumStatus status = ChecksumStatus.NONE;
    private static Profiler2 readStats;
    private static Profiler2 writeStats;
    static final byte[] EMPTY_DATA;
    protected static final Color[] COLORS;
    private boolean strict = false;
    /**
     * One entry per Picture and CurveContext pair. It is a synchronized list, but iteration in
     * replaceEntry still locks it explicitly, as a synchronized wrapper requires.
     */
    private List<RenderEntry> entries = Collections.synchronizedList(new LinkedList<>());
    private int expectedChecksum;
    private static final int AXIS_X = 0;
    private static final int AXIS_Y = 1;
    private static final int AXIS_Z = 2;
    /**
     * Octant bit flags: an octant index is the OR of the axis bits, so OCTANT_XYZ = 1 | 2 | 4 = 7
     * and OCTANT_YZ = 2 | 4 = 6.
     */
    public static final int BIT_X = 1;
    public static final int BIT_Y = 2;
    public static final int BIT_Z = 4;
    public static final int OCTANT_NONE = 0;
    public static final int OCTANT_LOW = 0;
    public static final int OCTANT_FIRST = 0;
    public static final int OCTANT_ORIGIN = 0;
    public static final int OCTANT_Z = 4;
    public static final int OCTANT_X = 1;
    public static final int OCTANT_XZ = 5;
    public static final int OCTANT_Y = 2;
    public static final int OCTANT_YZ = 6;
    public static final int OCTANT_XY = 3;
    public static final int OCTANT_XYZ = 7;
    /**
     * Message table filled by the static block and read by index in the log calls and profiler
     * names.
     */
    private static final String[] STRINGS;

    @Override
    public double getSizeRatio() {
        return this.sizeRatio;
    }

    @Override
    public BoundingBox2 getBounds(boolean recalc) {
        // With recalc false, or while the measured bounds are null or invalid, the base-class cell
        // bounds are returned; otherwise the point-derived bounds are returned.
        return !recalc || !BoundingBox2.isValid(this.bounds) ? super.getCellBounds() : this.bounds;
    }

    public void setCount(int count) {
        this.count = count;
        // Keeps the byte size consistent with the count. With a 16-byte stride, a count of 10
        // gives 160 bytes. The context must already be set, because the stride comes from it.
        this.byteSize = count * this.getElementSize();
    }

    public int getCount() {
        return this.count;
    }

    public void setByteSize(int count) {
        this.byteSize = count;
        // Integer division drops any partial record. With a 16-byte stride, 170 bytes gives a
        // count of 10.
        this.count = this.byteSize / this.getElementSize();
    }

    public int getByteSize() {
        return this.byteSize;
    }

    public long getTotalBytes() {
        return this.totalBytes;
    }

    public void setFile(Path file) {
        this.file = file;
    }

    public Path getFile() {
        return this.file;
    }

    /** The key of this node's OpenCL buffers: its file and the offset of its block. */
    public ClContextKey createRequest() {
        return new ClContextKey(getFile(), getOffset());
    }

    public boolean setOffset(long offset) {
        // A negative offset is logged with the node label and stored as -1. The false result lets
        // init skip setting the byte size.
        if (offset < 0L) {
            this.offset = -1L;
            Logger logger = Log.LOGGER;
            String[] strings = STRINGS;
            logger.error((new StringBuilder(strings[11])).append(this.getLabel()).append(strings[4]).toString());
            return false;
        } else {
            this.offset = offset;
            return true;
        }
    }

    public long getOffset() {
        return this.offset;
    }

    public void setContext(Codec context) {
        this.context = context;
    }

    public Codec getContext() {
        return this.context;
    }

    public AttributeSet getAttributes() {
        return this.attributes;
    }

    public int getElementSize() {
        // The record stride comes from the codec, so setContext must run before any size
        // conversion.
        return this.context.getStride();
    }

    public void setMinIndex(int minIndex) {
        this.minIndex = minIndex;
    }

    public int getFieldCount() {
        return this.getFilter().getFieldCount();
    }

    public void setMaxIndex(int maxIndex) {
        this.maxIndex = maxIndex;
    }

    public int getMaxIndex() {
        return this.maxIndex;
    }

    public void setOrder(SortOrder order) {
        this.order = order;
    }

    public SortOrder getOrder() {
        return this.order;
    }

    public boolean hasValues() {
        return !CollectionUtils.isEmpty(this.values);
    }

    @Deprecated
    public synchronized float[] getValues() {
        return this.values;
    }

    public int getCapacity() {
        // Uses the Filter4 node capacity when that filter is present, and falls back to 200
        // otherwise.
        return this.getFilter() instanceof Filter4 ? this.getFilter().getNodeCapacity() : 200;
    }

    public synchronized void setValues(float[] values) {
        // The previous length is captured before replacing the array, so that the refresh can be
        // skipped only when both the old and the new arrays are empty.
        int size = this.values.length;
        if (values == null) {
            // A null argument is normalised to the shared empty array, so hasValues and
            // updateEntry never see null.
            values = EMPTY_FLOATS;
        }

        this.values = values;
        if (this.values.length == 0 && size == 0) {
            return;
        }

        this.refreshEntries();
    }

    private void refreshEntries() {
        // Pushes the current values to every attached entry, so existing clouds pick up the
        // coloured state without being rebuilt.
        Iterator<RenderEntry> iterator = this.entries.iterator();
        while (iterator.hasNext()) {
            this.updateEntry(iterator.next());
        }
    }

    private void updateEntry(RenderEntry e) {
        if (e.cloud != null) {
            // The colour flag follows whether any values exist, and the batch receives the empty
            // array in place of a zero-length values array.
            e.cloud.setColored(this.hasValues());
        }

        if (e.batch != null) {
            e.batch.submitValues(this.hasValues() ? this.values : EMPTY_FLOATS);
        }

    }

    public void setStale(boolean stale) {
        this.stale = stale;
    }

    public void setData(byte[] data) {
        this.data = data;
    }

    private boolean hasDataInternal() {
        return this.data != null;
    }

    public boolean isLoading() {
        return this.loading.get();
    }

    protected OctreeNode2(BoundingBox2 bounds) {
        super(bounds);
        // sizeRatio is derived here from the cell bounds, so getFilter and the base constructor
        // must already give a usable capacity at this point.
        this.sizeRatio = this.getCellBounds().getWidth() / (double) this.getCapacity();
    }

    public OctreeNode2(OctreeNode2 other) {
        // Copies only the size ratio and sort order on top of what the base copy takes. Data,
        // bounds, values and render entries start fresh.
        super(other);
        this.sizeRatio = other.sizeRatio;
        this.order = other.order;
    }

    @Override
    public OctreeNode2 getParent() {
        return (OctreeNode2) super.getParent();
    }

    @Override
    public OctreeNode2 getChild(int i) {
        return (OctreeNode2) super.getChild(i);
    }

    @Deprecated
    public static String buildKey(int level, String parentKey, LayoutMode layoutMode, int minIndex, int maxIndex, boolean singleChar) {
        // The key is built from parentKey according to the layout mode; a mode not handled below
        // returns the empty start value.
        String key = "";
        // For shallow levels (at or below minIndex) the key is the first character of parentKey,
        // followed by a suffix from the table unless the layout is FLAT.
        if (level <= minIndex) {
            key = (new StringBuilder(String.valueOf(key))).append(parentKey.substring(0, 1)).toString();
            if (layoutMode == LayoutMode.FLAT) {
                return key;
            }

            key = (new StringBuilder(String.valueOf(key))).append(STRINGS[2]).toString();
            return key;
        }

        if (LayoutMode.FLAT == layoutMode) {
            return singleChar ? STRINGS[6] : parentKey;
        }

        if (LayoutMode.VERTICALLY == layoutMode) {
            // Levels are grouped into bands of maxIndex levels. With level 7, minIndex 2 and
            // maxIndex 3, this gives (5/3)*3+2 = 5, so the first six characters of parentKey are
            // kept. maxIndex must be nonzero.
            int endIndex = (level - minIndex) / maxIndex * maxIndex + minIndex;
            return (new StringBuilder(String.valueOf(parentKey.substring(0, endIndex + 1)))).append(STRINGS[0]).toString();
        }

        if (LayoutMode.HORIZONTALLY == layoutMode) {
            // Reads the single digit after the first minIndex+1 characters and floors it to a
            // multiple of maxIndex. With minIndex 2, maxIndex 3 and parentKey "r0125", the digit
            // is 5 and the key is "r01" + "3" + suffix. A non-digit there throws
            // NumberFormatException.
            int index = Integer.parseInt(parentKey.substring(minIndex + 1, minIndex + 2)) / maxIndex * maxIndex;
            String prefix = parentKey.substring(0, minIndex + 1);
            key = (new StringBuilder(String.valueOf(prefix))).append(index).append(STRINGS[0]).toString();
        }

        return key;
    }

    public static DoubleSummaryStatistics readStatistics() {
        return readStats.getStatistics();
    }

    public static DoubleSummaryStatistics writeStatistics() {
        return writeStats.getStatistics();
    }

    public synchronized void reload() {
        // fetchData returns the existing array when data is already present, so this reads the
        // file only when nothing is loaded.
        this.data = this.fetchData();
        // Shallow nodes are flagged stale so that a later non-forced unload keeps their data
        // resident.
        if (this.getLevel() <= this.minIndex) {
            this.stale = true;
        }

    }

    @SneakyThrows
    public byte[] fetchData() {
        // Fast path: no other thread is reading, so this thread loads (or returns the loaded data)
        // directly.
        if (!this.isLoading()) {
            return this.loadData();
        }

        boolean done = false;
        boolean loaded = false;
        int maxWaitTime = 5000;
        int wait = 0;
        // Polls every 10 ms; a total wait over 5000 ms, roughly 500 polls, is logged and
        // abandoned.
        int waitTime = 10;
        // another thread is loading; wait for it to finish
        while (!done) {
            try {
                Thread.sleep(waitTime);
                wait += waitTime;
            } catch (InterruptedException e) {
                Log.LOGGER.error(Log.format(e));
                // An interrupt is logged and ends the wait. The following checks still run once,
                // and control then falls through to loading here.
                done = true;
            }

            if (!this.isLoading()) {
                loaded = true;
                break;
            }

            if (wait > maxWaitTime) {
                Log.LOGGER.error(STRINGS[1]);
                break;
            }
        }

        // Only when the other thread finished within the wait is its result reused. A timeout or
        // interrupt makes this thread call loadData itself.
        if (loaded) {
            return this.data;
        }
        return this.loadData();
    }

    @SneakyThrows
    private byte[] loadData() {
        // Reads only when nothing is loaded and the checksum has not already failed; a failed
        // block is never re-read, and the current data (possibly null) is returned.
        if (this.data == null && this.status != ChecksumStatus.FAILED) {
            this.loading.set(true);
            // The read is timed and weighted by the point count, feeding the read statistics.
            try (TimerHandle timer = readStats.startWeighted(this.count)) {
                this.data = this.getFilter().readData(this.getFile(), this.getByteSize(), this.offset);
                TileCache cache = TileCache.getInstance();
                if (cache != null) {
                    // Registers the freshly loaded node with the cache, which then governs when it
                    // is unloaded.
                    cache.add(this);
                }
            }

            // Verification runs only when a checksum was expected (status not NONE); a mismatch
            // drops the data through invalidate.
            if (this.status != ChecksumStatus.NONE && this.checkStatus() == ChecksumStatus.FAILED) {
                this.invalidate();
            }

            this.loading.set(false);
            return this.data;
        }
        return this.data;
    }

    @SneakyThrows
    private synchronized PointBatch buildBatch(Predicate<Point2> filter, Function<Point2, Point2> transform, int flags) {
        // Loading first guarantees that stream below decodes real bytes rather than the empty
        // fallback.
        if (!this.hasDataInternal()) {
            this.reload();
        }

        try (TimerHandle timer = writeStats.startWeighted(this.count)) {
            boolean useExtent = this.getContext().useExtent();
            boolean useSlope = this.getContext().useSlope();
            Stream<Point2> points = this.stream(1);
            // The first batch measures the true bounds: peek sits before the filter and transform
            // in createBatch, so every decoded point is included, not only the ones kept.
            if (this.bounds == null) {
                this.bounds = new BoundingBox2();
                points = points.peek(this.bounds::include);
            }

            PointBatch batch = createBatch(points, (int) this.getPointCount(), EMPTY_FLOATS, useExtent, useSlope, filter, transform, flags);
            if (BoundingBox2.isValid(this.bounds)) {
                // Pads the measured bounds by the size ratio. For example, a ratio of 0.5 widens a
                // box of points by that margin.
                this.bounds.inflate(this.sizeRatio);
            }

            // An empty or invalid batch yields null, so callers attach no cloud.
            if (batch == null || batch.count == 0) {
                return null;
            }

            // Re-pushes the current values so existing entries are updated with the colour state.
            this.setValues(this.values);
            batch.setName(LABEL);
            return batch;
        }
    }

    private static PointBatch createBatch(Stream<Point2> stream, int count, float[] values, boolean useExtent, boolean useSlope, Predicate<Point2> filter, Function<Point2, Point2> transform, int flags) {
        // The filter is applied before the transform, so predicates test untransformed points.
        if (filter != null) {
            stream = stream.filter(filter);
        }

        if (transform != null) {
            stream = stream.map(transform);
        }

        PointBatch batch = new PointBatch(stream, count, values, useExtent, useSlope, flags);
        // A batch that reports itself invalid is turned into null for the caller.
        return batch.valid ? batch : null;
    }

    public Iterator<Point2> pointIterator() {
        return this.iterator(1);
    }

    @Deprecated
    public Path resolveFile(Path basePath) {
        // Only Filter4-backed trees have a per-node file layout; any other filter gives null.
        if (!(this.getFilter() instanceof Filter4)) {
            return null;
        } else {
            Filter4 filter = this.getFilter();
            if (filter.getLayoutMode() == LayoutMode.SIZE_LIMIT) {
                // Under SIZE_LIMIT all nodes share the base file, so its absolute path is returned
                // unchanged.
                return basePath.toAbsolutePath();
            } else {
                // For other layouts the file name is the key built from level, label, index bounds
                // and the strict flag, plus the format's extension.
                String key = buildKey(this.getLevel(), this.getLabel(), filter.getLayoutMode(), this.minIndex, this.maxIndex, this.strict);
                return basePath.resolve((new StringBuilder(String.valueOf(key))).append(filter.getFormat().getType().getExtension()).toString());
            }
        }
    }

    private BranchGroup buildBranchGroup() {
        Appearance appearance = new Appearance();
        appearance.setLineAttributes(LINE_ATTRIBUTES);
        Shape3D shape = new Shape3D();
        // Picks the unit box coloured for this level, using box 0 for levels past the end of the
        // colour map.
        ShapeFactory.applyGeometry(shape, (List) COLOR_MAP.get(Integer.valueOf(this.getLevel() < COLOR_MAP.size() ? this.getLevel() : 0)));
        shape.setAppearance(appearance);
        Transform3D transform = new Transform3D();
        BoundingBox2 bounds = this.getBounds(true);
        // The unit box is scaled to the bounds' width, height and depth and moved to their centre,
        // so it outlines the node.
        transform.setTranslation(new Vec3d(bounds.getCenter()));
        transform.setScale(new Vec3d(bounds.getWidth(), bounds.getHeight(), bounds.getDepth()));
        TransformGroup tg = new TransformGroup();
        tg.setTransform(transform);
        tg.addChild(shape);
        BranchGroup branchGroup = new BranchGroup();
        branchGroup.setCapability(17);
        branchGroup.addChild(tg);
        return branchGroup;
    }

    @Override
    public void setSettings(Settings context) {
        this.settings = context;
        // getBounds(false) always returns the cell bounds, so the ratio tracks the cell width
        // whatever points were measured, then propagates to the subtree.
        this.sizeRatio = this.getBounds(false).getWidth() / (double) this.getCapacity();

        for (int i = 0; i < 8; i++) {
            OctreeNode2 node = this.getChild(i);
            if (node != null) {
                node.setSettings(context);
            }
        }

    }

    public void reloadUpTo(int level) {
        if (this.getLevel() <= level) {
            this.reload();
        }

    }

    public void reloadRecursive(int level) {
        // Reloads this node if its level is at most the given one, then visits every child. The
        // whole subtree is walked, even below the cut-off level.
        this.reloadUpTo(level);

        for (int i = 0; i < 8; i++) {
            OctreeNode2 node = this.getChild(i);
            if (node != null) {
                node.reloadRecursive(level);
            }
        }

    }

    protected long attachTo(CurveContext context, Picture projector, Budget budget, FilterResult result, short mode, boolean reverse, int idLimit) {
        long growth = 0L;
        int flags = budget.getFlags();
        // Display flags from the budget: SHOW_POINTS builds a point cloud and SHOW_BOUNDS builds
        // the outline box.
        boolean buildPov = (flags & Filter4.SHOW_POINTS) != 0;
        boolean buildLabel = (flags & Filter4.SHOW_BOUNDS) != 0;
        PointCloud2 pov = null;
        BranchGroup label = null;
        // Only a partially included node needs a per-point filter; a fully included one takes
        // every point.
        Predicate<Point2> filter = result == FilterResult.PARTIALLY ? context.createFilter(this) : null;
        PointBatch batch = null;
        // Loading, batch building and box building happen under the node lock, so no concurrent
        // reload or unload swaps the data mid-build.
        synchronized (this) {
            this.reload();
            if (buildPov) {
                if (!this.hasDataInternal()) {
                    Log.LOGGER.error(new StringBuilder(STRINGS[3]).append(this.getId()).toString());
                    // Without data the method returns before any entry is created or replaced,
                    // reporting zero growth.
                    return growth;
                }

                batch = this.buildBatch(filter, this.getFilter().getTransform(), idLimit);
                if (batch != null) {
                    Filter4 filter4 = this.getFilter();
                    pov = new PointCloud2(batch, projector.getRenderer().isFlagged());
                    pov.setUserData(this);
                    pov.setColored(this.hasValues());
                    pov.setStyle(budget.getStyle());
                    float size = this.pointSize();
                    pov.configure(projector.getProjectionMode(), (float) projector.getFieldOfView(), (float) projector.getViewportHeight(), (float) filter4.getPointSpacing(filter4.getBaseLevel()), size, (int) budget.getPointLimit());
                    // Growth counts the points added, and the outline box counts as 8 (its
                    // corners). For example, 1200 points plus a box give 1208.
                    growth += (long) batch.count;
                }
            }

            if (buildLabel) {
                label = this.buildBranchGroup();
                label.setUserData(this.getLabel());
                growth += 8L;
            }
        }

        boolean useExtent = this.getContext().useExtent();
        if (pov != null) {
            // The extent display is turned on only when the codec carries extents and the caller
            // asked for it through reverse.
            pov.setExtentEnabled(useExtent && reverse);
            pov.setExtentVisible(useExtent && reverse);
        }

        RenderEntry entry = new RenderEntry(this, projector, context, batch, pov, label, result, mode);
        // The new entry takes the old one's place for this picture and context, and the old one is
        // detached from the layer before the new one attaches, so the two never show at once.
        RenderEntry existingEntry = this.replaceEntry(context, projector, entry);
        LayerGroup2 parentNode = projector.getLayer(context, this.getFrame());
        if (existingEntry != null) {
            existingEntry.detachFrom(parentNode);
        }

        entry.attach(parentNode);
        return growth;
    }

    private RenderEntry replaceEntry(CurveContext context, Picture projector, RenderEntry entry) {
        RenderEntry existingEntry = null;
        // The list is locked for the whole search-and-modify, so a concurrent attach or detach for
        // the same pair cannot add a duplicate.
        synchronized (this.entries) {
            ListIterator<RenderEntry> i = this.entries.listIterator();

            while (i.hasNext()) {
                RenderEntry e = i.next();
                // Matching is by identity of both the picture and the context.
                if (e.picture != projector || e.context != context) {
                    continue;
                }

                existingEntry = e;
                if (entry != null) {
                    // With a replacement, the old slot is overwritten in place, keeping the list
                    // order.
                    i.set(entry);
                    break;
                }

                // A null replacement means detach: the matching entry is removed.
                i.remove();
                break;
            }

            // No match and a new entry: the entry is appended.
            if (existingEntry == null && entry != null) {
                this.entries.add(entry);
            }

            if (entry != null) {
                // The new entry immediately receives the node's current values.
                this.updateEntry(entry);
            }

            return existingEntry;
        }
    }

    public void setStrict(boolean strict) {
        this.strict = strict;
    }

    public void setExpectedChecksum(int checksum) {
        // Resets the status to UNTESTED so the next checkStatus compares the loaded bytes against
        // this checksum.
        this.status = INITIAL_STATUS;
        this.expectedChecksum = checksum;
    }

    public int getExpectedChecksum() {
        return this.expectedChecksum;
    }

    public ChecksumStatus checkStatus() {
        // The CRC is computed at most once per expected checksum; afterwards the cached PASSED or
        // FAILED verdict is returned. With no data or status NONE, the status is returned
        // untouched.
        if (this.data != null && this.status == ChecksumStatus.UNTESTED) {
            int checksum = checksum(this.data);
            if (checksum == this.getExpectedChecksum()) {
                this.status = ChecksumStatus.PASSED;
                return this.status;
            }

            this.status = ChecksumStatus.FAILED;
            Logger logger = Log.LOGGER;
            String[] strings = STRINGS;
            logger.error(new StringBuilder(strings[13]).append(this.getLabel()).append(strings[8]).append(checksum).append("").append(this.getExpectedChecksum()).toString());
            return this.status;
        } else {
            return this.status;
        }
    }

    public static int checksum(byte[] input) {
        Checksum crc32 = new CRC32();
        crc32.update(input, 0, input.length);
        // CRC32 produces a 32-bit value in a long; the cast keeps those low 32 bits, which is how
        // the expected checksum is compared.
        return (int) crc32.getValue();
    }

    private static Point3i2 makeKey(OctreeNode2 node, Picture p) {
        // Packs bits 32–47 and bits 0–15 of the node id with the picture id. An id of
        // 0x0003_0000_0005 gives (3, 5, picture id).
        return new Point3i2((int) (node.getId() >> 32 & 65535L), (int) (node.getId() & 65535L), p.getId());
    }

    /** Visits this node, then (depth first) the children of each node the visitor returns true for. */
    public void traverse(Predicate<Node5> visitor) {
        if (visitor.test(this)) {
            for (int i = 0; i < 8; i++) {
                OctreeNode2 node = this.getChild(i);
                if (node != null) {
                    node.traverse(visitor);
                }
            }
        }
    }

    public synchronized void refreshDepthFirst() {
        // Walks the tree depth-first and force-unloads every node, clearing data even where it is
        // marked stale.
        this.traverse(Mode.DEPTH_FIRST, node -> ((OctreeNode2) node).unload(true), new Encoding(), false);
    }

    public synchronized boolean invalidate() {
        // A non-forced unload, so stale nodes keep their data.
        return this.unload(false);
    }

    public boolean unload(boolean force) {
        // Refuses only when not forced and the node is stale.
        if (!force && this.stale) {
            return false;
        } else {
            TileCache cache = TileCache.getInstance();
            if (cache != null) {
                // With a cache present, eviction is delegated to it, passing the force flag, and
                // data is not cleared here.
                cache.add(this, force);
                return true;
            }

            // Without a cache the bytes are dropped directly.
            this.clearData();
            return true;
        }
    }

    public synchronized void clearData() {
        this.data = null;
    }

    public long detach(CurveContext context, Picture projector) {
        long size = 0L;
        // Removes the entry for this pair; a null replacement makes replaceEntry delete it.
        RenderEntry entry = this.replaceEntry(context, projector, null);
        if (entry != null) {
            if (entry.cloud != null) {
                entry.cloud.detach();
                entry.cloud.dispose();
                // The freed size is the cloud's data size plus 8 for the box, mirroring the growth
                // counted in attachTo.
                size += (long) entry.cloud.getDataSize();
            }

            if (entry.boundsGroup != null) {
                entry.boundsGroup.detach();
                size += 8L;
            }
        }

        // Once no picture shows the node, its bytes are released, subject to the stale rule in
        // unload.
        if (this.entries.isEmpty()) {
            this.invalidate();
        }

        return size;
    }

    public void setScale(float resolution) {
        // scale is static, so each recursive call writes the same shared value again; the tree
        // walk does not give nodes separate scales.
        scale = resolution;

        for (int i = 0; i < 8; i++) {
            OctreeNode2 node = this.getChild(i);
            if (node != null) {
                node.setScale(resolution);
            }
        }

    }

    public double distanceTo(double x, double y, double z) {
        BoundingBox2 bounds = this.getBounds(true);
        PointD3 center = bounds.getCenter();
        // Distance from the bounding sphere's surface, never negative. With centre (0,0,0), radius
        // 5 and point (10,0,0) the result is 5; a point inside the sphere gives 0.
        return Math.max(Geometry2.distance(center.x, center.y, center.z, x, y, z) - bounds.getRadius(), 0.0D);
    }

    public void collect(List<AbstractTool> cutTools, NodeCollector cache, float resolution, int maxLevel, int minLevel) {
        // Prunes levels deeper than maxLevel and subtrees that no tool touches. Nodes above
        // minLevel are still descended through without being added.
        if (this.getLevel() > maxLevel) {
            return;
        }

        if (!this.intersectsAny(cutTools, resolution, true)) {
            return;
        }

        if (this.getLevel() >= minLevel) {
            cache.getNodes().add(this);
        }

        for (int i = 0; i < 8; i++) {
            OctreeNode2 node = this.getChild(i);
            if (node != null) {
                node.collect(cutTools, cache, resolution, maxLevel, minLevel);
            }
        }

    }

    public void collect(NodeCollector cache, AbstractTool cutTool) {
        if (this.intersects(cutTool, 0.0F, false)) {
            for (int i = 0; i < 8; i++) {
                OctreeNode2 node = this.getChild(i);
                if (node != null) {
                    node.collect(cache, cutTool);
                }
            }

        }
    }

    public boolean intersectsAny(List<AbstractTool> cutTools, float resolution, boolean asCurve) {
        this.getFrame();

        for (AbstractTool cutTool : cutTools) {
            if (this.intersects(cutTool, resolution, asCurve)) {
                return true;
            }
        }

        return false;
    }

    public boolean intersects(AbstractTool cutTool, float resolution, boolean asCurve) {
        Project2 context = this.getFrame();
        // The bounds are grown by the resolution so that tools near an edge still count.
        BoundingBox2 bounds = this.getBounds(true).expanded(resolution);
        // With asCurve, a curve intersection is tested first, with matches as the fallback;
        // otherwise only matches is tested.
        return asCurve && cutTool.intersectsCurve(bounds, context) || cutTool.matches(bounds, context);
    }

    public int countInside(AbstractTool cutTool) {
        Node4 mesh = cutTool.getGroup();
        // A tool without a group has no volume to test, so the count is 0.
        if (mesh == null) {
            return 0;
        } else {
            int count = 0;
            // fetchData may read from disk and does not release the data afterwards.
            byte[] data = this.fetchData();
            if (data == null) {
                return 0;
            } else {
                int byteSize = this.getElementSize();
                Project2 context = this.getFrame();

                // Steps through the raw bytes one stride at a time, decoding the vertex at each
                // record start. A 160-byte block with a 16-byte stride tests 10 vertices.
                for (int i = 0; i < data.length; i += byteSize) {
                    app.math.PackedPoint vertex = ColoredVertex.readVertex(data, i);
                    if (vertex != null && mesh.contains(new PointD3(vertex.x, vertex.y, vertex.z), context)) {
                        ++count;
                    }
                }

                return count;
            }
        }
    }

    public int countInsideRecursive(AbstractTool cutTool) {
        // Sums this node's count with those of every descendant; each node's data is fetched on
        // the way.
        int count = this.countInside(cutTool);

        for (int i = 0; i < 8; i++) {
            OctreeNode2 node = this.getChild(i);
            if (node != null) {
                count += node.countInsideRecursive(cutTool);
            }
        }

        return count;
    }

    public static Color colorFor(int i) {
        // Negative indices get the first colour; others wrap around the 12 colours, so 13 gives
        // RED.
        return i < 0 ? COLORS[0] : COLORS[i % COLORS.length];
    }

    @Override
    public Stream<Point2> stream(int flags) {
        // 1024 is Spliterator.IMMUTABLE; the size is reported as unknown and the stream is
        // sequential.
        return StreamSupport.stream(Spliterators.spliteratorUnknownSize(this.iterator(flags), 1024), false);
    }

    @Override
    public Iterator<Point2> iterator(int flags) {
        // Loads on demand when the file exists. If the file is missing, data stays null and an
        // empty iterator results.
        if (!this.isLoaded() && this.isAvailable()) {
            this.reload();
        }

        // An unloaded node decodes the shared empty array, so callers get an empty iterator
        // instead of null.
        byte[] bytes = this.data == null ? EMPTY_DATA : this.data;
        return this.getContext().decode(flags, ByteBuffer.wrap(bytes));
    }

    @Override
    public long getPointCount() {
        return this.count;
    }

    @Override
    public boolean isLoaded() {
        return this.data != null;
    }

    public PointD3 getCenter(boolean ignoreExtent) {
        return this.getBounds(ignoreExtent).getCenter();
    }

    @Override
    public boolean isAvailable() {
        return this.file != null && this.file.toFile().exists();
    }

    @Override
    public CompletableFuture<Boolean> loadAsync() {
        // Reloads on the common pool and then reports whether data arrived. Already loaded or
        // unavailable nodes complete at once with the current state.
        return !this.isLoaded() && this.isAvailable() ? CompletableFuture.runAsync(() -> {
            this.reload();
        }).thenApplyAsync((v) -> {
            return this.isLoaded();
        }) : CompletableFuture.completedFuture(this.isLoaded());
    }

    @Override
    public int compareTo(OctreeNode2 other) {
        int result = -1;
        // Under spatial order, nodes sort by descending id, with equal ids ordered by ascending
        // distance. Any other order returns -1 for every pair.
        if (this.order == SortOrder.SPATIALLY) {
            result = Long.compare(other.getId(), this.getId());
            if (result == 0) {
                return Double.compare(this.distance, other.distance);
            }
        }

        return result;
    }

    @Override
    public void findNodes(AbstractTool cutTool, int minLevel, int maxLevel, Set<Node5> nodes) {
        // A maxLevel of -1 means no depth limit. A subtree is pruned as soon as the tool does not
        // match its bounds.
        if (maxLevel == -1 || this.getLevel() <= maxLevel) {
            if (cutTool.matches(this.getBounds(true), this.getFrame())) {
                if (this.getLevel() >= minLevel) {
                    nodes.add(this);
                }

                for (int i = 0; i < 8; i++) {
                    OctreeNode2 node = this.getChild(i);
                    if (node != null) {
                        node.findNodes(cutTool, minLevel, maxLevel, nodes);
                    }
                }

            }
        }
    }

    @Override
    public void findNodes(List<AbstractTool> cutTools, int minLevel, int maxLevel, Set<Node5> nodes) {
        if (maxLevel == -1 || this.getLevel() <= maxLevel) {
            // A null or empty tool list collects nothing.
            if (!CollectionUtils.isEmpty(cutTools)) {
                boolean hit = false;
                for (AbstractTool tool : cutTools) {
                    // The node qualifies if any one tool matches; the first match ends the scan.
                    if (tool.matches(this.getBounds(true), this.getFrame())) {
                        hit = true;
                        break;
                    }
                }

                if (!hit) {
                    return;
                }

                if (this.getLevel() >= minLevel) {
                    nodes.add(this);
                }

                for (int i = 0; i < 8; i++) {
                    OctreeNode2 node = this.getChild(i);
                    if (node != null) {
                        node.findNodes(cutTools, minLevel, maxLevel, nodes);
                    }
                }

            }
        }
    }

    public boolean isAttachedTo(Picture p) {
        return this.entries.stream().anyMatch((entry) -> {
            return entry.picture == p;
        });
    }

    @Nullable
    public RenderEntry findEntry(CurveContext context, Picture p) {
        return this.entries.stream().filter((entry) -> {
            return entry.picture == p && entry.context == context;
        }).findFirst().orElse(null);
    }

    @Nullable
    public PointCloud2 findCloud(CurveContext context, Picture p) {
        RenderEntry entry = this.findEntry(context, p);
        return entry != null ? entry.cloud : null;
    }

    private float pointSize() {
        // Level-0 point spacing, capped at 0.05.
        return Math.min((float) this.getFilter().getPointSpacing(0), 0.05F);
    }

    public synchronized boolean update(CurveContext context, Picture p, Budget budget, short item, FilterResult result, boolean append, int idLimit) {
        Filter4 filter = this.getFilter();
        RenderEntry entry = this.findEntry(context, p);
        PointBatch batch = entry != null ? entry.batch : null;
        boolean update = false;
        // The batch is rebuilt only for a new entry or one whose result or mode changed. Otherwise
        // the existing batch is reconfigured as is.
        if (entry == null || entry.needsUpdate(result, item)) {
            if (result == FilterResult.EXCLUDED) {
                batch = null;
            } else if (result == FilterResult.PARTIALLY) {
                batch = this.buildBatch(context.createFilter(this), filter.getTransform(), idLimit);
            } else if (result == FilterResult.INCLUDED) {
                batch = this.buildBatch(null, filter.getTransform(), idLimit);
            }

            update = true;
        }

        // Existing cloud: new data is loaded only when rebuilt, and then view, size and style are
        // reapplied. A null batch, from EXCLUDED or an empty build, detaches the entry instead.
        if (entry != null && entry.cloud != null) {
            if (batch != null) {
                if (update) {
                    entry.cloud.loadData(batch);
                }

                float size = this.pointSize();
                entry.cloud.configure(p.getProjectionMode(), (float) p.getFieldOfView(), (float) p.getViewportHeight(), (float) filter.getPointSpacing(filter.getBaseLevel()), size, (int) budget.getPointLimit());
                entry.cloud.setStyle(budget.getStyle());
                entry.batch = batch;
                entry.setResult(result);
                entry.mode = item;
                return true;
            }

            this.detach(context, p);
            return true;
        }

        // Nothing attached and the node excluded: make sure no entry lingers and report no change.
        if (result == FilterResult.EXCLUDED) {
            this.detach(context, p);
            return false;
        }

        // Anything else is freshly attached, and the result is true only when points or a box were
        // added.
        return this.attachTo(context, p, budget, result, item, append, idLimit) > 0L;
    }

    @Override
    public String describe() {
        return (new StringBuilder(STRINGS[9])).append(this.getLabel()).toString();
    }

    public static Function<BoundingBox2, OctreeNode2> factory() {
        return OctreeNode2::new;
    }

    long computeTotalBytes() {
        // Post-order: each child total is computed before being added. Children that are not
        // OctreeNode2 add nothing.
        Counter2 count = new Counter2(this.count);
        this.forEachChild((child) -> {
            if (child instanceof OctreeNode2) {
                OctreeNode2 node = (OctreeNode2) child;
                node.computeTotalBytes();
                count.set(count.get() + node.getTotalBytes());
            }

        });
        this.totalBytes = count.get();
        return this.totalBytes;
    }

    public void forEachPoint(Consumer<Point2> consumer, int flags) {
        if (consumer != null) {
            Stream<Point2> p = this.stream(flags);
            // The null check guards against a stream override that returns null.
            if (p != null) {
                p.forEach(consumer);
            }
        }

    }

    public void forEachPoint(Consumer<Point2> consumer) {
        // Flag 1 is the same default decode mode used by pointIterator.
        this.forEachPoint(consumer, 1);
    }

    @Override
    public void findRenderedNodes(AbstractTool cutTool, Set<Node5> nodes) {
        if (cutTool.matches(this.getBounds(true), this.getFrame())) {
            // Only nodes with a rendered display are added, but traversal continues below
            // unrendered nodes whose bounds the tool matches.
            if (this.isRendered()) {
                nodes.add(this);
            }

            for (int i = 0; i < 8; i++) {
                OctreeNode2 node = this.getChild(i);
                if (node != null) {
                    node.findRenderedNodes(cutTool, nodes);
                }
            }

        }
    }

    public void collectNodes(AbstractTool cutTool, boolean withData, boolean withPovs, Set<OctreeNode2> nodes) {
        BoundingBox2 bounds = this.getBounds(true);
        if (cutTool.matches(bounds, this.getFrame())) {
            boolean condition = true;
            // withData requires loaded bytes and withPovs requires a rendered display. Either
            // failed requirement keeps the node out, but its children are still visited.
            if (withData && !this.isLoaded()) {
                condition = false;
            }

            if (withPovs && !this.isRendered()) {
                condition = false;
            }

            if (condition) {
                nodes.add(this);
            }

            for (int i = 0; i < 8; i++) {
                OctreeNode2 node = this.getChild(i);
                if (node != null) {
                    node.collectNodes(cutTool, withData, withPovs, nodes);
                }
            }

        }
    }

    public void collectNodes(PointD3 origin, Vec3d direction, boolean withData, boolean withPovs, Set<OctreeNode2> nodes) {
        BoundingBox2 bounds = this.getBounds(true);
        if (BoundingBox2.isValid(bounds)) {
            // The inverse direction is passed for the slab test. A zero direction component gives
            // an infinite inverse by double division instead of an exception.
            if (bounds.intersectsRay(origin, direction, new Vec3d(1.0D / direction.x, 1.0D / direction.y, 1.0D / direction.z))) {
                boolean condition = true;
                if (withData && !this.isLoaded()) {
                    condition = false;
                }

                if (withPovs && !this.isRendered()) {
                    condition = false;
                }

                if (condition) {
                    nodes.add(this);
                }

                for (int i = 0; i < 8; i++) {
                    OctreeNode2 node = this.getChild(i);
                    if (node != null) {
                        node.collectNodes(origin, direction, withData, withPovs, nodes);
                    }
                }

            }
        }
    }

    public void init(Path file, long offset, long byteSize, Node5 parentNode, byte pivot, Codec context, boolean can16) {
        if (parentNode != null) {
            // The parent link is set first, so the node sits in its parent's octant slot before
            // its own state is filled in.
            parentNode.setChild(pivot, this);
        }

        this.setOctant(pivot);
        this.setFile(file);
        this.initialize();
        this.setContext(context);
        this.setStrict(can16);
        // The byte size, and therefore the count, is set only for a valid offset. A negative
        // offset leaves both untouched.
        if (this.setOffset(offset)) {
            this.setByteSize((int) byteSize);
        }

    }

    public long getMemorySize(CurveContext context, Picture renderer) {
        // Memory used by this pair's cloud; 0 when there is no entry or the entry has no cloud.
        return (long) Optional.ofNullable(this.findEntry(context, renderer)).map((entry) -> {
            return entry.cloud;
        }).map((pov) -> {
            return pov.getDataSize();
        }).orElse(0);
    }

    private List<Set<OctreeNode2>> groupByLevel(PointD3 point, Vec3d viewDirection, double thresholdSize, boolean backCull) {
        Map<Integer, Set<OctreeNode2>> levels = new HashMap<>();
        boolean frontCull = !backCull;
        Set<OctreeNode2> candidates = new HashSet<>();
        // The flag decides the candidate rule: backCull requires loaded data, otherwise a rendered
        // display.
        this.collectNodes(point, viewDirection, backCull, frontCull, candidates);

        for (OctreeNode2 node : candidates) {
            // Nodes coarser than the threshold (larger size ratio) are left out; pick passes
            // infinity so all are kept.
            if (node.getSizeRatio() > thresholdSize) {
                continue;
            }

            int level = node.getLevel();
            Set<OctreeNode2> nodes = levels.get(level);
            if (nodes == null) {
                nodes = new HashSet<>();
                levels.put(level, nodes);
            }

            nodes.add(node);
        }

        // groups ordered from the highest level to the lowest
        List<Set<OctreeNode2>> result = new ArrayList<>();
        List<Integer> order = new ArrayList<>();
        // Insertion sort on level, descending: each level goes before the first smaller one.
        // Levels 1, 3, 2 produce the order 3, 2, 1.
        for (Map.Entry<Integer, Set<OctreeNode2>> e : levels.entrySet()) {
            int level = e.getKey();
            Set<OctreeNode2> group = e.getValue();
            if (result.isEmpty()) {
                result.add(group);
                order.add(level);
                continue;
            }

            int insertIndex = -1;
            for (int i = 0; i < order.size(); i++) {
                if (level > order.get(i)) {
                    insertIndex = i;
                    break;
                }
            }

            if (insertIndex != -1) {
                order.add(insertIndex, level);
                result.add(insertIndex, group);
                continue;
            }

            order.add(level);
            result.add(group);
        }

        return result;
    }

    public Point2 pick(CloudPickRequest request, Item2 removal, List<AbstractTool> cutTools, CombineMode cutMode, List<AbstractTool> selectTools, Predicate<Point2> predicate) {
        // Projection mode 2 makes the pick ratio divide by depth along the ray, so tolerance
        // scales with distance.
        boolean backCull = request.projection == 2;
        PointD3 rayOrigin = request.ray.startWorld;
        Vec3d rayDirection = request.ray.startEye;
        List<Set<OctreeNode2>> levels = this.groupByLevel(rayOrigin, rayDirection, Double.POSITIVE_INFINITY, request.loadedOnly);
        // No candidate nodes along the ray means nothing can be picked.
        if (CollectionUtils.isEmpty(levels)) {
            return null;
        }

        RayCaster ca = new RayCaster();
        ca.setOrigin((Tuple3d) rayOrigin);
        ca.setDirection((Direction3) rayDirection, false);
        List<List<OctreeNode2>> groups = new ArrayList<>();
        List<List<Double>> distances = new ArrayList<>();

        // within each level, nodes ordered by distance to the ray origin
        for (Set<OctreeNode2> level : levels) {
            if (CollectionUtils.isEmpty(level)) {
                continue;
            }

            List<OctreeNode2> group = new ArrayList<>();
            List<Double> groupDistances = new ArrayList<>();
            // Insertion by distance, ascending; equal distances keep arrival order. Distances 4,
            // 1, 4 give 1, 4, 4.
            for (OctreeNode2 node : level) {
                double distance = node.distanceTo(rayOrigin.x, rayOrigin.y, rayOrigin.z);
                if (group.isEmpty()) {
                    group.add(node);
                    groupDistances.add(distance);
                    continue;
                }

                int insertIndex = -1;
                for (int i = 0; i < groupDistances.size(); i++) {
                    if (distance < groupDistances.get(i)) {
                        insertIndex = i;
                        break;
                    }
                }

                if (insertIndex != -1) {
                    groupDistances.add(insertIndex, distance);
                    group.add(insertIndex, node);
                    continue;
                }

                groupDistances.add(distance);
                group.add(node);
            }

            if (!CollectionUtils.isEmpty(group)) {
                groups.add(group);
                distances.add(groupDistances);
            }
        }

        Point2 point = null;
        double pickDistanceRatio = Double.POSITIVE_INFINITY;
        OctreeNode2 hitNode = null;
        Map<OctreeNode2, OctreeNode2> removeNodes = new HashMap<>();

        search:
        for (int i = 0; i < groups.size(); i++) {
            List<OctreeNode2> group = groups.get(i);
            if (CollectionUtils.isEmpty(group)) {
                continue;
            }

            for (OctreeNode2 candidate : group) {
                // First a cheap screen with mode 2 and ten times the tolerance. Only nodes that
                // pass get the exact search with the normal tolerance and mode 1.
                int coarseMode = 2;
                double ratio = 10.0D * PickHelper.tolerance;
                if (candidate.pickPoint(rayOrigin, rayDirection, removal, request.minClipDistance, request.maxClipDistance, ratio, coarseMode, request.backCull, request.candidateId, backCull, removeNodes, cutTools, cutMode, selectTools, predicate) == null) {
                    continue;
                }

                point = candidate.pickPoint(rayOrigin, rayDirection, removal, request.minClipDistance, request.maxClipDistance, PickHelper.tolerance, 1, request.backCull, request.candidateId, backCull, removeNodes, cutTools, cutMode, selectTools, predicate);
                if (point == null) {
                    continue;
                }

                hitNode = candidate;
                double dx = point.getX() - rayOrigin.x;
                double dy = point.getY() - rayOrigin.y;
                double dz = point.getZ() - rayOrigin.z;
                double d2 = dx * dx + dy * dy + dz * dz;
                double dot = dx * rayDirection.x + dy * rayDirection.y + dz * rayDirection.z;
                // Perpendicular distance from the ray. An offset of (3,4,0) along direction
                // (1,0,0) gives sqrt(25-9) = 4, or 4/3 when divided by depth.
                pickDistanceRatio = Math.sqrt(d2 - dot * dot) / (backCull ? dot : 1.0D);
                // The first hit in the deepest, nearest-first order ends the search.
                break search;
            }
        }

        // also try up to a few ancestors of the hit node for a closer point
        if (hitNode != null) {
            OctreeNode2 parent = hitNode.getParent();
            int steps = 0;
            if (parent != null) {
                // Up to six ancestors are tried (steps 0 through 5); a coarser node wins only if
                // its point lies closer to the ray by the same ratio.
                do {
                    Point2 p1 = parent.pickPoint(rayOrigin, rayDirection, removal, request.minClipDistance, request.maxClipDistance, PickHelper.tolerance, 1, request.backCull, request.candidateId, backCull, removeNodes, cutTools, cutMode, selectTools, predicate);
                    if (p1 != null) {
                        double wx = p1.getX() - rayOrigin.x;
                        double wy = p1.getY() - rayOrigin.y;
                        double wz = p1.getZ() - rayOrigin.z;
                        double m2 = wx * wx + wy * wy + wz * wz;
                        double dot = wx * rayDirection.x + wy * rayDirection.y + wz * rayDirection.z;
                        double ratio = Math.sqrt(m2 - dot * dot) / (backCull ? dot : 1.0D);
                        if (point == null || ratio < pickDistanceRatio) {
                            point = p1;
                            pickDistanceRatio = ratio;
                        }
                    }

                    parent = parent.getParent();
                    steps++;
                } while (parent != null && steps <= 5);
            }
        }

        // Nodes loaded only for this pick are released together at the end, instead of between the
        // coarse and fine passes.
        for (Map.Entry<OctreeNode2, OctreeNode2> e : removeNodes.entrySet()) {
            OctreeNode2 node = e.getValue();
            if (node != null) {
                node.invalidate();
            }
        }

        return point;
    }

    public List<Point2> collectAll(Function<? super Point2, Point2> transform) {
        // Decodes every point with flag 1 and maps it, with no filters, tools or display
        // requirements.
        return this.collectPoints(1, false, 0, transform, false, false, null, null, null, null, null, null);
    }

    public List<Point2> collectPoints(int flags, boolean filter, int modeFlags, boolean buildPovs, boolean buildLabels, Picture renderer, List<AbstractTool> cutTools, CombineMode cutMode, List<AbstractTool> selectTools, Predicate<Point2> predicate) {
        // Wraps each point in a LineRecordImpl and passes no removal map, so a node loaded only
        // here is released immediately.
        return this.collectPoints(flags, filter, modeFlags, LineRecordImpl::new, buildPovs, buildLabels, renderer, null, cutTools, cutMode, selectTools, predicate);
    }

    public List<Point2> collectPoints(int flags, boolean filter, int modeFlags, Function<? super Point2, Point2> transform, boolean buildPovs, boolean buildLabels, Picture renderer, Map<OctreeNode2, OctreeNode2> removeNodes, List<AbstractTool> cutTools, CombineMode cutMode, List<AbstractTool> selectTools, Predicate<Point2> predicate) {
        // Display requests need the node to be loaded already, and label requests also need it
        // shown in the given picture; otherwise the result is null, not empty.
        if ((buildPovs || buildLabels) && !this.isLoaded()) {
            return null;
        } else if (buildLabels && !this.isAttachedTo(renderer)) {
            return null;
        } else {
            // Recorded before streaming, since stream loads the data; only a load caused here is
            // undone afterwards.
            boolean remove = !this.isLoaded();
            LineSource source = this;
            Predicate<Point2> filterPredicate = MemberFilter.buildCombinedPredicate(cutTools, selectTools, cutMode, predicate, this.getBounds(true));
            // The shared reject-all predicate means no point can pass, so decoding is skipped.
            if (filterPredicate == MemberFilter.rejectAll) {
                return null;
            } else {
                if (filterPredicate != null) {
                    source = source.filter(filterPredicate);
                }

                if (filter) {
                    // modeFlags keeps only points carrying those flags, as tested by hasFlag.
                    source = source.filter((p) -> {
                        return p.hasFlag(modeFlags);
                    });
                }

                List<Point2> list = source.stream(flags).map(transform).collect(Collectors.toList());
                if (remove) {
                    // Without a removal map the temporary load is released at once; with one, the
                    // node is queued for the caller to release.
                    if (removeNodes == null) {
                        this.invalidate();
                        return list;
                    }

                    removeNodes.put(this, this);
                }

                return list;
            }
        }
    }

    public List<Point2> collectPoints(CurveContext context, int flags, Function<? super Point2, Point2> transform, boolean buildPovs, boolean buildLabels, Picture renderer, Map<OctreeNode2, OctreeNode2> removeNodes) {
        if ((buildPovs || buildLabels) && !this.isLoaded()) {
            return null;
        } else if (buildLabels && !this.isAttachedTo(renderer)) {
            return null;
        } else {
            boolean remove = !this.isLoaded();
            LineSource source = this;
            // Unlike the tool-based overload, the filter comes from the context, and there is no
            // flag filter.
            Predicate<Point2> filterPredicate = context.createFilter(this);
            if (filterPredicate == MemberFilter.rejectAll) {
                return null;
            } else {
                if (filterPredicate != null) {
                    source = source.filter(filterPredicate);
                }

                List<Point2> list = source.stream(flags).map(transform).collect(Collectors.toList());
                if (remove) {
                    if (removeNodes == null) {
                        this.invalidate();
                        return list;
                    }

                    removeNodes.put(this, this);
                }

                return list;
            }
        }
    }

    public Point2 pickPoint(PointD3 point, Vec3d viewDirection, Item2 removal, double minClipDistance, double maxClipDistance, double maxPickDistance, int rayBoundMode, boolean backCull, int candidateID, boolean viewParallel, Map<OctreeNode2, OctreeNode2> removeNodes, List<AbstractTool> cutTools, CombineMode cutMode, List<AbstractTool> selectTools, Predicate<Point2> predicate) {
        // Whether this call is the one that loads the data, and so must release it.
        boolean remove = !this.isLoaded();
        Predicate<Point2> filterPredicate = MemberFilter.buildCombinedPredicate(cutTools, selectTools, cutMode, predicate, this.getBounds(true));
        if (filterPredicate == MemberFilter.rejectAll) {
            return null;
        } else {
            TileQueueEntry best = new TileQueueEntry(this);
            best.cost.setSource(this);
            this.forEachPoint((p) -> {
                // Points of the item being removed are ignored.
                if (removal != null && p.getItemId() == removal.getId()) {
                    return;
                }

                if (filterPredicate != null && !filterPredicate.test(p)) {
                    return;
                }

                float x = (float) p.getX();
                float y = (float) p.getY();
                float z = (float) p.getZ();
                double wx = (double) x - point.x;
                double wy = (double) y - point.y;
                double wz = (double) z - point.z;
                double dot = wx * viewDirection.x + wy * viewDirection.y + wz * viewDirection.z;
                // Only points whose depth along the ray lies within the clip range are considered.
                if (!(dot < minClipDistance) && !(dot > maxClipDistance)) {
                    double pickDistanceRatio = Math.sqrt(wx * wx + wy * wy + wz * wz - dot * dot) / (viewParallel ? dot : 1.0D);
                    // A point is accepted within the pick tolerance when it is no worse than the
                    // current best, so on ties the later point wins.
                    if (!(pickDistanceRatio > maxPickDistance) && !(pickDistanceRatio > best.priority)) {
                        best.cost.moveTo(x, y, z);
                        best.priority = pickDistanceRatio;
                    }
                }
            }, rayBoundMode);
            if (remove) {
                if (removeNodes == null) {
                    this.invalidate();
                } else {
                    removeNodes.put(this, this);
                }
            }

            // Null unless some point set a finite best priority.
            return best.cost != null && best.hasFinitePriority() ? best.cost : null;
        }
    }

    @SneakyThrows
    public Point2 pick(CloudPickRequest pickBounds, Matrix4 transform, Matrix4 pointTransform, List<AbstractTool> cutTools, CombineMode cutMode, List<AbstractTool> selectTools, Predicate<Point2> predicate) {
        Project2 context = this.getFrame();
        // The ray is brought into this node's frame and then through the given transform before
        // searching.
        Projection transformedBounds = pickBounds.ray.toFrame(context);
        transformedBounds.apply(transform);
        CloudPickRequest newPickBounds = new CloudPickRequest(transformedBounds, pickBounds.minClipDistance, pickBounds.maxClipDistance, pickBounds.tolerance, pickBounds.projection, pickBounds.backCull, pickBounds.candidateId, pickBounds.loadedOnly);
        Point2 point = null;

        try {
            point = this.pick(newPickBounds, (Item2) null, cutTools, cutMode, selectTools, predicate);
        } catch (Exception e) {
            Log.LOGGER.error(STRINGS[12]);
            Log.LOGGER.error(Log.format(e));
        }

        if (point == null) {
            return null;
        }

        if (pointTransform == null) {
            return point;
        }

        EditablePoint wp = new LineWrapper(point);
        // The hit is wrapped and moved through pointTransform with w = 1, so translation applies;
        // the underlying point is not changed.
        wp.moveTo((float) Transforms.transformX(wp.getWorldX(), wp.getWorldY(), wp.getWorldZ(), 1.0D, pointTransform),
                (float) Transforms.transformY(wp.getWorldX(), wp.getWorldY(), wp.getWorldZ(), 1.0D, pointTransform),
                (float) Transforms.transformZ(wp.getWorldX(), wp.getWorldY(), wp.getWorldZ(), 1.0D, pointTransform));
        return wp;
    }

    public SourceRecord<Path> getSourceRecord() {
        return new SourceRecord<>(SourceKind.GENERIC, this.getFile(), this.getRange(), FileExtension.DEFAULT);
    }

    private Span getRange() {
        long start = this.getOffset();
        // The half-open byte span [offset, offset + byteSize). An offset of 1000 with 160 bytes
        // gives 1000 to 1160.
        long end = start + (long) this.getByteSize();
        return new Span(start, end);
    }

    @Override
    public boolean matches(Buffer2<? extends ClBuffers> newBuffer) {
        // Hands the buffer to the registry. getObservers must have been called first, since that
        // is where the registry is created.
        return this.observers.publish(newBuffer);
    }

    /** The listener that follows the GPU buffers of this node: the node itself. */
    public Listener<ClBuffers> getListener() {
        return this;
    }

    public ListenerRegistry<ClBuffers> getObservers() {
        // Created lazily on first request; later calls reset its capacity to the current default.
        if (this.observers == null) {
            this.observers = new ListenerRegistry<>(defaultCapacity);
        } else {
            this.observers.setCapacity(defaultCapacity);
        }

        return this.observers;
    }

    static {
        // decodes the string table
        String[] strings = new String[14];
        int index = 0;
        String encoded = "";
        int encodedLength = encoded.length();
        int partLength = 7;
        int position = -1;
        int mask = 79;
        boolean lastBlock = false;

        java.util.Arrays.fill(strings, "");
        if (encoded.length() > 0)
        while (true) {
            position++;
            char[] chars = encoded.substring(position, position + partLength).toCharArray();
            int m = 0;
            do {
                // Each character of a chunk is XORed with the mask combined with a key that cycles
                // over seven values by position.
                chars[m] = (char) (chars[m] ^ (mask ^ (m % 7 == 0 ? 45 : (m % 7 == 1 ? 78 : (m % 7 == 2 ? 110 : (m % 7 == 3 ? 81 : (m % 7 == 4 ? 112 : (m % 7 == 5 ? 48 : 102))))))));
                m++;
            } while (m < chars.length);

            strings[index++] = new String(chars).intern();
            position += partLength;
            if (position < encodedLength) {
                // The character after each chunk holds the next chunk's length.
                partLength = encoded.charAt(position);
            } else if (!lastBlock) {
                encoded = "";
                encodedLength = encoded.length();
                partLength = '"';
                position = -1;
                mask = 87;
                lastBlock = true;
            } else {
                break;
            }
        }

        STRINGS = strings;
        defaultCapacity = 5000;
        INITIAL_STATUS = ChecksumStatus.UNTESTED;
        EMPTY_BYTES = new byte[0];
        EMPTY_FLOATS = new float[0];
        CONFIG = new ConfigStore();
        CONFIG.put(STRINGS[10], Integer.valueOf(1));
        COLOR_MAP = new ConfigStore();
        int colorIndex = 0;
        // Twelve unit boxes, one per colour, indexed 0–11 in the same order as COLORS, so
        // buildBranchGroup colours level n like colorFor(n).
        COLOR_MAP.put(Integer.valueOf(colorIndex++), ShapeFactory.createBox(1.0D, Color.WHITE));
        COLOR_MAP.put(Integer.valueOf(colorIndex++), ShapeFactory.createBox(1.0D, Color.RED));
        COLOR_MAP.put(Integer.valueOf(colorIndex++), ShapeFactory.createBox(1.0D, Color.BLUE));
        COLOR_MAP.put(Integer.valueOf(colorIndex++), ShapeFactory.createBox(1.0D, Color.ORANGE));
        COLOR_MAP.put(Integer.valueOf(colorIndex++), ShapeFactory.createBox(1.0D, Color.CYAN));
        COLOR_MAP.put(Integer.valueOf(colorIndex++), ShapeFactory.createBox(1.0D, Color.GREEN));
        COLOR_MAP.put(Integer.valueOf(colorIndex++), ShapeFactory.createBox(1.0D, Color.LIGHT_GRAY));
        COLOR_MAP.put(Integer.valueOf(colorIndex++), ShapeFactory.createBox(1.0D, Color.MAGENTA));
        COLOR_MAP.put(Integer.valueOf(colorIndex++), ShapeFactory.createBox(1.0D, Color.DARK_GRAY));
        COLOR_MAP.put(Integer.valueOf(colorIndex++), ShapeFactory.createBox(1.0D, Color.PINK));
        COLOR_MAP.put(Integer.valueOf(colorIndex++), ShapeFactory.createBox(1.0D, Color.YELLOW));
        COLOR_MAP.put(Integer.valueOf(colorIndex++), ShapeFactory.createBox(1.0D, Color.GRAY));
        LINE_ATTRIBUTES = new LineAttributes();
        LINE_ATTRIBUTES.setLineAntialiasingEnable(true);
        LINE_ATTRIBUTES.setLineWidth(1.0F);
        MIN_SCALE = 2.0D;
        // The scale range spans 3 units above its minimum, so MAX_SCALE is 5.
        MAX_SCALE = MIN_SCALE + 3.0D;
        scale = 2.0D;
        LABEL = OctreeNode2.class.getSimpleName();
        // Profilers named from the table; each keeps statistics over 1000 samples.
        readStats = Profiler2.create(STRINGS[7], 1000, true);
        writeStats = Profiler2.create(STRINGS[5], 1000, true);
        EMPTY_DATA = new byte[0];
        COLORS = new Color[]{Color.WHITE, Color.RED, Color.BLUE, Color.ORANGE, Color.CYAN, Color.GREEN, Color.LIGHT_GRAY, Color.MAGENTA, Color.DARK_GRAY, Color.PINK, Color.YELLOW, Color.GRAY};
    }
}
