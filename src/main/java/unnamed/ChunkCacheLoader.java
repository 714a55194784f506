/*
 * Builds a chunked point tree from unsorted input sources and writes it under the output folder.
 * runSync scans the inputs once, sizes a cube around their bounds and allocates a pool of
 * direct-memory SegmentWriter buffers. It hands that pool and a pending queue to a
 * TransferScheduler, which reads the sources. A drain task takes filled buffers from the pending
 * queue, spreads their points into per-node SegmentBuffers, flushes node buffers once they grow
 * past 10 MiB and returns each buffer to the pool. Two monitor threads report progress and memory
 * while a latch of two waits for the reader chain and the drain task; the remaining node buffers
 * then go to one data file whose index table the Quantizer holds before it finishes and saves.
 */
package unnamed;

import org.jetbrains.annotations.NotNull;

import app.image.PointQuality;
import app.image.ImageEncoder;
import app.image.ResourceCache;

import app.math.PointD2;
import app.math.PointD3;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.nio.ByteBuffer;
import java.nio.file.InvalidPathException;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Deque;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentLinkedDeque;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.Consumer;
import java.util.stream.Collectors;

import org.jogamp.java3d.loaders.IncorrectFormatException;
import org.jogamp.vecmath.Point2f;

/**
 * Imports unsorted input sources into a chunked tree, buffering points in memory
 * before writing them to disk.
 */
public class ChunkCacheLoader {

    private static final List<Point2f> samplePoints;

    /**
     * buffered bytes above which node buffers are flushed
     */
    private static final int MAX_FILE_BYTES = 10 * 1024 * 1024;

    private static final int BATCH_SIZE = 10000;
    public static final long TIMEOUT_MS = 3000;
    /**
     * capacity of buffers used to read data into memory
     */
    static final int BUFFER_ENTRIES = 100000;
    public static final int DEFAULT_DEPTH = 500;
    private static final float FILL_THRESHOLD = 0.6f;

    /**
     * Message table filled by the static block; every message in this class is looked up by its
     * position, so the indices used below must stay aligned with the order in which the block
     * fills the slots.
     */
    private static final String[] strings;


    /**
     * Pool of free SegmentWriters. runSync fills it up to maxBuffers, the TransferScheduler
     * receives it, and drainQueue returns emptied buffers to it through offerBuffer; all pool
     * access goes through the static helpers, which lock on the list itself.
     */
    private ArrayList<SegmentWriter> entries = new ArrayList<>();
    /**
     * Filled buffers waiting for drainQueue. It is shared with the TransferScheduler and polled
     * from the drain task, so it is a concurrent deque rather than a plain one.
     */
    private Queue<SegmentWriter> pendingQueue = new ConcurrentLinkedDeque<>();
    private static Counter[] sharedState;

    /**
     * Tracks files of the output folder: the header task scans the output through it, and
     * resolveIndex registers and looks up names in it.
     */
    private final FileSource indexHelper;
    private boolean running;

    /**
     * Result of the single input scan, cached by getScanEntries so that the point count and source
     * list used by runSync come from the same scan.
     */
    private SourceScan scanResult;

    private TransferScheduler pipeline;

    /**
     * Worker count passed to the scheduler, computed once in getScanEntries from the free cores
     * and clamped to between 1 and the settings' thread limit.
     */
    private int threadCount;

    /**
     * Static byte totals added to by drainQueue and writeEntries and read by the progress
     * fraction; being static, they cover every import run in this JVM.
     */
    private static long totalBytesWritten = 0;
    private static long totalBytesRead = 0;

    /**
     * Sum of the data bytes of every buffer drainQueue has taken from the pending queue.
     */
    private static long totalEntryCount = 0;
    /**
     * The four executors stay null until the first getScanEntries call creates them; runSync
     * relies on that call coming before any task is submitted.
     */
    private ExecutorService scanExecutor;
    private ExecutorService ioExecutor;
    private ExecutorService indexExecutor;
    private ExecutorService singleExecutor;


    private CellTree tree = null;
    /**
     * Start of the current runSync, read by the progress messages and by getStartTime; runSync
     * keeps a separate local start time for its final elapsed-seconds messages.
     */
    private long startTime;
    private String label = "";
    private long blockBytes;
    /**
     * Starts as the scanned point count and is overwritten by the monitor thread with the
     * scheduler's running total.
     */
    private long totalPoints;
    /**
     * Fractions in the range 0 to 1; the percent getters multiply them by 100.
     */
    private float progress = 0F;
    private float progressFraction = 0F;

    /**
     * Cleared on any failure and at the end of runSync; both monitor threads stop when it is
     * false.
     */
    private boolean active = false;

    /**
     * Upper bound on pooled buffers: offerBuffer drops a returned buffer once the pool holds this
     * many, and adjustBuffers moves the bound.
     */
    private int maxBuffers = 500;


    /**
     * Holds the import settings that getSettings returns, plus the bounds, index table and data
     * writer that runSync and writeData fill in before saving.
     */
    protected Quantizer<CellTree> context;

    // decodes the message table
    static {
        // All 98 slots are filled with an empty string first, so an index the decode loop never
        // reaches still yields a non-null message.
        String[] decoded = new String[98];
        int count = 0;
        String packed = "";
        int packedLength = "".length();
        char partLength = '\u001c';
        int position = -1;
        java.util.Arrays.fill(decoded, "");
        // The first part has a preset length and each later part's length is the char just before
        // it; once the first packed text is used up the loop switches once to a second one with
        // key 118 (stage 0) and ends when that is used up too.
        if (packed.length() > 0)
        decode:
        while (true) {
            int key = 57;
            String part = packed.substring(++position, position + partLength);
            int stage = -1;
            while (true) {
                char[] chars = part.toCharArray();
                int index = 0;
                do {
                    int mask;
                    switch (index % 7) {
                        case 0:
                            mask = 90;
                            break;
                        case 1:
                            mask = 47;
                            break;
                        case 2:
                            mask = 71;
                            break;
                        case 3:
                            mask = 69;
                            break;
                        case 4:
                            mask = 67;
                            break;
                        case 5:
                            mask = 42;
                            break;
                        default:
                            mask = 82;
                            break;
                    }
                    // Each char is XORed with the current key combined with one of seven masks
                    // chosen by the char's index modulo 7; parts are interned and stored in order
                    // from slot 0 up.
                    chars[index] = (char) (chars[index] ^ (key ^ mask));
                    index++;
                } while (index < chars.length);
                String value = new String(chars).intern();
                decoded[count++] = value;
                position += partLength;
                if (stage == 0) {
                    if (position >= packedLength) {
                        break decode;
                    }
                    partLength = packed.charAt(position);
                } else {
                    if (position < packedLength) {
                        partLength = packed.charAt(position);
                        continue decode;
                    }
                    packed = "";
                    packedLength = "".length();
                    partLength = '\u0011';
                    position = -1;
                }
                key = 118;
                part = packed.substring(++position, position + partLength);
                stage = 0;
            }
        }
        strings = decoded;
        samplePoints = new ArrayList<>();
        samplePoints.add(new Point2f(1, 3));
        samplePoints.add(new Point2f(0, 1));
        samplePoints.add(new Point2f(3, 5));
        for (float p = 5; p < 50; p += 2) {
            samplePoints.add(new Point2f(p, p + 2));
        }
    }


