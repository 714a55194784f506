package unnamed;

import app.math.Direction3;
import app.math.PointD2;
import app.math.PointD3;
import app.math.Vec2d;
import app.math.Vec3d;
import app.math.Vec3f;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.function.BiPredicate;

/**
 * Utilities for computing convex hulls (2D) and convex hulls restricted to planes (3D).
 * Provides a gift-wrapping (Jarvis march) hull, a variant that filters interior points
 * first, and helper filters for nearly-collinear and duplicate points.
 */
public class ConvexHull {

    /**
     * Computes the convex hull indices for the provided 2D points using Jarvis
     * march (gift wrapping). Returns null when input is null or degenerate.
     *
     * @param pts input 2D points (can be null or contain duplicates)
     * @return list of indices (ccw) describing the convex hull, or null
     */
    /** The points of the convex hull of the 2D points (ccw); empty when they are degenerate. */
    public static List<PointD2> hull(List<PointD2> pts) {
        List<PointD2> ret = new ArrayList<>();
        List<Integer> indices = pts == null ? null : convexHull(pts);
        if (indices != null)
            for (int i : indices)
                ret.add(pts.get(i));
        return ret;
    }

    public static List<Integer> convexHull(List<PointD2> pts) {
        List<Integer> hull = jarvisMarch(pts);
        if (hull == null || hull.size() <= 2)
            return null;

        return buildHull(hull, pts);
    }

    /**
     * Post-process a hull index list to remove near-duplicate and nearly-collinear
     * vertices and to return final hull indices. Returns null when too few points remain.
     *
     * @param hull initial hull indices (ccw)
     * @param pts original point list
     * @return cleaned hull index list, or null
     */
    private static List<Integer> buildHull(List<Integer> hull, List<PointD2> pts) {
        List<Integer> ret = new ArrayList<>();
        ret.add(hull.get(0));
        PointD2 p_0 = pts.get(ret.get(ret.size() - 1));
        for (int c = 1; c < hull.size(); ++c) {
            PointD2 p_c = pts.get(hull.get(c));
            boolean distinct = false;
            if ((p_c.x - p_0.x) * (p_c.x - p_0.x) + (p_c.y - p_0.y) * (p_c.y - p_0.y) > Constants.EPSILON * Constants.EPSILON) {
                distinct = true;
            }
            if (distinct) {
                ret.add(hull.get(c));
                p_0 = pts.get(ret.get(ret.size() - 1));
            }
        }
        PointD2 n = pts.get(ret.get(0));
        PointD2 n_1 = pts.get(ret.get(ret.size() - 1));
        if (((n_1.x - n.x) * (n_1.x - n.x) + (n_1.y - n.y) * (n_1.y - n.y)) < (Constants.EPSILON * Constants.EPSILON)) {
            ret.remove(ret.size() - 1);
        }
        if (ret.size() <= 2)
            return null;

        List<Vec2d> edges = new ArrayList<>();
        for (int i_ = 0; i_ < ret.size(); ++i_) {
            PointD2 c0 = pts.get(ret.get(i_));
            PointD2 c1 = pts.get(ret.get((i_ + 1) % ret.size()));
            Vec2d curEdge = new Vec2d(c1.x - c0.x, c1.y - c0.y);
            curEdge.normalize();
            edges.add(curEdge);
        }

        List<Boolean> erase = new ArrayList<>();
        for (int i_ = 0; i_ < ret.size(); ++i_)
            erase.add(true);

        for (int j = 1; j < edges.size(); ++j) {
            if (Math.abs(Geometry2.dot(edges.get(j - 1), edges.get(j))) > 1 - Constants.EPSILON) {
                erase.set(j, false);
            }
        }

        List<Integer> out = new ArrayList<>();
        for (int p = 0; p < ret.size(); ++p) {
            if (erase.get(p)) {
                out.add(ret.get(p));
            }
        }

        if (out.size() <= 2)
            return null;

        return out;
    }

