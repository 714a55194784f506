package unnamed;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BiPredicate;

import javafx.util.Pair;

import org.jogamp.vecmath.Tuple3d;

import unnamed.Coordinate2;
import app.math.Direction3;
import app.math.Matrix4Store;
import app.math.PointD3;
import app.math.IntPoint;
import app.math.PointF3;
import app.math.Vec3d;

public class SnapSupport {
    
    static PointD3 clampToSegment(PointD3 result, double origNearX, double origNearY, double origNearZ, double origFarX, double origFarY, double origFarZ, Matrix4Store filterMode, Picture picture, PointD3 pickNear) {
        Coordinate2 target = picture.project(result);
        double nearX = Transforms.transformX(origNearX, origNearY, origNearZ, 1.0, filterMode);
        double nearY = Transforms.transformY(origNearX, origNearY, origNearZ, 1.0, filterMode);
        double nearZ = Transforms.transformZ(origNearX, origNearY, origNearZ, 1.0, filterMode);
        double farX = Transforms.transformX(origFarX, origFarY, origFarZ, 1.0, filterMode);
        double farY = Transforms.transformY(origFarX, origFarY, origFarZ, 1.0, filterMode);
        double farZ = Transforms.transformZ(origFarX, origFarY, origFarZ, 1.0, filterMode);
        Coordinate2 p0 = picture.projectCoords(nearX, nearY, nearZ);
        Coordinate2 p1 = picture.projectCoords(farX, farY, farZ);
        Coordinate2 closest = Geometry2.closestPointOnSegment(target, p0, p1);
        int sign = Planar.segmentPosition(closest.x, closest.y, 0.0, p0.x, p0.y, 0.0, p1.x, p1.y, 0.0);
        if (sign == -1) {
            return new PointD3(nearX, nearY, nearZ);
        } else if (sign == 1) {
            return new PointD3(farX, farY, farZ);
        } else {
            Vec3d eye2world = Geometry2.direction(pickNear, picture.unproject(closest));
            Vec3d nearFar = Geometry2.directionCoords(nearX, nearY, nearZ, farX, farY, farZ);
            return Geometry2.closestPointBetweenLines(pickNear, eye2world, new PointD3(nearX, nearY, nearZ), nearFar, false);
        }
    }
    
    static PointD3 projectToSegment(PointD3 result, double origNearX, double origNearY, double origNearZ, double origFarX, double origFarY, double origFarZ, Matrix4Store filterMode, Picture picture, PointD3 pickNear) {
        Coordinate2 target = picture.project(result);
        double nearX = Transforms.transformX(origNearX, origNearY, origNearZ, 1.0, filterMode);
        double nearY = Transforms.transformY(origNearX, origNearY, origNearZ, 1.0, filterMode);
        double nearZ = Transforms.transformZ(origNearX, origNearY, origNearZ, 1.0, filterMode);
        double farX = Transforms.transformX(origFarX, origFarY, origFarZ, 1.0, filterMode);
        double farY = Transforms.transformY(origFarX, origFarY, origFarZ, 1.0, filterMode);
        double farZ = Transforms.transformZ(origFarX, origFarY, origFarZ, 1.0, filterMode);
        Coordinate2 p0 = picture.projectCoords(nearX, nearY, nearZ);
        Coordinate2 p1 = picture.projectCoords(farX, farY, farZ);
        Coordinate2 closest = Geometry2.closestPointOnSegment(target, p0, p1);
        Vec3d eye2world = Geometry2.direction(pickNear, picture.unproject(closest));
        Vec3d nearFar = Geometry2.directionCoords(nearX, nearY, nearZ, farX, farY, farZ);
        return Geometry2.closestPointBetweenLines(pickNear, eye2world, new PointD3(nearX, nearY, nearZ), nearFar, false);
    }
    
    public static double segmentDistance(double sx, double sy, PointD3 near, PointD3 far, Matrix4Store filterMode, Picture picture) {
        return segmentDistanceRaw(sx, sy, near.x, near.y, near.z, far.x, far.y, far.z, filterMode, picture);
    }
    
    public static double segmentDistanceVertex(double sx, double sy, PointF3 near, PointF3 far, Matrix4Store filterMode, Picture picture) {
        return segmentDistanceRaw(sx, sy, near.x, near.y, near.z, far.x, far.y, far.z, filterMode, picture);
    }
    