    /**
     * Reuses an existing Quantizer, so the index helper is built from that Quantizer's settings.
     */
    public ChunkCacheLoader(Quantizer<CellTree> context) {
        this.context = context;
        this.indexHelper = new FileSource(context.settings, false);
    }

    /**
     * Creates a fresh Quantizer for CellTree around the given settings; both constructors leave
     * the executors and pool empty until runSync.
     */
    public ChunkCacheLoader(@NotNull ImportSettings ac) {
        this.context = new Quantizer<>(CellTree.class, null, ac);
        this.indexHelper = new FileSource(ac, false);
    }


    /**
     * Clears the buffer and puts it back at the tail of the pool; when the pool already holds
     * maxBuffers entries the buffer is simply not added, which shrinks the pool back toward the
     * cap.
     */
    public static void offerBuffer(List<SegmentWriter> entries, int maxBuffers, SegmentWriter buffer) {
        synchronized (entries) {
            if (entries == null || entries.size() >= maxBuffers) {
                return;
            }

            buffer.clear();
            entries.add(buffer);
        }
    }

    /**
     * Takes the head of the pool, or null when the pool is empty, under the same lock as the other
     * pool helpers.
     */
    public static SegmentWriter pollBuffer(List<SegmentWriter> entries) {
        synchronized (entries) {
            if (entries == null || entries.isEmpty()) {
                return null;
            } else {
                return entries.remove(0);
            }
        }
    }


    /**
     * Adds one new direct buffer for BUFFER_ENTRIES points of the codec's size, without checking
     * maxBuffers; adjustBuffers raises the cap alongside.
     */
    public static void fillBuffer(List<SegmentWriter> entries, Codec f) {
        synchronized (entries) {
            if (entries == null) {
                return;
            }

            entries.add(new SegmentWriter("", ByteBuffer.allocateDirect(BUFFER_ENTRIES * f.getPointSize()), BUFFER_ENTRIES));
        }
    }

    /**
     * Removes the head buffer from the pool; an empty pool is left as it is.
     */
    public static void discardBuffer(List<SegmentWriter> entries) {
        synchronized (entries) {
            if (entries == null || entries.isEmpty()) {
                return;
            }
            SegmentWriter buffer = entries.remove(0);
            buffer = null;
        }
    }


    /**
     * Pairs two already-completed futures so that runSync runs on the default async executor (the
     * common pool); the returned future completes with whatever runSync returns.
     */
    public CompletableFuture<Exception> runAsync(ProgressTracker progressTracker, Consumer<String> n) {
        return CompletableFuture.completedFuture(progressTracker).
                thenCombineAsync(CompletableFuture.completedFuture(n), this::runSync);
    }

