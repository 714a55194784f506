package unnamed;

import app.math.PointD3;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Deque;
import java.util.Queue;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.atomic.AtomicLong;
import java.util.function.Consumer;

/**
 * The reading stage of an import: reads the points of the sources, writes them in the layout of the
 * settings' codec into buffers taken from the pool, each point keyed to the cell of the tree it goes to,
 * and hands the full buffers to the output queue, where the writing stage gathers them by cell.
 */
public class TransferScheduler {

    private final ExecutorService executor;
    private final int bufferEntries;
    private final Queue<SegmentWriter> outputQueue;
    private final ArrayList<SegmentWriter> pool;
    private final ImportSettings settings;
    private final OctreeCell root;
    /**
     * Atomic because the executor thread counts while other threads read the progress.
     */
    private final AtomicLong pointsRead = new AtomicLong();
    private ProgressTracker tracker;
    private Consumer<String> messages = s -> { };
    private volatile long totalPoints;
    private volatile boolean busy, done;
    private volatile Exception exception;

    /** Set while memory runs low: no new buffers are made then, the reader waits for pooled ones. */
    public volatile boolean memoryReserved;

    public TransferScheduler(ExecutorService executor, int bufferEntries, Queue<SegmentWriter> outputQueue,
            ArrayList<SegmentWriter> pool, ImportSettings settings, OctreeCell root) {
        this.executor = executor;
        this.bufferEntries = bufferEntries;
        this.outputQueue = outputQueue;
        this.pool = pool;
        this.settings = settings;
        this.root = root;
    }

    /** Where the progress and the messages of the reading go. */
    public void attach(ProgressTracker tracker, Consumer<String> messages) {
        this.tracker = tracker;
        if (messages != null)
            this.messages = messages;
    }

    /**
     * Reads the sources one after another on the executor (the thread count is the loader's; the
     * sources share one reader so that the points keep their order). Completes when all are read.
     */
    public CompletableFuture<Void> start3(Deque<LineSource> sources, long total, int maxBuffers, int threads) {
        // Set before the task starts, so progress is measured against it from the first point.
        totalPoints = total;
        busy = true;
        return CompletableFuture.runAsync(() -> {
            try {
                LineSource source;
                while ((source = sources.poll()) != null)
                    read(source, maxBuffers);
            } catch (Exception e) {
                // Stored before rethrowing, so getException shows it. The future completes
                // exceptionally either way. done is set even after a failure, so it does not mean
                // success.
                exception = e;
                throw new IllegalStateException(e);
            } finally {
                busy = false;
                done = true;
            }
        }, executor);
    }

    private void read(LineSource source, int maxBuffers) throws InterruptedException {
        Codec codec = settings.source;
        int size = codec.getPointSize();
        SegmentWriter buffer = null;
        int count = 0;
        for (Point2 point : source) {
            // Skipped points are neither written nor counted in pointsRead.
            if (point == null || settings.pointPredicate != null && !settings.pointPredicate.test(point))
                continue;
            // Buffers are taken only when a point needs one, so a source with no accepted points
            // queues nothing.
            if (buffer == null) {
                buffer = take(codec, maxBuffers);
                count = 0;
            }
            write(codec, point, buffer.buffer);
            buffer.addEntry(cellOf(point), size);
            pointsRead.incrementAndGet();
            // A full buffer is queued at once; count restarts with the next buffer taken.
            if (++count == bufferEntries) {
                hand(buffer, source, count, false);
                buffer = null;
            }
        }
        if (buffer != null)
            hand(buffer, source, count, true);
        messages.accept(source.toString());
    }

    private SegmentWriter take(Codec codec, int maxBuffers) throws InterruptedException {
        while (true) {
            SegmentWriter buffer = ChunkCacheLoader.pollBuffer(pool);
            if (buffer != null)
                return buffer;
            // No new buffer is made while memory is reserved or maxBuffers is reached. The loop
            // then polls every 10 ms until the writer returns one, and an interrupt ends the wait.
            if (!memoryReserved && pool.size() < maxBuffers) {
                ChunkCacheLoader.fillBuffer(pool, codec);
                continue;
            }
            Thread.sleep(10);
        }
    }

