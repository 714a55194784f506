package unnamed;

import Jama.EigenvalueDecomposition;
import Jama.Matrix;

import app.math.Matrix4Store;
import app.math.PointD3;
import app.math.Vec3d;

import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;

/**
 * 点云球面拟合。
 */
public class SphereFit extends SolverBase {
    public static final double DEFAULT_EPSILON = 0.1;
    /** The side of the square patch a fit starts from (metres). */
    public static final double SEED_SIZE = 0.2;
    /** The spacing of the samples a fit is searched with (metres). */
    public static final double DEFAULT_STEP = 0.05;
    /** The fewest points a fit is made from. */
    public static final int DEFAULT_COUNT = 50;
    public static final int MODEL_ID = 100003;
    public static final int FLAG_BIT1 = 1;
    public static final int FLAG_BIT2 = 2;
    public static final int FLAG_BIT4 = 4;
    public static final int KIND_0 = 0;
    public static final int KIND_1 = 1;
    public static final int KIND_2 = 2;
    public static final int KIND_3 = 3;
    private static final String[] STRINGS;

    // 解码字符串表
    static {
        String[] table = new String[68];
        int count = 0;
        String data = "";
        int dataLength = "".length();
        char chunkLength = '\u0014';
        int offset = -1;
        java.util.Arrays.fill(table, "");
        outer:
        while (true) {
            if (data.length() == 0) { STRINGS = table; break; }
            int key = 47;
            offset++;
            String chunk = data.substring(offset, offset + chunkLength);
            int mode = -1;
            while (true) {
                char[] chars = chunk.toCharArray();
                int pos = 0;
                do {
                    int mask;
                    switch (pos % 7) {
                        case 0:
                            mask = 23;
                            break;
                        case 1:
                            mask = 124;
                            break;
                        case 2:
                            mask = 31;
                            break;
                        case 3:
                            mask = 51;
                            break;
                        case 4:
                            mask = 41;
                            break;
                        case 5:
                            mask = 62;
                            break;
                        default:
                            mask = 40;
                            break;
                    }
                    chars[pos] = (char) (chars[pos] ^ (key ^ mask));
                    pos++;
                } while (pos < chars.length);
                String decoded = new String(chars).intern();
                switch (mode) {
                    case 0:
                        table[count++] = decoded;
                        if ((offset += chunkLength) < dataLength) {
                            chunkLength = data.charAt(offset);
                            break;
                        }
                        STRINGS = table;
                        break outer;
                    default:
                        table[count++] = decoded;
                        if ((offset += chunkLength) < dataLength) {
                            chunkLength = data.charAt(offset);
                            continue outer;
                        }
                        data = "";
                        dataLength = "".length();
                        chunkLength = '\u0004';
                        offset = -1;
                        break;
                }
                key = 113;
                offset++;
                chunk = data.substring(offset, offset + chunkLength);
                mode = 0;
            }
        }
    }

    @Override
    public int typeId() {
        return MODEL_ID;
    }

    public SphereFit() {
        allocate(4);
    }

    @Override
    public double radialError(double x, double y, double z, double[] model, double[] normal, double dist) {
        return dist - model[3];
    }

    @Override
    public double distanceTo(double x, double y,
                             double z, double[] model, double[] normal) {
        double cx = model[0];
        double cy = model[1];
        double cz = model[2];
        return Math.sqrt((x - cx) * (x - cx) + (y - cy) * (y - cy) + (z - cz) * (z - cz));
    }

    @Override
    public double partialDerivative(int paramIndex, double x, double y, double z, double[] model, double[] normal, double residual) {
        double cx = model[0];
        double cy = model[1];
        double cz = model[2];
        double radius = model[3];
        switch (paramIndex) {
            case 0:
                return dCenterX(x, y, z, cx, cy, cz, radius, residual);
            case 1:
                return dCenterY(x, y, z, cx, cy, cz, radius, residual);
            case 2:
                return dCenterZ(x, y, z, cx, cy, cz, radius, residual);
            case 3:
                return dRadius(x, y, z, cx, cy, cz, radius);
            default:
                return 0.0D;
        }
    }

    private static double dCenterX(double x, double y, double z, double cx, double cy, double cz, double radius, double residual) {
        return (cx - x) / residual;
    }

    private static double dCenterY(double x, double y, double z, double cx, double cy, double cz, double radius, double residual) {
        return (cy - y) / residual;
    }

    private static double dCenterZ(double x, double y, double z, double cx, double cy, double cz, double radius, double residual) {
        return (cz - z) / residual;
    }

    private static double dRadius(double x, double y, double z, double cx, double cy, double cz, double radius) {
        return -1.0D;
    }

    /**
     * 写入或累加一个点的一阶矩 (x, y, z, x²+y²+z²)。
     */
    private static void addMoments(double x, double y, double z, boolean accumulate, double[] moments) {
        if (accumulate) {
            moments[0] += x;
            moments[1] += y;
            moments[2] += z;
            moments[3] += x * x + y * y + z * z;
            return;
        }
        moments[0] = x;
        moments[1] = y;
        moments[2] = z;
        moments[3] = x * x + y * y + z * z;
    }

    /**
     * 计算点云的平均矩。
     */
    private static void meanMoments(double[] points, int count, double[] moments) {
        for (int i = 0; i < moments.length; i++) {
            moments[i] = 0.0D;
        }
        if (count == 0) {
            return;
        }
        for (int i = 0; i < count; i++) {
            addMoments(points[3 * i], points[3 * i + 1], points[3 * i + 2], true, moments);
        }
        for (int i = 0; i < moments.length; i++) {
            moments[i] /= (double) count;
        }
    }