    public Exception runSync(ProgressTracker progressTracker, Consumer<String> n) {
        // A null tracker or a null consumer is replaced by a default and the call repeated, so
        // with both null there are two nested calls before work starts.
        if (progressTracker == null) {
            return runSync(new ProgressTracker(), n);
        } else if (n == null) {
            return runSync(progressTracker, System.out::println);
        } else {
            // The consumer is stored in the settings so code holding only the settings can report
            // messages too.
            getSettings().messageHandler = n;
        }

        context.setTimestamp(getSettings().date.getTime());
        long startTime = System.currentTimeMillis();
        n.accept(strings[96]);
        n.accept(strings[63]);
        this.startTime = System.currentTimeMillis();


        List<LineSource> entries;
        try {
            // Must run first: besides scanning, it creates the executors that the header task and
            // the TransferScheduler below use.
            entries = getScanEntries();
        } catch (IncorrectFormatException badLine) {
            n.accept(badLine.getMessage());
            return badLine;
        }

        if (CollectionUtils.isEmpty(entries)) {
            return new IllegalArgumentException(strings[70]);
        }
        // Both counts start from the scanned point count; blockBytes keeps it while totalPoints is
        // later overwritten by the monitor.
        this.blockBytes = scanResult.pointCount;
        this.totalPoints = this.blockBytes;

        n.accept(strings[50] + getMode().name());
        n.accept(strings[55] + totalPoints);
        n.accept(strings[72] + entries.size());
        // Set by the last stage of the processing chain; drainQueue ends only after it is true and
        // the pending queue is empty.
        AtomicBoolean finished = new AtomicBoolean(false);
        context.prepare();

        // Captured once so the memory monitor measures free memory against the heap limit rather
        // than the heap size at a given moment.
        long maxHeap = Runtime.getRuntime().maxMemory();
        // Reset on every run, so any adjustBuffers change from an earlier run is lost here.
        maxBuffers = 500;
        try {
            for (int i = 0; i < maxBuffers; i++) {
                // Each buffer holds BUFFER_ENTRIES points; with a 20-byte point that is 2,000,000
                // bytes, so 500 buffers reserve about 1 GB of direct memory.
                this.entries.add(new SegmentWriter("", ByteBuffer.allocateDirect(BUFFER_ENTRIES * getSettings().source.getPointSize()), BUFFER_ENTRIES));
            }
        } catch (Exception | OutOfMemoryError outOfMemoryError) {
            // Direct allocation can fail with OutOfMemoryError, which the catch also covers; the
            // partly filled pool is kept and the run returns the wrapped error.
            active = false;
            Log.LOGGER.debug(Log.stackTraceOf(outOfMemoryError));

            n.accept(strings[25] + outOfMemoryError.getMessage());
            return new Exception(outOfMemoryError);
        }
        active = true;
        n.accept(strings[17]);


        BoundingBox2 predefinedBounds;
        // The settings' progressReporter field carries caller-supplied bounds (run puts them
        // there); only when they are not valid are bounds computed from the inputs for the read
        // mode.
        if (BoundingBox2.isValid(context.settings.progressReporter)) {
            predefinedBounds = new BoundingBox2(context.settings.progressReporter);
        } else {
            predefinedBounds = new BoundingBox2(getMode().computeBounds(entries, getSettings()));
        }

        // Grows the bounds into a cube whose edge is blockLimit times actionScale times a power of
        // two, so it splits evenly into base blocks.
        BoundingBox2 bounds = createBlock(predefinedBounds.getCenter(), predefinedBounds.getSize(), getSettings().blockLimit, getSettings().actionScale);

        n.accept(strings[6] + bounds);
        // The enlarged bounds, not the input bounds, become the context bounds and the tree bounds
        // below.
        context.bounds = bounds;


        // Runs in parallel with processing: writes the block header with FLAT layout and the input
        // file name as a property, then rescans the output folder and reports its file count.
        indexExecutor.submit(() -> {
            try {
                ObjectProperties properties = new ObjectProperties();
                properties.put(strings[21], getSettings().path.getFileName());

                BlockWriter.write(bounds, new FileOutputStream(context.getOutputFile()), getSettings().blockLimit, LayoutMode.FLAT, getSettings(), properties);
                indexHelper.scan(getSettings().output);
                n.accept(strings[20] + indexHelper.getFileCount() + strings[27]);
            } catch (IOException e) {
                // A failed header write clears active, which also stops both monitor loops.
                active = false;
                Log.LOGGER.error(strings[58]);
                Log.LOGGER.error(Log.stackTraceOf(e));
                n.accept(strings[79]);
            }
        });

        //start processing input
        n.accept("");
        n.accept(strings[90]);


        try {
            // Throwable is caught so that an OutOfMemoryError while building the tree ends the run
            // with an error result.
            tree = new CellTree(bounds, getSettings());
        } catch (Throwable e) {
            Log.LOGGER.debug(Log.stackTraceOf(e));
            n.accept(strings[57] + e.getMessage());
            active = false;
            return new Exception(e);
        }

        // Counted down once by the last stage of the processing chain and once in drainQueue's
        // finally block; await returns only after both sides are done.
        CountDownLatch countDownLatch = new CountDownLatch(2);


        Object root = tree.getRoot();
        try {
            // Only an OctreeCell root can feed the TransferScheduler; any other root type ends the
            // run with an IllegalArgumentException.
            if (root instanceof OctreeCell localRoot) {

                // The scheduler receives the pool and the pending queue, so it takes empty buffers
                // from the same pool that drainQueue refills.
                pipeline = new TransferScheduler(ioExecutor, BUFFER_ENTRIES, pendingQueue, this.entries, getSettings(), localRoot);
                pipeline.attach(progressTracker, n);


                //report progress while processing runs
                Thread monitorThread = new Thread(() -> {
                    // Reports while active and no exception is seen; while the scheduler is not
                    // busy it skips the report and checks again at once.
                    Exception caughtException = null;
                    while (caughtException == null && isActive()) {
                        if (!pipeline.isBusy()) {
                            continue;
                        }
                        System.out.printf(strings[23]);
                        progress = pipeline.getProgress();
                        totalPoints = pipeline.getTotalPoints();

                        // Bytes read plus bytes written over total point bytes: with 1,000,000
                        // points of 20 bytes and 5,000,000 bytes each read and written, the
                        // fraction is 0.5.
                        progressFraction = (float) (totalBytesWritten + totalBytesRead) / (totalPoints * getSettings().source.getPointSize());

                        progressTracker.accept(progress, progressFraction);

                        n.accept(strings[56] + this.entries.size() + strings[95] + pipeline.getOutputQueue().size() + strings[16] + pendingQueue.size() + strings[19] + DateUtils.formatElapsed(this.startTime) + "\r");

                        System.out.printf(String.format(strings[12],
                                100.0f * progress, 100.0f * progressFraction) + strings[36]);
                        //wait until next interval
                        try {
                            // A finished scheduler hands over its exception; a non-null one ends
                            // the loop, otherwise polling goes on until active is cleared.
                            if (pipeline.isDone()) {
                                caughtException = pipeline.getException();
                                continue;
                            }
                            Thread.sleep(1000);
                        } catch (InterruptedException ex) {
                            caughtException = ex;
                        }
                    }
                    if (caughtException != null) {
                        n.accept(strings[57] + caughtException.getMessage());
                    }
                });
                monitorThread.start();

                Thread memoryMonitorThread = new Thread(() -> {
                    boolean poolDrained = false;
                    while (!poolDrained) {
                        // the check runs before the pass, so one last pass follows once it fails
                        poolDrained = !isActive() || pipeline.isDone();

                        java.lang.Runtime runtime = java.lang.Runtime.getRuntime();
                        // Heap not yet claimed from the system counts as free, so free memory is
                        // measured against maxHeap rather than against the current heap size.
                        long freeMemory = runtime.freeMemory() + (maxHeap - runtime.totalMemory());

                        String elapsed = DateUtils.elapsedSince(getStartTime());

                        // Sets the scheduler's memoryReserved flag below 5% free and clears it
                        // only above 30%, so it does not flap: with a 4096 MiB limit it is set
                        // under 204.8 MiB and cleared over 1228.8 MiB.
                        if (freeMemory < maxHeap * 0.05 && !pipeline.memoryReserved) {
                            String message = String.format(strings[38], freeMemory);
                            Log.LOGGER.debug(message + elapsed);

                            appendLog(getSettings().output.toString(), strings[18], message + elapsed + "\n");
                            n.accept(strings[74] + message);

                            pipeline.memoryReserved = true;
                        } else if (pipeline.memoryReserved && freeMemory > maxHeap * 0.3) {
                            String message = String.format(strings[47], freeMemory);
                            appendLog(getSettings().output.toString(), strings[43], message + elapsed + "\n");
                            Log.LOGGER.debug(message + elapsed + "\n");
                            n.accept(strings[7] + message);

                            pipeline.memoryReserved = false;
                        }
                    }
                });

                memoryMonitorThread.start();


                //Process the input points
                CompletableFuture<Boolean> processingFuture = pipeline.start3(
                                new ArrayDeque<LineSource>(entries), totalPoints, maxBuffers, threadCount)
                        .thenApplyAsync(i -> {
                            Log.LOGGER.info(strings[31]);
                            return true;
                        }).exceptionally(th -> {
                            Log.LOGGER.error(strings[48]);
                            Log.LOGGER.error(Log.stackTraceOf(th));
                            Log.LOGGER.error(strings[46]);
                            n.accept(strings[57] + Log.stackTraceOf(th));
                            return false;
                        }).thenApplyAsync(fileProcessingSuccessful -> {
                            // Runs after success and after failure alike, since exceptionally
                            // turned a failure into false; finished must be set before the
                            // countdown so that drainQueue can see the end of input.
                            finished.set(true);
                            countDownLatch.countDown();
                            return fileProcessingSuccessful;
                        });


                //Process output points:
                Consumer<Long> pointProcessingPFunc = totalBytes -> {
                    float fraction = (float) totalBytes / (totalPoints * getSettings().source.getPointSize());
                };
                // The drain task runs on the index executor and receives this loader so it can
                // read the current buffer cap each time it returns a buffer.
                Future<Boolean> pointProcessingFuture = indexExecutor.submit(() -> drainQueue(countDownLatch, pendingQueue, this.entries, this,
                        finished, getSettings(), context, progressTracker, n));


                // Once the latch opens both tasks have finished their work, so the get calls only
                // collect the results; a false result is reported but does not stop the final
                // write below.
                countDownLatch.await();
                boolean inputProcessingSuccess = processingFuture.get();
                boolean dataWriteSuccess = pointProcessingFuture.get();

                if (!inputProcessingSuccess) {
                    String m = strings[8];
                    Log.LOGGER.error(m);
                    n.accept(strings[57] + m);
                }

                if (!dataWriteSuccess) {
                    String m = strings[11];
                    Log.LOGGER.error(m);
                    n.accept(strings[57] + m);
                }
            } else {
                String errorMessage = strings[14];
                Log.LOGGER.error(errorMessage);
                n.accept(strings[57] + errorMessage);
                active = false;
                return new IllegalArgumentException(errorMessage);
            }
        } catch (InterruptedException e) {
            active = false;
            Log.LOGGER.error(strings[94]);
            // Restores the interrupt flag so callers of runSync can still see the interruption.
            Thread.currentThread().interrupt();
            return e;
        } catch (ExecutionException e) {
            // Raised by the get calls when a task itself threw; the ExecutionException is returned
            // as is.
            active = false;
            Log.LOGGER.error(strings[77]);
            Log.LOGGER.error(Log.stackTraceOf(e));
            return e;
        } catch (Throwable e) {
            active = false;
            Log.LOGGER.error(strings[92]);
            Log.LOGGER.error(Log.stackTraceOf(e));
            return new Exception(e);
        }
        // Final values recomputed after both tasks are done, so the percent getters give the end
        // state.
        progress = pipeline.getProgress();
        progressFraction = (float) (totalBytesWritten + totalBytesRead) / (totalPoints * getSettings().source.getPointSize());

        System.out.println(strings[4]);
        Log.LOGGER.debug(String.format(strings[2],
                (double) (System.currentTimeMillis() - startTime) / 1000));

        n.accept(String.format(strings[49],
                (double) (System.currentTimeMillis() - startTime) / 1000));

        Log.LOGGER.debug(String.format(strings[65], totalPoints));
        n.accept(String.format(strings[81], totalPoints));


        // Finishing and saving the context come after drainQueue's final flush, which has already
        // set the index table and data writer on it.
        dumpTree(tree, context.getOutputFile());
        context.finish();
        context.save();
        // Clearing active here also ends both monitor threads.
        active = false;
        String elapsed = DateUtils.elapsedSince(this.startTime);
        Log.LOGGER.info(strings[42] + elapsed);

        System.out.println(strings[5]);
        System.out.println(strings[30]);

        // Returns the scheduler's exception; run treats a null result as a successful import.
        return pipeline.getException();
    }


