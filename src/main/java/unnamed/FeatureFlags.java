/*
 * Static helpers that gather points from tools, shapes and scene octrees, move them between
 * projects using transforms from Session2, and report progress on an optional BackgroundTask.
 * Gathering runs collectPaths, then collectByKey, then collectForShape for each shape, and
 * transformAll then merges the per-shape lists into one list in the target project. The static
 * enabled flag is shared by every method here: transformAll also appends the untransformed points
 * when it is set, and findClosestPoint skips null vectors when it is clear. Further helpers pick
 * the point nearest along a line, build a preview from a temporary bounds node, and export a
 * sampled point set. A small string table is filled once at class load and used for export paths
 * and a log message.
 */
package unnamed;

import java.io.IOException;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.function.Function;

import org.apache.commons.io.FileUtils;

import lombok.SneakyThrows;
import app.math.Matrix4Store;
import app.math.PackedPoint;
import app.math.PointD3;
import app.math.Vec3d;

public class FeatureFlags
{
    public static final int                 LIMIT_SMALL = 1000000;
    public static final int                 LIMIT_LARGE = 10000000;
    /**
     * Allocated once at class load with LIMIT_LARGE slots; every slot holds null until something
     * assigns it.
     */
    public static final PackedPoint[]       pool;
    
    /**
     * Process-wide and unsynchronized; read through isEnabled and isDisabled by findClosestPoint
     * and transformAll.
     */
    private static boolean                  enabled     = false;

    private static final String[]           strings;

    static
    {
        // Four slots, filled in advance so any slot that unpack does not reach stays non-null.
        String[] decoded = new String[4];
        java.util.Arrays.fill(decoded, "");
        // unpack returns the next free index, so the second call appends after the entries of the
        // first.
        int count = unpack(decoded, 0, "", 29, 86);
        unpack(decoded, count, "", 4, 82);
        strings = decoded;
        pool = new PackedPoint[LIMIT_LARGE];
    }

    // Reads entries from a packed string; every entry after the first is prefixed by its length.
    private static int unpack(String[] target, int index, String packed, int length, int key)
    {
        if (packed.isEmpty())
        {
            return index;
        }
        int pos = 0;
        while (true)
        {
            // Each entry's characters are XORed with the key combined with a position-dependent
            // mask, so the same key gives different values at different offsets.
            char[] chars = packed.substring(pos, pos + length).toCharArray();
            for (int j = 0; j < chars.length; j++)
            {
                chars[j] = (char) (chars[j] ^ (key ^ mask(j)));
            }
            target[index++] = new String(chars).intern();
            pos += length;
            if (pos >= packed.length())
            {
                return index;
            }
            // The length prefix is read as a raw char value, not as digits, and the cursor then
            // moves past it.
            length = packed.charAt(pos);
            pos++;
        }
    }

    private static int mask(int position)
    {
        // The mask repeats every seven positions, so positions 0 and 7 get the same value.
        switch (position % 7)
        {
            case 0:
                return 46;
            case 1:
                return 12;
            case 2:
                return 22;
            case 3:
                return 3;
            case 4:
                return 8;
            case 5:
                return 64;
            default:
                return 127;
        }
    }

    public static void setEnabled(boolean flag)
    {
        enabled = flag;
    }

    public static boolean isEnabled()
    {
        return enabled;
    }

    public static boolean isDisabled()
    {
        return !isEnabled();
    }
    
    /**
     * used comes from the job's percent, or 0 without a job, and remaining is its complement to
     * 100: a percent of 30 gives used 30, remaining 70, current 30, while total stays 0. A
     * cancelled job is still marked busy, but null is returned.
     */
    public static Stats createStats(BackgroundTask job)
    {
        Stats st = new Stats();
        st.used = 0;
        if (job != null)
        {
            st.used = job.getPercent();
        }
        st.remaining = 100 - st.used;
        st.current = st.used;
        if ((job != null) && job.isCancelled())
        {
            job.setBusy(true);
            return null;
        }
        if (job != null)
        {
            job.setBusy(true);
        }
        return st;
    }

    /**
     * Moves copies of p1 and p2 from basis into where, then projects the vector from p1 to each
     * candidate onto the direction p1 to p2 and keeps the candidate whose projection is shortest.
     * The result is a new PointD3 holding that candidate's coordinates, or null for an empty list
     * or when no vector can be formed between p1 and p2.
     */
    public static PointD3 findClosestPoint(List<PointD3> pts, Project2 where, PointD3 p1, PointD3 p2, Project2 basis)
    {
        PointD3 result = null;
        if (CollectionUtils.isEmpty(pts))
        {
            return null;
        }
        // Copies keep the transform below from moving the caller's points.
        p1 = new PointD3(p1);
        p2 = new PointD3(p2);
        if ((basis != null) || (where != null))
        {
            Matrix4Store mtr = Session2.getCurrent().transformBetween(basis, where);
            if (mtr != null)
            {
                mtr.transform(p1);
                mtr.transform(p2);
            }
        }
        Vec3d base = Geometry2.vectorBetween(p1, p2);
        if (base == null)
        {
            return null;
        }
        double bestDist = Double.MAX_VALUE;
        for (PointD3 current : pts)
        {
            Vec3d candidate = Geometry2.vectorBetween(p1, current);
            // A candidate with no vector from p1 is skipped only while the flag is clear; when it
            // is set, the candidate still goes to projectVector.
            if ((candidate == null) && isDisabled())
            {
                continue;
            }
            Vec3d shadow = Geometry2.projectVector(candidate, base, false);
            double length = Geometry2.lengthOf(shadow);
            // A strict comparison, so on equal lengths the earlier point in the list wins.
            if (length < bestDist)
            {
                if (result == null)
                {
                    result = new PointD3();
                }
                result.set(current.x, current.y, current.z);
                bestDist = length;
            }
        }
        return result;
    }

