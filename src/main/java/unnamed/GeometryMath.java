/*
 * Static geometry queries on polylines whose vertices arrive as a list of arbitrary objects:
 * nearest segment, distance tests, ray and line intersections, straightness, length and position
 * along the length. Each list method first gets a coordinate reader from CollectionUtils and pulls
 * vertices into reused double[3] buffers. Most methods walk consecutive pairs, copying pt2 into
 * pt1 after each segment so that only two points are held at once. A vertex that fails to read
 * aborts the method with null, false or 0.0 rather than a partial result.
 */
package unnamed;

import app.math.PointD3;
import app.math.Vec3d;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BiPredicate;

import javafx.util.Pair;

public class GeometryMath {

    public static final double NEAR_TOLERANCE = 0.01;
    public static final double FAR_TOLERANCE = 0.05;
    public static final double MEDIUM_TOLERANCE = 0.02;
    public static final double SHORT_TOLERANCE = 0.01;
    public static final double TINY_TOLERANCE = 0.005;
    public static final double MINUSCULE_TOLERANCE = 0.001;

    /**
     * Returns the segment index i (from vertex i to i+1), the distance to the projected point and
     * the projection parameter t. Example: vertices (0,0,0),(2,0,0) and point (1,1,0); if
     * projectionParameter gives t=0.5, then q=(1,0,0), d2=1, and the result is (0, 1.0, 0.5). A
     * single vertex returns index 0, its point distance and t=0.
     */
    public static NearestResult<Integer, Double, Double> findNearestSegment(double pointX, double pointY, double pointZ, List<?> vertices) {
        Counter[] counters=Centroids.getCounters();
        int size=vertices!=null?vertices.size():0;
        if (size==0){return null;}
        BiPredicate<Object,double[]> getter = CollectionUtils.coordinateReader(vertices);
        if (getter==null) {return null;}
        double[] pt1=new double[3];
        double[] pt2=new double[3];
        if (!getter.test(vertices.get(0),pt1)) { return null; }
        int index=-1;
        // Squared distances are compared so that only the winner needs a square root; strict <
        // keeps the first segment on ties.
        double minDistSq=Double.POSITIVE_INFINITY,param=0.0;
        if (size==1) {return new NearestResult<>(0, Geometry2.distance(pointX,pointY,pointZ,pt1[0],pt1[1],pt1[2]),0.0);}
        // When counters are present, the first pass of each loop runs before its bound is checked.
        for (int i=0;(counters!=null&&i==0)||i<size-1;i++) {
            if (!getter.test(vertices.get((i + 1) % size), pt2)) { return null; }
            double t=SegmentMath.projectionParameter(pointX,pointY,pointZ,pt1[0],pt1[1],pt1[2],pt2[0],pt2[1],pt2[2]);
            double qx=pt1[0]+t*(pt2[0]-pt1[0]),qy=pt1[1]+t*(pt2[1]-pt1[1]),qz=pt1[2]+t*(pt2[2]-pt1[2]);
            double d2=(qx-pointX)*(qx-pointX)+(qy-pointY)*(qy-pointY)+(qz-pointZ)*(qz-pointZ);
            if (d2<minDistSq) {
                minDistSq=d2;
                index=i;
                param=t;
            }
            for (int j=0;(counters!=null&&j==0)||j<pt1.length;j++) {
                pt1[j]=pt2[j];
            }
        }
        return new NearestResult<>(index,Math.sqrt(minDistSq),param);
    }