    /**
     * Example: size 100, faces 200, spacing 0.003 gives 8 levels, so the edge is 0.003 × 200 × 256
     * = 153.6 and the half size is 76.8, around the original center.
     */
    private BoundingBox2 createBlock(PointD3 blockOrigin, double size, int faces, double spacingX) {
        double blockSize = spacingX * faces * Math.pow(2, computeLevels(size, faces, spacingX));
        BoundingBox2 block = new BoundingBox2();
        block.setCenter(blockOrigin);
        block.setHalfSize(blockSize / 2);
        return block;
    }

    /**
     * Returns how many halvings of the bounds fit above one base block: 100 / 200 / 0.003 = 166.7,
     * log2 is 7.38, rounded up to 8. A size at or below one base block gives 0 or fewer levels, so
     * the cube is then no larger than one base block.
     */
    private static int computeLevels(double maxSize, int axes, double totalSpacing) {
        double value = maxSize / axes / totalSpacing;

        return (int) Math.ceil(Math.log(value) / Math.log(2));
    }

    private void dumpTree(CellTree tree, File treeIndexFile) {

        try (PrintWriter treeIndexStream = new PrintWriter(new BufferedOutputStream(new FileOutputStream(treeIndexFile, true)))) {

            tree.getRoot().traverse(Mode.BREADTH_FIRST, octreeNode -> {
                OctreeCell node = octreeNode;
                node.getId();
                long elementCount = node.getPointCount();

                return true;
            });
        } catch (IOException e) {
            Log.LOGGER.error(strings[45]);
            Log.LOGGER.error(Log.stackTraceOf(e));
        } catch (Throwable t) {
            Log.LOGGER.error(strings[10]);
            Log.LOGGER.error(Log.stackTraceOf(t));
        }
    }


    /**
     * Synchronized so that concurrent callers share one scan and one set of executors.
     */
    private synchronized List<LineSource> getScanEntries() {
        if (scanResult == null) {
            scanResult = scanInputs();
        }

        SourceScan scanCopy = scanResult;
        List<LineSource> entries = scanCopy.sources;

        // The input and scan executors are bound to the input disk root and the index executor to
        // the output disk root, which keeps each disk's I/O on its own executor.
        if (ioExecutor == null) {
            Path rootPath = scanCopy.root;
            Path loaderPath = getSettings().output.getRoot();

            ioExecutor = DiskExecutors.forPath(rootPath);
            indexExecutor = DiskExecutors.forPath(loaderPath);
            scanExecutor = DiskExecutors.forPath(rootPath);
            singleExecutor = Executors.newSingleThreadExecutor();
            // Leaves one core plus one per disk executor free: with 8 processors and 2 disk
            // executors that is 8 − 3 = 5 workers, then capped by threadLimit, for example to 4.
            int coresLeft = 1 + DiskExecutors.count();
            threadCount = Runtime.getRuntime().availableProcessors() - coresLeft;
            if (threadCount < 1) {
                Log.LOGGER.warn(strings[15]);
                threadCount = 1;
            }
            if (threadCount > getSettings().threadLimit) {
                Log.LOGGER.warn(String.format(strings[82], threadCount, coresLeft, getSettings().threadLimit, coresLeft));
                threadCount = getSettings().threadLimit;
            }
        }

        return entries;
    }