    public static double segmentDistanceRaw(double sx, double sy, double nearX, double nearY, double nearZ, double farX, double farY, double farZ, Matrix4Store filterMode, Picture picture) {
        double adjustedNearX = Transforms.transformX(nearX, nearY, nearZ, 1.0, filterMode);
        double adjustedNearY = Transforms.transformY(nearX, nearY, nearZ, 1.0, filterMode);
        double adjustedNearZ = Transforms.transformZ(nearX, nearY, nearZ, 1.0, filterMode);
        double adjustedFarX = Transforms.transformX(farX, farY, farZ, 1.0, filterMode);
        double adjustedFarY = Transforms.transformY(farX, farY, farZ, 1.0, filterMode);
        double adjustedFarZ = Transforms.transformZ(farX, farY, farZ, 1.0, filterMode);
        Coordinate2 p0 = picture.projectCoords(adjustedNearX, adjustedNearY, adjustedNearZ);
        Coordinate2 p1 = picture.projectCoords(adjustedFarX, adjustedFarY, adjustedFarZ);
        return Planar.segmentDistance(sx, sy, p0.x, p0.y, p1.x, p1.y);
    }
    
    public static double segmentSpan(double sx, double sy, PointD3 near, PointD3 far, Matrix4Store filterMode, Picture picture) {
        return segmentSpanRaw(sx, sy, near.x, near.y, near.z, far.x, far.y, far.z, filterMode, picture);
    }
    
    public static double segmentSpanVertex(double sx, double sy, PointF3 near, PointF3 far, Matrix4Store filterMode, Picture picture) {
        return segmentSpanRaw(sx, sy, near.x, near.y, near.z, far.x, far.y, far.z, filterMode, picture);
    }
    
    public static double segmentSpanRaw(double sx, double sy, double nearX, double nearY, double nearZ, double farX, double farY, double farZ, Matrix4Store filterMode, Picture picture) {
        double adjustedNearX = Transforms.transformX(nearX, nearY, nearZ, 1.0, filterMode);
        double adjustedNearY = Transforms.transformY(nearX, nearY, nearZ, 1.0, filterMode);
        double adjustedNearZ = Transforms.transformZ(nearX, nearY, nearZ, 1.0, filterMode);
        double adjustedFarX = Transforms.transformX(farX, farY, farZ, 1.0, filterMode);
        double adjustedFarY = Transforms.transformY(farX, farY, farZ, 1.0, filterMode);
        double adjustedFarZ = Transforms.transformZ(farX, farY, farZ, 1.0, filterMode);
        Coordinate2 p0 = picture.projectCoords(adjustedNearX, adjustedNearY, adjustedNearZ);
        Coordinate2 p1 = picture.projectCoords(adjustedFarX, adjustedFarY, adjustedFarZ);
        return Planar.segmentSpan(sx, sy, p0.x, p0.y, p1.x, p1.y);
    }
    
    public static boolean trySnapSegment(PointD3 hitPoint, PointF3 origNear, PointF3 origFar, Matrix4Store filterMode, boolean clamp, Picture picture, PointD3 output, double fuzziness, MapMarker hoverSnap) {
        if (hitPoint == null || origNear == null || origFar == null) {
            return false;
        }
        
        return trySnapSegmentCoords(hitPoint, origNear.x, origNear.y, origNear.z, origFar.x, origFar.y, origFar.z, filterMode, clamp, picture, output, fuzziness, hoverSnap);
    }
    
    public static boolean trySnapSegmentPoints(PointD3 hitPoint, PointD3 origNear, PointD3 origFar, Matrix4Store filterMode, boolean clamp, Picture picture, PointD3 output, double fuzziness, MapMarker hoverSnap) {
        if (hitPoint == null || origNear == null || origFar == null) {
            return false;
        }
        
        return trySnapSegmentCoords(hitPoint, origNear.x, origNear.y, origNear.z, origFar.x, origFar.y, origFar.z, filterMode, clamp, picture, output, fuzziness, hoverSnap);
    }
    
