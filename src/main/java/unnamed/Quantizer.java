package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;
import java.util.function.Consumer;
import java.util.function.LongSupplier;

/**
 * A point cloud kept in a folder: the root of its node tree, the settings it is built with, its
 * bounds and storage format, and the state of writing its index and point data and of generating
 * its levels. Typed by the kind of its root node.
 * <p>
 * The point data go in the data file of the header's codec's format ({@link #getDataFile()});
 * {@link #save()} keeps the index (entry count, data size, time stamp, the index bytes, the bounds
 * and the header) in a file beside it, which {@link #load()} reads back.
 */
public class Quantizer<T> {

    /** The storage format of new clouds. */
    public static final NodeInfo DEFAULT_FORMAT = NodeInfo.FORMAT_POINT_CLOUD_DEFAULT;

    private static final String INDEX_SUFFIX = ".index";

    /** The kind of the root node. */
    public final Class<T> elementType;
    public ImportSettings settings;
    public BoundingBox2 bounds;
    public NodeInfo format = DEFAULT_FORMAT;
    /** Number of entries (nodes) in the index. */
    public int entryCount;
    /** The index bytes, one entry a node. */
    public ByteArrayOutputStream indexData;
    /** Number of bytes of point data. */
    public long dataSize;
    /** Writes the point data to the data stream and answers how many bytes it wrote. */
    public LongSupplier dataWriter;
    /** The level being generated, and how many levels there are. */
    public int generation;
    public int generationCount;

    private T root;
    private AttributeSet header;
    private AttributeSet attributes;
    private Codec codec;
    private final Quantizer<?> source;
    private Path path;
    private long timestamp;
    /**
     * Volatile, so reads from other threads see the latest value.
     */
    private volatile float progress;
    private boolean writing;
    private boolean complete;

    /** A cloud built with the given settings, in their output folder. */
    public Quantizer(Class<T> elementType, T root, ImportSettings settings) {
        this.elementType = elementType;
        this.root = root;
        this.source = null;
        this.settings = settings != null ? settings : new ImportSettings();
        // The output folder wins over the input path when set.
        this.path = this.settings.output != null ? this.settings.output : this.settings.path;
    }

    /** A cloud of the given format in the folder, made from the source cloud (may be null). */
    public Quantizer(Class<T> elementType, T root, NodeInfo format, Path path, Quantizer<?> source) {
        this.elementType = elementType;
        this.root = root;
        this.source = source;
        // The source's settings and, below, its bounds are shared, not copied, so changes show in
        // both.
        this.settings = source != null ? source.settings : new ImportSettings();
        this.format = format != null ? format : DEFAULT_FORMAT;
        this.path = path;
        if (source != null)
            this.bounds = source.bounds;
    }

    /** The cloud stored in the folder; {@link #load()} reads it. */
    public Quantizer(Class<T> elementType, Path path) {
        // No root yet: load fills it in for a cloud of cells.
        this(elementType, null, DEFAULT_FORMAT, path, null);
    }

    public T getRoot() {
        return root;
    }

    /** The node tree of the cloud: its root when that is one, else that of the source (null without). */
    public Cell getCell() {
        if (root instanceof Cell)
            return (Cell) root;
        // Falls back along the chain of sources.
        return source != null ? source.getCell() : null;
    }

    /** The given level of the cloud's tree: how many nodes it has. */
    public Level getLevel(int level) {
        Cell cell = getCell();
        // Atomic because the lambda cannot change a local int.
        java.util.concurrent.atomic.AtomicInteger count = new java.util.concurrent.atomic.AtomicInteger();
        if (cell != null)
            cell.getRoot().traverse(Mode.DEPTH_FIRST, node -> {
                if (node.getLevel() == level)
                    count.incrementAndGet();
                return node.getLevel() < level;
            });
        // Without a tree the count is 0.
        return new Level(level, count.get());
    }

    /** A level of a cloud's tree and its number of nodes. */
    public static final class Level {
        private final int index;
        private final int count;

        Level(int index, int count) {
            this.index = index;
            this.count = count;
        }

        public int getIndex() {
            return index;
        }

        public int getCount() {
            return count;
        }
    }

    /** The attributes the points are stored with; those of the header until set. */
    public AttributeSet getAttributes() {
        // Falls back to the header, which falls back to the settings' header.
        return attributes != null ? attributes : getHeader();
    }

    public void setAttributes(AttributeSet attributes) {
        this.attributes = attributes;
    }

    /**
     * Makes the attributes the points are stored with: the set given (a new one when null) with those
     * of the layout that fit it, read by a codec of the format.
     */
    public void defineAttributes(AttributeSet attributes, AttributeSet layout, Class<? extends Codec> format) {
        AttributeSet set = attributes != null ? attributes : new AttributeSet(-1);
        if (layout != null)
            set.addAllCompatible(layout.getAttributes());
        this.attributes = set;
        // The first codec found is taken; it is kept only here and shown by dump.
        this.codec = Cell.find(set, 0, format)[0];
    }