    /**
     * 矩的协方差矩阵（4×4）。
     */
    private static Matrix covariance(double[] points, int count) {
        double[] mean = new double[4];
        meanMoments(points, count, mean);
        double[][] cov = new double[4][4];
        for (int i = 0; i < 4; i++) {
            for (int j = 0; j < 4; j++) {
                cov[i][j] = 0.0D;
            }
        }
        double[] moments = new double[4];
        double[] diff = new double[4];
        for (int p = 0; p < count; p++) {
            addMoments(points[3 * p], points[3 * p + 1], points[3 * p + 2], false, moments);
            for (int j = 0; j < moments.length; j++) {
                diff[j] = moments[j] - mean[j];
            }
            cov[0][0] += diff[0] * diff[0];
            cov[0][1] += diff[0] * diff[1];
            cov[0][2] += diff[0] * diff[2];
            cov[0][3] += diff[0] * diff[3];
            cov[1][1] += diff[1] * diff[1];
            cov[1][2] += diff[1] * diff[2];
            cov[1][3] += diff[1] * diff[3];
            cov[2][2] += diff[2] * diff[2];
            cov[2][3] += diff[2] * diff[3];
            cov[3][3] += diff[3] * diff[3];
        }
        cov[1][0] = cov[0][1];
        cov[2][0] = cov[0][2];
        cov[3][0] = cov[0][3];
        cov[2][1] = cov[1][2];
        cov[3][1] = cov[1][3];
        cov[3][2] = cov[2][3];
        for (int i = 0; i < 4; i++) {
            for (int j = 0; j < 4; j++) {
                cov[i][j] /= (double) count;
            }
        }
        return new Matrix(cov);
    }

    /**
     * 球面到点云的均方根距离误差。
     */
    public static double rmsError(PointD3 center, double radius, double[] points, int count) {
        double sum = 0.0D;
        for (int i = 0; i < count; i++) {
            double x = points[3 * i];
            double y = points[3 * i + 1];
            double z = points[3 * i + 2];
            double d = Math.sqrt((x - center.x) * (x - center.x) + (y - center.y) * (y - center.y)
                    + (z - center.z) * (z - center.z)) - radius;
            sum += d * d;
        }
        return Math.sqrt(sum / count);
    }

    /**
     * 代数拟合：取协方差矩阵最小特征值对应的特征向量。
     */
    public static Document3 fitAlgebraic(double[] points, int count) {
        Matrix matrix = covariance(points, count);
        EigenvalueDecomposition decomposition = matrix.eig();
        if (decomposition == null) {
            return null;
        }
        Matrix eigenvalues = decomposition.getD();
        if (eigenvalues == null) {
            return null;
        }
        double[] values = new double[4];
        for (int i = 0; i < 4; i++) {
            values[i] = eigenvalues.get(i, i);
        }
        double min = Double.POSITIVE_INFINITY;
        int minIndex = -1;
        for (int i = 0; i < 4; i++) {
            if (values[i] < min) {
                min = values[i];
                minIndex = i;
            }
        }
        double[] vector = new double[4];
        Matrix v = decomposition.getV();
        for (int i = 0; i < 4; i++) {
            vector[i] = v.get(i, minIndex);
        }
        double a = vector[0];
        double b = vector[1];
        double c = vector[2];
        double d = vector[3];
        double abs = Math.abs(d);
        if (abs < Constants.SINGULAR_EPS) {
            return null;
        }
        double[] mean = new double[4];
        meanMoments(points, count, mean);
        double offset = 0.0D;
        for (int i = 0; i < 4; i++) {
            offset += mean[i] * vector[i];
        }
        double scale = -1.0D / (2.0D * d);
        PointD3 center = new PointD3(scale * a, scale * b, scale * c);
        double radius = Math.sqrt(a * a + b * b + c * c
                + 4.0D * offset * d) / (2.0D * abs);
        Document3 result = new Document3();
        String[] strings = STRINGS;
        result.put(strings[50], Boolean.valueOf(true));
        result.put(strings[60], center);
        result.put(strings[17], Double.valueOf(radius));
        result.put(strings[32], Double.valueOf(rmsError(center, radius, points, count)));
        return result;
    }

    /**
     * 带约束的矩矩阵（5×5），用于约束代数拟合。
     */
    private static Matrix constraintMatrix(double[] points, int count) {
        double sxx = 0.0D;
        double syy = 0.0D;
        double szz = 0.0D;
        double sxy = 0.0D;
        double sxz = 0.0D;
        double syz = 0.0D;
        double sx = 0.0D;
        double sy = 0.0D;
        double sz = 0.0D;
        double sxw = 0.0D;
        double syw = 0.0D;
        double szw = 0.0D;
        double sw = 0.0D;
        double sww = 0.0D;
        for (int i = 0; i < count; i++) {
            double x = points[3 * i];
            double y = points[3 * i + 1];
            double z = points[3 * i + 2];
            double xx = x * x;
            double yy = y * y;
            double zz = z * z;
            double w = (xx + yy + zz) / 2.0D;
            sxx += xx;
            syy += yy;
            szz += zz;
            sxy += x * y;
            sxz += x * z;
            syz += y * z;
            sx += x;
            sy += y;
            sz += z;
            sxw += w * x;
            syw += w * y;
            szw += w * z;
            sw += w;
            sww += w * w;
        }
        double[][] moments = new double[5][5];
        moments[0][0] = sxx;
        moments[1][0] = sxy;
        moments[2][0] = sxz;
        moments[3][0] = sx;
        moments[4][0] = sxw;
        moments[0][1] = sxy;
        moments[1][1] = syy;
        moments[2][1] = syz;
        moments[3][1] = sy;
        moments[4][1] = syw;
        moments[0][2] = sxz;
        moments[1][2] = syz;
        moments[2][2] = szz;
        moments[3][2] = sz;
        moments[4][2] = szw;
        moments[0][3] = sx;
        moments[1][3] = sy;
        moments[2][3] = sz;
        moments[3][3] = count;
        moments[4][3] = sw;
        moments[0][4] = sxw;
        moments[1][4] = syw;
        moments[2][4] = szw;
        moments[3][4] = sw;
        moments[4][4] = sww;
        double[][] constraint = new double[5][5];
        constraint[0][0] = 1.0D;
        constraint[1][1] = 1.0D;
        constraint[2][2] = 1.0D;
        constraint[3][4] = -1.0D;
        constraint[4][3] = -1.0D;
        double[][] product = new double[5][5];
        for (int i = 0; i < 5; i++) {
            for (int j = 0; j < 5; j++) {
                product[i][j] = 0.0D;
                for (int k = 0; k < 5; k++) {
                    product[i][j] += moments[i][k] * constraint[k][j];
                }
                product[i][j] /= (double) count;
            }
        }
        return new Matrix(product);
    }

