/*
 * Builds a wire frame and three coloured axes for a plane, from two points picked on it and the
 * origin, up and forward vectors of the export profile of the plane's owner. The constructor does
 * all the geometry and sets ready only when it finishes. addShapes, drawAxes and measure only read
 * the stored points and do nothing, or return a zero vector, while ready is false. The two anchors
 * are the ends of the central axis line. The top points hang off anchorA and the bottom points off
 * anchorB.
 */
package unnamed;

import app.math.Matrix4;
import app.math.Matrix4Store;
import app.math.PointD3;
import app.math.PointF3;
import app.math.Vec3d;

import java.awt.Color;
import java.awt.Graphics2D;
import java.util.List;

import org.jogamp.java3d.Group;
import org.jogamp.java3d.Shape3D;

public class AxisGizmo {
    /**
     * Stays false when the constructor returns early, which turns every later method into a no-op.
     */
    public boolean ready = false;
    public PointD3 anchorA, anchorB;
    public PointD3 topA, topB, topC;
    public PointD3 bottomA, bottomB, bottomC;

    /**
     * Filled once by the static block below and read by index in the constructor and in addShapes.
     */
    private static final String[] strings;
    // decodes the constant string table: length-prefixed pieces of two packed strings, each xor-masked
    static {
        String[] table = new String[6];
        int idx = 0;
        String string = "";
        int n = "".length();
        // x is the length of the next piece to read; after each piece it is reloaded from the
        // character that follows that piece.
        char x = 6;
        int i = -1;
        int key = 47;
        java.util.Arrays.fill(table, "");
        if (string.length() > 0)
        while (true) {
            i++;
            char[] c = string.substring(i, i + x).toCharArray();
            int j = 0;
            do {
                int mask;
                switch (j % 7) {
                    case 0:
                        mask = 119;
                        break;
                    case 1:
                        mask = 102;
                        break;
                    case 2:
                        mask = 24;
                        break;
                    case 3:
                        mask = 12;
                        break;
                    case 4:
                        mask = 120;
                        break;
                    case 5:
                        mask = 27;
                        break;
                    default:
                        mask = 79;
                        break;
                }
                // Each character is XORed with key XOR a mask picked by its position modulo seven,
                // so the same key gives a different mask at each of seven positions.
                c[j] = (char) (c[j] ^ (key ^ mask));
                j++;
            } while (j < c.length);
            table[idx++] = new String(c).intern();
            i += x;
            if (i < n) {
                x = string.charAt(i);
                continue;
            }
            // The second packed string is read with key 99, so reaching this point with key 99
            // means both strings are done.
            if (key == 99) {
                break;
            }
            string = "";
            n = "".length();
            x = 11;
            i = -1;
            key = 99;
        }
        strings = table;
    }



    /**
     * Returns with ready still false when the plane is disabled or is not of type 2.
     */
    public AxisGizmo(Plane plane) {
        if (!plane.isEnabled()) return;
        if (plane.getType() != 2) return;

        ExportProfile profile = AppContext4.profileFor((Project2) plane.getOwner());

        Vec3d origin = new Vec3d(profile.getOrigin());
        Vec3d up = new Vec3d(profile.getUp());
        Vec3d forward = new Vec3d(profile.getForward());

        // The profile vectors are copied into new Vec3d objects before the transform, so the
        // profile's own values stay untouched.
        Matrix4Store mat = new Matrix4Store(plane.getTransform());
        mat.transform(origin);
        mat.transform(up);
        mat.transform(forward);

        // The picker must return at least two points, or get(1) throws.
        List<PointF3> lP = plane.getPicker().getPoints(strings[3], (Matrix4) null);
        PointF3 a1 = lP.get(0);
        PointF3 a2 = lP.get(1);
        double distNear1 = Geometry2.distanceTo(a1, up);
        double distNear2 = Geometry2.distanceTo(a2, up);
        // After this swap a1 is the point farther from up. For example, with distNear1 = 2 and
        // distNear2 = 5 the points trade places, and anchorA gets the point at distance 5.
        if (distNear1 < distNear2) {
            PointF3 a3 = a1;
            a1 = a2;
            a2 = a3;
        }

        anchorA = new PointD3(a1);
        anchorB = new PointD3(a2);


        Vec3d dA = Geometry2.direction(anchorA, anchorB);

        // Each dot product of the anchor direction with a transformed profile vector becomes the
        // signed amount by which the matching top point is offset.
        double dOrigin = Geometry2.dot(dA, origin);
        double dUp = Geometry2.dot(dA, up);
        double dFoward = Geometry2.dot(dA, forward);

        topA = Geometry2.offset(anchorA, origin, dOrigin);
        topB = Geometry2.offset(anchorA, up, dUp);
        topC = Geometry2.offset(anchorA, forward, dFoward);

        // The bottom points use the same vectors around anchorB with the amounts negated.
        bottomA = Geometry2.offset(anchorB, origin, -dOrigin);
        bottomB = Geometry2.offset(anchorB, up, -dUp);
        bottomC = Geometry2.offset(anchorB, forward, -dFoward);

        // Stored before ready is set, so anything that sees ready as true also has a frame.
        this.frame = profile;
        ready = true;
    }

    public ExportProfile frame;