    public static Map<AbstractIndex, List<Point2>> collectByKey(List<AbstractTool> sources, List<AbstractIndex> shapes, List<AbstractTool> limits, int mode, boolean labeled, int resolution, BackgroundTask job, int startMetric, Function<? super Point2, Point2> adjust, Map<OctreeNode2, OctreeNode2> trees)
    {
        if (CollectionUtils.isEmpty(shapes))
        {
            return null;
        }
        Map<AbstractIndex, List<Point2>> hits = new HashMap<>();
        // Integer division, so with startMetric 100 and three shapes span is 33 and the cursors
        // run 33, 66, then 100, because the last shape always gets exactly startMetric and absorbs
        // the remainder.
        int span = startMetric / shapes.size();
        int cursor = 0;
        int counter = 0;
        for (AbstractIndex shape : shapes)
        {
            cursor = (counter == (shapes.size() - 1)) ? startMetric : cursor + span;
            List<Point2> result = collectForShape(sources, shape, limits, mode, labeled, resolution, job, cursor, adjust, trees);
            if (!CollectionUtils.isEmpty(result))
            {
                hits.put(shape, result);
            }
            ++counter;
        }
        return hits;
    }

    public static List<Point2> collectPaths(List<AbstractTool> pool, List<AbstractIndex> groups, List<AbstractTool> limits, Project2 where, int radius, boolean labeled, int resolution, BackgroundTask job, int startMetric, Function<? super Point2, Point2> adjust, Map<OctreeNode2, OctreeNode2> trees)
    {
        // radius is passed on as collectByKey's mode argument.
        Map<AbstractIndex, List<Point2>> hits = collectByKey(pool, groups, limits, radius, labeled, resolution, job, startMetric, adjust, trees);
        return transformAll(hits, where);
    }

    public static List<Point2> transformAll(Map<AbstractIndex, List<Point2>> input, Project2 basis)
    {
        if ((input == null) || input.isEmpty())
        {
            return null;
        }
        List<Point2> output = new ArrayList<>();
        for (Map.Entry<AbstractIndex, List<Point2>> entry : input.entrySet())
        {
            AbstractIndex key = entry.getKey();
            List<Point2> val = entry.getValue();
            // Each shape's points are moved from the shape's query project into basis, and a null
            // or empty result adds nothing.
            List<Point2> transformed = transformAll(val, key.getQuery(), basis);
            if (!CollectionUtils.isEmpty(transformed))
            {
                output.addAll(transformed);
            }
        }
        return output;
    }

    public static List<Point2> transformAll(List<Point2> items, Project2 source, Project2 dest)
    {
        if ((items == null) || items.isEmpty())
        {
            return null;
        }
        List<Point2> res = new ArrayList<>();
        // Without a transform the points are copied over unchanged, and the enabled flag has no
        // effect on that path.
        Matrix4Store convert = Session2.findTransform(source, dest);
        if (convert == null)
        {
            res.addAll(items);
            return res;
        }
        // Each point is converted to a PointD3, transformed in place and wrapped in a new Node2,
        // so the input items themselves are left as they were.
        for (Point2 p : items)
        {
            PointD3 pt = p.asPoint3();
            convert.transform(pt);
            res.add(new Node2(pt));
        }
        // With the flag set, the original points follow the transformed ones, so the list holds
        // twice as many entries.
        if (isEnabled())
        {
            res.addAll(items);
        }
        return res;
    }

    private static List<Point2> collectForShape(List<AbstractTool> pool, AbstractIndex shape, List<AbstractTool> limits, int mode, boolean labeled, int resolution, BackgroundTask job, int startMetric, Function<? super Point2, Point2> adjust, Map<OctreeNode2, OctreeNode2> trees)
    {
        if (shape == null)
        {
            return null;
        }
        if (CollectionUtils.isEmpty(pool))
        {
            return null;
        }
        List<Point2> out = null;
        // Only FileSource shapes receive the job, the LIMIT_LARGE cap, the progress target and the
        // tree map; any other shape populates with a fixed last argument of 1.
        if (shape instanceof FileSource)
        {
            out = new ArrayList<>();
            FileSource source = (FileSource) shape;
            source.collect(pool, limits, out, mode, LIMIT_LARGE, labeled, resolution, job, startMetric, adjust, trees);
        }
        else
        {
            out = new ArrayList<>();
            shape.populate(pool, limits, out, labeled, resolution, adjust, 1);
        }
        // Progress jumps to this shape's cursor value once the shape is done.
        if (job != null)
        {
            job.setProgress(startMetric);
        }
        return out;
    }

