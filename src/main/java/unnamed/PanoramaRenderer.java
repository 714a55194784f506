/*
 * Renders equirectangular panorama images and trajectory overlays to files, and logs projection
 * diagnostics. main picks an action from the string table and dispatches to renderScene and
 * drawTrajectory; the label from PickNode decides whether trajectory drawing follows. renderScene
 * loads a scene container, maps a quad in front of the item into item-local space and samples it.
 * It then resamples the color map into a 2000 by 1000 image and marks the sampled points on it.
 * drawTrajectory and the two log methods rotate fixed points and hand them to SphereMap for arc or
 * bounds results. Every method is static; they share only the STRINGS table and the PickNode and
 * Counter state.
 */
package unnamed;

import app.image.Bitmap;
import app.image.ImageEncoder;
import app.image.LoadMode;
import app.math.Matrix4Store;
import app.math.PointD2;
import app.math.PointD3;
import app.math.Vec3d;

import java.awt.Color;
import java.awt.RenderingHints;
import java.awt.geom.Line2D;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import org.jogamp.vecmath.Tuple3d;

public abstract class PanoramaRenderer {
    /**
     * Lookup table of 38 entries, filled once by the static initializer; every later use indexes
     * it by a fixed position.
     */
    private static final String[] STRINGS;

    // decodes the string table used by this class
    static {
        // Entries stay as the empty string from Arrays.fill unless the loop below overwrites them.
        String[] strings = new String[38];
        int count = 0;
        String data = "";
        int dataLength = data.length();
        // Each part's length is read from the character that precedes it in the data, except the
        // first part, whose length starts at this value; pos starts at -1 so the first increment
        // lands on index 0.
        char partLength = '\f';
        int pos = -1;
        int key = 91;
        boolean secondPart = false;
        java.util.Arrays.fill(strings, "");
        // The loop runs only when the data is non-empty. It stops after the second pass, which
        // restarts with a new key and the secondPart flag set.
        if (data.length() > 0)
        while (true) {
            pos++;
            String part = data.substring(pos, pos + partLength);
            char[] chars = part.toCharArray();
            int j = 0;
            do {
                int mask;
                // The mask cycles through seven values by character index and is combined with the
                // pass key, so equal characters at different positions change differently.
                switch (j % 7) {
                    case 0:
                        mask = 109;
                        break;
                    case 1:
                        mask = 42;
                        break;
                    case 2:
                        mask = 28;
                        break;
                    case 3:
                        mask = 55;
                        break;
                    case 4:
                        mask = 5;
                        break;
                    case 5:
                        mask = 126;
                        break;
                    default:
                        mask = 112;
                        break;
                }
                chars[j] = (char) (chars[j] ^ (key ^ mask));
                j++;
            } while (j < chars.length);
            // Interning makes each decoded entry share the pooled String instance.
            strings[count++] = new String(chars).intern();
            // The next part's length character follows the current part, so pos lands on it after
            // the advance.
            if ((pos += partLength) < dataLength) {
                partLength = data.charAt(pos);
                continue;
            }
            if (secondPart) {
                break;
            }
            data = "";
            dataLength = data.length();
            partLength = '\f';
            pos = -1;
            key = 15;
            secondPart = true;
        }
        STRINGS = strings;
    }

    public static void main(String[] args) throws IOException {
        Log.info(STRINGS[11]);

        String depthFile = PickNode.getLabel();
        String action = STRINGS[15];

        // the case labels are the hash codes of the compared strings
        switch (action.hashCode()) {
            case -2018876143:
                // Equal hash codes alone do not prove equal strings, so every case re-checks with
                // equals before acting.
                if (!action.equals(STRINGS[19])) {
                    break;
                }
                var image = ColorUtil.read(Paths.get(STRINGS[13]).toFile());

                if (image != null || depthFile != null) {
                    // The image is scaled to a size of 2048 and written as PNG before any scene or
                    // trajectory work. Scene and trajectory rendering run only when the label is
                    // set.
                    var b = Bitmap.of(image, ImageEncoder.DEFAULT_CONTAINER).scaled(2048, false);
                    ColorUtil.write(b.toImage(), Paths.get(STRINGS[21]).toFile(), ImageFormat.PNG);

                    if (depthFile != null) {
                        renderScene();
                        drawTrajectory();
                    }
                }
                break;
            case 1960229431:
                if (action.equals(STRINGS[16])) {
                    // Here the scene renders regardless of the label; the trajectory image is
                    // added only when a label is present.
                    renderScene();
                    if (depthFile != null) {
                        drawTrajectory();
                    }
                }
                break;
            case 36504624:
                if (action.equals(STRINGS[37])) {
                    drawTrajectory();
                }
                break;
            default:
                break;
        }
    }