    /**
     * The target path is built by plain string concatenation of folder, prefix and a fixed suffix,
     * and the file is opened in append mode; any failure is logged at debug level and otherwise
     * ignored.
     */
    public static void appendLog(String filePath, String prefix, String message) {
        try {
            BufferedWriter out = new BufferedWriter(new FileWriter(filePath + prefix + strings[41], true));
            out.append(message);
            out.close();
        } catch (Exception e) {
            Log.LOGGER.debug(Log.stackTraceOf(e));
        }
    }


    /**
     * Removes buffers from the queue and distributes their points into per-node buffers,
     * writing out node buffers once the buffered data grows too large.
     */
    private static boolean drainQueue(CountDownLatch countDownLatch, Queue<SegmentWriter> pendingQueue, ArrayList<SegmentWriter> entries, ChunkCacheLoader parentLoader,
                                      AtomicBoolean done, ImportSettings importSettings, Quantizer<CellTree> context, ProgressTracker progressTracker, Consumer<String> n) {

        // Any Throwable that escapes the loop ends the task with false; the finally block counts
        // the latch down on every exit, without which runSync's await would never return.
        try {

            // One SegmentBuffer per tree node, collecting that node's points across many input
            // buffers until they are flushed to the node or written in the final flush.
            Map<OctreeCell, SegmentBuffer> parentNodeBuffers = new HashMap<>();


            long startTime = System.currentTimeMillis();


            long totalWriteBytes = 0;
            long individualWrites = 0;
            long totalBufferTimes = 0;
            long totalDistributeTimes = 0;


            // Scratch space big enough for one full input buffer, reused by every distribute call.
            byte[] r = new byte[BUFFER_ENTRIES * importSettings.source.getPointSize()];


            String logFilePath = importSettings.output.toString();

            while (true) {
                // Ends only when input is finished and the queue is empty, and checks in that
                // order, so a buffer queued just before finished was set is still drained.
                if (done.get() && pendingQueue.isEmpty()) {
                    flushChunks(pendingQueue, importSettings, context, n, parentNodeBuffers);
                    return true;
                }
                try {

                    long bufferStart = System.nanoTime();
                    SegmentWriter buffer = pendingQueue.poll();
                    // An empty poll just loops again; the buffer is never null past this point.
                    if (buffer == null) {
                        continue;
                    } else if (buffer.ready) {
                        // A ready buffer is the last of its source: it is logged and the tracker
                        // marks that source as finished before its points are distributed.
                        String message = strings[54] + buffer.name;
                        appendLog(logFilePath, strings[75], message + "\n");
                        Log.LOGGER.debug(message + "\n");
                        n.accept(message);
                        progressTracker.markFinished(buffer.name);
                    }
                    totalBufferTimes += System.nanoTime() - bufferStart;


                    if (buffer != null) {
                        long groupStart = System.nanoTime();
                        // Copies each point into the SegmentBuffer of its node and returns the
                        // bytes distributed.
                        int writeBytes = buffer.distribute(parentNodeBuffers, r);
                        if (writeBytes + buffer.getGapBytes() != buffer.getDataBytes()) {
                            System.out.println();
                        }


                        totalDistributeTimes += System.nanoTime() - groupStart;
                        totalWriteBytes += writeBytes;
                        individualWrites++;

                        // The gap bytes go into the read total and the data bytes into the entry
                        // total, which feeds the monitor's progress fraction.
                        totalBytesRead += buffer.getGapBytes();
                        totalEntryCount += buffer.getDataBytes();

                        if (buffer.finished) {
                            appendLog(logFilePath, strings[88], strings[13] + buffer.name + "\n");
                            Log.LOGGER.debug(strings[53] + buffer.name + "\n");
                            n.accept(strings[53] + buffer.name);
                        }


                        // The emptied buffer goes back to the pool using the loader's current cap,
                        // so a cap lowered by adjustBuffers takes effect here.
                        offerBuffer(entries, parentLoader.getMaxBuffers(), buffer);
                    }
                    long currentTime = System.currentTimeMillis();
                    // Buffered node data is checked at most every 10 seconds, and also whenever
                    // the queue has run dry.
                    boolean statsInterval = currentTime > startTime + 10000;
                    if (statsInterval || pendingQueue.isEmpty()) {
                        double elapsedTime = (currentTime - startTime) / (double) 1000;
                        int mbWritten = (int) (totalWriteBytes / (1024 * 1024));
                        individualWrites = 0;
                        totalWriteBytes = 0;
                        startTime = currentTime;


                        //sort all buffers
                        List<SegmentBuffer> sortedBatchBuffers = parentNodeBuffers.values().
                                stream().collect(Collectors.toList());
                        // Node buffers are flushed starting from the head of the order that
                        // SegmentBuffer's comparison gives.
                        Collections.sort(sortedBatchBuffers);
                        Deque<SegmentBuffer> sortedBuffers = new ArrayDeque<>(sortedBatchBuffers);

                        long currentLimit = sortedBuffers.stream().mapToLong(SegmentBuffer::size).sum();


                        int removeCount = 0;
                        long removeSize = 0;
                        while (true) {
                            // Flushes head buffers until at most 10 MiB (10,485,760 bytes) stay
                            // buffered: with 6, 3 and 2 MiB in that order, the total of 11 MiB
                            // drops to 5 after the first flush and the loop stops.
                            if (currentLimit > MAX_FILE_BYTES) {
                                SegmentBuffer b = sortedBuffers.remove();
                                int size = b.size();
                                removeSize += size;
                                totalWriteBytes += size;
                                totalBytesWritten += size;
                                currentLimit -= size;
                                SegmentWriter.flushToNode(b.getNode(), null, b);
                                // The two-argument remove drops the entry only while it still maps
                                // to this buffer; the node then gets a new buffer when more of its
                                // points arrive.
                                parentNodeBuffers.remove(b.getNode(), b);

                                removeCount += 1;
                            } else {
                                break;
                            }

                        }
                    }
                } catch (IOException e) {
                    // Errors of one pass are logged and the loop goes on with the next buffer, so
                    // one bad buffer does not end the drain.
                    Log.LOGGER.error(strings[69]);
                    Log.LOGGER.error(Log.stackTraceOf(e));
                } catch (Exception e) {
                    Log.LOGGER.error(strings[26]);
                    Log.LOGGER.error(Log.stackTraceOf(e));
                }

            }
        } catch (Throwable t) {
            Log.LOGGER.error(strings[61]);
            Log.LOGGER.error(Log.stackTraceOf(t));
            return false;
        } finally {
            countDownLatch.countDown();
        }
    }

