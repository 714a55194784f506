package unnamed;

import app.math.Color3f2;
import app.math.Matrix4Store;
import app.math.PointD2;
import app.math.PointD3;
import app.math.PointF3;
import app.math.Vec3d;
import app.math.Vec3f;

import org.jogamp.java3d.Appearance;
import org.jogamp.java3d.BranchGroup;
import org.jogamp.java3d.LineArray;
import org.jogamp.java3d.LineAttributes;
import org.jogamp.java3d.Material;
import org.jogamp.java3d.Shape3D;
import org.jogamp.java3d.Transform3D;
import org.jogamp.java3d.TransformGroup;
import org.jogamp.java3d.utils.geometry.Cone;

public class AxisHandle extends HandleBase {

    private static final float UNSELECTED_WIDTH = 1.0f;
    private static final float SELECTED_WIDTH = 3.0f;

    private static final double DEG_TO_RAD2 = 0.017453292519943295;
    private static final double COS_TOLERANCE = Math.cos(DEG_TO_RAD2);

    private static final String[] strings;

    static {
        String[] decoded = new String[10];
        int count = 0;
        String encoded = "";
        int encodedLength = encoded.length();
        char partLength = '\u0006';
        int pos = -1;
        int key = 92;
        boolean secondBlock = false;
        java.util.Arrays.fill(decoded, "");
        if (encoded.length() > 0)
        while (true) {
            pos++;
            char[] chars = encoded.substring(pos, pos + partLength).toCharArray();
            int index = 0;
            // Each char is XORed with the block key and a mask that rotates every 7 chars.
            do {
                int mask;
                switch (index % 7) {
                    case 0:
                        mask = 57;
                        break;
                    case 1:
                        mask = 121;
                        break;
                    case 2:
                        mask = 103;
                        break;
                    case 3:
                        mask = 117;
                        break;
                    case 4:
                        mask = 127;
                        break;
                    case 5:
                        mask = 33;
                        break;
                    default:
                        mask = 22;
                        break;
                }
                chars[index] = (char) (chars[index] ^ (key ^ mask));
                index++;
            } while (index < chars.length);
            decoded[count++] = new String(chars).intern();
            pos += partLength;
            if (pos < encodedLength) {
                partLength = encoded.charAt(pos);
                continue;
            }
            if (secondBlock) {
                break;
            }
            encoded = "";
            encodedLength = encoded.length();
            partLength = '\u0006';
            pos = -1;
            key = 124;
            secondBlock = true;
        }
        strings = decoded;
    }

    public AxisHandle(ExportProfile handle_, float scale_) {
        super(handle_, scale_);
    }