    public static void renderScene() {
        String depthFile = PickNode.getLabel();

        var sceneItem = new Item2(Paths.get(STRINGS[18]), null);
        var container = sceneItem.loadContainer();

        // Without a container there are no depth or color maps, so the method logs the item name
        // and stops before any image is produced.
        if (container == null) {
            Log.LOGGER.error(STRINGS[32] + sceneItem.getName());
            return;
        }

        var depthMap = container.loadImage(ImageFormat2.DEPTH_ORIG).toImage();
        var colorMap = container.loadImage(ImageFormat2.COLOR_ORIG).toImage();

        var colorFormat = container.getMargin();

        var xa = sceneItem.getTransform();
        // The inverse transform takes world-space points back into the item's own frame for
        // renderSamples.
        var xb = new Matrix4Store(xa);
        xb.invert();

        var sceneModel = new ExportProfile();
        sceneModel.setOrigin((Tuple3d) sceneItem.getPosition());
        // The scene model is oriented by the item's two axes and centered on its position, so
        // toWorld takes coordinates relative to the item.
        sceneModel.configure(sceneItem.getPrimaryAxis(), sceneItem.getSecondaryAxis(), false, false);
        double sxStart = 0.0;
        double syStart = 0.0;

        double z = 2.0;
        double sx = 1.0;
        double sy = 1.0;

        // The four corners trace a 1 by 1 square at depth 2, centered on (sxStart, syStart), in
        // the order bottom-left, bottom-right, top-right, top-left in model coordinates.
        var pp1 = sceneModel.toWorld(-0.5 * sx + sxStart, -0.5 * sy + syStart, z);
        var pp2 = sceneModel.toWorld(0.5 * sx + sxStart, -0.5 * sy + syStart, z);
        var pp3 = sceneModel.toWorld(0.5 * sx + sxStart, 0.5 * sy + syStart, z);
        var pp4 = sceneModel.toWorld(-0.5 * sx + sxStart, 0.5 * sy + syStart, z);

        List<PointD3> corners;
        {
            corners = new ArrayList<>();
            corners.add(pp1);
            corners.add(pp2);
            corners.add(pp3);
            corners.add(pp4);
        }
        Log.LOGGER.debug(STRINGS[8]);

        var bitmap = Bitmap.of(depthMap, ImageEncoder.DEFAULT_CONTAINER);
        if (bitmap == null) {
            Log.LOGGER.error(STRINGS[34]);
            return;
        } else {
            Log.LOGGER.debug(STRINGS[35]);
        }

        var sceneModel2 = new ArrayList<PointD3>();
        for (var corner : corners) {
            // Each corner is copied before the in-place transform, so the world-space corners list
            // stays unchanged.
            var cornerCopy = new PointD3(corner);
            xb.transform(cornerCopy);
            sceneModel2.add(cornerCopy);
        }

        // The sampled points returned here are drawn over the panorama further down; a null result
        // skips that overlay.
        var modelBounds = bitmap.renderSamples(colorMap, colorFormat, null, null,
                sceneModel2, 1, true, STRINGS[26], null);

        Log.LOGGER.debug(STRINGS[17]);

        int w0 = depthMap.getWidth(), h0 = depthMap.getHeight();
        // The output keeps a 2:1 equirectangular aspect: 2000 by 1000.
        final int w = 2000, h = w / 2;
        var timg = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        var spcoord = new Vec3d();
        var p = new PointD3();

        for (int x = 0; x < w; ++x) {
            for (int y = 0; y < h; ++y) {
                // Columns run right to left and rows bottom to top. With w0 = 4000, x = 0 gives u
                // = 4000 and x = 1999 gives u = 2, so the longitude falls as x grows.
                double u = (double) (w - x) * w0 / w;
                double v = (double) (h - y) * h0 / h;

                // Truncating to int snaps each angle to a whole source pixel. With h0 = 2000 and y
                // = 500, v = 1000 and theta = 0, the equator; y = 0 gives v = 2000 and theta =
                // pi/2.
                double phi = 2.0 * Math.PI * ((int) u) / w0;
                double theta = Math.PI * (((int) v) - h0 / 2.0) / h0;

                ArrayUtils.sphericalToVector(phi, theta, p);

                // The spherical vector is reordered and its x negated before sampling, matching
                // the axis layout SphereMap.sampleColor expects.
                spcoord.set(-p.x, p.z, p.y);

                var color = SphereMap.sampleColor(spcoord, colorMap, colorFormat, null);
                int rgb = color.getRGB();
                timg.setRGB(x % w, y % h, rgb);
            }
        }

        var g = timg.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BICUBIC);