    public static boolean trySnapSegmentCoords(PointD3 hitPoint, double origNearX, double origNearY, double origNearZ, double origFarX, double origFarY, double origFarZ, Matrix4Store filterMode, boolean clamp, Picture picture, PointD3 output, double fuzziness, MapMarker hoverSnap) {
        Coordinate2 target = picture.project(hitPoint);
        if (clamp) {
            double distance = segmentDistanceRaw(target.x, target.y, origNearX, origNearY, origNearZ, origFarX, origFarY, origFarZ, filterMode, picture);
            if (distance > fuzziness * fuzziness) {
                return false;
            }
        }
        
        // Check endpoints
        double minDist = Double.POSITIVE_INFINITY;
        
        PointD3 bestPoint = null;
        
        double nearX = Transforms.transformX(origNearX, origNearY, origNearZ, 1.0, filterMode);
        double nearY = Transforms.transformY(origNearX, origNearY, origNearZ, 1.0, filterMode);
        double nearZ = Transforms.transformZ(origNearX, origNearY, origNearZ, 1.0, filterMode);
        double farX = Transforms.transformX(origFarX, origFarY, origFarZ, 1.0, filterMode);
        double farY = Transforms.transformY(origFarX, origFarY, origFarZ, 1.0, filterMode);
        double farZ = Transforms.transformZ(origFarX, origFarY, origFarZ, 1.0, filterMode);
        
        Coordinate2 p0 = picture.projectCoords(nearX, nearY, nearZ);
        double distNear = (p0.x - target.x) * (p0.x - target.x) + (p0.y - target.y) * (p0.y - target.y);
        if (distNear < minDist) {
            bestPoint = new PointD3(nearX, nearY, nearZ);
            minDist = distNear;
        }
        
        Coordinate2 p1 = picture.projectCoords(farX, farY, farZ);
        double distFar = (p1.x - target.x) * (p1.x - target.x) + (p1.y - target.y) * (p1.y - target.y);
        if (distFar < minDist) {
            bestPoint = new PointD3(farX, farY, farZ);
            minDist = distFar;
        }
        
        if (bestPoint != null && minDist < fuzziness * fuzziness) {
            // Snap to endpoint
            hoverSnap.snapPoint = bestPoint;
            hoverSnap.snapType = resultLabels[1];
            hoverSnap.snapped = true;
            return true;
        } else {
            // Closest point
            PointD3 closestPoint = clampToSegment(hitPoint, nearX, nearY, nearZ, farX, farY, farZ, null, picture, output);
            
            hoverSnap.snapPoint = closestPoint;
            hoverSnap.snapType = resultLabels[0];
            hoverSnap.snapped = true;
            return true;
        }
    }
    
    public static boolean tryProjectSegment(PointD3 hitPoint, PointF3 origNear, PointF3 origFar, Matrix4Store filterMode, boolean clamp, Picture picture, PointD3 output, double fuzziness, MapMarker hoverSnap) {
        if (hitPoint == null || origNear == null || origFar == null) {
            return false;
        }
        
        return tryProjectSegmentCoords(hitPoint, origNear.x, origNear.y, origNear.z, origFar.x, origFar.y, origFar.z, filterMode, clamp, picture, output, fuzziness, hoverSnap);
    }
    
    public static boolean tryProjectSegmentPoints(PointD3 hitPoint, PointD3 origNear, PointD3 origFar, Matrix4Store filterMode, boolean clamp, Picture picture, PointD3 output, double fuzziness, MapMarker hoverSnap) {
        if (hitPoint == null || origNear == null || origFar == null) {
            return false;
        }
        
        return tryProjectSegmentCoords(hitPoint, origNear.x, origNear.y, origNear.z, origFar.x, origFar.y, origFar.z, filterMode, clamp, picture, output, fuzziness, hoverSnap);
    }
    
    public static boolean tryProjectSegmentCoords(PointD3 hitPoint, double origNearX, double origNearY, double origNearZ, double origFarX, double origFarY, double origFarZ, Matrix4Store filterMode, boolean clamp, Picture picture, PointD3 output, double fuzziness, MapMarker hoverSnap) {
        
        // Is close enough?
        if (clamp) {
            Coordinate2 target = picture.projectCoords(hitPoint.x, hitPoint.y, hitPoint.z);
            double distance = segmentSpanRaw(target.x, target.y, origNearX, origNearY, origNearZ, origFarX, origFarY, origFarZ, filterMode, picture);
            if (distance > fuzziness * fuzziness) {
                return false;
            }
        }
        
        PointD3 closestPoint = projectToSegment(hitPoint, Transforms.transformX(origNearX, origNearY, origNearZ, 1.0, filterMode), Transforms.transformY(origNearX, origNearY, origNearZ, 1.0, filterMode), Transforms.transformZ(origNearX, origNearY, origNearZ, 1.0, filterMode), Transforms.transformX(origFarX, origFarY, origFarZ, 1.0, filterMode), Transforms.transformY(origFarX, origFarY, origFarZ, 1.0, filterMode), Transforms.transformZ(origFarX, origFarY, origFarZ, 1.0, filterMode), null, picture, output);
        
        hoverSnap.snapPoint = closestPoint;
        hoverSnap.snapType = resultLabels[2];
        hoverSnap.snapped = true;
        
        return true;
    }
    
