package unnamed;

import com.jogamp.opencl.CLMemory;

import org.jetbrains.annotations.NotNull;

import app.image.PointQuality;
import app.image.ClBuffers;
import app.image.Listener;
import app.image.RenderData;
import app.image.ResourceCache;

import app.math.Direction3;
import app.math.Matrix4;
import app.math.PointD3;
import app.math.PointF3;
import app.math.Vec3d;

import bench.CLConstants;
import bench.ClKernel;
import bench.ComputeContext;
import com.jogamp.opencl.CLException;
import bench.TypedClBuffer;

import java.awt.image.BufferedImage;
import java.nio.FloatBuffer;
import java.nio.IntBuffer;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.function.Function;
import java.util.function.Predicate;

import org.jogamp.vecmath.Tuple3d;

public class DepthMapRenderer {

    private static final String[] strings;

    public static boolean initialized;

    public static final String kernelName;
    public static final String programName;
    public static final String deviceName;
    public static final String outputName;
    public static final String resultName;


    private static final double fieldOfView;


    private static final int zeroMode = 0;
    private static final int defaultDepth = 20;
    private static final int maxCandidates = 2048;

    private static final double unitScale = 1.0;

    public static final double sampleStep = 0.1;
    public static final double epsilon = 0.01;
    private static final double minDepthEpsilon = 0.01;

    public static final double halfScale = 0.5;

    public static final double maxDistance = 10.0;
    private static final int imageSize = 128;
    private static final int sampleRadius = 10;
    public static final String[] pathTemplates;

    public static final int modeDepth = 0;
    public static final int modeColor = 1;

    static {
        String[] arrayOfString = new String[46];
        int i = 0;
        String str = "";
        int length = "".length();
        char chunkLength = '\u000e';
        int key = 110;
        boolean lastPart = false;
        int k = -1;
        java.util.Arrays.fill(arrayOfString, "");
        if (str.length() > 0)
        while (true) {
            k++;
            char[] arrayOfChar = str.substring(k, k + chunkLength).toCharArray();
            int j = 0;
            do {
                int m;
                switch (j % 7) {
                    case 0: m = 33; break;
                    case 1: m = 22; break;
                    case 2: m = 10; break;
                    case 3: m = 98; break;
                    case 4: m = 123; break;
                    case 5: m = 30; break;
                    default: m = 35; break;
                }
                arrayOfChar[j] = (char) (arrayOfChar[j] ^ (key ^ m));
                j++;
            } while (j < arrayOfChar.length);
            arrayOfString[i++] = new String(arrayOfChar).intern();
            k += chunkLength;
            if (k < length) {
                chunkLength = str.charAt(k);
                continue;
            }
            if (lastPart) {
                break;
            }
            // second encoded block, decoded with another key
            str = "";
            length = "".length();
            chunkLength = '\n';
            key = 123;
            k = -1;
            lastPart = true;
        }
        strings = arrayOfString;

        String[] paths = new String[2];


        kernelName = strings[25];
        programName = strings[40];
        deviceName = strings[12];
        outputName = strings[30];
        resultName = strings[21];
        initialized = true;

        fieldOfView = Geometry2.toRadians(45.0F);

        paths[0] = strings[10];
        paths[1] = strings[22];
        pathTemplates = paths;
    }

    public static Item2 findClosestHit(PointD3 point, Project2 dFrame, Context2 dataset, boolean count) {
        if (point == null || dataset == null || dataset.getRoot() == null) return null;

        PointD3 w2 = Session2.mapPoint(point, dFrame, dataset.getSettings());
        Accumulator best = new Accumulator(Double.POSITIVE_INFINITY);
        Item2[] closest = { null };

        dataset.getRoot().visit(node -> {

            Item2 item = node.getItem();
            PointD3 w1 = item != null ? item.getWorldPoint() : null;
            if (w1 != null) {
                if (!count && item.isPaired()) return true;
                double d1 = Geometry2.distance((Tuple3d)w1, (Tuple3d)w2);
                if (d1 < best.getValue()) {
                    best.update(d1);
                    closest[0] = item;
                }
            }
            return true;
        });

        return closest[0];
    }