    /**
     * Variant of convex hull that filters interior points before
     * computing the final convex hull.
     *
     * @param pts input 2D points
     * @return list of hull indices (ccw) or null
     */
    public static List<Integer> convexHullFast(List<PointD2> pts) {
        if (pts == null)
            return null;

        List<Integer> filteredIdx = filterInterior(pts);

        List<PointD2> filtered = new ArrayList<>();
        for (int i_ : filteredIdx) {
            filtered.add(pts.get(i_));
        }

        List<Integer> hull = jarvisMarch(filtered);
        if (hull == null)
            return null;

        List<Integer> ret = new ArrayList<>();
        for (int faceIndex : hull) {
            ret.add(filteredIdx.get(faceIndex));
        }

        return ret;
    }

    /**
     * Returns convex hull points as PointD2 (copies from input ordered ccw)
     */
    public static List<PointD2> convexHullPoints(List<PointD2> pts) {
        if (pts == null)
            return null;

        List<Integer> hull = jarvisMarch(pts);
        if (hull == null)
            return null;

        List<PointD2> res = new ArrayList<>();
        for (int i : hull) {
            res.add(pts.get(i));
        }
        return res;
    }

    /**
     * Jarvis march (gift-wrapping) implementation that returns indices of the
     * input point list forming the convex hull in counter-clockwise order.
     * Lists of at most three points are returned unchanged.
     *
     * @param pts the input 2D points
     * @return the hull index list or null when input is degenerate or an error occurs
     */
    public static List<Integer> jarvisMarch(List<PointD2> pts) {
        if (pts == null)
            return null;

        try {
            List<Integer> out = new ArrayList<>();

            if (pts.size() <= 3) {
                int idx = 0;
                for (PointD2 pt : pts) {
                    out.add(idx++);
                }
                return out;
            }

            int seed = -1;
            double minY = Double.MAX_VALUE;

            for (int i = 0; i < pts.size(); ++i) {
                PointD2 ti0 = pts.get(i);
                if (ti0.y < minY) {
                    seed = i;
                    minY = ti0.y;
                }
            }

            out.add(seed);

            List<Boolean> visited = new ArrayList<>();
            for (int i = 0; i < pts.size(); ++i)
                visited.add(false);

            // the first edge from the lowest point is the one pointing furthest along +x
            PointD2 seedPt = pts.get(seed);
            double bi = Double.NEGATIVE_INFINITY;
            int b = -1;

            for (int i = 0; i < pts.size(); ++i) {
                if (i == seed)
                    continue;

                Vec2d curToEdge = new Vec2d(pts.get(i).x - seedPt.x, pts.get(i).y - seedPt.y);

                if (curToEdge.lengthSquared() == 0) {
                    continue;
                }
                curToEdge.normalize();

                if (curToEdge.x > bi) {
                    bi = curToEdge.x;
                    b = i;
                }
            }

            if (b == -1) {
                return null;
            }

            visited.set(b, true);
            out.add(b);

            int previous = seed;
            int current = b;

            while (true) {
                PointD2 cur = pts.get(current);
                PointD2 prev = pts.get(previous);
                Vec2d dir = new Vec2d(cur.x - prev.x, cur.y - prev.y);
                dir.normalize();

                // the next vertex is the unvisited point whose direction deviates least from the last edge
                double best = Double.NEGATIVE_INFINITY;
                int next = -1;

                for (int i = 0; i < pts.size(); ++i) {
                    if (visited.get(i))
                        continue;

                    PointD2 candidate = pts.get(i);
                    Vec2d edge = new Vec2d(candidate.x - cur.x, candidate.y - cur.y);
                    if (edge.lengthSquared() != 0) {
                        edge.normalize();
                        double cos = Geometry2.dot(dir, edge);
                        if (cos > best) {
                            best = cos;
                            next = i;
                        }
                    }
                }

                if (next == seed) {
                    return out;
                }

                visited.set(next, true);
                out.add(next);
                previous = current;
                current = next;
            }
        } catch (Exception e) {
            Log.LOGGER.error(Log.stackTrace(e));
            return null;
        }
    }