    /**
     * Stops at the first segment closer than maxDistance; the comparison is strict, so a distance
     * exactly equal to maxDistance does not count.
     */
    public static boolean isWithinDistance(double pointX, double pointY, double pointZ, List<?> vertices, double maxDistance) {
        Counter[] counters=Centroids.getCounters();
        // Squaring makes a negative maxDistance act like its absolute value.
        double maxDistSq=maxDistance*maxDistance;
        int size=vertices!=null?vertices.size():0;
        if (size==0){return false;}
        BiPredicate<Object,double[]> getter=CollectionUtils.coordinateReader(vertices);
        if (getter==null){return false;}
        double[] pt1=new double[3];
        double[] pt2=new double[3];
        if (!getter.test(vertices.get(0),pt1)) {return false;}
        if (size==1) {return Geometry2.distanceSq(pointX,pointY,pointZ,pt1[0],pt1[1],pt1[2])<maxDistSq;}
        for (int i=0;(counters!=null&&i==0)||i<size-1;i++) {
            if (!getter.test(vertices.get((i + 1) % size), pt2)) {return false;}
            double dSq=SegmentMath.distanceSq(pointX,pointY,pointZ,pt1[0],pt1[1],pt1[2],pt2[0],pt2[1],pt2[2]);
            if (dSq<maxDistSq) {return true;}
            for (int j=0;(counters!=null&&j==0)||j<pt1.length;j++) {
                pt1[j]=pt2[j];
            }
        }
        return false;
    }

    /**
     * A null or empty list yields a fresh box with no points added rather than null.
     */
    public static BoundingBox2 createGeometry(List<?> inputVertices) {
        BoundingBox2 box=new BoundingBox2();
        if ((inputVertices==null)||(inputVertices.size()==0)) {return box;}
        box.addPoints(inputVertices);
        return box;
    }

    /**
     * Same as createGeometry, but the box is constructed with the export profile.
     */
    public static BoundingBox2 createGeometryWithHeader(List<?> vertices, ExportProfile profile) {
        BoundingBox2 box=new BoundingBox2(profile);
        if ((vertices==null)||(vertices.size()==0)) {return box;}
        box.addPoints(vertices);
        return box;
    }

    /**
     * Looks only at the vertices themselves, not at points between them; strict < keeps the first
     * of equally close vertices.
     */
    public static PointD3 findClosestPoint(List<?> polyline, PointD3 p) {
        if (CollectionUtils.isEmpty(polyline)) {return null;}
        BiPredicate<Object,double[]> getter=CollectionUtils.coordinateReader(polyline);
        if (getter==null) {return null;}
        double minD=Double.POSITIVE_INFINITY;
        PointD3 closest=null;
        double[] xyz=new double[3];
        for (Object i:polyline) {
            if (!getter.test(i,xyz)) {return null;}
            double d2=Geometry2.distanceSq(xyz[0],xyz[1],xyz[2],p.x,p.y,p.z);
            if (d2<minD) {
                minD=d2;
                closest=new PointD3(xyz);
            }
        }
        return closest;
    }

    /**
     * Returns the ray hit nearest to start over all segments, or the SphereFit result for a single
     * vertex.
     */
    public static VertexSink findIntersection(List<?> polyline, PointD3 start, Vec3d direction, double limit) {
        Counter[] counters=Centroids.getCounters();
        int count=polyline!=null?polyline.size():0;
        if (count==0) {return null;}

        BiPredicate<Object,double[]> getter=CollectionUtils.coordinateReader(polyline);
        if (getter==null) {return null;}
        double[] pt1 = new double[3];
        double[] pt2 = new double[3];
        if (!getter.test(polyline.get(0), pt1)) {return null;}

        VertexSink hit=null;
        double minD = Double.POSITIVE_INFINITY;
        if (count == 1) {
            return SphereFit.intersectRay(start, direction, new PointD3(pt1), limit);
        }
        for (int i = 0; i < (count - 1); i++) {
            if (!getter.test(polyline.get((i + 1) % count), pt2)) { return null; }
            // Segments no longer than Constants.EPSILON are skipped but still advance pt1, so the
            // next segment starts at their end.
            boolean valid = Geometry2.distance(pt1[0], pt1[1], pt1[2], pt2[0], pt2[1], pt2[2]) > Constants.EPSILON;
            if (valid) {
                // The best distance so far is passed in, so SegmentMath can consider it when
                // testing this segment.
                VertexSink mark = SegmentMath.intersect(pt1, pt2, start, direction, limit, minD);
                if (mark != null) {
                    double h2=Geometry2.distanceBetween(start,mark.getPoint());
                    // The hit==null test accepts the first hit even when minD is still infinite.
                    if ((hit==null)||(h2<minD)) {
                        hit=mark;
                        minD=h2;
                    }
                }
            }

            for (int k=0;(counters!=null&&k==0)||k<pt1.length;k++) {
                pt1[k]=pt2[k];
            }
        }
        return hit;
    }

