package unnamed;

import app.image.PointQuality;
import app.image.ColorSpace;
import app.image.ImageEncoder;
import app.image.ImageTools;

import app.math.Direction3;
import app.math.Matrix4Store;
import app.math.PackedPoint;
import app.math.PointD3;
import app.math.PointF3;
import app.math.Vec3d;
import app.math.Vec3f;

import java.awt.Color;
import java.awt.Dimension;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.function.DoubleSupplier;

import org.jogamp.vecmath.Tuple3d;

/**
 * Builds a small test scene (sphere, curve, box, planes, polygon), casts
 * rays through it into a panorama and exports the scan, image and points.
 */
public class SceneExporter {

    private static final int GRID_SIZE = 512;

    private static void renderToFile(Drawable container, Path outputDir, String fileName,
                                     Matrix4Store viewMatrix, int gridSize,
                                     final boolean jitter, final boolean randomJitter,
                                     Vec3d lightDir, double shininess) {
        int[] pixels = Buffers.getFlags();
        int w = GRID_SIZE * gridSize;
        int h = w / 2;

        Matrix4Store invView = null;
        if (viewMatrix != null) {
            invView = new Matrix4Store(viewMatrix);
            invView.invert();
        }
        PointD3 eye = new PointD3();
        if (viewMatrix != null) {
            viewMatrix.transform(eye);
        }

        double scanStartAngle = -1.57;

        int total = w * h;
        List<PackedPoint> points = new ArrayList<>();

        ScanData scanData = new ScanData();
        scanData.height = h;
        scanData.width = w;
        scanData.capacity = h;
        scanData.count = w;
        scanData.ys = new int[total];
        scanData.xs = new int[total];
        scanData.data = new byte[total];
        scanData.mask = scanData.data;
        scanData.offsets = new int[total];
        scanData.indices = scanData.offsets;
        scanData.labels = new int[total];
        scanData.visible = new boolean[total];
        scanData.frameIndex = FileHandler.createAngles(h, scanStartAngle);
        scanData.counts = new int[total];
        for (int y = 0; y < w; y++) {
            scanData.counts[y] = h;
        }

        double twoPi = Math.PI * 2.0;
        double scaleX = twoPi / (double) w;
        double scaleY = Math.PI / (double) h;

        Vec3f rayDirLocal = new Vec3f();
        Vec3d rayDirWorld = new Vec3d();
        PointF3 hitPoint = new PointF3();

        DoubleSupplier jitterOffset;
        if (!jitter) {
            jitterOffset = () -> 0.0;
        } else if (randomJitter) {
            jitterOffset = () -> Math.random();
        } else {
            jitterOffset = () -> 0.5;
        }

        for (int y = 0; y < h; y++) {
            if (y % 100 == 0) {
                System.out.println(fileLabels[3] +
                        y);
            }
            for (int x = 0; x < w; x++) {
                int index = x + w * y;
                SphereMap.setRotation(x + jitterOffset.getAsDouble(),
                        y + jitterOffset.getAsDouble(), w, h, rayDirLocal);

                rayDirWorld.set(rayDirLocal);
                if (viewMatrix != null) {
                    viewMatrix.transform(rayDirWorld);
                }

                Point2 closestHit = null;
                double closestDistance = Double.POSITIVE_INFINITY;

                for (Pickable child : container.candidates(eye, rayDirWorld)) {
                    if (child instanceof Node4 || pixels == null) {
                        Node4 entity = (Node4) child;
                        Point2 hit = entity.intersect(eye, rayDirWorld);
                        if (hit != null || pixels == null) {
                            double distance = Geometry2.distance(eye, hit.getPosition());
                            if (closestHit == null || distance < closestDistance) {
                                closestHit = hit;
                                closestDistance = distance;
                            }
                        }
                    }
                }

                boolean hasHit = false;
                int colorRgb = 0;

                if (closestHit != null) {
                    hitPoint.set(0.0F, 0.0F, 0.0F);
                    hasHit = true;
                    hitPoint.set(closestHit.getPosition());
                    if (invView != null) {
                        invView.transform(hitPoint);
                    }

                    Vec3f surfaceNorm = closestHit.getNormal();
                    Vec3d surfaceNormal = surfaceNorm != null ? new Vec3d(surfaceNorm) : null;
                    Vec3d rayCopy = rayDirLocal != null ? new Vec3d(rayDirLocal) : null;
                    colorRgb = ColorUtil.shade(closestHit.getMaterial(), surfaceNormal, lightDir, rayCopy).getRGB();

                    points.add(new PackedPoint(hitPoint.x, hitPoint.y, hitPoint.z, colorRgb));
                }

                scanData.ys[index] = x;
                scanData.xs[index] = y;

                if (hasHit) {
                    scanData.mask[index] = (byte) ColorUtil.intensity(colorRgb);
                    scanData.offsets[index] = colorRgb;
                    scanData.visible[index] = hasHit;
                    if (pixels == null) {
                        scanData.mask[index] = 0;
                        scanData.offsets[index] = 0;
                        scanData.visible[index] = hasHit;
                    }
                } else {
                    scanData.mask[index] = 0;
                    scanData.offsets[index] = 0;
                    scanData.visible[index] = hasHit;
                }
            }
        }

        // Write the scan, the rendered image and the point list
        Dimension imageSize = new Dimension(w, h);
        Dimension outputSize = new Dimension(w, h);
        Date exportDate = new Date();
        Matrix4Store flippedView = TransformUtils.concatFlipReverse(viewMatrix);

        ExportMode exportMode = ExportMode.SCAN;

        ExportWriter.write(0, exportMode,
                outputDir.resolve(fileName + fileLabels[5]), fileName, flippedView,
                imageSize, outputSize, gridSize, 0, scanStartAngle, 0,
                true, "", fileLabels[4], 0, 128, 255, "",
                "", 0, "", exportDate,
                null, ColorMode.PTXRGBBW, "", ImageEncoder.DEFAULT_CONTAINER, new ObjectProperties());

        new ImageRenderer();
        ImageRenderer.render(
            p -> {},
            0.0,
            0.0,
            null,
            0.0f,
            scanData,
            gridSize,
            scanStartAngle,
            outputDir.resolve(fileLabels[2]),
            fileName,
            false,
            0,
            true,
            false,
            255,
            false,
            null
        );

        ImageTools.exportFrame(null, 0.0f, points,
                outputDir.resolve(fileLabels[1]).resolve(fileName).toString(),
                "", w, false, ImageEncoder.DEFAULT_CONTAINER, PointQuality.STANDARD);
    }