    /** The attributes each point carries; those of the settings until set. */
    public AttributeSet getHeader() {
        return header != null ? header : settings.header;
    }

    public void setHeader(AttributeSet header) {
        this.header = header;
    }

    public Path getPath() {
        return path;
    }

    /** The name the cloud is shown by: its folder's name. */
    public String getLabel() {
        // With no path, or a root path without a name, the format's directory name is used.
        if (path == null || path.getFileName() == null)
            return format.getDirectoryName();
        return path.getFileName().toString();
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public long getTimestamp() {
        return timestamp;
    }

    /** The start file of the cloud's tree. */
    public File getOutputFile() {
        // Needs a path; a null path throws NullPointerException.
        return path.resolve(format.getTemplateName()).toFile();
    }

    /** The file of the point data: the data file of the header's codec's format, where the import writes it. */
    public File getDataFile() {
        // Named after the header's codec, not after format as the index file is.
        return path.resolve(Cell.find(getHeader(), 0, Defaults2.formatClass)[0].getFormat().getDataFileName()).toFile();
    }

    private File getIndexFile() {
        // The format's data file name with ".index" added.
        return path.resolve(format.getDataFileName() + INDEX_SUFFIX).toFile();
    }

    /** Makes the cloud's folder and starts a new build. */
    public void prepare() {
        try {
            // A null path skips the folder, but progress and flags are still reset.
            if (path != null)
                Files.createDirectories(path);
        } catch (IOException e) {
            // Wrapped unchecked, so prepare needs no throws clause.
            throw new UncheckedIOException(e);
        }
        progress = 0f;
        complete = false;
        writing = false;
    }

    /** Gets a cloud ready to be generated level by level. */
    public void initialize() {
        prepare();
        generation = 0;
        generationCount = 0;
    }

    public void beginWrite() {
        // Fails before writing starts when no writer is set.
        if (dataWriter == null)
            throw new IllegalStateException("no point data to write");
        writing = true;
    }

    /** Writes the point data to the stream; answers the number of bytes written. */
    public long write(DataOutputStream out, Consumer<Float> listener) throws IOException {
        // Calls beginWrite when needed, so calling it first is optional.
        if (!writing)
            beginWrite();
        // The bytes come from dataWriter; out only gets flushed here.
        long written = dataWriter.getAsLong();
        out.flush();
        // The count the writer answers becomes dataSize, which the index records.
        dataSize = written;
        writing = false;
        if (listener != null)
            listener.accept(100f);
        return written;
    }

    /** Writes the index (counts, time stamp, index bytes, bounds and header) to the stream and closes it. */
    public void writeIndex(OutputStream stream, Consumer<Float> listener) throws IOException {
        // Closing this stream closes the given stream too.
        try (DataOutputStream out = new DataOutputStream(stream)) {
            // This order must match load: int count, long size, long time stamp, int length and
            // bytes, a flag and two corners (min, max) of three doubles, a flag and the header.
            out.writeInt(entryCount);
            out.writeLong(dataSize);
            out.writeLong(timestamp);
            // No index data writes a zero length.
            byte[] index = indexData == null ? new byte[0] : indexData.toByteArray();
            out.writeInt(index.length);
            out.write(index);
            out.writeBoolean(bounds != null);
            if (bounds != null)
                for (app.math.PointD3 corner : new app.math.PointD3[] { bounds.getMin(), bounds.getMax() }) {
                    out.writeDouble(corner.x);
                    out.writeDouble(corner.y);
                    out.writeDouble(corner.z);
                }
            out.writeBoolean(getHeader() != null);
            if (getHeader() != null)
                getHeader().write(out);
        }
        // The listener hears only after the stream is closed.
        if (listener != null)
            listener.accept(100f);
    }

    public void finish() {
        writing = false;
        complete = true;
        progress = 100f;
    }

    /** Keeps the index beside the point data. */
    public void save() {
        // Without a folder nothing is saved, and nothing is reported.
        if (path == null)
            return;
        try {
            Files.createDirectories(path);
            // writeIndex closes the file stream; IOExceptions come out unchecked.
            writeIndex(new FileOutputStream(getIndexFile()), null);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /**
     * Reads the index kept by {@link #save()}: counts, time stamp, index bytes, bounds and header; a
     * cloud of cells gets its tree back from the index entries.
     */
    public void load() throws IOException {
        // Reads in the exact order writeIndex wrote.
        try (DataInputStream in = new DataInputStream(new FileInputStream(getIndexFile()))) {
            entryCount = in.readInt();
            dataSize = in.readLong();
            timestamp = in.readLong();
            // A negative stored length throws NegativeArraySizeException.
            byte[] index = new byte[in.readInt()];
            in.readFully(index);
            indexData = new ByteArrayOutputStream(index.length);
            indexData.write(index);
            if (in.readBoolean()) {
                bounds = new BoundingBox2();
                // Both corners are included, so the box runs from the stored min to the stored
                // max.
                bounds.include(in.readDouble(), in.readDouble(), in.readDouble());
                bounds.include(in.readDouble(), in.readDouble(), in.readDouble());
            }
            // Without a stored header, getHeader falls back to the settings.
            if (in.readBoolean())
                header = new AttributeSet(in);
        }
        // Only a cloud of cells rebuilds its tree; other kinds keep their root as it was.
        if (elementType == Cell.class)
            root = elementType.cast(readTree());
        // A loaded cloud counts as complete.
        complete = true;
    }

    /**
     * The tree of the index entries: each the key of a cell (0 the root, the cell below of an octant
     * key * 8 + octant + 1), the offset and the size of its points in the data file of the header's codec;
     * then the cells whose points the import kept in files of their own.
     */
    private Cell readTree() throws IOException {
        // Uses the bounds just loaded; they are null when the index held none.
        Cell cell = new Cell(bounds, settings);
        Codec codec = Cell.find(getHeader(), 0, Defaults2.formatClass)[0];
        Path data = getDataFile().toPath();
        Filter4 filter = new Filter4();
        Map<Long, OctreeNode2> nodes = new HashMap<>();
        // Key 0 must be in the map before nodeOf runs, as it stops the recursion.
        nodes.put(0L, cell.getRoot());
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(indexData.toByteArray()));
        for (int i = 0; i < entryCount; i++) {
            // Each entry is a long key, an int offset and an int size: 16 bytes.
            OctreeNode2 node = nodeOf(in.readLong(), nodes);
            node.setFilter(filter);
            node.setContext(codec);
            node.setFile(data);
            // Offsets and sizes are ints, so neither can pass 2^31 - 1.
            node.setOffset(in.readInt());
            node.setByteSize(in.readInt());
        }
        // the cells the import wrote to files of their own (named as OctreeCell names them), not indexed
        File[] own = path.toFile().listFiles((folder, name) -> name.matches("r[0-7]*\\.bin"));
        for (File file : own == null ? new File[0] : own) {
            long key = 0;
            // Strips "r" and ".bin": r.bin gives key 0, r3.bin gives 4, r31.bin gives 4 * 8 + 1 +
            // 1 = 34.
            for (char octant : file.getName().substring(1, file.getName().length() - 4).toCharArray())
                key = key * 8 + (octant - '0') + 1;
            // Runs after the index entries, so a cell found in both ends up with its own file.
            OctreeNode2 node = nodeOf(key, nodes);
            node.setFilter(filter);
            node.setContext(codec);
            node.setFile(file.toPath());
            node.setOffset(0);
            // The file length must fit in an int.
            node.setByteSize((int) file.length());
        }
        return cell;
    }

    /** The node of the key, made with the nodes above it as needed. */
    private static OctreeNode2 nodeOf(long key, Map<Long, OctreeNode2> nodes) {
        OctreeNode2 node = nodes.get(key);
        if (node == null) {
            // The parent key is (key - 1) / 8 and the octant (key - 1) % 8: 34 gives parent 4,
            // octant 1; 4 gives parent 0, octant 3.
            OctreeNode2 parent = nodeOf((key - 1) / 8, nodes);
            byte octant = (byte) ((key - 1) % 8);
            // Child bounds come from the parent's cell bounds, so parents are made first.
            node = new OctreeNode2(OctreeCell.octantOf(parent.getCellBounds(), octant));
            parent.setChild(octant, node);
            nodes.put(key, node);
        }
        return node;
    }

    public float getProgress() {
        return progress;
    }

    public void setProgress(float progress) {
        this.progress = progress;
    }

    /** Starts generating the levels again from the first one. */
    public void prepareTraversal() {
        // generationCount is kept; only the current level restarts.
        generation = 0;
        progress = 0f;
        complete = false;
    }

    /** Whether the levels are made from the source, the cloud having no nodes of its own yet. */
    public boolean usesSource() {
        // True exactly while there is no root.
        return root == null;
    }

    public boolean isComplete() {
        return complete;
    }

    public void finishGenerations() {
        // Never lowers the count: at least generation + 1 levels.
        generationCount = Math.max(generationCount, generation + 1);
        complete = true;
        progress = 100f;
    }

    /** Writes a description of the cloud, each line indented by the given number of spaces. */
    public void dump(PrintWriter out, int indent) {
        // A negative indent counts as none.
        String pad = " ".repeat(Math.max(0, indent));
        out.println(pad + getLabel() + " (" + format.name() + ")");
        // Detail lines get twice the indent.
        out.println(pad + pad + "path: " + path);
        out.println(pad + pad + "bounds: " + bounds);
        if (codec != null)
            out.println(pad + pad + "codec: " + codec.getClass().getSimpleName());
        out.println(pad + pad + "entries: " + entryCount + ", bytes: " + dataSize);
        out.println(pad + pad + "levels: " + generationCount + (complete ? "" : ", incomplete"));
        out.flush();
    }

    @Override
    public String toString() {
        return getLabel();
    }
}