    public static void saveDepthImage(float[] depths, int width, int height, Path path, ImageFormat imageFormat) {
        float f1 = Float.POSITIVE_INFINITY;
        float f2 = Float.NEGATIVE_INFINITY;
        float f3 = Float.POSITIVE_INFINITY;
        float f4 = Float.NEGATIVE_INFINITY;
        for (int i = 0; i < width; i++) {
            for (int j = 0; j < height; j++) {
                float f5 = depths[j * width + i];
                if (f5 != 0.0F)
                    if (f5 > 0.0F) {
                        if (f5 < f1) f1 = f5;
                        if (f5 > f2) f2 = f5;
                    } else {
                        float f6 = -f5;
                        if (f6 < f3) f3 = f6;
                        if (f6 > f4) f4 = f6;
                    }
            }
        }
        int low = 50;
        int high = 250;
        float f7 = Math.max(f2, f4);
        float f8 = Math.min(f1, f3);
        float f9 = f7 - f8;
        float f10 = low - high;
        BufferedImage bufferedImage = new BufferedImage(width, height, 1);
        for (int x = 0; x < width; x++) {
            for (int y = 0; y < height; y++) {
                float f11 = depths[y * width + x];
                if (f11 != 0.0F) {
                    int shade = (int) (high + (f10 * (Math.abs(f11) - f8) / f9));
                    // positive depths go to the green channel, negative ones to the red channel
                    bufferedImage.setRGB(x, height - 1 - y, (f11 > 0.0F) ? (shade << 8) : (shade << 16));
                }
            }
        }
        ColorUtil.write(bufferedImage, path.toString(), imageFormat);
    }

    public static float[] renderDepthBuffer(ExportProfile webCamFrame, BoundingBox2 bounds, int n, double d, List<OctreeNode2> list, Matrix4 xform, int[] indices, BoundingBox3 aABB, int stride) {
        if (!BoundingBox2.isValid(bounds)) return null;

        int n2 = n;
        int n3 = n;
        int n4 = n2 * n3;

        int n6 = 0, n7 = 0, n8 = n2, n9 = n3;
        if (aABB != null) {
            n6 = (int) Math.round(aABB.getMin().x);
            n6 = Math.min(Math.max(n6, 0), n2);
            n7 = (int) Math.round(aABB.getMin().y);
            n7 = Math.min(Math.max(n7, 0), n3);
            n8 = (int) Math.round(aABB.getMax().x);
            n8 = Math.min(Math.max(n8, 0), n2);
            n9 = (int) Math.round(aABB.getMax().y);
            n9 = Math.min(Math.max(n9, 0), n3);
        }

        ViewCamera projector = new ViewCamera(webCamFrame, n, n, d);
        double d2 = projector.getScale();
        double d3 = projector.getInverseScale();
        Vec3d v = webCamFrame.getEye();
        Vec3d v2 = webCamFrame.getForward();
        Vec3d v3 = webCamFrame.getUp();
        PointD3 target = webCamFrame.getTarget();

        boolean bl = true;
        boolean bl2 = true;
        float maxGlyphSize = 0.02F;


        Function pointFactory = (indices != null) ? QuadPoints::new : Node2::new;
        float[] arrayOfDepths = new float[n4];
        if (!CollectionUtils.isEmpty(list) && bl) {

            Log.LOGGER.debug(strings[24] + list.size());

            for (OctreeNode2 node : list) {
                List<Point2> points = node.collectAll(pointFactory);

                if (CollectionUtils.isEmpty(points)) {
                    continue;
                }
                int n5 = 0;
                for (Point2 cl : points) {
                    if ((++n5 % stride) != 0) continue;

                    PointD3 w2 = ArrayUtils.transform(cl.getPosition(), xform);

                    double d5;
                    if ((d5 = webCamFrame.projectDepth(w2)) > -0.01) continue;

                    double d7 = webCamFrame.projectX(w2);
                    double d8 = webCamFrame.projectY(w2);

                    PointD3 w3 = Geometry2.makePoint(d7, d8, d5, 0.0, 0.0, -1.0, 0.0, 0.0, 1.0, 0.0, 0.0, 0.0);

                    if (w3 == null) continue;
                    int n10 = (int) Math.round(0.5F * n2 + w3.x / d3);
                    int n11 = (int) Math.round(0.5F * n3 - w3.y / d3);
                    if (n10 < n6 || n10 >= n8 || n11 < n7 || n11 >= n9) continue;
                    float pointDepth = (float) Math.sqrt(d7 * d7 + d8 * d8 + d5 * d5);
                    int maxPixelSize = (int) Math.max(maxGlyphSize / pointDepth * d2, 1.0);

                    int n13 = (maxPixelSize == 1) ? 0 : maxPixelSize / 2;
                    if (n13 < 1) {
                        n13 = 1;
                    }

                    for (int i = -n13; i <= n13; ) {
                        int n14 = n10 + i;
                        if (n14 >= n6 && n14 < n8) {

                            for (int j = -n13; j <= n13; ) {
                                int n15 = n11 + j;
                                if (n15 >= n7 && n15 < n9) {
                                    int n12 = n15 * n2 + n14;
                                    float storedDepth = arrayOfDepths[n12];
                                    if (storedDepth == 0.0F || pointDepth < storedDepth) {
                                        arrayOfDepths[n12] = pointDepth;
                                        if (indices != null) {
                                            indices[n12] = cl.getIndex();
                                        }
                                    }
                                }
                                ++j;
                            }
                        }
                        ++i;
                    }
                }
            }
        }

        if (!bl2) {
            return arrayOfDepths;
        }

        float[] arrayOfGlyphDepths = new float[n4];
        float xScale = 0.5F;
        float yScale = 0.5F;

        for (int i = n6; i < n8; i++) {
            for (int j = n7; j < n9; j++) {
                int n12 = j * n2 + i;

                double d5 = (-xScale * n2 + i + 0.5F) * d3;
                double d6 = -(-yScale * n3 + j + 0.5F) * d3;
                Vec3d v4 = new Vec3d(-v2.x, -v2.y, -v2.z);
                v4.x += d5 * v3.x + d6 * v.x;
                v4.y += d5 * v3.y + d6 * v.y;
                v4.z += d5 * v3.z + d6 * v.z;
                v4.normalize();
                Point2 cl;
                if ((cl = bounds.intersect(target, v4)) == null) {
                    continue;
                }

                float glyphDepth = (float) Geometry2.distance(target, cl.getPosition());
                float pointDepth = arrayOfDepths[n12];
                if (pointDepth == 0.0F || glyphDepth < pointDepth + 0.01) {
                    arrayOfGlyphDepths[n12] = glyphDepth;
                }
            }
        }

        return arrayOfGlyphDepths;
    }