    /**
     * 约束代数拟合：取约束矩阵最小非负特征值对应的特征向量（约束值为正的特征向量，其特征值可能舍入为负）。
     */
    public static Document3 fitPratt(double[] points, int count) {
        Matrix matrix = constraintMatrix(points, count);
        EigenvalueDecomposition decomposition = matrix.eig();
        if (decomposition == null) {
            return null;
        }
        Matrix eigenvalues = decomposition.getD();
        if (eigenvalues == null) {
            return null;
        }
        double[] values = new double[5];
        for (int i = 0; i < 5; i++) {
            values[i] = eigenvalues.get(i, i);
        }
        double min = Double.POSITIVE_INFINITY;
        int minIndex = -1;
        Matrix v = decomposition.getV();
        for (int i = 0; i < 5; i++) {
            double constraint = v.get(0, i) * v.get(0, i) + v.get(1, i) * v.get(1, i) + v.get(2, i) * v.get(2, i)
                    - 2.0D * v.get(3, i) * v.get(4, i);
            if (constraint > 0.0D && values[i] < min) {
                min = values[i];
                minIndex = i;
            }
        }
        double[] vector = new double[5];
        for (int i = 0; i < 5; i++) {
            vector[i] = v.get(i, minIndex);
        }
        if (Math.abs(vector[3]) < Constants.SINGULAR_EPS) {
            return null;
        }
        vector[0] /= vector[3];
        vector[1] /= vector[3];
        vector[2] /= vector[3];
        vector[4] /= vector[3];
        vector[3] = 1.0D;
        PointD3 center = new PointD3(vector[0], vector[1], vector[2]);
        double radius = Math.sqrt(vector[0] * vector[0] + vector[1] * vector[1] + vector[2] * vector[2]
                - 2.0D * vector[4]);
        Document3 result = new Document3();
        String[] strings = STRINGS;
        result.put(strings[50], Boolean.valueOf(true));
        result.put(strings[60], center);
        result.put(strings[17], Double.valueOf(radius));
        result.put(strings[32], Double.valueOf(rmsError(center, radius, points, count)));
        return result;
    }

    /**
     * 以给定球心和半径为初值拟合球面模型。
     */
    public static SolverBase createModel(PointD3 center, double radius, List<Point2> points, short[] normal) {
        if (center != null && !CollectionUtils.isEmpty(points)) {
            SolverBase model = new SphereFit();
            model.setValues(toParams(center.x, center.y, center.z, radius));
            model.fitWeighted(points, normal, new double[points.size()]);
            return model;
        }
        return null;
    }

    /**
     * 生成球面参数数组。
     */
    public static double[] toParams(double cx, double cy, double cz, double radius) {
        double[] result = new double[4];
        result[0] = cx;
        result[1] = cy;
        result[2] = cz;
        result[3] = radius;
        return result;
    }

    /**
     * 拟合球面任务入口。
     */
    public static String runFit(List<AbstractIndex> selectedItems, PointD3 startPos, Vec3d initDir, Settings gx, int maxSamples, boolean isBatch, int fitMethod, Path savePath, Object doc, Document2 document2, int seedCount) {
        boolean enableWeight = Constants.ENABLE_WEIGHT;
        double rawMin = Constants.WEIGHT_MIN;
        double rawMax = Constants.WEIGHT_MAX;
        LimitedJob job = new LimitedJob(enableWeight, rawMin, rawMax);
        job.setup(startPos, gx);
        job.normal = initDir;
        job.addItems(selectedItems);
        job.outputPath = savePath;
        job.solver = AppContext3.current() != null ? AppContext3.current().getProgress() : null;
        ProgressPanel.setInfoText(job.solver, LocalizedText.format(STRINGS[9], new Object[0]));
        job.progressTotal = 100.0F;
        if (job.solver != null) {
            job.solver.setDisposeOnDone(true);
        }
        boolean reportFailure = false;
        boolean outFlag0 = true;
        boolean outFlag1 = false;
        boolean outFlag2 = false;
        double screenDist = 2.0D;
        boolean cleanupFlag = false;

        if (doc instanceof String) {
            ConfigStore properties = LineRenderer.parse((String) doc);
            if (properties != null) {
                Iterator itProps = properties.entries().iterator();
                while (itProps.hasNext()) {
                    Map.Entry entry = (Map.Entry) itProps.next();
                    String key = ((String) entry.getKey()).toLowerCase();
                    String value = (String) entry.getValue();
                    if (key.equals(STRINGS[35])) {
                        outFlag0 = value == null || "".equals(value);
                    } else if (key.equals(STRINGS[44])) {
                        outFlag1 = value == null || "".equals(value);
                    } else if (key.equals(STRINGS[5])) {
                        outFlag2 = value == null || "".equals(value);
                    } else if (key.equals(STRINGS[31])) {
                        screenDist = Double.parseDouble(value.trim());
                    } else if (key.equals(STRINGS[48])) {
                        enableWeight = true;
                        rawMin = Double.parseDouble(value.trim());
                    } else if (key.equals(STRINGS[59])) {
                        enableWeight = true;
                        rawMax = Double.parseDouble(value.trim());
                    } else if (key.equals(STRINGS[54])) {
                        cleanupFlag = value == null || "".equals(value);
                    } else if (key.equals(STRINGS[29])) {
                        reportFailure = value == null || "".equals(value);
                    }
                }
                if (enableWeight) {
                    job.limits.configure(enableWeight, rawMin, rawMax);
                }
            }
        }

        DetectionReport status = new DetectionReport();
        status.setMode(Phase.DETECT);
        status.setState(Status2.ONGOING);
        TaskScheduler.notifyListeners(new SourceHolder(status));

        Map<OctreeNode2, OctreeNode2> seedMap = new HashMap<>();
        List<AbstractTool> activeNodes = null;
        String label = STRINGS[39] + seedCount;

        SolverBase model = fitModel(job, activeNodes, isBatch,
                fitMethod, document2, (float) screenDist, 2, seedMap, maxSamples);

        for (Map.Entry<OctreeNode2, OctreeNode2> entry : seedMap.entrySet()) {
            OctreeNode2 node = entry.getValue();
            if (node != null) {
                node.clearData();
            }
        }

        if (model == null) {
            status = new DetectionReport();
            status.setMode(Phase.DETECT);
            status.setState(Status2.DONE_FAIL);
            TaskScheduler.notifyListeners(new SourceHolder(status));
            Log.LOGGER.error(STRINGS[63]);
            ProgressPanel.finish(job.solver);
            return reportFailure ? STRINGS[57] : null;
        }

        Settings setting = document2 != null ? document2.getSettings() : job.getContext();
        SphereShape shape = new SphereShape(null, setting);
        double[] values = model.getValues();
        shape.place(new PointD3(values[0], values[1], values[2]), setting, false);
        shape.setMeasure(values[3], false);
        shape.commit();
        shape.setLabel(label, false);
        shape.setDate(new Date());
        boolean activate = true;

        SolverBase collisionModel = shape.buildCollisionShape(
                selectedItems, activeNodes, isBatch, fitMethod, seedMap, maxSamples);
        if (collisionModel != null) {
            shape.setProperty(STRINGS[33], collisionModel.toString(), false);
        }

        Project2 targetDoc = Session2.activeProject(document2);
        if (targetDoc == null) {
            targetDoc = AppContext4.getProject();
        }
        Archive registry = targetDoc.getArchive();
        Camera camera = targetDoc.getCamera();
        registry.insertNode(shape, document2, new Option2(outFlag0, outFlag1, outFlag2), activate, -1, null);

        if (cleanupFlag) {
            AppContext4.instance().remove(shape);
        }

        status = new DetectionReport();
        status.setMode(Phase.DETECT);
        status.setState(Status2.DONE_SUCCESS);
        status.setValue(2.0F * shape.measure(false));
        TaskScheduler.notifyListeners(new SourceHolder(status));

        ProgressPanel.finish(job.solver);
        Log.LOGGER.debug(STRINGS[58] + shape.getId());
        camera.fireItemChange(ChangeKind.ITEM_ADDED, document2, false, shape);

        return null;
    }