    public static BranchGroup createAxes(ExportProfile handle, double scale,
            Color3f2 colorX, Color3f2 colorY, Color3f2 colorZ,
            boolean drawX, boolean drawY, boolean drawZ,
            boolean positiveOnlyX, boolean positiveOnlyY, boolean positiveOnlyZ,
            Object selectedAxisNodeUserObj, Picture pic) {

        BranchGroup bg = new BranchGroup();

        boolean naked = TransformMode.isNaked();

        // --- Make this whole branch group pickable to find intersections with it.
        bg.setPickable(true);
        bg.setCapability(BranchGroup.ALLOW_DETACH);

        PointD3 o = handle.getOrigin();
        Vec3d x = handle.getXAxis();
        Vec3d y = handle.getYAxis();
        Vec3d z = handle.getZAxis();

        Matrix4Store xform = ArrayUtils.buildFrame(o, x, y, z);
        Transform3D t3d = new Transform3D();
        t3d.set(xform);
        t3d.setScale(new Vec3d(scale, scale, scale));
        TransformGroup tg = new TransformGroup(t3d);
        tg.setCapability(TransformGroup.ALLOW_TRANSFORM_WRITE);
        tg.setCapability(TransformGroup.ALLOW_CHILDREN_WRITE);
        bg.addChild(tg);

        final String sAN = selectedAxisNodeUserObj != null ? (String) selectedAxisNodeUserObj : null;

        final float headLoc = 0.05f;

        // ------------ X axis.
        if (drawX) {
            LineArray ax = new LineArray(2, LineArray.COORDINATES | LineArray.COLOR_3);
            ax.setCapability(2);
            ax.setCapability(3);
            ax.setCoordinate(0, new PointF3(positiveOnlyX ? 0 : -1, 0, 0));
            ax.setColor(0, colorX);
            ax.setCoordinate(1, new PointF3(1, 0, 0));
            ax.setColor(1, colorX);

            float lineWd;
            HandleStyle axStyle;
            if (strings[0].equals(sAN)) {
                lineWd = SELECTED_WIDTH;
                axStyle = HandleStyle.SELECTED;
                ConstraintDrawer.drawLine(bg, o, x, AppearanceStyles.whiteColor, strings[4], Filter5.POV, pic, true, true, "");
                if (naked) {
                    lineWd = UNSELECTED_WIDTH;
                    axStyle = HandleStyle.UNSELECTED;
                }
            } else {
                lineWd = UNSELECTED_WIDTH;
                axStyle = HandleStyle.UNSELECTED;
            }

            Appearance axApp = new Appearance();
            LineAttributes lAX = new LineAttributes(lineWd, LineAttributes.PATTERN_SOLID, true);
            lAX.setLineWidth(lineWd);
            axApp.setLineAttributes(lAX);

            Shape3D shape = new Shape3D(ax, axApp);
            shape.setUserData(strings[0]);
            tg.addChild(shape);

            Appearance app = new Appearance();
            Material mat = new Material();
            mat.setAmbientColor(colorX);
            mat.setEmissiveColor(0, 0, 0);
            mat.setDiffuseColor(colorX);
            mat.setSpecularColor(colorX);
            app.setMaterial(mat);
            if (!positiveOnlyX) {
                Cone negativeConeX = new Cone(headLoc, headLoc * 4, 1, app);
                Transform3D tr = new Transform3D();
                tr.rotZ(Math.PI / 2);
                tr.setTranslation(new Vec3d(-(1 - headLoc), 0, 0));
                TransformGroup trG = new TransformGroup(tr);
                trG.addChild(negativeConeX);
                tg.addChild(trG);
            }
            Cone coneX = new Cone(headLoc, headLoc * 4, 1, app);
            Transform3D tr = new Transform3D();
            tr.rotZ(-Math.PI / 2);
            tr.setTranslation(new Vec3d(1 - headLoc, 0, 0));
            TransformGroup trG = new TransformGroup(tr);
            trG.addChild(coneX);
            tg.addChild(trG);
        }
        // ------------ Y axis.
        if (drawY) {
            LineArray ay = new LineArray(2, LineArray.COORDINATES | LineArray.COLOR_3);
            ay.setCapability(2);
            ay.setCapability(3);
            ay.setCoordinate(0, new PointF3(0, positiveOnlyY ? 0 : -1, 0));
            ay.setColor(0, colorY);
            ay.setCoordinate(1, new PointF3(0, 1, 0));
            ay.setColor(1, colorY);
            float lineWd;
            Appearance axApp;
            HandleStyle axStyle;
            if (strings[2].equals(sAN)) {
                lineWd = SELECTED_WIDTH;
                axStyle = HandleStyle.SELECTED;
                ConstraintDrawer.drawLine(bg, o, y, AppearanceStyles.whiteColor, strings[6], Filter5.POV, pic, true, true, "");
                if (naked) {
                    lineWd = UNSELECTED_WIDTH;
                    axStyle = HandleStyle.UNSELECTED;
                }
            } else {
                lineWd = UNSELECTED_WIDTH;
                axStyle = HandleStyle.UNSELECTED;
            }

            axApp = new Appearance();
            LineAttributes lAY = new LineAttributes(lineWd, LineAttributes.PATTERN_SOLID, true);
            lAY.setLineWidth(lineWd);
            axApp.setLineAttributes(lAY);

            Shape3D shape = new Shape3D(ay, axApp);
            shape.setUserData(strings[2]);

            tg.addChild(shape);
            Appearance app = new Appearance();
            Material mat = new Material();
            mat.setAmbientColor(colorY);
            mat.setEmissiveColor(0, 0, 0);
            mat.setDiffuseColor(colorY);
            mat.setSpecularColor(colorY);
            app.setMaterial(mat);

            Cone coneY = new Cone(headLoc, headLoc * 4, 1, app);
            Transform3D tr = new Transform3D();
            TransformGroup trG;

            tr.setTranslation(new Vec3d(0, 1 - headLoc, 0));
            trG = new TransformGroup(tr);
            trG.addChild(coneY);
            tg.addChild(trG);

            if (!positiveOnlyY) {
                Cone negativeConeY = new Cone(headLoc, headLoc * 4, 1, app);
                tr = new Transform3D();
                tr.rotZ(Math.PI);
                tr.setTranslation(new Vec3d(0, -(1 - headLoc), 0));
                trG = new TransformGroup(tr);
                trG.addChild(negativeConeY);
                tg.addChild(trG);
            }
        }
        // ------------ Z axis.
        if (drawZ) {
            LineArray az = new LineArray(2, LineArray.COORDINATES | LineArray.COLOR_3);
            az.setCapability(2);
            az.setCapability(3);
            az.setCoordinate(0, new PointF3(0, 0, positiveOnlyZ ? 0 : -1));
            az.setColor(0, colorZ);
            az.setCoordinate(1, new PointF3(0, 0, 1));
            az.setColor(1, colorZ);
            float lineWd;
            Appearance axApp;
            HandleStyle axStyle;
            if (strings[3].equals(sAN)) {
                lineWd = SELECTED_WIDTH;
                axStyle = HandleStyle.SELECTED;
                ConstraintDrawer.drawLine(bg, o, z, AppearanceStyles.whiteColor, strings[9], Filter5.POV, pic, true, true, "");
                if (naked) {
                    lineWd = UNSELECTED_WIDTH;
                    axStyle = HandleStyle.UNSELECTED;
                }
            } else {
                lineWd = UNSELECTED_WIDTH;
                axStyle = HandleStyle.UNSELECTED;
            }

            axApp = new Appearance();
            LineAttributes lAZ = new LineAttributes(lineWd, LineAttributes.PATTERN_SOLID, true);
            lAZ.setLineWidth(lineWd);
            axApp.setLineAttributes(lAZ);

            Shape3D shape = new Shape3D(az, axApp);
            shape.setUserData(strings[3]);
            tg.addChild(shape);
            Appearance app = new Appearance();
            Material mat = new Material();
            mat.setAmbientColor(colorZ);
            mat.setEmissiveColor(0, 0, 0);
            mat.setDiffuseColor(colorZ);
            mat.setSpecularColor(colorZ);
            app.setMaterial(mat);
            Cone coneZ = new Cone(headLoc, headLoc * 4, 1, app);
            Transform3D tr = new Transform3D();
            TransformGroup trG;
            tr.rotX(Math.PI / 2);
            tr.setTranslation(new Vec3d(0, 0, 1 - headLoc));
            trG = new TransformGroup(tr);
            trG.addChild(coneZ);
            tg.addChild(trG);

            if (!positiveOnlyZ) {
                Cone negativeConeZ = new Cone(headLoc, headLoc * 4, 1, app);
                tr = new Transform3D();
                tr.rotX(-Math.PI / 2);
                tr.setTranslation(new Vec3d(0, 0, -(1 - headLoc)));
                trG = new TransformGroup(tr);
                trG.addChild(negativeConeZ);
                tg.addChild(trG);
            }
        }
        return bg;
    }