    /**
     * Final flush: every node buffer still held goes through writeData, then the write time, the
     * byte total and the queue size are reported.
     */
    private static void flushChunks(Queue<SegmentWriter> pendingQueue, ImportSettings importSettings,
                                    Quantizer<CellTree> context, Consumer<String> n, Map<OctreeCell,
            SegmentBuffer> parentNodeBuffers) throws IOException, FileNotFoundException {
        long flushTime = System.currentTimeMillis();

        List<SegmentBuffer> sortedBuffers = parentNodeBuffers.values().
                stream().collect(Collectors.toList());
        long currentLimit = sortedBuffers.stream().mapToLong(SegmentBuffer::size).sum();
        Log.LOGGER.debug(String.format(strings[78], currentLimit, sortedBuffers.size()));

        // Unlike the interim flushes this writes all remaining buffers regardless of their total
        // size.
        writeData(importSettings, context, sortedBuffers);

        // Only records time for final flush (not interim writes)
        Duration writeTime = Duration.ofMillis(System.currentTimeMillis() - flushTime);


        Log.LOGGER.debug(String.format(strings[32], writeTime.toString()));
        n.accept(String.format(strings[40], writeTime.toString()));

        Log.LOGGER.debug(String.format(strings[71], totalBytesWritten));
        n.accept(String.format(strings[66], totalBytesWritten));

        Log.LOGGER.debug(String.format(strings[84], totalBytesWritten / 20));
        n.accept(String.format(strings[60], totalBytesWritten / 20));


        Log.LOGGER.debug(String.format(strings[76], pendingQueue.size()));
        n.accept(String.format(strings[44], pendingQueue.size()));
    }

    /**
     * Writes buffers to a data file and an index file.
     */
    private static void writeIndex(ImportSettings importSettings, List<SegmentBuffer> parentNodeBuffers) throws IOException, FileNotFoundException {

        File indexFile = importSettings.output.resolve(strings[37]).toFile();

        long indexFileOffset = 0;
        File dataFile = importSettings.output.resolve(strings[64]).toFile();

        FileUtil.prepareFile(dataFile);
        FileUtil.prepareFile(indexFile);

        try (PrintWriter writer = new PrintWriter(new BufferedOutputStream(new FileOutputStream(indexFile)));
             BufferedOutputStream dataStream = new BufferedOutputStream(new FileOutputStream(dataFile))) {
            //write data and index files to disk
            for (SegmentBuffer buffer : parentNodeBuffers) {

                int bufferSize = buffer.size();
                totalBytesWritten += bufferSize;
                OctreeCell parentNode = buffer.getNode();

                long unmapped = parentNode.getPointCount();

                if (parentNode.getFile().exists() || unmapped > importSettings.pointLimit) {
                    SegmentWriter.flushToNode(parentNode, null, buffer);
                    continue;
                }
                //write index and data files
                writer.printf(strings[35], parentNode.getId(), indexFileOffset, bufferSize);
                buffer.writeTo(dataStream);
                indexFileOffset += bufferSize;
            }
            dataStream.flush();
        }

    }


    /**
     * Writes point groups to the data file.
     */
    private static void writeData(ImportSettings importSettings, Quantizer<CellTree> context, List<SegmentBuffer> parentNodeBuffers) throws IOException, FileNotFoundException {

        // The data file name comes from the source format; prepareFile readies the file before it
        // is opened for writing.
        File dataFile = importSettings.output.resolve(importSettings.source.getFormat().getDataFileName()).toFile();
        FileUtil.prepareFile(dataFile);
        Log.LOGGER.info(strings[73] + dataFile);

        long byteTotal = 0;
        try (DataOutputStream resultStream = new DataOutputStream(new FileOutputStream(dataFile))) {
            ByteArrayOutputStream dataBuffer = new ByteArrayOutputStream();
            context.format = Quantizer.DEFAULT_FORMAT;

            // Builds the index table first; buffers for nodes that already have a file or too many
            // points are flushed to their nodes there and left out of the table.
            WriteSummary writeVarsFlat = writeEntries(parentNodeBuffers, importSettings.pointLimit, dataBuffer);

            long flatEntryCount = writeVarsFlat.dataBytes;
            int entryCount = (int) writeVarsFlat.entryCount;
            context.entryCount = entryCount;
            context.indexData = dataBuffer;
            context.dataSize = flatEntryCount;
            // Writes the node data when the context calls it, skipping exactly the buffers
            // writeEntries left out; both filters must stay the same, or the offsets in the table
            // would not match the data.
            context.dataWriter = () -> {
                long totalSize = 0;
                try {
                    for (SegmentBuffer buffer : parentNodeBuffers) {
                        int bufferSize = buffer.size();
                        OctreeCell reader = buffer.getNode();

                        long unmapped = reader.getPointCount();

                        // An IOException stops the writing and is logged at debug level; the bytes
                        // written so far are still returned.
                        if (reader.getFile().exists() || unmapped > importSettings.pointLimit) {
                            continue;
                        }
                        buffer.writeTo(resultStream);
                        totalSize += bufferSize;
                    }
                } catch (IOException e) {
                    Log.LOGGER.debug(Log.stackTraceOf(e));

                }
                return totalSize;
            };

            // The context writes through resultStream, which calls dataWriter; the returned byte
            // total is checked against the file length once the stream is closed.
            context.beginWrite();
            byteTotal = context.write(resultStream, b -> {
            });

            Log.LOGGER.info(strings[28] + byteTotal + strings[24]);

        }
        // Read after the try block so that all buffered bytes have been written and the file
        // closed.
        long dataFileSize = dataFile.length();

        // A mismatch is only logged, with one message when the file is larger than the settings'
        // maxFileBytes and another otherwise.
        if (byteTotal != dataFileSize) {
            if (dataFileSize > context.settings.maxFileBytes) {

                Log.LOGGER.error(strings[83] + byteTotal
                        + Integer.MAX_VALUE + strings[89]
                        + strings[9] + dataFileSize + strings[22]);

            } else {
                Log.LOGGER.error(strings[39] + byteTotal + strings[1] + dataFileSize + strings[33]);

            }
        }
    }