    /**
     * The object in the text export format: a header line (prefix, version and mode) when asked, its report
     * line (name and position) and, with metrics, its own lines (type, name and properties). The progress is
     * told at start and end; with storeTemp (and no dry run) the text is also kept in the folder as a .tmp file.
     */
    public static byte[] exportScene(SceneObject job, boolean withHeader, boolean withMetrics, String prefix, Path dir,
                                     String baseName, FileExtension ext, String version, String mode, AppContext3 context,
                                     boolean verbose, java.util.function.BiConsumer<Float, String> progress, boolean dryRun,
                                     boolean ready, boolean storeTemp) {
        if (job == null)
            return null;
        if (progress != null)
            progress.accept(0f, job.getName());
        List<String> lines = new ArrayList<>();
        if (withHeader)
            lines.add(prefix + "\t" + version + "\t" + mode);
        job.appendTextReportLines(lines, 0, job, null, prefix, false);
        if (withMetrics && job instanceof Node4)
            lines.addAll(((Node4) job).toLines());
        byte[] data = String.join("\n", lines).getBytes(java.nio.charset.StandardCharsets.UTF_8);
        if (verbose)
            Log.LOGGER.info(job.getName() + ": " + lines.size() + " lines, " + data.length + " bytes");
        if (storeTemp && !dryRun && dir != null) {
            try {
                java.nio.file.Files.write(dir.resolve(ext.resolveName(baseName, false) + ".tmp"), data);
            } catch (java.io.IOException e) {
                Log.LOGGER.warn(Log.describe(e));
            }
        }
        if (progress != null)
            progress.accept(100f, job.getName());
        return data;
    }

    /** Marks the object as exported now (its update date) once its files are in the folder. */
    public static void finishExport(SceneObject job, java.io.File dir) {
        if (job != null && dir != null && dir.isDirectory() && job.updateDateIfNewer(new Date()))
            Log.LOGGER.debug(job.getName() + " exported to " + dir);
    }