        if (modelBounds != null) {
            var iterator = modelBounds.iterator();
            // with a label set, the first point is read before checking for more
            boolean first = depthFile != null;
            while (first || iterator.hasNext()) {
                first = false;
                var p2 = iterator.next();
                // worldToSphere returns coordinates in source-map pixels (w0 by h0), which the
                // next lines rescale to the output size.
                var coords = SphereMap.worldToSphere(p2.getX(), p2.getY(), p2.getZ(), w0, h0);

                int pcx = (int) coords.x, pcy = (int) coords.y;

                // With w0 = 4000 and pcx = 3000, the output column is 3000 * 2000 / 4000 = 1500.
                pcx = (int) ((double) pcx * w / w0);
                pcy = (int) ((double) pcy * h / h0);

                var c = new Color(p2.getColor());

                // Only the green and blue of the sample carry over; the other two arguments are
                // fixed at 255.
                int rgb = ColorUtil.pack(255, c.getGreen(), c.getBlue(), 255);
                {
                    timg.setRGB(pcx % w, pcy % h, rgb);
                }
            }
        }

        g.dispose();

        // Each run writes the image to the same target name, replacing any earlier output.
        ColorUtil.save(timg, STRINGS[9], ImageFormat.JPG);
        Log.LOGGER.debug(STRINGS[12]);
    }

    public static void drawTrajectory() {
        // FH stays the identity, so its inverse is also the identity; both still go to computeArc.
        var FH = new Matrix4Store();

        String depthFile = PickNode.getLabel();

        FH.setIdentity();

        var dir = new Vec3d(0.0, 1.0, 0.0);
        double angleRad = 0.0;
        var X = new Vec3d(1.0, 0.0, 0.0);
        var Y = new Vec3d(0.0, 1.0, 0.0);
        var Z = new Vec3d(0.0, 0.0, 1.0);
        // The angle is multiplied by pi/180 before use. At 0 the rotation leaves p1 and p2 where
        // they are.
        var q = ArrayUtils.axisRotation(dir, angleRad * Math.PI / 180.0, X, Y, Z);

        var p1 = new PointD3(100.0, -10.0, 0.5);
        var p2 = new PointD3(-100.0, -10.0, 0.5);
        q.transform(p1);
        q.transform(p2);

        // z is the image width (1000) and x the height (500), keeping the 2:1 panorama shape used
        // by toPixelNoWrap.
        int z = 1000, x = z / 2;

        var inverse = new Matrix4Store(FH);
        inverse.invert();

        var stats = SphereMap.computeArc(z, x, FH, inverse, p1, p2);

        double theta = (double) stats.get(STRINGS[2]) * 180.0 / Math.PI;
        double dtheta = (double) stats.get(STRINGS[27]) * 180.0 / Math.PI;

        // The result map is keyed by table entries; res holds the two arc endpoints in angle space
        // and trajectoryBounds the ordered arc points.
        PointD2[] res = (PointD2[]) stats.get(STRINGS[5]);
        var pf = (PointD3) stats.get(STRINGS[4]);
        var trajectoryBounds = (ArrayList<PointD2>) stats.get(STRINGS[31]);

        var p1x = res[0].x;
        var p2x = res[1].x;
        var p1y = res[0].y;
        var p2y = res[1].y;

        var ip1 = SphereMap.toPixelNoWrap(res[0], z, x);
        var ip2 = SphereMap.toPixelNoWrap(res[1], z, x);
        int px1 = ip1.x;
        int px2 = ip2.x;

        // Every segment is shifted left by the pixel column of the second endpoint, so that
        // endpoint's column lands at x = 0.
        int offsetX = px2, offsetY = 0;

        if (px1 < px2) {
            // cross border
            int wrapped = px1 + z;
        }

        var timg = new BufferedImage(z, x, BufferedImage.TYPE_INT_RGB);
        var g = timg.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BICUBIC);
        g.setColor(Color.WHITE);

        // with a label set, the first segment is drawn before checking the bound
        boolean first;
        if (depthFile != null) {
            // Setting a label also bumps the shared Counter by one for each trajectory drawn.
            int count = Counter.getCount();
            count++;
            Counter.setCount(count);
            first = true;
        } else {
            first = false;
        }

        // The bound size() - 1 keeps i + 1 a valid index, so each pass joins point i to point i +
        // 1.
        for (int i = 0; first || i < trajectoryBounds.size() - 1; i++) {
            first = false;
            var pp = trajectoryBounds.get(i);
            var qq = trajectoryBounds.get(i + 1);

            // The no-wrap conversion keeps both ends of a segment on one unwrapped pixel scale, so
            // lines are drawn straight rather than split at the image edge.
            var pp2 = SphereMap.toPixelNoWrap(pp, z, x);
            int tp1x = pp2.x, tp1y = pp2.y;
            var qq2 = SphereMap.toPixelNoWrap(qq, z, x);
            int tp2x = qq2.x, tp2y = qq2.y;

            g.draw(new Line2D.Double(tp1x - offsetX, tp1y - offsetY, tp2x - offsetX, tp2y - offsetY));
        }

        g.dispose();

        ColorUtil.save(timg, STRINGS[20], ImageFormat.JPG);
        timg = null;
    }

    public static void logProjectionBounds() {
        var FH = new Matrix4Store();

        FH.setIdentity();

        var dir = new Vec3d(0.0, 1.0, 0.0);
        // The angle is passed to axisRotation as is, with no degree conversion.
        double angleRad = -0.9599310885968813;
        var X = new Vec3d(1.0, 0.0, 0.0);
        var Y = new Vec3d(0.0, 1.0, 0.0);
        var Z = new Vec3d(0.0, 0.0, 1.0);
        var q = ArrayUtils.axisRotation(dir, angleRad, X, Y, Z);

        // The four points form a 2 by 1 rectangle at z = 1, listed corner to corner around its
        // edge, before the rotation about the Y axis.
        var p1 = new PointD3(-1.0, 0.0, 1.0);
        var p2 = new PointD3(1.0, 0.0, 1.0);
        var p3 = new PointD3(1.0, 1.0, 1.0);
        var p4 = new PointD3(-1.0, 1.0, 1.0);

        q.transform(p1);
        q.transform(p2);
        q.transform(p3);
        q.transform(p4);

        var corners = new ArrayList<PointD3>();
        corners.add(p1);
        corners.add(p2);
        corners.add(p3);
        corners.add(p4);

        // The large 10000 by 5000 grid gives computeBounds fine pixel steps for the logged
        // extents.
        int w = 10000, h = w / 2;
        var inverse = new Matrix4Store(FH);
        inverse.invert();

        var stats = SphereMap.computeBounds(w, h, FH, inverse, corners);

        // The four bounds components are logged in the order x, z, y, w.
        Log.LOGGER.debug(STRINGS[25] + stats.x);
        Log.LOGGER.debug(STRINGS[7] + stats.z);
        Log.LOGGER.debug(STRINGS[30] + stats.y);
        Log.LOGGER.debug(STRINGS[14] + stats.w);
    }

    public static void logAngles() {
        var FH = new Matrix4Store();

        String depthFile = PickNode.getLabel();

        FH.setIdentity();

        var inverse = new Matrix4Store(FH);
        inverse.invert();

        var dir = new Vec3d(0.0, 1.0, 0.0);
        // One degree converted to radians gives a small rotation of the two points about the Y
        // axis.
        double angleRad = 1.0 * Math.PI / 180.0;
        var X = new Vec3d(1.0, 0.0, 0.0);
        var Y = new Vec3d(0.0, 1.0, 0.0);
        var Z = new Vec3d(0.0, 0.0, 1.0);
        var q = ArrayUtils.axisRotation(dir, angleRad, X, Y, Z);

        var p1 = new PointD3(-1.0, 1.0, 1.0);
        var p2 = new PointD3(-1.0, -1.0, 1.0);
        q.transform(p1);
        q.transform(p2);

        int w = 10000, h = w / 2;

        var stats = SphereMap.computeArc(w, h, FH, inverse, p1, p2);

        double theta1 = (double) stats.get(STRINGS[3]);
        double theta2 = (double) stats.get(STRINGS[28]);
        PointD2[] res = (PointD2[]) stats.get(STRINGS[0]);
        var pf = (PointD3) stats.get(STRINGS[29]);

        // The endpoint angles come back in radians and are logged in degrees, for example pi/2
        // logs as 90.
        Log.LOGGER.debug(STRINGS[33] + ((res[0].x) * 180.0 / Math.PI));
        Log.LOGGER.debug(STRINGS[24] + ((res[1].x) * 180.0 / Math.PI));
        Log.LOGGER.debug(STRINGS[36] + ((res[0].y) * 180.0 / Math.PI));
        Log.LOGGER.debug(STRINGS[22] + ((res[1].y) * 180.0 / Math.PI));
        Log.LOGGER.debug(STRINGS[10] + (theta1 * 180.0 / Math.PI));
        Log.LOGGER.debug(STRINGS[1] + (theta2 * 180.0 / Math.PI));

        // This compares references, so it holds only when computeArc returned the p1 object
        // itself, not an equal copy.
        if (pf == p1) {
            Log.LOGGER.debug(STRINGS[6]);
            if (depthFile != null) {
                Log.LOGGER.debug(STRINGS[23]);
            }
        } else {
            Log.LOGGER.debug(STRINGS[23]);
        }

        // The label is reset only when Counter reports a nonzero total; at zero it stays as it
        // was.
        int c = Counter.getTotal();
        if (c == 0) return;

        PickNode.setLabel("");
    }
}