    public static List<Point2> collectFromScene(CurveContext context, Project2 dest, int accuracy, BackgroundTask job, int steps, Function<? super Point2, Point2> adjust, Map<OctreeNode2, OctreeNode2> trees)
    {
        if ((context == null) || (context.getIndex() == null))
        {
            return null;
        }
        List<Point2> hits = new ArrayList<>();
        // Finds the index nodes within the context's range at the requested accuracy.
        Set<Node5> group = context.getIndex().query(context.getRange(), accuracy);
        if (CollectionUtils.isEmpty(group))
        {
            // Nothing matched, so progress is moved straight to steps before returning null.
            if (job != null)
            {
                job.setProgress(steps);
            }
            return null;
        }
        float base = job != null ? job.getProgress() : 0;
        int passed = 0;
        // Spreads the remaining progress evenly: from 40 toward 100 over four subtrees the ratio
        // is 15, giving 55, 70, 85, 100.
        float ratio = (steps - base) / group.size();
        for (Node5 subtree : group)
        {
            // Every node the query returns must be an OctreeNode2, or this cast throws.
            OctreeNode2 tree = (OctreeNode2) subtree;
            List<Point2> items = tree.collectPoints(context, 1, adjust, false, false, null, trees);
            if (CollectionUtils.isEmpty(items))
            {
                ++passed;
                if (job != null)
                {
                    job.setProgress((int) (base + (passed * ratio)));
                }
                continue;
            }
            hits.addAll(items);
            ++passed;
            if (job != null)
            {
                job.setProgress((int) (base + (passed * ratio)));
            }
        }
        // Points are gathered in the context's project and moved to dest; when nothing was
        // gathered transformAll returns null.
        return transformAll(hits, context.getProject(), dest);
    }

    public static List<Point2> buildPreview(ExportProfile cfg, Settings settings, double wx, double wy, double wz, double zm, CurveContext context, Map<OctreeNode2, OctreeNode2> trees)
    {
        if (context == null)
        {
            return null;
        }
        // Halving the widths centers the box on the origin in x and y, while z runs from wz to zm.
        double sX = wx * 0.5;
        double sY = wy * 0.5;
        Bounds2 bounds = Bounds2.create(cfg, settings, -sX, -sY, wz, sX, sY, zm, "", 0, false, false, false, false, false);
        // The bounds node must be in the context before collection so the query is restricted by
        // it, and it is removed afterwards so the context keeps no trace of the preview.
        context.addNode(bounds, settings, CollisionMode.ISOLATE, 0);
        // No job and zero steps, so no progress is reported, and Node2::new is used as the adjust
        // function.
        List<Point2> items = collectFromScene(context, settings, 2, null, 0, Node2::new, trees);
        context.removeNode(bounds);
        return items;
    }

    /**
     * Checked exceptions from the calls below leave this method unchecked instead of being
     * declared.
     */
    @SneakyThrows
    public static boolean exportSample(Path output, Random gen, double minPower, double maxPower, Node4 pow, Path tmp)
    {
        if (pow == null)
        {
            return false;
        }
        List<Point2> pts = pow.sample(minPower, maxPower, gen);
        if (CollectionUtils.isEmpty(pts))
        {
            return false;
        }
        // The box covers all sampled points and is handed to the loader.
        BoundingBox2 box = new BoundingBox2();
        box.setItems(pts);
        PointListFormat pickFormat = PointListFormat.XYZ;
        FileUtil.createDirectories(output);
        Path container = output.resolve(strings[3]);
        Path rawOut = container.resolve(strings[1] + pickFormat.getExtension().getName());
        // If writing fails, false is returned before any directory is cleaned or removed.
        ConfigStore written = RecordParser.write(pts, rawOut, null, pickFormat);
        if (written == null)
        {
            return false;
        }
        Path bundles = container.resolve(strings[2]);
        FileUtil.createDirectories(bundles);
        FileUtil.createDirectories(tmp);
        // Both output directories are emptied before the loader runs so it starts without
        // leftovers.
        FileUtil.clean(bundles);
        FileUtil.clean(tmp);
        boolean flag = ChunkCacheLoader.run(rawOut, pickFormat, bundles, tmp, box, null, 100, null);
        try
        {
            // Removing the container deletes the written point file and everything else under it,
            // whatever the loader returned; a failed delete is only logged and does not change the
            // result.
            FileUtils.deleteDirectory(container.toFile());
        }
        catch (IOException ex)
        {
            Log.LOGGER.error(strings[0]);
            Log.LOGGER.error(Log.stackTraceOf(ex));
        }
        return flag;
    }
}