    public static void main(String[] args) {
        Vec3d lightDir = TransformUtils.copyFlippedVectorReverse(new Vec3d(0.5, 0.1, -0.5));
        lightDir.normalize();
        double shininess = 0.2;

        List<Node4> objects = new ArrayList<>();

        Node4 sphere = new SphereShape(null, null);
        ((SphereShape) sphere).setCenter(TransformUtils.copyFlippedPointFReverse(new PointF3(5.0f, 0.0f, 0.0f)), null, false);
        ((SphereShape) sphere).setMeasure(1.1, false);
        sphere.update();
        sphere.setColor(Color.RED, false, false);
        objects.add(sphere);

        Node4 curve = new BezierCurve(null, null);
        ((BezierCurve) curve).setAxis(
                TransformUtils.copyFlippedPointReverse(new PointD3(5.0, 1.0, -2.0)),
                TransformUtils.copyFlippedPointReverse(new PointD3(5.0, 1.0, 2.0)),
                1.0);
        curve.update();
        curve.setColor(Color.GREEN, false, false);
        objects.add(curve);

        ExportProfile bounds = new ExportProfile();
        bounds.setOrigin((Tuple3d) TransformUtils.copyFlippedPointReverse(new PointD3(0.0, 1.0, 1.0)));

        Node4 extendedBounds = Bounds2.create(bounds, null, 0.5, 0.2, 0.5, "", -1.0f, false, false, false, false, false);
        extendedBounds.setColor(Color.BLUE, false, false);
        objects.add(extendedBounds);

        Node4 plane0 = new Plane(null, null);
        ExportProfile eb0 = new ExportProfile();
        eb0.setOrigin((Tuple3d) TransformUtils.copyFlippedPointReverse(new PointD3(0.0, 0.0, 0.0)));
        eb0.setAxes(TransformUtils.copyFlippedVectorReverse(new Vec3d(1.0, 0.0, 0.0)),
                TransformUtils.copyFlippedVectorReverse(new Vec3d(0.0, 1.0, 0.0)), false, false);
        ((Plane) plane0).setFrame(eb0, 100.0, 100.0);
        plane0.update();
        plane0.setColor(Color.YELLOW, false, false);
        objects.add(plane0);

        Node4 plane1 = new Plane(null, null);
        ExportProfile eb1 = new ExportProfile();
        eb1.setOrigin((Tuple3d) TransformUtils.copyFlippedPointReverse(new PointD3(5.0, 0.0, 2.0)));
        eb1.setNormal((Direction3) TransformUtils.copyFlippedVectorReverse(new Vec3d(-1.0, 0.0, 0.0)), false);
        ((Plane) plane1).setFrame(eb1, 10.0, 4.0);
        plane1.update();
        plane1.setColor(Color.MAGENTA, false, false);
        objects.add(plane1);

        Node4 plane2 = new Plane(null, null);
        ExportProfile eb2 = new ExportProfile();
        eb2.setOrigin((Tuple3d) TransformUtils.copyFlippedPointReverse(new PointD3(-5.0, 0.0, 2.0)));
        eb2.setNormal((Direction3) TransformUtils.copyFlippedVectorReverse(new Vec3d(1.0, 0.0, 0.0)), false);
        ((Plane) plane2).setFrame(eb2, 10.0, 4.0);
        plane2.update();
        plane2.setColor(Color.MAGENTA, false, false);
        objects.add(plane2);

        Node4 plane3 = new Plane(null, null);
        ExportProfile eb3 = new ExportProfile();
        eb3.setOrigin((Tuple3d) TransformUtils.copyFlippedPointReverse(new PointD3(0.0, 3.0, 2.0)));
        eb3.setNormal((Direction3) TransformUtils.copyFlippedVectorReverse(new Vec3d(0.0, -1.0, 0.0)), false);
        ((Plane) plane3).setFrame(eb3, 10.0, 4.0);
        plane3.update();
        plane3.setColor(Color.MAGENTA, false, false);
        objects.add(plane3);

        Node4 plane4 = new Plane(null, null);
        ExportProfile eb4 = new ExportProfile();
        eb4.setOrigin((Tuple3d) TransformUtils.copyFlippedPointReverse(new PointD3(0.0, -3.0, 2.0)));
        eb4.setNormal((Direction3) TransformUtils.copyFlippedVectorReverse(new Vec3d(0.0, 1.0, 0.0)), false);
        ((Plane) plane4).setFrame(eb4, 10.0, 4.0);
        plane4.update();
        plane4.setColor(Color.MAGENTA, false, false);
        objects.add(plane4);

        Node4 wall = new WallPolygon(null, null);
        List<PointF3> profile = new ArrayList<>();
        profile.add(new PointF3(TransformUtils.copyFlippedPointReverse(new PointD3(-1.0, -1.0, 0.0))));
        profile.add(new PointF3(TransformUtils.copyFlippedPointReverse(new PointD3(0.0, -0.5, 0.0))));
        profile.add(new PointF3(TransformUtils.copyFlippedPointReverse(new PointD3(1.0, -1.0, 0.0))));
        profile.add(new PointF3(TransformUtils.copyFlippedPointReverse(new PointD3(1.0, 1.0, 0.0))));
        profile.add(new PointF3(TransformUtils.copyFlippedPointReverse(new PointD3(0.0, 1.5, 0.0))));
        profile.add(new PointF3(TransformUtils.copyFlippedPointReverse(new PointD3(-1.0, 1.0, 0.0))));
        ((WallPolygon) wall).rebuildWithNormal(profile, null, null, 1.0, true);

        ExportProfile eb5 = new ExportProfile();
        eb5.setOrigin((Tuple3d) TransformUtils.copyFlippedPointReverse(new PointD3(-3.0, -2.0, 0.0)));
        eb5.setNormal((Direction3) TransformUtils.copyFlippedVectorReverse(new Vec3d(0.0, 0.0, 1.0)), false);
        wall.setTransform(eb5.toMatrix());
        wall.update();
        wall.setColor(Color.pink, false, false);
        objects.add(wall);

        Camera camera = new Camera(true, null);

        for (Node4 obj : objects) {
            obj.addTo(camera.getScene());
        }

        String fileName = fileLabels[0];
        Path pathBase = Paths.get(fileLabels[6], fileLabels[7], fileLabels[9], fileName);

        Matrix4Store viewMatrix = ArrayUtils.newMatrix();
        Vec3d eyeVec = new Vec3d(TransformUtils.copyFlippedPointFReverse(new PointF3(0.0f, 0.0f, 1.8f)));
        viewMatrix.setTranslation(eyeVec);

        renderToFile(new Drawable(new ArrayList<Pickable>(objects), Drawable.UNIT_SIZE, null), pathBase, fileName, viewMatrix, 10, true, false, lightDir, shininess);

        Log.LOGGER.debug(fileLabels[8]);

        if (Counter.getCount() != 0) {
            Buffers.setFlags(new int[2]);
        }
    }