    public static float[] renderGpuDepth(ExportProfile webCamFrame, BoundingBox2 bounds, int n, double d, List<OctreeNode2> list, Matrix4 xform) {
        if (!BoundingBox2.isValid(bounds))
            return null;
        int n3 = n;
        int n4 = n;
        int n5 = n3 * n4;
        Vec3d v = webCamFrame.getEye();
        PointD3 target = webCamFrame.getTarget();
        Vec3d v2 = new Vec3d(webCamFrame.getForward());
        v2.negate();
        ComputeContext context = ComputeContext.acquire();
        TypedClBuffer depthBuffer;
        try {
            depthBuffer = context.allocateBuffer(n5, CLConstants.CL_FLOAT, 1, CLMemory.Mem.READ_WRITE);
        } catch (CLException exception) {

            Log.LOGGER.error(strings[39]);
            Log.LOGGER.error(Log.stackTraceOf(exception));
            return null;
        }
        context.track(depthBuffer);

        context.buildProgram(strings[45], "");
        context.addSource(Paths.get(strings[20], new String[] { strings[3], strings[44], strings[18] }).toAbsolutePath());
        context.addSource(Paths.get(strings[7], new String[] { strings[29], strings[5], strings[8] }).toAbsolutePath());
        context.addSource(Paths.get(strings[7], new String[] { strings[29], strings[5], strings[11] }).toAbsolutePath());
        context.useKernel(strings[0]);

        float[] arrayOfDepths = new float[n5];

        if (!CollectionUtils.isEmpty(list)) {
            boolean matrixReady = false;
            TypedClBuffer matrixBuffer = null;
            try {
                matrixBuffer = context.allocateBuffer(33, CLConstants.CL_FLOAT, 1, CLMemory.Mem.READ_ONLY);
                FloatBuffer floatBuffer = (FloatBuffer) matrixBuffer.getBuffer();
                floatBuffer.rewind();
                ComputeContext.fillMatrix(floatBuffer, xform);
                matrixReady = true;
            } catch (Exception exception) {

                Log.LOGGER.error(strings[36]);
                Log.LOGGER.error(Log.stackTraceOf(exception));
            }
            if (matrixReady) {

                for (OctreeNode2 node : list) {
                    RenderData renderData = new RenderData(ResourceCache.defaultPolicy.getContext(node).load());
                    ClBuffers clBuffers = renderData.getClBuffers();
                    if (clBuffers == null) {
                        Log.LOGGER.error(strings[19]);
                        continue;
                    }
                    Listener listener = Listener.create(1);
                    renderData.setListener(listener);
                    clBuffers.tryAllocate(node);
                    TypedClBuffer pointBuffer = clBuffers.getReadBuffer();
                    if (!context.writeBuffer(pointBuffer, true)) {

                        Log.LOGGER.error(strings[23]);
                        continue;
                    }
                    int n6 = node.getCount();
                    ClKernel kernel = context.createKernel(strings[14]);
                    int n7 = 0;
                    try {
                        TypedClBuffer indexBuffer = context.allocateArray(n6, CLConstants.CL_INT, 1, new CLMemory.Mem[] { CLMemory.Mem.READ_WRITE });
                        context.track(indexBuffer);
                        TypedClBuffer distanceBuffer = context.allocateBuffer(n6, CLConstants.CL_FLOAT, 1, CLMemory.Mem.READ_WRITE);
                        context.track(distanceBuffer);
                        kernel.reset();
                        kernel.setArg(n7++, pointBuffer);
                        kernel.setArg(n7++, n6);
                        kernel.setArg(n7++, matrixBuffer);
                        kernel.setArg(n7++, indexBuffer);
                        kernel.setArg(n7++, distanceBuffer);
                        kernel.setArg(n7++, n3);
                        kernel.setArg(n7++, n4);
                        kernel.setArg(n7++, (float)d);
                        kernel.setArg(n7++, 0.01F);
                        kernel.setArg(n7++, (float)target.x);
                        kernel.setArg(n7++, (float)target.y);
                        kernel.setArg(n7++, (float)target.z);
                        kernel.setArg(n7++, (float)v2.x);
                        kernel.setArg(n7++, (float)v2.y);
                        kernel.setArg(n7++, (float)v2.z);
                        kernel.setArg(n7++, (float)v.x);
                        kernel.setArg(n7++, (float)v.y);
                        kernel.setArg(n7++, (float)v.z);

                        int n8 = context.execute(kernel, n5);
                        int n9 = kernel.getMaxWorkGroupSize();
                        kernel.enqueue(0, n5, Math.min(n9, n8));
                        context.readBuffer(indexBuffer, true);
                        context.readBuffer(distanceBuffer, true);

                        IntBuffer intBuffer = (IntBuffer) indexBuffer.getBuffer();
                        FloatBuffer distances = (FloatBuffer) distanceBuffer.getBuffer();

                        for (int i = 0; i < n6; i++) {
                            // each point reports the pixel it hit (0 = none) and its distance
                            int n10 = intBuffer.get(i);
                            if (n10 != 0) {
                                float depth = distances.get(i);
                                if (arrayOfDepths[n10] == 0.0F || depth < arrayOfDepths[n10]) {
                                    arrayOfDepths[n10] = depth;
                                }
                            }
                        }
                        context.release(indexBuffer);
                        context.release(distanceBuffer);
                    } catch (Exception exception) {
                        Log.LOGGER.error(new StringBuilder(strings[28]).append(exception.getMessage()).append("\n").append(Log.stackTraceOf(exception)).toString());
                    }

                    renderData.setListener(node.getListener());
                    renderData.removeListener(listener);
                }
            }
            context.release(matrixBuffer);
        }



        ClKernel kernel2 = context.createKernel(strings[32]);
        boolean bl5 = false;
        int n7 = 0;
        try {
            kernel2.reset();
            kernel2.setArg(n7++, depthBuffer);
            kernel2.setArg(n7++, n3);
            kernel2.setArg(n7++, n4);
            kernel2.setArg(n7++, (float)d);
            kernel2.setArg(n7++, (float)target.x);
            kernel2.setArg(n7++, (float)target.y);
            kernel2.setArg(n7++, (float)target.z);
            kernel2.setArg(n7++, (float)v2.x);
            kernel2.setArg(n7++, (float)v2.y);
            kernel2.setArg(n7++, (float)v2.z);
            kernel2.setArg(n7++, (float)v.x);
            kernel2.setArg(n7++, (float)v.y);
            kernel2.setArg(n7++, (float)v.z);
            kernel2.setArg(n7++, (float)bounds.getMin().x);
            kernel2.setArg(n7++, (float)bounds.getMin().y);
            kernel2.setArg(n7++, (float)bounds.getMin().z);
            kernel2.setArg(n7++, (float)bounds.getMax().x);
            kernel2.setArg(n7++, (float)bounds.getMax().y);
            kernel2.setArg(n7++, (float)bounds.getMax().z);
            bl5 = true;
        } catch (Exception exception) {
            Log.LOGGER.error(new StringBuilder(strings[2]).append(exception.getMessage()).append("\n").append(Log.stackTraceOf(exception)).toString());
        }
        if (!bl5) {
            context.release(depthBuffer);
            context.shutdown();
            return null;
        }
        int n8 = context.execute(kernel2, n5);
        int n9 = kernel2.getMaxWorkGroupSize();
        int n10 = Math.min(n9, n8);
        bl5 = false;
        try {
            kernel2.enqueue(0, n5, n10);
            context.readBuffer(depthBuffer, true);
            bl5 = true;
        } catch (Exception exception) {

            Log.LOGGER.error(new StringBuilder(strings[42]).append(exception.getMessage()).append("\n").append(Log.stackTraceOf(exception)).toString());
        }
        if (!bl5) {
            context.release(depthBuffer);
            context.shutdown();
            return null;
        }

        FloatBuffer floatBuffer = (FloatBuffer) depthBuffer.getBuffer();
        float[] arrayOfGlyphDepths = new float[n5];
        floatBuffer.get(arrayOfGlyphDepths);

        // drop glyph pixels that lie behind the rendered points
        for (int i = 0; i < n5; ) {
            float pointDepth = arrayOfDepths[i];
            float glyphDepth = arrayOfGlyphDepths[i];
            if (glyphDepth != 0.0F && pointDepth != 0.0F && glyphDepth > pointDepth + 0.01)
                arrayOfGlyphDepths[i] = 0.0F;
            i++;
        }

        context.release(depthBuffer);
        context.shutdown();

        return arrayOfGlyphDepths;
    }