    public static SolverBase fitModel(LimitedJob job, List<AbstractTool> selectedIndices, boolean isBatch, int rawScreenDist, Document2 doc, float sliderPos, int axis, Map<OctreeNode2, OctreeNode2> seedMap, int seedCount) {
        Settings gx = doc != null ? doc.getSettings() : job.getContext();

        PointD3 positionLocal = job.getOrigin() != null
                ? Session2.transform(job.getOrigin(), job.getContext(), gx) : null;
        if (positionLocal == null) {
            Log.LOGGER.debug(STRINGS[3]);
            return null;
        }

        double noSingularArea = 2.0F * sliderPos;

        SphereShape tmpShape = new SphereShape(null, gx);
        tmpShape.place(positionLocal, gx, false);
        tmpShape.setMeasure(0.5D * noSingularArea, false);
        tmpShape.commit();
        List<AbstractTool> hlist = new ArrayList<>();
        hlist.add(new Filter3(tmpShape));

        List<Point2> pointList = FeatureFlags.collectPaths(
                hlist, job.getItems(), selectedIndices, gx, seedCount,
                isBatch, rawScreenDist, null, 0, Node2::new, seedMap);
        if (CollectionUtils.isEmpty(pointList)) {
            Log.LOGGER.debug(STRINGS[45]);
            return null;
        }

        Grid hd = new Grid(100, 0.009999999776482582, pointList, gx);
        Mode3 cell = hd.nearestCell(positionLocal.x, positionLocal.y,
                positionLocal.z, 0.5D * sliderPos);
        if (cell == null) {
            Log.LOGGER.error(STRINGS[0]);
            return null;
        }

        Expander expander = new Expander(hd, cell);
        List samples = expander.sample(Constants.SAMPLE_COUNT);
        if (samples == null) {
            Log.LOGGER.error(STRINGS[25]);
            return null;
        }

        PlaneFit plane = PlaneFit.fitPlane(samples, Constants.SAMPLE_COUNT, false);
        if (plane == null || plane.normal == null) {
            Log.LOGGER.debug(STRINGS[19]);
            return null;
        }

        expander.expand(1000);
        List<Point2> tempPoints = expander.getPoints();
        if (tempPoints == null) {
            Log.LOGGER.error(STRINGS[53]);
            return null;
        }

        Vec3d normal = new Vec3d(plane.normal);
        Vec3d zeroVect = LineSolver.intersect(positionLocal, normal, tempPoints);
        if (LineSolver.classify(zeroVect.x, zeroVect.y) == 2) {
            normal.negate();
            zeroVect = LineSolver.intersect(positionLocal, normal, tempPoints);
        }
        double depth = zeroVect.z;
        if (depth == 0.0D) {
            Log.LOGGER.error(STRINGS[42]);
            return null;
        }

        double factor = 3.0D;
        double dis = factor * depth;
        if (depth / factor > job.limits.getUpperLimit()) {
            Log.LOGGER.error(STRINGS[51] + depth + STRINGS[27]);
            return null;
        }

        Vec3d negNormal = new Vec3d(normal);
        negNormal.negate();
        ExportProfile cc = new ExportProfile();
        cc.setOrigin(positionLocal);
        cc.setDirection(negNormal, false);

        List<Point2> axisPoint;
        SolverBase result;
        if (axis == 1) {
            if (depth <= 0.1D) {
                PointD3 o = Geometry2.offsetAlong(positionLocal, normal, -depth);
                double[] v__ = new double[4];
                v__[0] = o.x;
                v__[1] = o.y;
                v__[2] = o.z;
                v__[3] = depth;
                SolverBase direct = new SphereFit();
                direct.setValues(v__);
                return direct;
            }

            String ringName = STRINGS[15];
            double size = 3.0D * depth;
            double therehold = 0.001D;
            int springCoordinates = 12;
            double gridStep = 2.0D * depth / springCoordinates;
            List dList = SphereCluster.sliceAndCollect(cc, size, size, pointList, ringName, 0.0D,
                    Geometry2.RATIO * size / 2.0D, null, null, 0.0D, job.outputPath,
                    Constants.MAX_CHAIN, gridStep, 0.3D * gridStep, therehold, springCoordinates,
                    0.0D, Double.POSITIVE_INFINITY, (int) Constants.LIMIT_FACTOR);
            if (CollectionUtils.isEmpty(dList)) {
                Log.LOGGER.debug(STRINGS[13]);
                return null;
            }

            axisPoint = new ArrayList<>();
            for (Object ringObject : dList) {
                List ring = (List) ringObject;
                if (ring == null) {
                    continue;
                }
                for (Object patchObject : ring) {
                    SurfacePatch patch = (SurfacePatch) patchObject;
                    if (patch != null && !(patch.radius > dis) && !CollectionUtils.isEmpty(patch.indices)) {
                        for (Object index : patch.indices) {
                            axisPoint.add(pointList.get(((Integer) index).intValue()));
                        }
                    }
                }
            }

            if (CollectionUtils.isEmpty(axisPoint)) {
                Log.LOGGER.debug(STRINGS[4]);
                return null;
            }

            Geometry2.offsetAlong(positionLocal, normal, -depth);
            SphereFit model = new SphereFit();
            if (!model.fitFromSamples(axisPoint)) {
                return null;
            }
            result = model;
        } else {
            int maxRound = 100000;
            double adaError = 0.005D;
            axisPoint = tempPoints;
            SphereFit model = new SphereFit();
            if (!model.fitFromSamples(axisPoint)) {
                Log.LOGGER.debug(STRINGS[4]);
                return null;
            }
            double[] values = model.getValues();
            model.getCost();
            double bestX = values[0];
            double bestY = values[1];
            double bestZ = values[2];
            double rms = values[3];
            double cx = positionLocal.x;
            double cy = positionLocal.y;
            double cz = positionLocal.z;
            if (Math.abs(Math.sqrt((cx - bestX) * (cx - bestX) + (cy - bestY) * (cy - bestY)
                    + (cz - bestZ) * (cz - bestZ)) - rms) > adaError * rms) {
                Log.LOGGER.debug(STRINGS[4]);
                return null;
            }

            // 逐步扩展点集并细化，代价变大的次数超过上限后停止
            int maxRounds = 10;
            int errorCount = 0;
            SolverBase lastModel = model;
            while (true) {
                SolverBase t = refineModel(expander, maxRound, axisPoint, lastModel, gx);
                if (t == null) {
                    break;
                }
                if (t.getCost() > lastModel.getCost()) {
                    if (errorCount > maxRounds) {
                        break;
                    }
                    errorCount++;
                    continue;
                }
                values = t.getValues();
                bestX = values[0];
                bestY = values[1];
                bestZ = values[2];
                rms = values[3];
                if (!(Math.abs(Math.sqrt((cx - bestX) * (cx - bestX) + (cy - bestY) * (cy - bestY)
                        + (cz - bestZ) * (cz - bestZ)) - rms) > adaError * rms)) {
                    lastModel = t;
                }
            }
            result = lastModel;
        }

        if (result == null) {
            return null;
        }

        SphereShape fitted = new SphereShape(null, gx);
        double[] values = result.getValues();
        fitted.place(new PointD3(values[0], values[1], values[2]), gx, false);
        double radius = values[3];
        fitted.setMeasure(radius, false);
        fitted.commit();
        double minRatio = 0.05D;
        int k = (int) (12.566370614359172D * radius * radius
                / (Constants.SAMPLE_SPACING * Constants.SAMPLE_SPACING));
        int adaCountLocal = 0;
        for (Point2 point : axisPoint) {
            if (Math.abs(fitted.signedDistance(point.toPoint())) < Constants.SURFACE_TOLERANCE) {
                adaCountLocal++;
            }
        }
        if ((double) adaCountLocal / k < minRatio) {
            Log.LOGGER.debug(STRINGS[11]);
            return null;
        }
        return result;
    }