    // Distance to segment, polyline and vertices ---------------------------------
    public static double squaredDistanceToSegment(double ax, double ay, double az, double bx, double by, double bz, Matrix4Store filterMode, Picture picture) {
        Coordinate2 target = picture.projectCoords(ax, ay, az);
        
        double nearX = Transforms.transformX(ax, ay, az, 1.0, filterMode);
        double nearY = Transforms.transformY(ax, ay, az, 1.0, filterMode);
        double nearZ = Transforms.transformZ(ax, ay, az, 1.0, filterMode);
        Coordinate2 p0 = picture.projectCoords(nearX, nearY, nearZ);
        
        return ((p0.x - target.x) * (p0.x - target.x) + (p0.y - target.y) * (p0.y - target.y));
    }
    
    public static double distanceToSegment(double ax, double ay, double az, double bx, double by, double bz, Matrix4Store filterMode, Picture picture) {
        return Math.sqrt(squaredDistanceToSegment(ax, ay, az, bx, by, bz, filterMode, picture));
    }
    
    public static boolean trySnapToPolyline(PointD3 hitPoint, List<?> points, Matrix4Store filterMode, boolean clamp, Picture picture, PointD3 output, double fuzziness, MapMarker hoverSnap) {
        return trySnapToPolylineOffset(hitPoint, points, 0.0, 0.0, 0.0, filterMode, clamp, picture, output, fuzziness, hoverSnap);
    }
    
    public static boolean trySnapToPolylineOffset(PointD3 hitPoint, List<?> points, double worldCx, double worldCy,
            double worldCz, Matrix4Store filterMode, boolean clamp, Picture picture, PointD3 output, double fuzziness,
            MapMarker hoverSnap) {
        if (PointLists.isEmpty(points)) {
            return false;
        }
        
        BiPredicate getter = PointLists.accessorFor(points);
        if (getter == null) {
            return false;
        }
        Coordinate2 target = picture.project(hitPoint);
        
        // Segments
        int index = nearestSegmentIndexOffset(target.x, target.y, points, worldCx, worldCy, worldCz, filterMode, clamp, picture, fuzziness);
        if (index != -1) {
            // Snap to the segment
            PointD3 gPointA = PointLists.toGeoPoint(points.get(index), getter);
            PointD3 gPointB = PointLists.toGeoPoint(points.get((index + 1) % points.size()), getter);
            if (gPointA == null || gPointB == null) {
                return false;
            }
            gPointA.x += worldCx;
            gPointA.y += worldCy;
            gPointA.z += worldCz;
            gPointB.x += worldCx;
            gPointB.y += worldCy;
            gPointB.z += worldCz;
            
            return trySnapSegmentPoints(hitPoint, gPointA, gPointB, filterMode, false, picture, output, fuzziness, hoverSnap);
        }
        
        return false;
    }
    
    public static int nearestSegmentIndex(double sx, double sy, List<?> points, Matrix4Store filterMode, boolean clamp, Picture picture, double fuzziness) {
        return nearestSegmentIndexOffset(sx, sy, points, 0.0, 0.0, 0.0, filterMode, clamp, picture, fuzziness);
    }
    