    public static float[] renderView(PointD3 point, SceneObject sceneObject, double d, int n, CurveContext context, boolean useGpu, int[] indices, boolean checkPixels, int minPixels) {
        return renderSceneView(point, sceneObject.getRawBounds(), sceneObject.getMatrix(), d, n, context, useGpu, indices, checkPixels, minPixels);
    }

    public static float[] renderSceneView(PointD3 w1, BoundingBox2 sceneBounds, Matrix4 xform, double atmosphereLimit, int n, CurveContext context, boolean useGpu, int[] indices, boolean checkPixels, int minPixels) {
        if (!BoundingBox2.isValid(sceneBounds)) return null;

        BoundingBox2 bounds = new BoundingBox2();
        bounds.copyFrom(sceneBounds);

        Matrix4 inverse = null;
        double scaleFactor = 1.0;
        if (xform != null) {
            inverse = new Matrix4(xform);
            inverse.invert();
            scaleFactor = xform.getScale();
        }
        PointD3 w2 = ArrayUtils.transform(w1, inverse);
        double distance = bounds.getDistanceTo(w2);

        double d3 = scaleFactor * distance;
        if (d3 > atmosphereLimit) return null;

        Vec3d v = Geometry2.vectorBetween(w2, bounds.getCenter());
        if (v == null)
            return null;
        Vec3d v2 = ArrayUtils.transform(v, xform);
        v2.normalize();
        Vec3d v3 = new Vec3d(v);
        v3.negate();
        ExportProfile exportProfile = new ExportProfile();
        exportProfile.setEye((Tuple3d) w2);

        Vec3d v4 = Geometry2.cross(Geometry2.unitZ(), v3);
        if (v4.length() > Constants.MIN_LENGTH) {
            v4.normalize();
            Vec3d up = Geometry2.cross(v3, v4);
            exportProfile.setBasis(v4, up, false, false);
        } else {
            exportProfile.setForward((Direction3) v3, false);
        }
        Vec3d v5 = ArrayUtils.transform(exportProfile.getEye(), xform);

        double d4 = d3 + scaleFactor * (scaleFactor * bounds.getRadius());
        PointF3[] corners = bounds.getCorners(false);
        BoundingBox3 aABB = new BoundingBox3();
        double horizontalAngle = fieldOfView;
        double verticalAngle = fieldOfView;
        int n3 = n, n4 = n;
        for (PointF3 corner : corners) {
            double d5 = exportProfile.projectX(corner);
            double d6 = exportProfile.projectY(corner);
            double depth = exportProfile.projectDepth(corner);
            if (depth > -0.01) {
                aABB = null;
                break;
            }
            PointD3 w3 = Geometry2.makePoint(d5, d6, depth, 0.0, 0.0, -1.0, 0.0, 0.0, 1.0, 0.0, 0.0, 0.0);
            aABB.includePoint(w3.x, w3.y);
        }
        if (BoundingBox3.isValid(aABB)) {
            ViewCamera viewProjector = new ViewCamera(exportProfile, n, n, fieldOfView);
            double d5 = viewProjector.getViewSize();
            double d6 = aABB.getWidth();
            double d7 = aABB.getHeight();
            double d8 = Math.min(d6, d5);
            n3 = viewProjector.scaleToPixels(d8);
            double d9 = Math.min(d7, d5);
            n4 = viewProjector.scaleToPixels(d9);
            horizontalAngle = viewProjector.halfAngleTangent(d8);
            verticalAngle = viewProjector.halfAngleTangent(d9);
        }

        if (checkPixels && n3 * n4 < minPixels) return null;
        if (n3 != n || n4 != n) {
            Log.LOGGER.debug(new StringBuilder(strings[16]).append(n3).toString());
        }
        List<PriorityResult> candidates = queryCandidates(context, w1, v2, v5, horizontalAngle, verticalAngle, n3);
        List<OctreeNode2> list = new ArrayList<>();
        if (!CollectionUtils.isEmpty(candidates)) {
            long l = 0L;
            long l2 = 2000000L;
            for (PriorityResult candidate : candidates) {
                long l3 = candidate.getNode().getCount();
                if (l + l3 > l2) {
                    break;
                }
                OctreeNode2 node = candidate.getNode();
                BoundingBox2 nodeBounds = node.getBounds(true);
                if (BoundingBox2.isValid(nodeBounds)) {
                    double d5 = scaleFactor * Geometry2.radiusFactor * 0.5 * nodeBounds.getSize();
                    double d6 = Geometry2.distance(w1, nodeBounds.getCenter()) - d5;
                    if (!(d6 < d4))
                        continue;
                    l += l3;
                    list.add(node);
                }
            }
        }

        BoundingBox3 aABB3 = new BoundingBox3();
        aABB3.includePoint((0.5 * n - 0.5 * n3), (0.5 * n - 0.5 * n4));
        aABB3.includePoint((0.5 * n + 0.5 * n3), (0.5 * n + 0.5 * n4));


        if (useGpu) return renderGpuDepth(exportProfile, bounds, n, fieldOfView, list, inverse);

        return renderDepthBuffer(exportProfile, bounds, n, fieldOfView, list, inverse, indices, aABB3, 10);

    }