    /**
     * Filters obvious interior points by tracking extreme points in diagonal
     * directions and skipping points that lie strictly inside the resulting
     * box. This reduces the number of candidate hull points before running
     * the hull algorithm.
     *
     * @param pts input point list
     * @return list of indices deemed potential hull candidates
     */
    private static List<Integer> filterInterior(List<PointD2> pts) {
        PointD2 b0;
        PointD2 b1;
        PointD2 meter2;
        PointD2 meter3;
        List<Integer> valid = new ArrayList<>();

        meter2 = new PointD2();
        meter3 = new PointD2();
        b0 = new PointD2();
        b1 = new PointD2();

        Vec2d f0 = new Vec2d(1, 1);
        f0.normalize();
        Vec2d f1 = new Vec2d(1, -1);
        f1.normalize();

        double l = 0;
        double r = 0;
        double u = 0;
        double d = 0;
        boolean isFirst = true;
        int faceIndex = 0;

        for (PointD2 cont : pts) {
            double b0a = (cont.x + cont.y);
            double b1a = (cont.x - cont.y);

            if (isFirst) {
                meter3.set(cont);
                meter2.set(cont);
                b1.set(cont);
                b0.set(cont);

                l = (cont.x);
                r = (cont.x);
                u = (cont.y);
                d = (cont.y);

                valid.add(faceIndex);
                isFirst = false;
            } else if (!((cont.x) > l && (cont.x) < r && (cont.y) > u && (cont.y) < d)) {
                valid.add(faceIndex);

                if (b1a > meter2.x - meter2.y) {
                    meter2.set(cont);
                }

                if (b0a > meter3.x - meter3.y) {
                    meter3.set(cont);
                }

                if (b1a < b1.x - b1.y) {
                    b1.set(cont);
                }

                if (b0a < b0.x - b0.y) {
                    b0.set(cont);
                }

                l = (Math.max(b1.x, b0.x));
                r = (Math.min(meter2.x, meter3.x));
                u = (Math.max(meter2.y, b0.y));
                d = (Math.min(meter3.y, b1.y));
            }

            ++faceIndex;
        }

        List<Integer> out = new ArrayList<>();
        for (int i : valid) {
            PointD2 ti1 = pts.get(i);
            if ((ti1.x) > l && (ti1.x) < r && (ti1.y) > u && (ti1.y) < d) {
                continue;
            }
            out.add(i);
        }

        valid.clear();

        return out;
    }

    /**
     * Compute the convex hull of points projected onto a plane.
     * Projects 3D points into the plane's UV coordinates and returns the 3D
     * points belonging to the 2D convex hull.
     *
     * @param pts list of objects whose coordinates are read by the predicate from {@link CollectionUtils}
     * @param face reference point which, together with the centroid, defines the plane
     * @return list of points forming the in-plane convex hull, or null
     */
    public static List<PointD3> convexHullOnPlane(List<?> pts, PointD3 face) {
        double a = 1;
        PointD3 b = Geometry2.lerp(Centroids.centroid(pts), face, a);
        Vec3d normal = new Vec3d(b.x - face.x, b.y - face.y, b.z - face.z);
        normal.normalize();
        ExportProfile pose = new ExportProfile();
        pose.setNormal((Direction3) normal, false);

        Vec3f u = pose.getRight();
        Vec3f v = pose.getYAxisF();

        List<PointD2> projected = new ArrayList<>();
        double[] arr = new double[3];

        BiPredicate<Object, double[]> fillRes = CollectionUtils.predicateFor(pts);

        if (fillRes == null) {
            return null;
        }

        pts.forEach((uu) -> {
            boolean suc = fillRes.test(uu, arr);
            if (suc) {
                PointD3 point = new PointD3(arr);
                PointD3 test = Geometry2.projectOntoPlane(point, b, normal, new PointD3());
                Vec3d rel = new Vec3d(test.x - b.x, test.y - b.y, test.z - b.z);
                double x_ = Geometry2.dot(rel, u);
                double y_ = Geometry2.dot(rel, v);
                projected.add(new PointD2(x_, y_));
            }
        });

        List<Integer> hullIndices = ConvexHull.jarvisMarch(projected);
        if (hullIndices == null) {
            return null;
        }

        List<PointD3> ret = new ArrayList<>();
        for (int index : hullIndices) {
            if (!fillRes.test(pts.get(index), arr)) {
                continue;
            }
            PointD3 hullPoint = new PointD3(arr);
            ret.add(hullPoint);
        }

        return ret;
    }
}
