/*
 * Runs render requests and progress notifications around one single-thread scheduled executor.
 * enqueue adds a request to a shared pending list, and a task repeating every 50 ms swaps that
 * list out and runs each request through buildResult. buildResult picks an origin when the request
 * lacks one and hands the request to a shape fitter, a route generator or a sphere fit, chosen by
 * kind. Listeners are kept in a copy-on-write list and called by notifyListeners. main builds a
 * sample point cloud and enqueues one request.
 */
package unnamed;

import app.image.PointQuality;
import app.math.Direction3;
import app.math.PointD3;
import app.math.Vec3d;

import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

import org.jogamp.vecmath.Tuple3d;

public class TaskScheduler {

    /**
     * Names each worker thread from the string table, so it is built in the static initializer
     * only after that table.
     */
    private static final ThreadFactory threadFactory;

    // single worker thread running submitted tasks and the periodic flush
    private static final ScheduledExecutorService executor;
    
    // listeners on Progress changes
    private static List<ProgressListener2> listeners;

    /**
     * Requests waiting for the next flush; enqueue and flushPending lock on it, and flushPending
     * replaces it with a new list on each non-empty flush.
     */
    private static List<RenderRequest> pendingRequests;
    
    /**
     * Handle of the periodic flush; enqueue checks it and schedules a new one when it is cancelled
     * or done.
     */
    private static ScheduledFuture<?> flushTask;

    /**
     * Text entries read by index, filled once in the static initializer.
     */
    private static final String[] strings;
    
    /**
     * A listener already present is not added again, so each one is notified at most once per
     * call.
     */
    public static void addListener (ProgressListener2 listener) {
        if (listeners.contains(listener))
            return;
        
        listeners.add(listener);
    }
    
    /**
     * Removing a listener that is not registered does nothing.
     */
    public static void removeListener (ProgressListener2 listener) {
        if (!listeners.contains(listener))
            return;
        
        listeners.remove(listener);
    }
    
    /**
     * Calls the listeners in registration order. The copy-on-write list is iterated over a
     * snapshot, so a listener may add or remove listeners during the call. Null progress or an
     * empty list returns at once.
     */
    public static void notifyListeners (SourceHolder progress) {
        if (progress == null)
            return;

        if (CollectionUtils.isEmpty(listeners))
            return;

        for (ProgressListener2 listener : listeners) {
            // A failing listener is logged with its class name and does not stop the remaining
            // ones.
            try {
                listener.handle(progress);
            } catch (Exception ex) {
                Log.LOGGER.error(strings[5] + listener.getClass().getSimpleName());
                Log.LOGGER.error(Log.stackTraceString(ex));
            }
        }
    }

    // run a task on the worker thread
    public static <T> Future<T> submit (Callable<T> task) {
        // Runs on the same thread as the flushes, so a long task delays the next flush and no two
        // tasks ever overlap.
        return executor.submit(task);
    }

    public static Future<?> submit (Runnable task) {
        return executor.submit(task);
    }

    // queue a request for the next flush
    public static void enqueue (RenderRequest request) {
        synchronized (pendingRequests) {
            
            // restart the periodic flush if it is no longer running
            synchronized (flushTask) {
                // A fixed-rate task stops repeating once a run throws, and its future then reports
                // done, so its state is checked here and a new schedule started when needed.
                if (flushTask == null || flushTask.isCancelled() || flushTask.isDone()) {
                    flushTask = executor.scheduleAtFixedRate(() -> {flushPending();}, 0, 50, TimeUnit.MILLISECONDS);
                }
            }
            
            pendingRequests.add(request);
        }
    }

    // run all requests queued since the last flush
    private static void flushPending () {
        // Catches Throwable so that a failing request cannot end the fixed-rate schedule, which
        // would stop all later flushes.
        try {
            List<RenderRequest> toRun = null;
            long start = System.currentTimeMillis();

            synchronized (pendingRequests) {
                if (!pendingRequests.isEmpty()) {
                    // Takes the whole list and leaves a fresh one, so the batch runs without
                    // holding the lock while new requests collect separately.
                    toRun = pendingRequests;
                    pendingRequests = new ArrayList();
                }
            }

            if (toRun == null)
                return;

            int i = 0;

            // Fetched once per batch; touch is called after each request only when a context
            // exists.
            AppContext4 ctx = AppContext4.current();
            for (RenderRequest request : toRun) {
                // Requests are numbered from 1 in queue order, so the third request of a batch
                // gets index 3.
                String result = TaskScheduler.buildResult(request, i+1);

                if (ctx != null)
                    ctx.touch();

                i++;
            }

            long elapsed = System.currentTimeMillis() - start;
        } catch (Throwable ex) {
            Log.LOGGER.error(Log.stackTraceString(ex));
        }
    }