    public static List<PriorityResult> queryCandidates(CurveContext context, PointD3 point, Vec3d vJ, Vec3d vJ2, double horizontalAngle, double verticalAngle, int n) {
        if (context == null) return null;

        Track track = new Track(point, vJ, vJ2, (0.5 * horizontalAngle), (0.5 * verticalAngle), 0.0, Double.POSITIVE_INFINITY);
        double d2maxDistance = Track.scaleFor(horizontalAngle, n);
        Encoding encoding = new Encoding(0, 20);

        ViewProjector abstractProjector = context.createProjector(new SceneVisibilityGroup(track, context.getSettings(), d2maxDistance, encoding, ErrorMetric.PROJECT_BB_BERNARD, null));
        List<PriorityResult> results = new ArrayList<>(2048);

        double d = 1.0;

        Predicate<Node5> nodeFilter = node -> {
            if (node.getSize() > 1.0) return true;

            if (ThresholdFilter.getX(ThresholdFilter.computeRange(point, (OctreeNode2) node)) < d * d2maxDistance) return false;
            PriorityResult result;
            if ((result = abstractProjector.intersect(node)) == null) return false;
            result.attachContext(context);
            HitCollector.collect(results, result, maxCandidates);
            return true;
        };
        try {
            context.getSpatialIndex().traverse(null, nodeFilter, encoding, false);
        } catch (Exception exception) {

            Log.LOGGER.error(strings[35]);
            Log.LOGGER.error(Log.stackTraceOf(exception));
        }
        return results;
    }