    /**
     * Each table record is 16 bytes: node key, data offset and size. For kept buffers of 400 and
     * 250 bytes the records are (k1, 0, 400) and (k2, 400, 250), giving 650 data bytes and 2
     * entries.
     */
    private static WriteSummary writeEntries(List<SegmentBuffer> parentBuffers, long y,
                                             ByteArrayOutputStream dataBuffer) throws IOException {
        long flatEntryCount = 0;
        int entryCount = 0;
        DataOutputStream dataBufferStream = new DataOutputStream(dataBuffer);
        long nodeDataBytes = 0;
        for (SegmentBuffer buffer : parentBuffers) {

            int bufferSize = buffer.size();
            totalBytesWritten += bufferSize;
            OctreeCell reader = buffer.getNode();

            long unmapped = reader.getPointCount();

            // A node that already has a file, or has more points than y, gets its buffer appended
            // to its own file instead of the flat data file.
            if (reader.getFile().exists() || unmapped > y) {
                SegmentWriter.flushToNode(reader, null, buffer);
                continue;
            }

            // The offset is stored as an int, so offsets stay correct only while the flat data is
            // under 2 GiB.
            dataBufferStream.writeLong(reader.getKey());
            dataBufferStream.writeInt((int) nodeDataBytes);
            dataBufferStream.writeInt(bufferSize);
            nodeDataBytes += bufferSize;
            entryCount += 1;
        }
        // The summary's data bytes are the offsets' end, which matches what dataWriter writes for
        // the same buffers.
        flatEntryCount = nodeDataBytes;

        return new WriteSummary(flatEntryCount, entryCount);
    }


    /**
     * Scans the input sources asynchronously.
     */
    public CompletableFuture<SourceScan> scanAsync() {
        // Runs scanInputs on the common pool without storing the result, so a later getScanEntries
        // still performs its own scan.
        return CompletableFuture.supplyAsync(this::scanInputs);
    }

    /**
     * Lists the sources for the read mode, sets the default header and source format in the
     * settings, and picks the disk root that getScanEntries binds the input executors to.
     */
    private SourceScan scanInputs() {

        ItemOptions mode = getMode();
        List<LineSource> entries;
        Path boundsScanRoot = null;

        entries = mode.listSources(this, getSettings());

        // No sources gives a scan with null sources and root, which runSync then rejects as empty
        // input.
        if (entries.isEmpty()) {
            return new SourceScan(null, null);
        }
        getSettings().header = Defaults2.createDefault();
        // The source format is set here, before runSync uses its point size to size the pool
        // buffers.
        getSettings().source = Cell.find(getSettings().header, 0, Defaults2.formatClass)[0];

        // PTS and LOCATORS use the root of the input path, E57 the root of the first field's file;
        // any other mode leaves the root null.
        switch (mode) {
            case PTS:
            case LOCATORS:
                boundsScanRoot = getSettings().path.getRoot();
                break;
            case E57:
                boundsScanRoot = getSettings().fields.get(0).file.toPath().getRoot();
                break;
        }

        return new SourceScan(entries, boundsScanRoot);
    }

    /**
     * Command-line entry point.
     */
    /**
     * Sorts the points of the input file (written in the format) into a chunked tree in the output folder,
     * within the bounds when they are valid, with at most blockLimit points a block. The messages go to the
     * consumer, or to the log file in tmp when it is null. True when the import ends without an error.
     */
    public static boolean run(Path input, PointListFormat format, Path output, Path tmp, BoundingBox2 bounds,
                              Consumer<String> messages, int blockLimit, ProgressTracker tracker) {
        // Invalid arguments return false at once, without creating a loader.
        if (input == null || output == null || format == null || !input.toFile().isFile()) {
            return false;
        }
        ImportSettings ac = new ImportSettings();
        ac.path = input;
        ac.output = output;
        ac.transform = new PointD2(0.0, 0.0);
        ac.channel = ImageEncoder.DEFAULT_CONTAINER;
        ac.filter = PointQuality.octreeFilterPointQuality;
        ac.actionScale = ImportSettings.EPSILON_COARSE;
        ac.effortScale = ImportSettings.EPSILON_FINE;
        ac.depthLimit = 4;
        ac.actionLevel = 2;
        ac.overwrite = true;
        ac.flatOutput = true;
        // One value sets both the point limit that decides which nodes get their own file and the
        // block limit used to size the cube.
        ac.pointLimit = blockLimit;
        ac.blockLimit = blockLimit;
        // Passing the bounds through progressReporter lets runSync use them instead of computing
        // bounds from the input.
        ac.progressReporter = bounds;
        // Points whose index is −1 are filtered out.
        ac.pointPredicate = p -> p.getIndex() != -1;
        ac.readMode = ItemOptions.LOCATORS;
        ac.date = new Date();
        // Without a consumer, each message is appended as a line to a log file in tmp, or in the
        // output folder when tmp is null.
        Consumer<String> log = messages != null ? messages
                : m -> appendLog(tmp != null ? tmp.toString() : output.toString(), File.separator, m + "\n");
        Exception e = new ChunkCacheLoader(ac).runSync(tracker, log);
        if (e != null) {
            Log.LOGGER.error(Log.stackTraceOf(e));
        }
        // True only when runSync returned no exception; any exception is logged first.
        return e == null;
    }