    /**
     * The cell the point goes to: from the root down by octant, inside the tree's bounds, until a cell
     * has room (or lies at the settings' depth limit); the cell counts the point.
     */
    private OctreeCell cellOf(Point2 p) {
        OctreeCell cell = root;
        // The loop descends only while the cell already holds pointLimit points and depth is below
        // depthLimit. Octant bits are x = 1, y = 2, z = 4, set when the coordinate is at or above
        // the centre. Example: above in x and z, below in y gives child 5.
        for (int depth = 0; depth < settings.depthLimit && cell.getPointCount() >= settings.pointLimit; depth++) {
            PointD3 c = cell.getBounds().getCenter();
            cell = cell.getChild((p.getX() < c.x ? 0 : 1) | (p.getY() < c.y ? 0 : 2) | (p.getZ() < c.z ? 0 : 4));
        }
        // Counting here is what makes later points go deeper once a cell reaches pointLimit.
        cell.addPoints(1);
        return cell;
    }

    /** Queues the filled buffer; the last one of a source is marked so the writer reports the source done. */
    private void hand(SegmentWriter buffer, LineSource source, int count, boolean last) {
        buffer.name = source.toString();
        buffer.count = count;
        // Flipping makes the writer read from 0 up to the last byte written.
        buffer.buffer.flip();
        // Only the last buffer of a source is marked ready and finished.
        buffer.ready = last;
        buffer.finished = last;
        outputQueue.add(buffer);
        if (tracker != null)
            tracker.accept(getProgress(), tracker.getWriteProgress());
    }

    /** Writes the point as {@link Codec#read} reads it back. */
    private static void write(Codec codec, Point2 p, ByteBuffer out) {
        int flagIndex = 0;
        int c = p.getColor();
        for (ExtendedRecord attribute : codec.getMetadata().getAttributes()) {
            int bytes = attribute.getNumber();
            switch (attribute.getCategory()) {
            case COORDS:
                if (attribute.getType() == DataType.XYZ_MM_SIGNED) {
                    // Millimetre integers: 1.2345 is written as 1235. Only values within about
                    // ±2147483.647 fit; beyond that the int cast wraps.
                    out.putInt((int) Math.round(p.getX() * 1000)).putInt((int) Math.round(p.getY() * 1000)).putInt((int) Math.round(p.getZ() * 1000));
                } else {
                    out.putFloat((float) p.getX()).putFloat((float) p.getY()).putFloat((float) p.getZ());
                }
                break;
            case COLOR_IRGB:
                putUnsigned(out, c, bytes);
                break;
            case COLOR_RGB:
                // Takes the three low bytes of c as red, green, blue. Example: c = 0x336699 writes
                // 0x33, 0x66, 0x99.
                out.put((byte) (c >> 16)).put((byte) (c >> 8)).put((byte) c);
                break;
            case COLOR_INTENSITY:
                // The mean of the three channels. Example: 0x336699 gives (51 + 102 + 153) / 3 =
                // 102.
                putUnsigned(out, ((c >> 16 & 255) + (c >> 8 & 255) + (c & 255)) / 3, bytes);
                break;
            case SOURCE_ID:
                putUnsigned(out, p.getSourceId(), bytes);
                break;
            case FLAG:
                // Flag attributes take the extra values in attribute order. A missing value is
                // written as 0.
                long[] extra = p.getExtraValues();
                putUnsigned(out, extra != null && flagIndex < extra.length ? extra[flagIndex] : 0, bytes);
                flagIndex++;
                break;
            default:
                // Unknown categories skip their width, so later attributes stay at their offsets.
                // The skipped bytes keep what the buffer held.
                out.position(out.position() + bytes);
                break;
            }
        }
    }

    /**
     * Values wider than the field keep only their low bytes. Widths other than 1, 2 or 4 are
     * skipped unwritten.
     */
    private static void putUnsigned(ByteBuffer out, long value, int bytes) {
        switch (bytes) {
        case 4:
            out.putInt((int) value);
            break;
        case 2:
            out.putShort((short) value);
            break;
        case 1:
            out.put((byte) value);
            break;
        default:
            out.position(out.position() + bytes);
            break;
        }
    }

    public boolean isBusy() {
        return busy;
    }

    public boolean isDone() {
        return done;
    }

    /** The error that stopped the reading, null when there was none. */
    public Exception getException() {
        return exception;
    }

    /** The share of the points read, 0 to 1. */
    public float getProgress() {
        long total = totalPoints;
        // With no known total, the result is 0 until reading is done, then 1. It is capped at 1
        // because the count given at the start can fall short of the points read.
        return total <= 0 ? (done ? 1F : 0F) : Math.min(1F, (float) pointsRead.get() / total);
    }

    /** The number of points to read: the count given at the start, or the points read when more. */
    public long getTotalPoints() {
        return Math.max(totalPoints, pointsRead.get());
    }

    public Queue<SegmentWriter> getOutputQueue() {
        return outputQueue;
    }
}