    public static List<PriorityResult> collectCandidates(CurveContext context, PointD3 point, Vec3d vJ, Vec3d vJ2, double horizontalAngle, double verticalAngle, int n) {
        if (context == null) return null;

        Track track = new Track(point, vJ, vJ2, (0.5 * horizontalAngle), (0.5 * verticalAngle), 0.0, Double.POSITIVE_INFINITY);
        int minLevel = 0;
        int maxLevel = 20;
        int limit = 2048;
        double d3maxDistance = Track.scaleFor(horizontalAngle, n);
        Encoding encoding = new Encoding(minLevel, maxLevel);
        SceneVisibilityGroup visibleRegion = new SceneVisibilityGroup(track, context.getSettings(), d3maxDistance, encoding, ErrorMetric.PROJECT_BB_BERNARD, null);
        Collection<CurveContext> contexts = new ArrayList<>();
        contexts.add(context);
        return HitCollector.collect(contexts, visibleRegion, minLevel, maxLevel, null, limit, null, -1L);
    }

    public static Item2[] renderKeyframes(List<Item2> list, BoundingBox2 sceneBounds, Matrix4 sceneMatrix, Project2 document, Path outputDir, String outputPrefix, @NotNull ParserContext rProgressHandler) {

        if (CollectionUtils.isEmpty(list) || !BoundingBox2.isValid(sceneBounds)) return null;
        Settings settings = (list.get(0)).getOwnerSettings();
        Filter4 filter = document.getFilter();
        CurveContext context = (filter == null) ? null : new CurveContext(filter, strings[13]);
        int n = 16384;

        int[] arrayOfMaxDists = { Integer.MIN_VALUE, Integer.MIN_VALUE };
        Item2[] bestItems = new Item2[2];

        double sceneScale = 1.0;
        if (sceneMatrix != null) {
            Matrix4 inverse = new Matrix4(sceneMatrix);
            inverse.invert();
            sceneScale = sceneMatrix.getScale();
        }
        double sceneExtent = sceneBounds.getSize();

        if (sceneScale * sceneExtent < 0.5) {
            PointD3 center = Session2.mapPoint(ArrayUtils.transform(sceneBounds.getCenter(), sceneMatrix), document, settings);
            return findBestMatch(list, center, 0.01);
        }

        // items sorted by distance to the scene center, nearest first
        List<Item2> list2 = new ArrayList<>();
        List<Double> doubleList = new ArrayList<>();
        PointD3 w2 = ArrayUtils.transform(sceneBounds.getCenter(), sceneMatrix);
        for (Item2 item : list) {
            double distToCenter = Geometry2.distance(Session2.mapPoint(item.getWorldPoint(), settings, document), w2);
            if (doubleList.isEmpty()) {
                doubleList.add(distToCenter);
                list2.add(item);
                continue;
            }
            int i = -1;
            for (int j = 0; j < doubleList.size(); j++) {
                if (distToCenter < doubleList.get(j)) {
                    i = j;
                    break;
                }
            }
            if (i != -1) {
                doubleList.add(i, distToCenter);
                list2.add(i, item);
            } else {
                doubleList.add(distToCenter);
                list2.add(item);
            }
        }

        int n2 = list2.size();
        boolean[] covered = new boolean[list2.size()];

        for (int n5 = 0; n5 < list2.size(); n5++) {
            rProgressHandler.report(String.format(strings[9], n5 + 1, list2.size(), document.getName()));
            Item2 item = list2.get(n5);
            if (!covered[n5]) {
                PointD3 w3 = Session2.mapPoint(item.getWorldPoint(), settings, document);
                int[] indices = new int[n];
                float[] depthView = renderSceneView(w3, sceneBounds, sceneMatrix, 10.0, 128, context, false, indices, true, arrayOfMaxDists[item.isPaired() ? 1 : 0]);
                if (depthView == null) continue;
                int n6 = 0;
                for (int j2 = 0; j2 < n; ) {
                    if (depthView[j2] != 0.0F) ++n6;
                    ++j2;
                }
                rProgressHandler.warn(new StringBuilder(strings[43]).append(item.getLabel()).append(strings[15]).append(n5).append(strings[31]).append(n2).append(strings[1]).append(n6).append(strings[4]).toString());
                Item2[] pair = { item.isPaired() ? item.getPartner() : item, item.isPaired() ? item : null };
                int i3 = 0;
                for (Item2 member : pair) {
                    if (member != null) {
                        if (n6 > arrayOfMaxDists[i3]) {
                            arrayOfMaxDists[i3] = n6;
                            bestItems[i3] = member;
                        }
                        int k = 0;
                        for (Item2 other : list2) {
                            if (other == member) {
                                covered[k] = true;
                                break;
                            }
                            ++k;
                        }
                    }
                    ++i3;
                }

                if (outputDir != null) {
                    ImageFormat frameType = ImageFormat.JPG;
                    saveDepthImage(depthView, 128, 128, outputDir.resolve(new StringBuilder(String.valueOf(outputPrefix)).append(strings[38]).append(item.getKey()).toString() + n6 + strings[26] + frameType), frameType);
                    if (indices != null) {
                        ColorUtil.write(indices, 1, 128, 128, outputDir, new StringBuilder(String.valueOf(outputPrefix)).append(strings[27]).append(item.getKey()).toString(), false);
                    }
                }
            }
        }
        rProgressHandler.info(new StringBuilder(strings[37]).append((bestItems[0] == null) ? "" : bestItems[0].getLabel()).append(strings[34]).append((bestItems[1] == null) ? "" : bestItems[1].getLabel()).toString());

        return bestItems;
    }