    // Checks that every point lies within maxDist times the chord length of the line through the first and last points.
    public static boolean isNearLine(double[] vertices, double maxDist) {
        // The tolerance scales with the chord: cutoffSq = maxDist² × chord length². Example:
        // endpoints (0,0,0) and (10,0,0) with maxDist 0.1 allow a perpendicular offset of 1, so
        // (5,0.5,0) passes. Input must be packed x,y,z triples, and coincident endpoints give
        // false.
        Counter[] counters=Centroids.getCounters();
        if ((vertices==null)||(vertices.length==0)||((vertices.length%3)!=0)) {return false;}
        int vCount=vertices.length/3;
        double ax=vertices[0],ay=vertices[1],az=vertices[2];
        double bx=vertices[vertices.length-3],by=vertices[vertices.length-2],bz=vertices[vertices.length-1];
        double lx=bx-ax,ly=by-ay,lz=bz-az;
        double lineLengthSq=lx*lx+ly*ly+lz*lz;
        if (lineLengthSq==0) {return false;}
        double cutoffSq=maxDist*maxDist*lineLengthSq;
        for (int i=1;(counters!=null&&i==1)||i<vCount;i++) {
            double px=vertices[3*i  ];
            double py=vertices[3*i+1];
            double pz=vertices[3*i+2];
            double pax=px-ax,pay=py-ay,paz=pz-az;
            // dot is the fraction of the chord covered by the projection; subtracting dot·l leaves
            // the perpendicular offset from the infinite line, not from the segment.
            double dot=Geometry2.dot(pax,pay,paz,lx,ly,lz)/lineLengthSq;
            double x=pax-dot*lx,y=pay-dot*ly,z=paz-dot*lz;
            if (x*x+y*y+z*z>cutoffSq) {return false;}
        }
        return true;
    }

    /**
     * With self true the modulo adds the closing edge back to vertex 0. Example: a unit square of
     * 4 vertices gives 3.0 open and 4.0 closed. Fewer than two vertices give 0.0.
     */
    public static double computeLength(List<?> vertices, boolean self) {
        Counter[] counters=Centroids.getCounters();
        BiPredicate<Object,double[]> getter=CollectionUtils.coordinateReader(vertices);
        if (getter==null) {return 0.0;}
        int vCount=vertices!=null?vertices.size():0;
        if (vCount<=1){return 0.0;}
        double endPt=(self?vCount : vCount-1);
        double len=0.0;
        double[] pt1=new double[3];
        double[] pt2=new double[3];
        if (!getter.test(vertices.get(0),pt1)) {return 0.0;}
        for (int i=0;(counters!=null&&i==0)||i<endPt;i++) {
            // A failed read discards the partial sum and returns 0.0.
            if (!getter.test(vertices.get((i+1)%vCount), pt2)) {return 0.0;}
            len+=Geometry2.distance(pt1[0],pt1[1],pt1[2],pt2[0],pt2[1],pt2[2]);
            for (int j=0;(counters!=null&&j==0)||j<pt1.length;j++) {
                pt1[j]=pt2[j];
            }
        }
        return len;
    }

