/*
 * start and reset advance a generation counter; start then submits runTask to the context's
 * executor, which reads the view vector from the picture, turns it into an image point through the
 * layer and calls placeCandidates. That method rejects views wider than a limit and has the
 * subclass fill candidates with sort keys through computePositions. It then sorts them, hands the
 * leading ones to the model and attaches the model to the picture. Subclasses compare the
 * generation captured at submission with the current one to abandon work that a later call has
 * superseded.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.Future;

import app.math.PointD2;
import app.math.Vec3d;

/**
 * Common base for tile placers. Runs the placement asynchronously, collects the tiles near the current view and shows
 * the closest ones while hiding the rest.
 */
public abstract class BasePlacer
{
    // View size limit in radians for layers that are not pinned
    protected static final double wideAngleLimit = Math.PI * 0.875;
    // View size limit in radians for pinned layers
    protected static final double rightAngleLimit = 0.5 * Math.PI;

    /**
     * Shared by every placer: placeCandidates reads the edge time for pinned items and the center
     * time otherwise, and treats a hit within the last 1500 ms as recent.
     */
    public static long lastEdgeHitTime = 0, lastCenterHitTime = 0;
    public boolean recentlyHit = false;

    protected final AudioDevice context;
    /** Layer currently being placed; cleared by reset(true) */
    protected Item2 layer;

    private final List<FadingShape> candidates = new ArrayList<>();

    /**
     * Bumped by reset, start and invalidate; a running task compares its captured copy through
     * isCurrent and stops once they differ.
     */
    private long generation = 0;
    protected static boolean debugEnabled = false;
    protected Future<Boolean> pendingTask;

    protected BasePlacer(AudioDevice context)
    {
        this.context = context;
    }

    public abstract void setModel(Config4 model);

    public static void toggleDebug()
    {
        debugEnabled = !debugEnabled;
    }

    public void reset(boolean clearLayer)
    {
        advanceGeneration();
        // cancel(true) may interrupt a running task; the generation bump above also makes a task
        // that ignores the interrupt stop at its next isCurrent check.
        if (pendingTask != null && !pendingTask.isDone()) pendingTask.cancel(true);
        if (clearLayer)
        {
            layer = null;
            detach();
        }
    }

    public boolean runTask()
    {
        if (context == null || layer == null || !context.isActive()) return (false);
        long gen = generation;
        AudioDevice ctx = context;
        // The busy flag is cleared in the finally block, so it resets even when placement throws;
        // such exceptions are logged at debug level and the task still reports true.
        ctx.setBusy(true);
        try
        {
            Vec3d target = new Vec3d();
            context.getPicture().getViewVectors(target, null, null, layer.getSettings());
            var p = layer.toImagePoint(target, Math.PI);
            placeCandidates(ctx, p, gen);
        }
        catch (Exception e)
        {
            Log.LOGGER.debug(Log.stackTraceOf(e));
            return (true);
        }
        finally
        {
            ctx.setBusy(false);
        }
        return (true);
    }

    public void start(Item2 layer, Config4 model) {
        advanceGeneration();
        this.layer = layer;
        submit2();
    }

    protected void advanceGeneration() {
        generation++;
    }

    protected Future<Boolean> submit2() {
        pendingTask = context.getExecutor().submit(this::runTask);
        return (pendingTask);
    }

    protected abstract void detach();

    public void invalidate()
    {
        advanceGeneration();
    }

    protected boolean placeCandidates(AudioDevice ctx, PointD2 point, long gen)
    {
        int[] hiddenIndices = SceneController2.getSharedIndices();
        if (!isReady()) return (false);
        var item = ctx.getCurrentItem();
        boolean isPinned = item != null && item.isPinned();
        var style = ctx.getScaleSettings().formatFor(ScaleMode.ORIG);
        boolean origStyle = isPinned || getView().accepts(style);
        var picture = ctx.getPicture();
        double zoom = picture.getScale();
        double r = picture.getHeight(), a = picture.getWidth();
        // h is the vertical extent scaled by the aspect ratio and height is the diagonal: zoom 1.0
        // on an 800 by 600 picture gives h 0.75 and height 1.25, under both limits (about 1.571
        // pinned, 2.749 otherwise).
        double h = zoom * r / a;
        double height = Math.sqrt(zoom * zoom + h * h);
        double limit = (isPinned ? rightAngleLimit : wideAngleLimit);
        if (height > limit)
        {
            // A view wider than the limit hides every model tile and returns before the model is
            // attached.
            getModel().getTiles().forEach(tile -> tile.setVisibility(Visibility.HIDDEN));
            return (false);
        }
        var footprint = new Footprint(zoom, h, height);
        candidates.clear();
        if (!computePositions(footprint, point, candidates, gen)) return (false);
        Collections.sort(candidates);
        // The loop below gives the first size - 1 sorted candidates the chosen visibility and adds
        // them to the model; later ones are hidden. A base size of 10 becomes 30 with a
        // CubeMapTexture view, so 29 tiles are added.
        int size = ScaleDefaults.sizeFor(isPinned) * (getView() instanceof CubeMapTexture? 3: 1);
        long lastHit = (isPinned ? lastEdgeHitTime: lastCenterHitTime);
        recentlyHit = lastHit > System.currentTimeMillis() - 1500L;
        Visibility tileVisibility = (debugEnabled || recentlyHit ? Visibility.DEBUG : Visibility.SHOWN);
        if (hiddenIndices != null) tileVisibility =  Visibility.SHOWN;
        int cnt = 0;
        // Without shared indices every step checks for a next element, otherwise the first step does not
        boolean checkNext = hiddenIndices == null;
        for (Iterator<FadingShape> iter = candidates.iterator(); !checkNext || iter.hasNext(); checkNext = true)
        {
            var next = iter.next();
            if (++cnt < size)
            {
                next.setVisibility(tileVisibility);
                getModel().addTile(next);
                if (hiddenIndices == null) continue;
            }
            next.setVisibility(Visibility.HIDDEN);
        }
        getModel().attach(context.getPicture(), true);
        return (true);
    }

    protected abstract Config4 getModel();

    protected abstract BaseTexture getView();

    protected abstract boolean computePositions(Footprint footprint, PointD2 point, List<FadingShape> candidates, long gen);

    protected abstract boolean isReady();

    protected boolean isCurrent(long gen)
    {
        return (generation == gen);
    }
}