    public static Item2[] findBestMatch(List<Item2> list, PointD3 w1, double d) {
        if (CollectionUtils.isEmpty(list)) return null;

        List<PointD3> w2 = new ArrayList<>();
        w2.add(w1);
        List<Item2[]> list2;
        if (!CollectionUtils.isEmpty(list2 = assignNearest(list, w2, d, null, 100.0F / list.size()))) {
            return list2.get(0);
        }
        return null;
    }

    public static List<Item2[]> assignNearest(List<Item2> list, List<PointD3> points, double d, @NotNull ParserContext rProgressHandler3, float d2) {
        if (CollectionUtils.isEmpty(list) || CollectionUtils.isEmpty(points)) return null;

        Settings settings = (list.get(0)).getOwnerSettings();
        int k = points.size();
        int n2 = list.size();
        List<Item2[]> list3 = new ArrayList<>();
        List<double[]> list4 = new ArrayList<>();
        for (int i = 0; i < k; i++) {
            list3.add(new Item2[2]);
            list4.add(new double[] { Double.POSITIVE_INFINITY, Double.POSITIVE_INFINITY });
        }
        int n3 = 0;
        for (Item2 item : list) {
            if (rProgressHandler3 != null) {
                rProgressHandler3.report(String.format(strings[41], ++n3, n2));
            } else {
                ++n3;
            }

            int i2 = item.isPaired() ? 1 : 0;
            // skip items that are not nearer than the current best of any point
            boolean bl3 = true;
            for (int j = 0; j < k; j++) {
                PointD3 w1 = points.get(j);
                double maxDistance = (list4.get(j))[i2];
                if (Geometry2.distance(item.getLocalPoint(), w1) < maxDistance) {
                    bl3 = false;
                    break;
                }
            }
            if (bl3) continue;

            if (item.supportsFormat(ImageFormat2.DEPTH_Z, false)) {
                for (int i3 = 0; i3 < k; i3++) {
                    PointD3 w1 = points.get(i3);
                    Item2[] items = list3.get(i3);
                    double[] maxDistances = list4.get(i3);
                    double d2a = effectiveDistance(w1, settings, item, d);
                    if (d2a != Double.POSITIVE_INFINITY && d2a < maxDistances[i2]) {
                        maxDistances[i2] = d2a;
                        items[i2] = item;
                    }
                }
            } else {
                Log.LOGGER.error(strings[6] + item.getLabel());
            }
            if (rProgressHandler3 != null) {
                rProgressHandler3.advance(d2);
            }
        }
        return list3;
    }