    /**
     * Interactive run: asks for an input path and an output folder, applies defaults and
     * command-line overrides, runs the import and waits for a key before exiting.
     */
    public static void main(String[] args) {
        double st = System.currentTimeMillis();

        ResourceCache.registry.initialize();
        InputStreamReader inReader = new InputStreamReader(System.in);
        BufferedReader reader = new BufferedReader(inReader);
        Path p = null;

        // Asks again until the entered path exists; an unparsable path prints a message and also
        // asks again.
        while (p == null) {
            System.out.println(strings[86]);

            String line = "";
            try {
                p = Paths.get(reader.readLine());
                if (!p.toFile().exists()) {
                    System.out.println(strings[93]);
                    p = null;
                }
            } catch (InvalidPathException e) {
                System.out.println(strings[34]);
                p = null;
            } catch (IOException ex) {
                Log.LOGGER.debug(Log.stackTraceOf(ex));
            }
        }


        Path pp = null;
        String line = "";
        while (pp == null) {
            System.out.println(strings[67]);

            try {
                line = reader.readLine();
                Path p2 = Paths.get(line);
                // An existing folder that contains files is refused; a path that does not exist,
                // or an empty folder, is accepted.
                if (p2.toFile().exists() && p2.toFile().listFiles().length > 0) {
                    System.out.println(strings[52]);
                } else {
                    pp = p2;

                }
            } catch (InvalidPathException e) {
                System.out.println(strings[85]);
                pp = null;
            } catch (IOException ex) {
                Log.LOGGER.debug(Log.stackTraceOf(ex));
            }
        }


        ImportSettings ac = new ImportSettings();
        ac.fields = null;
        ac.output = pp;
        ac.prefix = "";

        ac.path = p;
        ac.transform = new PointD2(0.0, 0.0);
        ac.setMaxThreads(50);
        ac.offset = 0;
        ac.channel = ImageEncoder.DEFAULT_CONTAINER;
        ac.filter = PointQuality.octreeFilterPointQuality;
        ac.actionScale = 0.003f;
        ac.effortScale = 0.001f;
        ac.depthLimit = 4;
        ac.actionLevel = 2;
        ac.step = 1;
        ac.overwrite = true;
        ac.pointLimit = 200;
        ac.blockLimit = 200;

        ac.flatOutput = true;
        // Leaves two processors free by default; getScanEntries later clamps its computed worker
        // count to this limit.
        ac.threadLimit = Runtime.getRuntime().availableProcessors() - 2;

        ac.pointPredicate = args1 -> args1.getIndex() != -1;
        ac.readMode = ItemOptions.LOCATORS;
        ac.date = new Date();


        // Arguments are applied after the defaults, so they override them.
        parseArgs(ac, args);


        ChunkCacheLoader chunkCacheLoader = new ChunkCacheLoader(ac);
        ProgressTracker progressTracker = new ProgressTracker();
        Runnable t = () -> {
        };


        // The scheduled task does nothing; it starts after 10 seconds, repeats every 100 ms, and
        // is cancelled once the import finishes.
        ScheduledFuture<?> monitorFuture = Executors.newSingleThreadScheduledExecutor()
                .scheduleAtFixedRate(t, 10000, 100, TimeUnit.MILLISECONDS);

        CountDownLatch finishedFlag = new CountDownLatch(1);

        // The latch is counted down when runSync's result arrives, letting the main thread go on
        // to the closing messages.
        chunkCacheLoader.runAsync(progressTracker, System.out::println).
                thenAccept(e -> finishedFlag.countDown());


        try {
            finishedFlag.await();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }

        String dur = DateUtils.elapsedSince(Log.startTime);

        monitorFuture.cancel(false);
        System.out.println(strings[0]);
        Log.LOGGER.info(strings[3] + dur);
        System.out.printf(strings[62]);


        try {
            // Waits for one key press before System.exit ends the JVM.
            reader.read();
        } catch (IOException e) {
            Log.LOGGER.error(Log.stackTraceOf(e));
        }

        System.exit(0);
    }

    /**
     * Flags taking a value read the next argument and skip past it; toggle flags flip the current
     * setting, so giving one twice restores the default.
     */
    private static void parseArgs(ImportSettings ac, String[] args) {
        {
            for (int i = 0; i < args.length; i++) {
                try {
                    String arg = args[i];
                    if (arg.equals(strings[68])) {
                        // A bad number here is caught by the outer handler, which prints the
                        // offending argument.
                        ac.actionScale = Float.parseFloat(args[++i]);
                    } else if (arg.equals(strings[51])) {
                        try {
                            ac.setMaxThreads(Integer.parseInt(args[++i]));
                        } catch (NumberFormatException ex) {
                            // The index has already moved past the flag, so the message shows the
                            // bad value rather than the flag.
                            System.out.println(strings[29] + args[i]);
                        }
                    } else if (arg.equals(strings[80])) {
                        try {
                            ac.blockLimit = Integer.parseInt(args[++i]);
                        } catch (NumberFormatException ex) {
                            System.out.println(strings[59] + args[i]);
                        }
                    } else if (arg.equals(strings[91])) {
                        // Toggles relative to the value set in main, which is true there, so the
                        // flag turns flat output off.
                        ac.flatOutput = !ac.flatOutput;
                    } else if (arg.equals(strings[97])) {
                        ac.overwrite = !ac.overwrite;
                    }
                } catch (NumberFormatException ex) {
                    System.out.println(strings[87] + args[i]);
                }
            }
        }
    }


    public ArrayList<SegmentWriter> getEntries() {
        return entries;
    }

    public Queue<SegmentWriter> getPendingQueue() {
        return pendingQueue;
    }

    /** The state shared by the writers of one import. */
    public static Counter[] getSharedState() {
        return sharedState;
    }

    /**
     * Null until runSync has created the pipeline.
     */
    public Queue<SegmentWriter> getResults() {
        return pipeline != null ? pipeline.getOutputQueue() : null;
    }

    private ItemOptions getMode() {
        return getSettings().readMode;
    }

    public TransferScheduler getPipeline() {
        return pipeline;
    }

    public long getStartTime() {
        return startTime;
    }

    public CellTree getTree() {
        return tree;
    }

    public float getProgressPercent() {
        return 100f * progress;
    }

    public float getFractionPercent() {
        return 100f * progressFraction;
    }

    public Quantizer<CellTree> getContext() {
        return context;
    }

    /**
     * Null when no context is set; every use of the settings in this class goes through here.
     */
    public ImportSettings getSettings() {
        return (context == null) ? null : context.settings;
    }

    /**
     * Read by drainQueue on every buffer it returns, so changes take effect at once.
     */
    public int getMaxBuffers() {
        return maxBuffers;
    }

    public boolean isActive() {
        return active;
    }

    /**
     * A sign of 0 removes sizeDiff buffers and lowers the cap by sizeDiff, even when the pool runs
     * out before that many are removed; any other sign adds buffers and raises it. Example:
     * sizeDiff 50, sign 1, cap 500 gives 50 new buffers and a cap of 550.
     */
    public void adjustBuffers(int sizeDiff, int sign) {
        for (int i = 0; i < sizeDiff; i++) {
            if (sign == 0) {
                discardBuffer(entries);
            } else {
                fillBuffer(entries, getSettings().source);
            }
        }
        if (sign == 0) {
            maxBuffers -= sizeDiff;
        } else {
            maxBuffers += sizeDiff;
        }
    }

    /**
     * Registers the string before the lookup, so the returned index also covers a string seen for
     * the first time.
     */
    int resolveIndex(String rootString) {
        indexHelper.register(rootString);
        return indexHelper.indexOf(rootString);
    }
}