    /*
    * Runs the given request; the index is passed on to the job that handles it.
    * Returns the job's result, or a message when no origin is available.
    */
    public static String buildResult (RenderRequest r, int wi) {
        String h = null;

        // pick an origin at the anchor when the request has none
        if (r.origin == null && r.anchor != null && r.settings != null && r.settings.getViewer() != null) {
            // Picks at the anchor's pixel; the picked node's shape becomes the origin. When
            // nothing is hit the origin stays null and the mode cases below return a message
            // instead of running a job.
            PickNode picked = r.settings.getViewer().pick(r.anchor.x, r.anchor.y, PointQuality.STANDARD, true, r.flag, r.count, false);
            r.origin = picked != null ? picked.getShape() : null;

            if (r.origin != null) {
                // snap origin on the source
                r.origin = Project2.snap(r.origin, r.source);
                PointD3 o = r.settings.originFor(r.source);

                // direction from the origin towards the source's reference point
                r.direction = Geometry2.directionBetween(r.origin, o);
            }
        }

        // Stays null when the request has no output path; the route and sphere jobs receive it as
        // it is.
        Path outputDirectory = null;

        if (r.outputPath != null) {
            outputDirectory = Paths.get(r.outputPath);
        }

        // A kind outside the three constants matches no case and leaves the result null.
        switch (r.kind) {

            case RenderRequest.MODE_ONE:
                // Modes one and three share the same no-origin message, while mode two uses
                // another entry.
                if (r.origin == null) {
                    h = strings[3];
                    break;
                }

                // A new cache for each call; the fitting job fills it, and its values are
                // invalidated below once the job returns.
                Map<OctreeNode2, OctreeNode2> octreeCache = new HashMap();
                h = ShapeFitter.runJob(r, wi, octreeCache, 2);

                // release the cached nodes
                for (Map.Entry<OctreeNode2, OctreeNode2> e : octreeCache.entrySet()) {
                    OctreeNode2 v = e.getValue();
                    if (v != null)
                        v.invalidate();
                }
                break;

            case RenderRequest.MODE_TWO:
                if (r.origin == null) {
                    h = strings[2];
                    break;
                }

                // Gets the items, origin, direction and source together with the output folder and
                // the batch index.
                h = RouteGenerator.generate(r.items, r.origin, r.direction,
                    r.source, 2, r.flag, r.count, outputDirectory, r.tag, r.options, wi);

                break;

            case RenderRequest.MODE_THREE:
                if (r.origin == null) {
                    h = strings[3];
                    break;
                }

                // Unlike the route job, the fit gets the settings rather than the source.
                h = SphereFit.runFit(r.items, r.origin, r.direction, r.settings,
                        2, r.flag, r.count, outputDirectory, r.tag, r.options, wi);

                break;
        }

        return h;
    }
    
    static {
        // the string table is stored in two parts, each chunk prefixed by its length
        String[] decoded = new String[7];
        // Walks the first part chunk by chunk, each chunk's length being the character just before
        // it, then walks the second part with its own key and first length, and stops after that
        // part.
        int count = 0;
        String encoded = "";
        int encodedLength = "".length();
        char chunkLength = '\u001a';
        int position = -1;
        int key = 32;
        boolean lastPart = false;
        java.util.Arrays.fill(decoded, "");
        // The loop runs only when the first part holds data; otherwise each entry keeps the value
        // filled in above.
        if (encoded.length() > 0)
        while (true) {
            // position starts at -1 and is advanced first, which steps over the length character
            // before each chunk.
            position++;
            String chunk = encoded.substring(position, position + chunkLength);
            decoded[count++] = decode(chunk, key);
            // Moves past the chunk; while still inside the part, the character there gives the
            // next chunk's length.
            if ((position += chunkLength) < encodedLength) {
                chunkLength = encoded.charAt(position);
                continue;
            }
            // Ends after the second part; after the first part it switches to the second part with
            // its own key and first chunk length.
            if (lastPart)
                break;
            encoded = "";
            encodedLength = "".length();
            chunkLength = '$';
            position = -1;
            key = 123;
            lastPart = true;
        }
        strings = decoded;

        // The executor calls this when it needs a thread, and each thread it makes is named from
        // the table.
        threadFactory = (runnable) -> {
            Thread t = new Thread(runnable);
            t.setName(strings[0]);
            return t;
        };
        pendingRequests = new ArrayList();
        executor = Executors.newSingleThreadScheduledExecutor(threadFactory);
        // Starts flushing at once and then every 50 ms on the single worker thread.
        flushTask = executor.scheduleAtFixedRate(TaskScheduler::flushPending, 0, 50, TimeUnit.MILLISECONDS);
        listeners = new CopyOnWriteArrayList<ProgressListener2>();
    }