    private static SolverBase refineModel(Expander expander, int size,
            List<Point2> result, SolverBase pre_model, Settings gx) {
        if (expander.isDone()) {
            return null;
        }
        expander.grow(size);
        List<Point2> added = expander.getAddedPoints();
        if (CollectionUtils.isEmpty(added)) {
            return null;
        }
        result.addAll(added);
        double[] values = pre_model.getValues();
        PointD3 center = new PointD3(values[0], values[1], values[2]);
        double radius = values[3];
        SphereShape tmpShpOuter = new SphereShape(null, gx);
        tmpShpOuter.place(center, gx, false);
        tmpShpOuter.setMeasure(1.2D * radius, false);
        tmpShpOuter.commit();
        SphereShape tmpShpInner = new SphereShape(null, gx);
        tmpShpInner.place(center, gx, false);
        tmpShpInner.setMeasure(0.8D * radius, false);
        tmpShpInner.commit();
        // 只保留位于内外球壳之间的点
        List<Point2> dependency = new ArrayList<>();
        for (Point2 p : result) {
            double x = p.getX();
            double y = p.getY();
            double z = p.getZ();
            if (!tmpShpOuter.contains(x, y, z) || tmpShpInner.contains(x, y, z)) {
                continue;
            }
            dependency.add(p);
        }
        return createModel(center, radius, dependency, null);
    }