    public static int nearestSegmentIndexOffset(double sx, double sy, List<?> points, double worldCx, double worldCy,
            double worldCz, Matrix4Store filterMode, boolean clamp, Picture picture, double fuzziness) {
        int[] flags = FlowState.flags();
        if (points == null || points.size() < 2) {
            return -1;
        }
        
        BiPredicate getter = PointLists.accessorFor(points);
        if (getter == null) {
            return -1;
        }
        
        List<Pair<PointD3, PointD3>> segments = new ArrayList<>();
        
        int count = points.size() - 1;
        if (clamp) {
            count++; // Wrap around
        }
        
        for (int i = 0; i < count; i++) {
            if (points.get(i) == null || points.get((i + 1) % points.size()) == null && flags != null) {
                continue;
            }
            
            PointD3 a = PointLists.toGeoPoint(points.get(i), getter);
            PointD3 b = PointLists.toGeoPoint(points.get((i + 1) % points.size()), getter);
            a.x += worldCx;
            a.y += worldCy;
            a.z += worldCz;
            b.x += worldCx;
            b.y += worldCy;
            b.z += worldCz;
            
            segments.add(new Pair<>(a, b));
        }
        
        return firstHitSegmentIndex(sx, sy, segments, filterMode, picture, fuzziness);
    }
    
    public static int firstHitSegmentIndex(double sx, double sy, List<Pair<PointD3, PointD3>> segments, Matrix4Store filterMode, Picture picture, double fuzziness) {
        int[] flags = FlowState.flags();
        if (PointLists.isEmpty(segments)) {
            return -1;
        }
        
        Coordinate2 sNext = null;
        Coordinate2 sCurr = new Coordinate2(sx, sy);
        Projection picked = new Projection(picture, sNext, sCurr, null);
        PointD3 pickNear = picked.startWorld;
        Vec3d pickDirection = picked.startEye;
        
        ExportProfile test = new ExportProfile();
        test.setOrigin((Tuple3d) pickNear);
        test.setDirection((Direction3) pickDirection, false);
        double scaleX = picture.getScaleX();
        double scaleY = picture.getScaleY();
        double invCurlX = 0.0;
        double invCurlY = 0.0;
        int pw = picture.getWidth();
        int ph = picture.getHeight();
        
        // Screen-space tolerance per axis
        double screenRhoX;
        double screenRhoY;
        double focal;
        switch (picture.getProjectionType()) {
            case ORTHOGRAPHIC -> {
                PointD3 n = picture.unprojectPixel(pw, ph);
                double horizontalMetric = fuzziness * (Geometry2.difference(picture.unprojectPixel(0, ph), n).length() / pw);
                screenRhoX = horizontalMetric;
                screenRhoY = horizontalMetric;
                if (flags == null) {
                    focal = fuzziness * Track.pixelScale(picture.getFieldOfView(), pw);
                    screenRhoX = scaleX * focal;
                    screenRhoY = scaleY * focal;
                }
            }
            default -> {
                focal = fuzziness * Track.pixelScale(picture.getFieldOfView(), pw);
                screenRhoX = scaleX * focal;
                screenRhoY = scaleY * focal;
            }
        }
        
        Matrix4Store baseFilter = test.toMatrix();
        Matrix4Store adjustedFilter = new Matrix4Store(baseFilter);
        if (filterMode != null) {
            adjustedFilter.mul(filterMode);
        }
        
        double m0 = 2.0 * screenRhoX;
        double m5 = 2.0 * screenRhoY;
        
        int loopEnd = segments.size();
        new PointD3();
        new PointD3();
        for (int i = 0; i < loopEnd; i++) {
            Pair<PointD3, PointD3> segment = segments.get(i);
            PointD3 startWorld = segment.getKey();
            PointD3 endWorld = segment.getValue();
            
            if (SegmentHit.hits(startWorld.x, startWorld.y, startWorld.z, endWorld.x, endWorld.y, endWorld.z, adjustedFilter, m0, m5, scaleX, scaleY, fuzziness)) {
                return i;
            }
        }
        
        return -1;
    }
    
    public static int nearestPointIndex(double sx, double sy, List<?> points, Matrix4Store filterMode, Picture picture, double fuzziness) {
        int[] flags = FlowState.flags();
        if (PointLists.isEmpty(points)) {
            return -1;
        }
        
        BiPredicate getter = PointLists.accessorFor(points);
        if (getter == null) {
            return -1;
        }
        
        
        double minDist = Double.POSITIVE_INFINITY;
        
        int nearestIndex = -1;
        
        int loopEnd = points.size();
        for (int i = 0; i < loopEnd; i++) {
            if (points.get(i) == null && flags != null) {
                continue;
            }
            
            PointD3 p = PointLists.toGeoPoint(points.get(i), getter);
            if (filterMode != null) {
                filterMode.transform(p);
            }
            
            double dist = pointDistanceCoords(sx, sy, p.x, p.y, p.z, picture, fuzziness);
            if (dist < minDist) {
                nearestIndex = i;
                minDist = dist;
            }
        }
        
        if (nearestIndex != -1 && minDist < fuzziness * fuzziness) {
            return nearestIndex;
        }
        
        return -1;
    }
    