    /**
     * Adds up to twelve line shapes to g: ten frame edges, an axis-line edge and the
     * anchor-to-anchor axis line. A line is skipped when LineRenderer returns null. All lines
     * share the gray colour, zero width and the b, hidden and s arguments.
     */
    public void addShapes(Group g, Picture pv, String s, Color gray, boolean b, boolean hidden) {
        if (!ready) return;

        Filter5 be = Filter5.VIEW3D;
        // Refreshes the picture's device first, when it has one, before any line is built.
        if (pv.getDevice() != null) {
            pv.getDevice().refresh();
        }

        float wd = 0;

        Shape3D f;


        f = LineRenderer.createLine(anchorA.x, anchorA.y, anchorA.z, topA.x,
                topA.y, topA.z, gray, strings[5], false, wd, true, pv, b, hidden,
                s);
        if (f != null) g.addChild(f);
        f = LineRenderer.createLine(anchorA.x, anchorA.y, anchorA.z, topB.x,
                topB.y, topB.z, gray, strings[0], false, wd, true, pv, b, hidden,
                s);
        if (f != null) g.addChild(f);
        f = LineRenderer.createLine(anchorA.x, anchorA.y, anchorA.z, topC.x,
                topC.y, topC.z, gray, strings[0], false, wd, true, pv, b, hidden,
                s);
        if (f != null) g.addChild(f);

        //bottom
        f = LineRenderer.createLine(topB.x, topB.y, topB.z, bottomA.x,
                bottomA.y, bottomA.z, gray, strings[0], false, wd, true, pv, b, hidden,
                s);
        if (f != null) g.addChild(f);
        f = LineRenderer.createLine(topC.x, topC.y, topC.z, bottomA.x,
                bottomA.y, bottomA.z, gray, strings[0], false, wd, true, pv, b, hidden,
                s);
        if (f != null) g.addChild(f);

        //other
        f = LineRenderer.createLine(anchorB.x, anchorB.y, anchorB.z, bottomA.x,
                bottomA.y, bottomA.z, gray, strings[1], false, wd, true, pv, b, hidden,
                s);
        if (f != null) g.addChild(f);
        f = LineRenderer.createLine(anchorB.x, anchorB.y, anchorB.z, bottomB.x,
                bottomB.y, bottomB.z, gray, strings[4], false, wd, true, pv, b, hidden,
                s);
        if (f != null) g.addChild(f);
        f = LineRenderer.createLine(anchorB.x, anchorB.y, anchorB.z, bottomC.x,
                bottomC.y, bottomC.z, gray, strings[2], false, wd, true, pv, b, hidden,
                s);
        if (f != null) g.addChild(f);


        //connecting front and back
        f = LineRenderer.createLine(bottomB.x, bottomB.y, bottomB.z, topA.x,
                topA.y, topA.z, gray, strings[0], false, wd, true, pv, b, hidden,
                s);
        if (f != null) g.addChild(f);
        f = LineRenderer.createLine(bottomC.x, bottomC.y, bottomC.z, topA.x,
                topA.y, topA.z, gray, strings[0], false, wd, true, pv, b, hidden,
                s);
        if (f != null) g.addChild(f);
        f = LineRenderer.createLine(topC.x, topC.y, topC.z, bottomB.x,
                bottomB.y, bottomB.z, gray, strings[0], false, wd, true, pv, b, hidden,
                s);
        if (f != null) g.addChild(f);
        f = LineRenderer.createLine(topB.x, topB.y, topB.z, bottomC.x,
                bottomC.y, bottomC.z, gray, strings[0], false, wd, true, pv, b, hidden,
                s);
        if (f != null) g.addChild(f);

        // Built with the two boolean flags reversed compared with the frame edges.
        Shape3D axisLine = LineRenderer.createLine(anchorA.x, anchorA.y, anchorA.z, anchorB.x, anchorB.y,
                anchorB.z, gray, "", true, wd, false,
                pv, b, hidden, s);

        if (axisLine != null) g.addChild(axisLine);
    }

    /**
     * Draws in screen space with g. The stored points are copied before mat is applied, so
     * repeated calls never move the gizmo. A null mat draws the points as stored.
     */
    public void drawAxes(Picture pv, Graphics2D g, Matrix4Store mat) {
        if (!ready) return;

        PointD3 anchora = new PointD3(anchorA);
        if (mat != null) mat.transform(anchora);
        PointD3 anchorb = new PointD3(anchorB);
        if (mat != null) mat.transform(anchorb);

        PointD3 originx = new PointD3(bottomA);
        if (mat != null) mat.transform(originx);
        PointD3 originy = new PointD3(bottomB);
        if (mat != null) mat.transform(originy);
        PointD3 originz = new PointD3(bottomC);
        if (mat != null) mat.transform(originz);
        // origins
        EnvironmentUtil.drawStyledLine(anchorb, originx, .01, Color.RED, pv, g, null);
        EnvironmentUtil.drawStyledLine(anchorb, originy, .01, Color.BLUE, pv, g, null);
        EnvironmentUtil.drawStyledLine(anchorb, originz, .01, Color.GREEN, pv, g, null);

        EnvironmentUtil.drawLine(anchora, anchorb, .01, Color.white, pv, g);
    }

    /**
     * Applies the same copy-then-transform steps as drawAxes and returns the three axis lengths
     * from anchorB.
     */
    public Vec3d measure(Matrix4Store mat) {
        Vec3d dim = new Vec3d();
        if (!ready) return dim;

        PointD3 anchora = new PointD3(anchorA);
        if (mat != null) mat.transform(anchora);
        PointD3 anchorb = new PointD3(anchorB);
        if (mat != null) mat.transform(anchorb);

        PointD3 originx = new PointD3(bottomA);
        if (mat != null) mat.transform(originx);
        PointD3 originy = new PointD3(bottomB);
        if (mat != null) mat.transform(originy);
        PointD3 originz = new PointD3(bottomC);
        if (mat != null) mat.transform(originz);
        // origins
        dim.x = Geometry2.distance(anchorb, originx);
        dim.z = Geometry2.distance(anchorb, originy);
        dim.y = Geometry2.distance(anchorb, originz);

        return dim;
    }
}