    /**
     * 测试入口（模拟随机点云数据并进行拟合和验证）。
     */
    public static void main(String[] args) {
        Random rand = new Random(0L);
        PointD3 initPos = new PointD3(100.0D, 0.0D, 0.0D);
        double radius = 1.0D;
        double surfaceArea = 12.566370614359172D * radius * radius;
        double spacing = 0.005D;
        int count = (int) (surfaceArea / (spacing * spacing));
        double noise = 0.001D;
        double[] points = new double[3 * count];
        double coverage = 1.0D;
        int offset = 0;
        for (int i = 0; i < count; i++) {
            double azimuth = (-0.5D + rand.nextDouble()) * coverage * 2.0D * 3.141592653589793D;
            double elevation = (-0.5D + rand.nextDouble()) * coverage * 3.141592653589793D;
            double jitter = noise * (-0.5D + rand.nextDouble()) * 2.0D;
            points[offset + 0] = initPos.x + (radius + jitter) * Math.cos(azimuth) * Math.cos(elevation);
            points[offset + 1] = initPos.y + (radius + jitter) * Math.sin(azimuth) * Math.cos(elevation);
            points[offset + 2] = initPos.z + (radius + jitter) * Math.sin(elevation);
            offset += 3;
        }

        System.out.println(STRINGS[12]);
        Document3 algebraic = fitAlgebraic(points, count);
        if (algebraic == null) {
            System.out.println(STRINGS[1]);
        }
        if (algebraic != null) {
            algebraic.getBoolean(STRINGS[8], false);
            PointD3 center = (PointD3) algebraic.get(STRINGS[37]);
            double fitRadius = algebraic.getDouble(STRINGS[34], 0.0D);
            double fitError = algebraic.getDouble(STRINGS[21], 0.0D);
            System.out.println(STRINGS[61] + center + STRINGS[47] + fitRadius + STRINGS[56] + fitError);
        }

        System.out.println(STRINGS[22]);
        Document3 pratt = fitPratt(points, count);
        if (pratt == null) {
            System.out.println(STRINGS[23]);
        }
        if (pratt != null) {
            pratt.getBoolean(STRINGS[50], false);
            PointD3 center = (PointD3) pratt.get(STRINGS[60]);
            double fitRadius = pratt.getDouble(STRINGS[17], 0.0D);
            double fitError = pratt.getDouble(STRINGS[32], 0.0D);
            System.out.println(STRINGS[40] + center + STRINGS[55] + fitRadius + STRINGS[7] + fitError);
        }

        System.out.println(STRINGS[64]);
        List<Point2> sigmaPoints = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            sigmaPoints.add(new FanPoints(points[3 * i + 0], points[3 * i + 1], points[3 * i + 2]));
        }

        System.out.println(STRINGS[28]);
        List<Point2> pointFour = new ArrayList<>();
        pointFour.add(sigmaPoints.get(0));
        pointFour.add(sigmaPoints.get(1));
        pointFour.add(sigmaPoints.get(2));
        pointFour.add(sigmaPoints.get(3));
        SphereFit model1 = new SphereFit();
        model1.fitFromSamples(pointFour);
        if (model1 != null) {
            double[] m = model1.getValues();
            SolverBase refined = createModel(new PointD3(m[0], m[1], m[2]), m[3], pointFour, null);
            refined.getCost();
            double[] m31 = refined.getValues();
            Log.LOGGER.debug(STRINGS[40] + m31[0] + STRINGS[67] + m31[1] + STRINGS[14] + m31[2]
                    + STRINGS[55] + m31[3] + STRINGS[7] + model1.getCost());
        }

        System.out.println(STRINGS[30]);
        SphereFit model2 = new SphereFit();
        model2.fitFromSamples(sigmaPoints);
        if (model2 != null) {
            double[] m = model2.getValues();
            Log.LOGGER.debug(STRINGS[40] + m[0] + STRINGS[14] + m[1] + STRINGS[14] + m[2]
                    + STRINGS[55] + m[3] + STRINGS[7] + model2.getCost());
        }

        System.out.println(STRINGS[24]);
        List<Point2> plist = new ArrayList<>();
        plist.add(new FanPoints(-20.933936501996442, 0.9287282470814026, 6.548711827855398));
        plist.add(new FanPoints(-21.51858421167419, 0.011133721687282216, 6.598995239586808));
        plist.add(new FanPoints(-19.81517871410115, 0.1546376737120947, 5.849390354664491));
        plist.add(new FanPoints(-23.537619431789544, 0.002103257255721802, 3.064570158566127));
        SphereFit model4 = new SphereFit();
        model4.fitFromSamples(plist);
        double[] m = model4.values;
        double cx = m[0];
        double cy = m[1];
        double cz = m[2];
        double r = m[3];
        String errorMsg = STRINGS[43] + cx + STRINGS[14] + cy + STRINGS[14] + cz
                + STRINGS[2] + r + STRINGS[7] + model4.offset;
        String errCount = STRINGS[41];
        int maxRounds = 0;
        for (Point2 point : plist) {
            double distAbs = Math.abs(Geometry2.distance(point.getX(), point.getY(), point.getZ(), cx, cy, cz) - r);
            if (distAbs > 0.001D) {
                errCount = errCount + " " + distAbs;
                maxRounds++;
            }
        }
        if (maxRounds > 0) {
            System.out.println(errorMsg);
            System.out.println(errCount);
        }

        int trials = 1000;
        double trialRadius = 20.0D;
        double trialX = -500.0D;
        double trialY = 1000.0D;
        double trialZ = 20.0D;
        System.out.println(STRINGS[62] + trialRadius + STRINGS[52] + trialX + STRINGS[14] + trialY
                + STRINGS[14] + trialZ + "");
        for (int trial = 0; trial < trials; trial++) {
            long seed = trial;
            Random trialRandom = new Random(seed);
            List<Point2> trialPoints = new ArrayList<>();
            for (int j = 0; j < 4; j++) {
                double azimuth = (-0.5D + trialRandom.nextDouble()) * 2.0D * 3.141592653589793D;
                double elevation = (-0.5D + trialRandom.nextDouble()) * 3.141592653589793D;
                trialPoints.add(new FanPoints(trialX + trialRadius * Math.cos(azimuth) * Math.cos(elevation),
                        trialY + trialRadius * Math.sin(azimuth) * Math.cos(elevation),
                        trialZ + trialRadius * Math.sin(elevation)));
            }
            SphereFit model5 = new SphereFit();
            model5.fitFromSamples(trialPoints);
            double[] tv = model5.values;
            double tx = tv[0];
            double ty = tv[1];
            double tz = tv[2];
            double tr = tv[3];
            String trialMsg = STRINGS[6] + seed + STRINGS[10] + tx + STRINGS[14] + ty + STRINGS[14] + tz
                    + STRINGS[26] + tr + STRINGS[7] + model5.offset;
            String trialErrors = STRINGS[46];
            int countAbs = 0;
            for (Point2 point : trialPoints) {
                double distAbs = Math.abs(Geometry2.distance(point.getX(), point.getY(), point.getZ(), tx, ty, tz) - tr);
                if (distAbs > 0.001D) {
                    trialErrors = trialErrors + " " + distAbs;
                    countAbs++;
                }
            }
            if (countAbs > 0) {
                System.out.println(trialMsg);
                System.out.println(trialErrors);
            }
        }