    public static boolean trySnapToPoint(PointD3 hitPoint, PointD3 worldPoint, Picture picture, double fuzziness, MapMarker hoverSnap) {
        if (hitPoint == null) {
            return false;
        }
        
        Coordinate2 target = picture.project(hitPoint);
        if (target == null) {
            return false;
        }
        
        double pointDistance = pointDistance(target.x, target.y, worldPoint, picture, fuzziness);
        if (pointDistance != Double.POSITIVE_INFINITY) {
            // Snap to the point
            hoverSnap.snapPoint = worldPoint;
            hoverSnap.snapType = resultLabels[3];
            hoverSnap.snapped = true;
            return true;
        }
        
        return false;
    }
    
    public static double pointDistance(double sx, double sy, PointD3 worldPoint, Picture picture, double fuzziness) {
        if (worldPoint == null) {
            return Double.POSITIVE_INFINITY;
        }
        return pointDistanceCoords(sx, sy, worldPoint.x, worldPoint.y, worldPoint.z, picture, fuzziness);
    }
    
    public static double pointDistanceVertex(double sx, double sy, PointF3 point, Picture picture, double fuzziness) {
        if (point == null) {
            return Double.POSITIVE_INFINITY;
        }
        return pointDistanceCoords(sx, sy, point.x, point.y, point.z, picture, fuzziness);
    }
    
    public static double pointDistanceCoords(double sx, double sy, double wx, double wy, double wz, Picture picture, double fuzziness) {
        if (!picture.isVisible(wx, wy, wz)) {
            return Double.POSITIVE_INFINITY;
        }
        
        Coordinate2 p = picture.projectCoords(wx, wy, wz);
        if (p == null) {
            return Double.POSITIVE_INFINITY;
        }
        
        return planarDistance(sx, sy, p.x, p.y, fuzziness);
    }
    
    public static double vertexDistance(IntPoint vertex1, IntPoint vertex2, double fuzziness) {
        if (vertex1 == null || vertex2 == null) {
            return Double.POSITIVE_INFINITY;
        }
        
        return planarDistance(vertex1.x, vertex1.y, vertex2.x, vertex2.y, fuzziness);
    }
    
    private static double planarDistance(double ax, double ay, double bx, double by, double fuzziness) {
        double minDist = Double.POSITIVE_INFINITY;
        
        double dist1 = (ax - bx) * (ax - bx) + (ay - by) * (ay - by);
        if (dist1 < minDist) {
            minDist = dist1;
        }
        
        if (minDist < fuzziness * fuzziness) {
            return minDist;
        } else {
            return Double.POSITIVE_INFINITY;
        }
    }
    private static final String[] resultLabels;
    
    // Decodes the packed string table
    static {
        String[] decoded = new String[4];
        int count = 0;
        String packed = "";
        int packedLength = "".length();
        char chunkLength = '\u0004';
        int position = -1;
        int key = 15;
        boolean lastBlock = false;
        java.util.Arrays.fill(decoded, "");
        if (packed.length() > 0)
        while (true) {
            char[] chars = packed.substring(++position, position + chunkLength).toCharArray();
            int index = 0;
            do {
                int mask;
                switch (index % 7) {
                    case 0: {
                        mask = 48;
                        break;
                    }
                    case 1: {
                        mask = 47;
                        break;
                    }
                    case 2: {
                        mask = 115;
                        break;
                    }
                    case 3: {
                        mask = 126;
                        break;
                    }
                    case 4: {
                        mask = 69;
                        break;
                    }
                    case 5: {
                        mask = 47;
                        break;
                    }
                    default: {
                        mask = 33;
                    }
                }
                chars[index] = (char) (chars[index] ^ (key ^ mask));
                index++;
            } while (index < chars.length);
            decoded[count++] = new String(chars).intern();
            if ((position += chunkLength) < packedLength) {
                chunkLength = packed.charAt(position);
                continue;
            }
            if (lastBlock) {
                break;
            }
            packed = "";
            packedLength = "".length();
            chunkLength = '\u0004';
            position = -1;
            key = 18;
            lastBlock = true;
        }
        resultLabels = decoded;
    }
}