    // xor every char with the key and a mask cycling over seven values
    private static String decode (String chunk, int key) {
        // XOR undoes itself, so running the same key and mask cycle again turns a decoded chunk
        // back into its stored form; interning lets equal entries share one String.
        char[] chars = chunk.toCharArray();
        int index = 0;
        do {
            int mask;
            switch (index % 7) {
                case 0:
                    mask = 85;
                    break;
                case 1:
                    mask = 90;
                    break;
                case 2:
                    mask = 117;
                    break;
                case 3:
                    mask = 77;
                    break;
                case 4:
                    mask = 67;
                    break;
                case 5:
                    mask = 118;
                    break;
                default:
                    mask = 115;
                    break;
            }
            chars[index] = (char) (chars[index] ^ (key ^ mask));
            index++;
        } while (index < chars.length);
        return new String(chars).intern();
    }

    public static void main (String[] args) {
        // create and configure logging output
        Random R = new Random(0);

        // Output directory taken from the table; it is created when missing and holds the log file
        // and the job's output.
        String buildPath = strings[1];
        FileUtil.ensureDirectory(Paths.get(buildPath));
        Path logPath = Paths.get(buildPath, strings[6]);
        Log.configure(logPath);

        RenderRequest request = new RenderRequest();

        request.tag = strings[4];

        // Mode one sends the request to ShapeFitter once an origin is set.
        request.kind = RenderRequest.MODE_ONE;

        // sample points scattered around a section of a cylinder
        double d = 0.001;
        // d sets the point spacing through the d*d area per point below, and l is the radial
        // thickness of the noisy shell.
        double l = 0.005;

        Grid grid = new Grid(100, 0.05, (List) null, (Settings) null);
        PointD3 link = null;

        // r is the cylinder radius, h its height and pl the fraction of a full turn that is
        // sampled.
        double r = 0.3;
        double h = 10;

        double pl = 0.3;

        // axis of the sampled cylinder
        Vec3d v = new Vec3d(0,0,1);

        ExportProfile genP = new ExportProfile();
        genP.setOrigin((Tuple3d) new PointD3(0,0,0));
        genP.setAxis((Direction3) v, true);

        // One point per d*d of sampled surface: 0.3 * 2π * 0.3 * 10 / 0.000001 is about 5654866.8,
        // cast down to 5654866 points.
        int ct = (int) (pl * 2 * Math.PI * r * h / (d * d));

        for (int i = 0; i < ct; i++) {
            // With the seed 0 above the cloud is the same on every run; u spans about ±0.94
            // radians, a spans ±5 around mid-height and rr lies within 0.3 ± 0.0025.
            double u = (-0.5 + R.nextDouble()) * pl * 2 * Math.PI;
            double a = (-0.5 + R.nextDouble()) * h;
            double rr = (-0.5 + R.nextDouble()) * l + r;

            // Coordinates are given in the profile's frame, set above with origin zero and axis z.
            FanPoints fr = new FanPoints(genP.pointAt(rr * Math.cos(u), rr * Math.sin(u), a));

            grid.addPoint(fr);

            // The first point in the middle 40% of the height (|a| < 2) becomes the request
            // origin, so buildResult needs no pick at an anchor.
            if (link == null && Math.abs(a) < 0.2 * h) {
                link = fr.getPoint();
            }
        }

        request.outputPath = buildPath;
        request.origin = link;

        // The grid holding every point is the single item; enqueue returns at once and the worker
        // thread runs the request on its next flush.
        request.items = new ArrayList();
        request.items.add(grid);

        // enqueue and process
        TaskScheduler.enqueue(request);
    }
}