        System.out.println(STRINGS[38]);
        PointD3 seedPoint = new PointD3(initPos.x + radius, initPos.y, initPos.z);
        double seedRadius = 0.01D;
        System.out.println(STRINGS[65]);
        SolverBase local = createModel(seedPoint, seedRadius, sigmaPoints, null);
        double localCost = local.getCost();
        double[] lv = local.getValues();
        System.out.println(STRINGS[40] + lv[0] + STRINGS[14] + lv[1] + STRINGS[14] + lv[2]
                + STRINGS[55] + lv[3] + STRINGS[7] + localCost);

        System.out.println(STRINGS[16]);
        Settings gx = null;
        Grid hd = new Grid(100, 0.05D, sigmaPoints, gx);
        Document2 document = null;
        LimitedJob job = new LimitedJob(true, 0.0D, 2.0D);
        job.setGrid(hd);
        job.setup(new PointD3(initPos.x + radius, initPos.y, initPos.z), gx);
        job.normal = null;
        job.outputPath = Paths.get(STRINGS[20], STRINGS[18], STRINGS[49]);
        double searchRadius = 2.0D;
        SolverBase ringModel = fitModel(job, null, false, 0, document, (float) searchRadius, 1, null, 0);
        if (ringModel != null) {
            double[] v = ringModel.getValues();
            Log.LOGGER.debug(STRINGS[40] + v[0] + STRINGS[14] + v[1] + STRINGS[14] + v[2]
                    + STRINGS[55] + v[3] + STRINGS[7] + ringModel.getCost());
        }
        System.out.println(STRINGS[36]);
        SolverBase growModel = fitModel(job, null, false, 0, document, (float) searchRadius, 2, null, 0);
        if (growModel != null) {
            double[] v = growModel.getValues();
            Log.LOGGER.debug(STRINGS[40] + v[0] + STRINGS[14] + v[1] + STRINGS[14] + v[2]
                    + STRINGS[55] + v[3] + STRINGS[7] + growModel.getCost());
        }
        System.out.println(STRINGS[66]);
    }

    /**
     * 用最小二乘法（多于四点）或四点法求初值，再拟合球面。
     */
    public boolean fitFromSamples(List<Point2> pts) {
        if (CollectionUtils.isEmpty(pts) || pts.size() < 4) {
            return false;
        }
        double[] initModel;
        if (pts.size() != 4) {
            double sx = 0.0D;
            double sy = 0.0D;
            double sz = 0.0D;
            int n = 0;
            for (Point2 p : pts) {
                sx += p.getX();
                sy += p.getY();
                sz += p.getZ();
                n++;
            }

            double mx = sx / n;
            double my = sy / n;
            double mz = sz / n;
            double[][] a3 = new double[3][3];
            double[][] b3 = new double[3][1];
            for (Point2 p : pts) {
                double px = p.getX();
                double py = p.getY();
                double pz = p.getZ();
                double pw = px * px + py * py + pz * pz;
                a3[0][0] += px * (px - mx);
                a3[0][1] += px * (py - my);
                a3[0][2] += px * (pz - mz);
                a3[1][0] += py * (px - mx);
                a3[1][1] += py * (py - my);
                a3[1][2] += py * (pz - mz);
                a3[2][0] += pz * (px - mx);
                a3[2][1] += pz * (py - my);
                a3[2][2] += pz * (pz - mz);
                b3[0][0] += pw * (px - mx);
                b3[1][0] += pw * (py - my);
                b3[2][0] += pw * (pz - mz);
            }

            double scale = 2.0D / n;
            for (int row = 0; row < 3; ++row) {
                for (int col = 0; col < 3; ++col) {
                    a3[row][col] *= scale;
                }
            }
            for (int i = 0; i < 3; ++i) {
                b3[i][0] /= (double) n;
            }

            Matrix lhs = new Matrix(a3);
            Matrix lhsT = lhs.transpose();
            Matrix sol = lhsT.times(lhs).inverse().times(lhsT).times(new Matrix(b3));
            double cx = sol.get(0, 0);
            double cy = sol.get(1, 0);
            double cz = sol.get(2, 0);
            double sumSq = 0.0D;
            for (Point2 p : pts) {
                double px = p.getX();
                double py = p.getY();
                double pz = p.getZ();
                sumSq += (px - cx) * (px - cx) + (py - cy) * (py - cy) + (pz - cz) * (pz - cz);
            }
            initModel = toParams(cx, cy, cz, Math.sqrt(sumSq / n));
        } else {
            initModel = solveSphere4(
                    pts.get(0).toPoint(),
                    pts.get(1).toPoint(),
                    pts.get(2).toPoint(),
                    pts.get(3).toPoint()
            );
        }

        if (initModel == null) {
            return false;
        }

        this.setValues(initModel);
        this.setInput(pts, null);
        return true;
    }

    @Override
    public int getParamCount() {
        return 4;
    }

    /**
     * 用四个点求解球面。
     */
    private static double[] solveSphere4(PointD3 A, PointD3 B, PointD3 C, PointD3 D) {
        double ax = A.x;
        double ay = A.y;
        double az = A.z;
        double bx = B.x;
        double by = B.y;
        double bz = B.z;
        double cx = C.x;
        double cy = C.y;
        double cz = C.z;
        double dx = D.x;
        double dy = D.y;
        double dz = D.z;

        double as = ax * ax + ay * ay + az * az;
        double bs = bx * bx + by * by + bz * bz;
        double cs = cx * cx + cy * cy + cz * cz;
        double ds = dx * dx + dy * dy + dz * dz;

        Matrix4Store m11 = new Matrix4Store();
        m11.m00 = ax;
        m11.m01 = ay;
        m11.m02 = az;
        m11.m03 = 1.0D;
        m11.m10 = bx;
        m11.m11 = by;
        m11.m12 = bz;
        m11.m13 = 1.0D;
        m11.m20 = cx;
        m11.m21 = cy;
        m11.m22 = cz;
        m11.m23 = 1.0D;
        m11.m30 = dx;
        m11.m31 = dy;
        m11.m32 = dz;
        m11.m33 = 1.0D;

        Matrix4Store m12 = new Matrix4Store();
        m12.m00 = as;
        m12.m01 = ay;
        m12.m02 = az;
        m12.m03 = 1.0D;
        m12.m10 = bs;
        m12.m11 = by;
        m12.m12 = bz;
        m12.m13 = 1.0D;
        m12.m20 = cs;
        m12.m21 = cy;
        m12.m22 = cz;
        m12.m23 = 1.0D;
        m12.m30 = ds;
        m12.m31 = dy;
        m12.m32 = dz;
        m12.m33 = 1.0D;

        Matrix4Store m13 = new Matrix4Store();
        m13.m00 = as;
        m13.m01 = ax;
        m13.m02 = az;
        m13.m03 = 1.0D;
        m13.m10 = bs;
        m13.m11 = bx;
        m13.m12 = bz;
        m13.m13 = 1.0D;
        m13.m20 = cs;
        m13.m21 = cx;
        m13.m22 = cz;
        m13.m23 = 1.0D;
        m13.m30 = ds;
        m13.m31 = dx;
        m13.m32 = dz;
        m13.m33 = 1.0D;

        Matrix4Store m14 = new Matrix4Store();
        m14.m00 = as;
        m14.m01 = ax;
        m14.m02 = ay;
        m14.m03 = 1.0D;
        m14.m10 = bs;
        m14.m11 = bx;
        m14.m12 = by;
        m14.m13 = 1.0D;
        m14.m20 = cs;
        m14.m21 = cx;
        m14.m22 = cy;
        m14.m23 = 1.0D;
        m14.m30 = ds;
        m14.m31 = dx;
        m14.m32 = dy;
        m14.m33 = 1.0D;

        Matrix4Store m15 = new Matrix4Store();
        m15.m00 = as;
        m15.m01 = ax;
        m15.m02 = ay;
        m15.m03 = az;
        m15.m10 = bs;
        m15.m11 = bx;
        m15.m12 = by;
        m15.m13 = bz;
        m15.m20 = cs;
        m15.m21 = cx;
        m15.m22 = cy;
        m15.m23 = cz;
        m15.m30 = ds;
        m15.m31 = dx;
        m15.m32 = dy;
        m15.m33 = dz;

        double det1 = m11.determinant();
        double det2 = -m12.determinant();
        double det3 = m13.determinant();
        double det4 = -m14.determinant();
        double det5 = m15.determinant();

        if (Math.abs(det1) < Constants.SINGULAR_EPS) {
            return null;
        }

        double cxResult = -det2 / (2.0D * det1);
        double cyResult = -det3 / (2.0D * det1);
        double czResult = -det4 / (2.0D * det1);
        double r2 = (det2 * det2 + det3 * det3 + det4 * det4 - 4.0D * det1 * det5)
                / (4.0D * det1 * det1);
        if (r2 < 0.0D) {
            return null;
        }

        return toParams(cxResult, cyResult, czResult, Math.sqrt(r2));
    }

    /**
     * 线-球面求交。
     */
    public static VertexSink intersectRay(PointD3 start, Vec3d dir, PointD3 center, double radius) {
        double distance = raySphereHit(start.x, start.y, start.z,
                dir.x, dir.y, dir.z,
                center.x, center.y, center.z,
                radius);
        if (distance == Double.POSITIVE_INFINITY) {
            return null;
        }

        double px = start.x + distance * dir.x;
        double py = start.y + distance * dir.y;
        double pz = start.z + distance * dir.z;
        double nx = (px - center.x) / radius;
        double ny = (py - center.y) / radius;
        double nz = (pz - center.z) / radius;

        VertexSink result = new LineCursor();
        result.addPointColored((float) px, (float) py, (float) pz, 0);
        result.addRecord(PointFactory.of(nx, ny, nz, 10));
        return result;
    }

    public static double raySphereHit(double ox, double oy, double oz,
                                      double dx, double dy, double dz,
                                      double cx, double cy, double cz,
                                      double radius) {
        double ox0 = ox - cx;
        double oy0 = oy - cy;
        double oz0 = oz - cz;
        double b = dx * ox0 + dy * oy0 + dz * oz0;
        double disc = b * b - (ox0 * ox0 + oy0 * oy0 + oz0 * oz0 - radius * radius);
        if (disc < 0.0D) {
            return Double.POSITIVE_INFINITY;
        }

        double sqDisc = Math.sqrt(disc);
        double t1 = -b - sqDisc;
        if (t1 < 0.0D) {
            t1 = Double.POSITIVE_INFINITY;
        }

        double t2 = -b + sqDisc;
        if (t2 < 0.0D) {
            t2 = Double.POSITIVE_INFINITY;
        }

        double hitDist = Math.min(t1, t2);
        return hitDist == Double.POSITIVE_INFINITY ? Double.POSITIVE_INFINITY : hitDist;
    }

    public static boolean isInsideBox(BoundingBox2 box, double x, double y, double z, double radius) {
        PointD3 min = new PointD3();
        PointD3 max = new PointD3();
        box.getBounds(min, max);

        double r2 = radius * radius;
        double dist2 = 0.0D;
        double[] coords = new double[3];
        coords[0] = x;
        coords[1] = y;
        coords[2] = z;

        double[] minA = new double[3];
        minA[0] = (float) min.x;
        minA[1] = (float) min.y;
        minA[2] = (float) min.z;

        double[] maxA = new double[3];
        maxA[0] = (float) max.x;
        maxA[1] = (float) max.y;
        maxA[2] = (float) max.z;

        for (int i = 0; i < 3; ++i) {
            if (coords[i] < minA[i]) {
                dist2 += (coords[i] - minA[i]) * (coords[i] - minA[i]);
            } else if (coords[i] > maxA[i]) {
                dist2 += (coords[i] - maxA[i]) * (coords[i] - maxA[i]);
            }
        }

        return dist2 <= r2;
    }
}