    public static PointD3 distanceToHit(PointD3 w1, Project2 document, Item2 item) {
        if (item == null) return null;
        PointD3 w2 = item.getLocalPoint();
        Settings hostSettings = item.getSettings();
        Vec3d v = Geometry2.difference(w2, Session2.mapPoint(w1, document, hostSettings));
        double distance = v.length();
        if (!item.isMeasurable()) return new PointD3(distance, Double.POSITIVE_INFINITY, 0.0);

        v.normalize();
        PointD3 w3 = PickHelper.getPickPointInLocal(item, v, hostSettings, PointQuality.STANDARD);
        double rawHitDistance = (w3 != null) ? Geometry2.distance(w2, w3) : Double.POSITIVE_INFINITY;

        double valid = 1.0;
        return new PointD3(distance, rawHitDistance, valid);
    }

    public static double effectiveDistance(PointD3 w1, Project2 document, Item2 item, double tolerance) {
        PointD3 distanceToPt;
        if ((distanceToPt = distanceToHit(w1, document, item)) == null) return Double.POSITIVE_INFINITY;
        if (distanceToPt.z == 0.0) return distanceToPt.x;
        if (distanceToPt.y == Double.POSITIVE_INFINITY) return distanceToPt.x;
        double distance = distanceToPt.x;
        return (distance < distanceToPt.y + tolerance) ? distance : Double.POSITIVE_INFINITY;
    }

    public static BackgroundTask createRenderer(@NotNull SceneObject sceneObject, boolean bl, boolean bl2) {
        return new GlRunTask(null, sceneObject, bl, bl2);
    }

    public static BackgroundTask createRendererFor(@NotNull SceneObject sceneObject, ProgressPanel progressPanel) {
        return new GlUpdateTask(null, sceneObject);
    }

    public static boolean addRenderAction(final SceneObject sceneObject, boolean bl, List<MenuEntry> entryList) {
        LocalizedText text = new LocalizedText(strings[33]);
        Runnable action = () -> sceneObject.attachToNearest();
        entryList.add(new MenuAction(text, bl, strings[17], action));
        return true;
    }

    /** The same entry for an item: it shows the item in the views. */
    public static boolean addRenderAction(final Item item, boolean bl, List<MenuEntry> entryList) {
        LocalizedText text = new LocalizedText(strings[33]);
        Runnable action = () -> (item.getAppContext() != null ? item.getAppContext() : AppContext3.getInstance()).playTrack(item, null, true, false);
        entryList.add(new MenuAction(text, bl, strings[17], action));
        return true;
    }
}