    @Override
    public ScanResult createNode(ExportProfile scanObj,
            Project2 entity,
            float preSize,
            Picture pic,
            PointD2 mouseOrigin,
            PointD2 mouseNow,
            boolean dragX,
            boolean dragY,
            boolean dragZ) {
        if (scanObj == null) {
            return null;
        }
        PointF3 scanOrigin = scanObj.getOriginF();
        Projection p = new Projection(pic, mouseNow, mouseOrigin, entity);
        double thickGT = Double.POSITIVE_INFINITY,
                thickY = Double.POSITIVE_INFINITY,
                thickZ = Double.POSITIVE_INFINITY;

        Vec3f gt = scanObj.getXAxisF(),
                y = scanObj.getYAxisF(),
                z = scanObj.getZAxisF();

        // Axes nearly parallel to the view ray are skipped.
        if (Math.abs(Geometry2.dotWithAxis(p.endEye, gt)) < COS_TOLERANCE) {
            thickGT = Geometry2.lineDistance(p.endWorld, p.endEye, scanOrigin, gt);
        }
        if (Math.abs(Geometry2.dotWithAxis(p.endEye, y)) < COS_TOLERANCE) {
            thickY = Geometry2.lineDistance(p.endWorld, p.endEye, scanOrigin, y);
        }
        if (Math.abs(Geometry2.dotWithAxis(p.endEye, z)) < COS_TOLERANCE) {
            thickZ = Geometry2.lineDistance(p.endWorld, p.endEye, scanOrigin, z);
        }
        double failDist = Double.POSITIVE_INFINITY;
        Vec3f handleAxis = null;
        ScanResult sr = null;
        String intersect = null;
        if (thickGT < failDist && dragX) {
            failDist = thickGT;
            handleAxis = scanObj.getXAxisF();
            intersect = strings[5];
        }
        if (thickY < failDist && dragY) {
            failDist = thickY;
            handleAxis = scanObj.getYAxisF();
            intersect = strings[7];
        }
        if (thickZ < failDist && dragZ) {
            failDist = thickZ;
            handleAxis = scanObj.getZAxisF();
            intersect = strings[8];
        }
        if (failDist > 0.3 * preSize) {
            // Nothing chosen.
        } else {
            if (AudioDevice.debugEnabled) {
                String sf = new StringBuilder(strings[1]).append(intersect).toString();
                Log.LOGGER.debug(sf);
            }
            PointD3 pd3 = Geometry2.closestPointF(p.endWorld, p.endEye, scanOrigin, handleAxis, false);
            sr = new ScanResult(
            /* handle id */intersect,
            /* handle axis */ handleAxis,
            /* near point on h. axis */ pd3,
            /* orig ctr */new PointD3(scanOrigin),
            /* dist to intersection */failDist);
        }
        return sr;
    }