    private static final String[] fileLabels;

    // The labels are stored XOR-encoded in two runs, each with its own key.
    static {
        String[] labels = new String[10];
        int count = 0;
        String encoded = "";
        int encodedLength = "".length();
        char chunkLength = '\u0004';
        int pos = -1;
        int key = 74;
        boolean secondRun = false;
        java.util.Arrays.fill(labels, "");
        if (encoded.length() > 0)
        while (true) {
            pos++;
            char[] chars = encoded.substring(pos, pos + chunkLength).toCharArray();
            int k = 0;
            do {
                int mask;
                switch (k % 7) {
                    case 0:
                        mask = 51;
                        break;
                    case 1:
                        mask = 2;
                        break;
                    case 2:
                        mask = 86;
                        break;
                    case 3:
                        mask = 97;
                        break;
                    case 4:
                        mask = 121;
                        break;
                    case 5:
                        mask = 57;
                        break;
                    default:
                        mask = 92;
                        break;
                }
                chars[k] = (char) (chars[k] ^ (key ^ mask));
                k++;
            } while (k < chars.length);
            labels[count++] = new String(chars).intern();
            if ((pos += chunkLength) < encodedLength) {
                chunkLength = encoded.charAt(pos);
                continue;
            }
            if (secondRun) {
                break;
            }
            secondRun = true;
            encoded = "";
            encodedLength = "".length();
            chunkLength = '\u0004';
            pos = -1;
            key = 29;
        }
        fileLabels = labels;
    }
}