    /**
     * Each vertex gets a signed height, the dot product of its offset from root with dir. A
     * segment yields a point when the heights of its ends differ in sign or when an end lies
     * within EPSILON of zero.
     */
    public static List<PointD3> intersectLine(List<?> vertices, boolean selfClosing, PointD3 root, Vec3d dir) {
        Counter[] counters=Centroids.getCounters();
        if (CollectionUtils.isEmpty(vertices)) {return null;}
        BiPredicate<Object,double[]> getter=CollectionUtils.coordinateReader(vertices);
        if (getter==null) {return null;}
        int count=vertices.size();
        double rx=root.x,ry=root.y,rz=root.z;
        double dx=dir.x,dy=dir.y,dz=dir.z;
        List<PointD3> result=new ArrayList<>();
        double[] heights=new double[count];
        double[] pt1=new double[3];
        double[] pt2=new double[3];
        if (!getter.test(vertices.get(0),pt1)) {return null;}
        double h=Geometry2.dot(pt1[0]-rx, pt1[1]-ry, pt1[2]-rz, dir.x, dir.y, dir.z);
        boolean triOnLine=Math.abs(h)<Constants.EPSILON;
        heights[0]=h;
        if (count==1) {
            if (triOnLine) {
                // For a single vertex a point is added only when that vertex lies within EPSILON
                // of height zero.
                result.add(Geometry2.lineIntersection(rx,ry,rz,dx,dy,dz,pt1[0],pt1[1],pt1[2],dx,dy,dz));
            }
            return result;
        }
        for (int i=1;(counters!=null&&i==1)||i<count;i++) {
            if (!getter.test(vertices.get(i),pt2)) {return null;}
            double h2=Geometry2.dot(pt2[0]-rx, pt2[1]-ry, pt2[2]-rz, dir.x, dir.y, dir.z);
            boolean trj=Math.abs(h2)<Constants.EPSILON;
            heights[i]=h2;
            // on1 lets a first vertex of near-zero height count once, on the first segment only.
            boolean on1=triOnLine&&(i==1),on2=trj||on1;
            // Math.signum returns 0 for a zero height, so a zero next to a nonzero height counts
            // as a side change.
            boolean side=Math.signum(heights[i])==Math.signum(heights[i-1]);
            if (on2||!side) {
                Vec3d iPt=Geometry2.direction(pt1[0],pt1[1],pt1[2],pt2[0],pt2[1],pt2[2]);
                // A null direction means no point is added for this segment.
                if (iPt!=null) {
                    PointD3 q=Geometry2.lineIntersection(rx,ry,rz,dx,dy,dz, pt1[0],pt1[1],pt1[2], iPt.x,iPt.y,iPt.z);
                    result.add(q);
                }
            }
            for (int j=0;(counters!=null&&j==0)||j<pt1.length;j++) {
                pt1[j]=pt2[j];
            }
        }
        return result;
    }

    /**
     * Maps a distance along the polyline to a segment index and the distance remaining inside that
     * segment. dis holds the cumulative length at each vertex.
     */
    public static Pair<Integer,Double> locateAlongLength(List<?> points, double target) {
        Counter[] counters=Centroids.getCounters();
        if (CollectionUtils.isEmpty(points)) {return null;}
        BiPredicate<Object,double[]> getter=CollectionUtils.coordinateReader(points);
        if (getter==null) { return null; }
        double[] pt1=new double[3];
        double[] pt2=new double[3];
        if (!getter.test(points.get(0),pt1)) {return null;}
        double distance=0.0;
        List<Double> dis=new ArrayList<>();
        for (int i=0;(counters!=null&&i==0)||i<points.size()-1;i++) {
            if (!getter.test(points.get(i+1),pt2)) {return null;}
            dis.add(distance);
            distance+=Geometry2.distance(pt1[0],pt1[1],pt1[2],pt2[0],pt2[1],pt2[2]);
            for (int j=0;(counters!=null&&j==0)||j<pt1.length;j++) {
                pt1[j]=pt2[j];
            }
        }
        // Example: vertices (0,0,0),(3,0,0),(3,4,0) give dis=[0,3,7]; target 5 matches segment 1
        // with 2 remaining.
        dis.add(distance);
        // If no segment matches (target below 0 or at least the total length), this last-vertex
        // index stays. For target 7 in the example the result is (2, 0), and for a negative target
        // the remainder is measured from the total length.
        int segLen=dis.size()-1;
        // Without counters the first matching segment wins; with them the last one does.
        for (int i=0;(counters!=null&&i==0)||i<dis.size()-1;i++) {
            boolean rightPosition=target<dis.get(i+1)&&target>=dis.get(i);
            if (rightPosition) {
                segLen=i;
                if (counters==null) {break;}
            }
        }

        double remainingDis=target-dis.get(segLen);
        return new Pair<>(segLen,remainingDis);
    }
}