    @Override
    public Matrix4Store pick(AngleState opt, Picture pic, PointD2 mouseOrigin, PointD2 mouseNow, boolean dragX, boolean dragY, boolean dragZ) {

        Matrix4Store xform = new Matrix4Store();
        xform.setIdentity();
        ScanResult nearestNode;
        if (!opt.enabled) {
            return xform;
        }
        if (pic == null) {
            return xform;
        }

        ExportProfile handle = opt.getHandle();
        final float handleSize = opt.scale;

        nearestNode = createNode(handle,
                opt.project,
                handleSize,
                pic, mouseOrigin, mouseNow, dragX, dragY, dragZ);
        if (nearestNode == null) {
            return xform;
        }

        opt.handleNode = nearestNode.getNode();

        if (nearestNode.getAxis() != null && nearestNode.getNearPoint() != null && nearestNode.getCenter() != null) {
            Projection p = new Projection(pic, mouseNow, mouseOrigin, opt.project);

            // [a] Get the initial pick ray start point and direction.
            PointD3 a = p.startWorld;
            Vec3d aDir = p.startEye;

            // [b] Set up vector parallel to handle axis from handle center.
            Vec3d bDir = new Vec3d(nearestNode.getAxis());
            PointD3 b = Geometry2.closestPoint(a, aDir, nearestNode.getCenter(), bDir, false);	// align with handle axis.

            // Get the distance from the ctr of orig along the handle axis to the point b.
            double selOn = Geometry2.dot(Geometry2.difference(nearestNode.getCenter(), b), bDir);

            // [c] Get the current point on the axis.
            PointD3 c = Geometry2.closestPoint(p.endWorld, p.endEye, nearestNode.getCenter(), bDir, false);

            // [d] Get the distance to the current point along the axis.
            double deltaOn = Geometry2.dot(Geometry2.difference(nearestNode.getCenter(), c), bDir);

            // This is the translation required along the axis direction.
            double axisD = (selOn - deltaOn);

            // Now, axisD.bDir is the relative 3d axis displacement.

            Vec3d A = new Vec3d(
                    axisD * bDir.x,
                    axisD * bDir.y,
                    axisD * bDir.z
            );
            // Set [a] initial near point on axis,
            opt.nearPoint = c;
            // [b] initial global amount of selection.
            opt.selectionPoint = b;
            opt.translation = A;
            xform.m03 = opt.translation.x;
            xform.m13 = opt.translation.y;
            xform.m23 = opt.translation.z;

            opt.cachedValue = null;

            opt.angle = 0;
        }
        opt.apply(xform);
        return xform;
    }

    @Override
    public void drag(SceneObject so, Vec3d nPrime, double distFact, AngleState opt) {
        PointD3 origC = new PointD3(so.getPivot(false));
        Vec3d deltaPrime = new Vec3d(nPrime);

        Vec3d Aprev = opt.translation;
        if (Aprev == null) {
            Aprev = new Vec3d();
        }
        deltaPrime.scale(distFact);
        Matrix4Store xform = new Matrix4Store();
        xform.setIdentity();

        // Previous translation plus the scaled drag delta.
        double fpX = Aprev.x + deltaPrime.x;
        double fpY = Aprev.y + deltaPrime.y;
        double fpZ = Aprev.z + deltaPrime.z;
        xform.m03 = fpX;
        xform.m13 = fpY;
        xform.m23 = fpZ;

        opt.nearPoint = origC;
        opt.selectionPoint = opt.nearPoint;
        opt.translation = new Vec3d(xform.m03, xform.m13, xform.m23);
        opt.cachedValue = null;
        opt.apply(xform);
        opt.angle = 0;
    }

}
