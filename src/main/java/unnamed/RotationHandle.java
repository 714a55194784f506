/*
 * Builds a three-ring rotation handle in a Java 3D scene graph and turns pointer input into
 * rotations. buildHandleGroup puts a pickable BranchGroup in a frame at the eye position with the
 * profile's axes, and adds a ring and a stretched marker for each enabled axis. createNode casts
 * the pointer ray at each axis and keeps the nearest hit. pick passes that hit to computeState and
 * writes the resulting angle, points and matrix into the shared AngleState. drag applies an
 * explicit angle about a given direction through the object's pivot. createNode and computeState
 * share Counter and TransformMode: a relative-mode hit increments the counter, and while the
 * counter is non-zero computeState flips the absolute flag.
 */
package unnamed;

import app.math.Color3f2;
import app.math.Direction3;
import app.math.Matrix4;
import app.math.Matrix4Store;
import app.math.PointD3;
import app.math.PointF3;
import app.math.PointD2;
import app.math.Vec3d;
import app.math.Vec3f;

import org.jogamp.java3d.Appearance;
import org.jogamp.java3d.BranchGroup;
import org.jogamp.java3d.Shape3D;
import org.jogamp.java3d.Transform3D;
import org.jogamp.java3d.TransformGroup;
import org.jogamp.vecmath.Tuple3d;

/**
 * Rotation handle with one ring per axis.
 */
public class RotationHandle extends HandleBase
{
    
    /** The small scale. */
    private static final double SMALL_SCALE = 0.05000000074505806;
    
    /** The large scale. */
    private static final double LARGE_SCALE = 0.20000000298023224;
    
    /**
     * Table looked up by position throughout the class for axis names, appearance keys, shape
     * names and log text; the static initializer below fills it once.
     */
    private static final String[] labelStrings;
    
    // Decodes the label table: two encoded parts, each split into length-prefixed chunks.
    static {
        String[] result = new String[18];
        int index = 0;
        String chunks = "";
        int chunksLength = "".length();
        int chunkLen = 30;
        int i = -1;
        int key = 113;
        boolean secondPart = false;
        // Pre-filling the 18 slots means no entry is ever null, so the equals calls on entries and
        // the lookups below do not throw even when no chunk is decoded.
        java.util.Arrays.fill(result, "");
        // The loop runs only when there is encoded input; each pass XORs every char of one chunk
        // with the key combined with a mask that cycles through seven values, then interns the
        // result into the next slot.
        if (chunks.length() > 0)
        while (true) {
            i++;
            String chunk = chunks.substring(i, i + chunkLen);
            char[] State_arr = chunk.toCharArray();
            int counter = 0;
            do
            {
                int mask;
                switch (counter % 7) {
                case 0: 
                    mask = 34;
                    break;
                case 1: 
                    mask = 34;
                    break;
                case 2: 
                    mask = 21;
                    break;
                case 3: 
                    mask = 67;
                    break;
                case 4: 
                    mask = 69;
                    break;
                case 5: 
                    mask = 16;
                    break;
                default: 
                    mask = 25;
                    break;
                }
                State_arr[counter] = (char) (State_arr[counter] ^ (key ^ mask));
                counter++;
            } while (counter < State_arr.length);
            
            result[(index++)] = new String(State_arr).intern();
            i += chunkLen;
            // The char right after a chunk gives the next chunk's length; when the part is used
            // up, the second part is loaded with its own key and length, and the loop ends after
            // that part.
            if (i < chunksLength) {
                chunkLen = chunks.charAt(i);
                continue;
            }
            if (secondPart) {
                break;
            }
            chunks = "";
            chunksLength = "".length();
            chunkLen = 5;
            i = -1;
            key = 111;
            secondPart = true;
        }
        labelStrings = result;
    }
    
    /**
     * Instantiates a new rotation handle.
     *
     * @param c the profile
     * @param s the scale
     */
    public RotationHandle(ExportProfile c, float s)
    {
        super(c, s);
    }
    
    /**
     * Builds the handle group.
     *
     * @param cc the profile giving eye and axes
     * @param s the scale
     * @param co1 the color of the x ring
     * @param co2 the color of the y ring
     * @param co3 the color of the z ring
     * @param filterX whether the x ring is shown
     * @param filterY whether the y ring is shown
     * @param filterZ whether the z ring is shown
     * @param rotationInfo the name of the selected axis, or null
     * @param pic the picture
     * @return the branch group
     */
    public static BranchGroup buildHandleGroup(ExportProfile cc, double s, Color3f2 co1, Color3f2 co2, Color3f2 co3, boolean filterX, boolean filterY, boolean filterZ, Object rotationInfo, Picture pic)
    {
        BranchGroup node = new BranchGroup();
        
        boolean absolute = TransformMode.isAbsolute();
        
        // Pickable so the pointer can hit the handle; ALLOW_DETACH lets the caller remove the
        // group from a live scene later.
        node.setPickable(true);
        node.setCapability(BranchGroup.ALLOW_DETACH);
        AngleState ss = AngleState.getCurrent();
        // The frame origin comes from the current AngleState's profile when there is one,
        // otherwise from the given profile.
        PointF3 eye = ss.getProfile() != null ? ss.getProfile().getPosition() : cc.getPosition();
        Vec3f xAxis = cc.getXAxisF();
        Vec3f yAxis = cc.getYAxisF();
        Vec3f zAxis = cc.getZAxisF();
        Matrix4 modelMatrix = ArrayUtils.buildFrame(eye, xAxis, yAxis, zAxis);
        Transform3D modelTransform = new Transform3D();
        modelTransform.set(modelMatrix);
        // The frame gets a uniform scale s on top of its axes, so every child below is sized in
        // units of s.
        modelTransform.setScale(new Vec3d(s, s, s));
        TransformGroup modelTransGroup = new TransformGroup(modelTransform);
        // Transform writes must be allowed before the group goes live, or the frame cannot be
        // updated afterwards.
        modelTransGroup.setCapability(TransformGroup.ALLOW_TRANSFORM_WRITE);
        modelTransGroup.setCapability(13);
        node.addChild(modelTransGroup);
        // rotationInfo must be a String or null; any other type throws ClassCastException here.
        String rotatingAxis = rotationInfo != null ? (String)rotationInfo : null;
        
        int n = 0;
        
        // Stays true unless an enabled axis matches the selected name; if it is still true at the
        // end, the fallback shape is added.
        boolean first = true;
        
        // One loaded geometry is shared by the marker shapes of all three axes.
        Object cross = ShapeFactory.load(labelStrings[17]);
        
        if (filterY)
        {
            HandleStyle style;
            double scale2;
            boolean drawHandle;
            // Selected case: a white constraint line is drawn from the eye along this axis, and in
            // absolute mode the marker keeps the large selected style.
            if (labelStrings[3].equals(rotatingAxis))
            {
                style = HandleStyle.SELECTED;
                scale2 = LARGE_SCALE;
                ConstraintDrawer.drawLine(node, eye, 
                
                    yAxis, AppearanceStyles.whiteColor, 
                    
                    labelStrings[14], pic, true, true, "");
                
                drawHandle = true;
                first = false;
                // Outside absolute mode the selected axis falls back to the small unselected style
                // and is drawn only when no axis name was given.
                if (!absolute)
                {
                    style = HandleStyle.UNSELECTED;
                    scale2 = SMALL_SCALE;
                    drawHandle = (rotatingAxis == null) || rotatingAxis.equals("");
                }
            }
            else
            {
                style = HandleStyle.UNSELECTED;
                scale2 = SMALL_SCALE;
                drawHandle = (rotatingAxis == null) || rotatingAxis.equals("");
            }
            
            if (drawHandle)
            {
                Appearance appearance1 = 
                
                    Picture.getCachedAppearance(style, labelStrings[13], 
                    
                    "", null, AppearanceStyles.toColor(co2), pic, true);
                
                Shape3D shape = ShapeFactory.createShape(cross, appearance1);
                Transform3D localToVWorld = new Transform3D();
                
                // Only the marker's local y is stretched: 0.05 when unselected and 0.2 when
                // selected, so a selected marker is four times longer.
                localToVWorld.setScale(new Vec3d(1.0D, scale2, 1.0D));
                TransformGroup trans = new TransformGroup(localToVWorld);
                trans.addChild(shape);
                modelTransGroup.addChild(trans);
                ExportProfile fw = new ExportProfile();
                // The ring is a 64-segment circle of radius 1 in frame units, built in a fresh
                // profile whose axis is axisX, and it shares the marker's appearance.
                fw.setAxis((Direction3) Geometry2.axisX(), false);
                
                modelTransGroup.addChild(GeometryFactory.createGeometryNode(
                
                    GeometryFactory.createCircleGeometry(fw, 1.0D, 64), true, co2, 0.0F, appearance1, true));
            }
        }
        
        if (filterX)
        {
            HandleStyle style;
            double scale2;
            boolean drawHandle;
            if (labelStrings[4].equals(rotatingAxis))
            {
                style = HandleStyle.SELECTED;
                scale2 = LARGE_SCALE;
                ConstraintDrawer.drawLine(node, eye, 
                
                    xAxis, AppearanceStyles.whiteColor, 
                    
                    labelStrings[16], pic, true, true, "");
                
                drawHandle = true;
                first = false;
                if (!absolute)
                {
                    style = HandleStyle.UNSELECTED;
                    scale2 = SMALL_SCALE;
                    drawHandle = (rotatingAxis == null) || rotatingAxis.equals("");
                }
            }
            else
            {
                style = HandleStyle.UNSELECTED;
                scale2 = SMALL_SCALE;
                drawHandle = (rotatingAxis == null) || rotatingAxis.equals("");
            }
            
            if (drawHandle)
            {
                Appearance appearance2 = 
                
                    Picture.getCachedAppearance(style, labelStrings[6], 
                    
                    "", null, AppearanceStyles.toColor(co1), pic, true);
                
                Shape3D shape = ShapeFactory.createShape(cross, appearance2);
                Transform3D localToVWorld = new Transform3D();
                // rotZ by π/2 maps local y onto the x direction, so the stretched marker lies
                // along the frame's x axis.
                localToVWorld.rotZ(1.5707963267948966D);
                localToVWorld.setScale(new Vec3d(1.0D, scale2, 1.0D));
                TransformGroup trans = new TransformGroup(localToVWorld);
                trans.addChild(shape);
                modelTransGroup.addChild(trans);
                
                ExportProfile cc2 = new ExportProfile();
                // The ring profile for this branch uses axisZ.
                cc2.setAxis((Direction3) Geometry2.axisZ(), false);
                modelTransGroup.addChild(GeometryFactory.createGeometryNode(
                
                    GeometryFactory.createCircleGeometry(cc2, 1.0D, 64), true, co1, 0.0F, appearance2, true));
            }
            
        }
        
        if (filterZ)
        {
            HandleStyle style;
            double scale2;
            boolean drawHandle;
            if (labelStrings[11].equals(rotatingAxis))
            {
                style = HandleStyle.SELECTED;
                scale2 = LARGE_SCALE;
                
                ConstraintDrawer.drawLine(node, eye, 
                
                    zAxis, AppearanceStyles.whiteColor, 
                    
                    labelStrings[15], pic, true, true, "");
                
                drawHandle = true;
                first = false;
                if (!absolute)
                {
                    style = HandleStyle.UNSELECTED;
                    scale2 = SMALL_SCALE;
                    drawHandle = (rotatingAxis == null) || rotatingAxis.equals("");
                }
            }
            else
            {
                style = HandleStyle.UNSELECTED;
                scale2 = SMALL_SCALE;
                drawHandle = (rotatingAxis == null) || rotatingAxis.equals("");
            }
            
            if (drawHandle)
            {
                Appearance appearance3 = 
                
                    Picture.getCachedAppearance(style, labelStrings[6], 
                    
                    "", null, AppearanceStyles.toColor(co3), pic, true);
                
                Shape3D shape = ShapeFactory.createShape(cross, appearance3);
                Transform3D localToVWorld = new Transform3D();
                // rotX by π/2 maps local y onto z, so the marker lies along the frame's z axis.
                localToVWorld.rotX(1.5707963267948966D);
                localToVWorld.setScale(new Vec3d(1.0D, scale2, 1.0D));
                TransformGroup trans = new TransformGroup(localToVWorld);
                trans.addChild(shape);
                modelTransGroup.addChild(trans);
                
                ExportProfile cc2 = new ExportProfile();
                // The ring profile for this branch uses axisY.
                cc2.setAxis((Direction3) Geometry2.axisY(), false);
                modelTransGroup.addChild(GeometryFactory.createGeometryNode(
                
                    GeometryFactory.createCircleGeometry(cc2, 1.0D, 64), true, co3, 0.0F, appearance3, true));
            }
        }
        
        // Reached when no enabled axis matched the selected name, including when all three filters
        // are off: one named shape is added in white with the selected style, scaled to 0.99.
        if (first)
        {
            HandleStyle st = HandleStyle.SELECTED;
            Appearance appearance = 
            
                Picture.getCachedAppearance(st, labelStrings[8], 
                
                "", null, AppearanceStyles.whiteColor, pic, true);
            
            Shape3D shape = new Shape3D();
            ShapeFactory.applyGeometry(shape, ShapeFactory.load(labelStrings[5]));
            shape.setAppearance(appearance);
            Transform3D trans2 = new Transform3D();
            trans2.setScale(new Vec3d(0.99D, 0.99D, 0.99D));
            TransformGroup trans = new TransformGroup(trans2);
            trans.addChild(shape);
            modelTransGroup.addChild(trans);
        }
        
        return node;
    }
    
    @Override
    public Matrix4Store pick(AngleState s, Picture pic, PointD2 firstPt, PointD2 currentPt, boolean filterX, boolean filterY, boolean filterZ)
    {
        Matrix4Store result = new Matrix4Store();
        result.setIdentity();
        // Early returns give identity and leave s untouched, matrix included.
        if (!s.enabled)
        {
            return result;
        }
        if (pic == null)
        {
            return result;
        }
        ExportProfile cc = s.getProfile();
        float scale = s.scale;
        // The hit test uses the state's current profile, projection and scale.
        ScanResult pick = createNode(cc, s.project, scale, pic, firstPt, currentPt, filterX, filterY, filterZ);
        if (pick == null)
        {
            return result;
        }
        // The label is set from the hit even when no rotation is computed below.
        s.label = pick.getName();
        // A rotation is computed only when the hit has both a kind and a first point; otherwise
        // identity is stored.
        if ((pick.getKind() != null) && (pick.getFirst() != null))
        {
            
            // A temporary profile at the hit's second point, with the hit's kind as its axis, is
            // the frame that computeState measures the angle in.
            ExportProfile handleCc = new ExportProfile();
            handleCc.setPosition((Tuple3d) pick.getSecond());
            handleCc.setAxis(pick.getKind(), false);
            Projection proj = new Projection(pic, currentPt, firstPt, s.project);
            PointD3 startPt3D = proj.startWorld;
            Vec3d direction = proj.startEye;
            // A step of 0.0 asks computeState for an unsnapped angle.
            AngleState state = computeState(handleCc, pick.getFirst(), 
            
                startPt3D, direction, 0.0D);
            
            s.startPoint = state.startPoint;
            s.endPoint = state.endPoint;
            s.auxPoint = state.auxPoint;
            s.axisVector = state.axisVector;
            s.angle = state.angle;
            result = state.toMatrix();
        }
        
        // Every path that gets past the hit check stores its matrix in s, identity when there is
        // no rotation.
        s.setMatrix(result);
        
        return result;
    }
    
    @Override
    public ScanResult createNode(ExportProfile handleCc, Project2 proj, float scale, Picture pic, PointD2 startPoint, PointD2 currentPoint, boolean filterX, boolean filterY, boolean filterZ)
    {
        PointF3 eye = handleCc.getPosition();
        Projection proj2 = new Projection(pic, currentPoint, startPoint, proj);
        String name = null;
        Vec3f axis = null;
        PointD3 pointD = null;
        // Running minimum across the axes; it starts at infinity so the first enabled hit always
        // wins.
        double zDistance = Double.POSITIVE_INFINITY;
        
        boolean proportionalScale = TransformMode.isRelative();
        PointD3 pStart = proj2.startWorld;
        PointD3 pEnd = proj2.endWorld;
        PointD3 direction = Geometry2.directionBetween(pEnd, proj2.endEye);
        
        // The marker length tested against the ray: for example, scale 2 gives about 0.4.
        double lineLength = LARGE_SCALE * scale;
        
        PointD3 pCenter = new PointD3(eye);
        Vec3d xAxis = handleCc.getDirX();
        Vec3d yAxis = handleCc.getDirY();
        Vec3d zAxis = handleCc.getDirZ();
        double MAX_OFFSET = 0.5D;
        // All three axes are tested with the same ray, from the end world point along the end eye
        // direction, using the same scale, length and 0.5 offset limit.
        PointD3 hitPointZ = Intersector.intersect(pCenter, zAxis, scale, lineLength, pEnd, direction, false, MAX_OFFSET);
        
        PointD3 hitPointY = Intersector.intersect(pCenter, yAxis, scale, lineLength, pEnd, direction, false, MAX_OFFSET);
        
        PointD3 hitPointX = Intersector.intersect(pCenter, xAxis, scale, lineLength, pEnd, direction, false, MAX_OFFSET);
        
        // Hits on disabled axes are only logged as errors and are never chosen below.
        if ((hitPointZ != null) && (!filterZ))
        {
            Log.LOGGER.error(labelStrings[10]);
        }
        
        if ((hitPointY != null) && (!filterY))
        {
            Log.LOGGER.error(labelStrings[1]);
        }
        
        if ((hitPointX != null) && (!filterX))
        {
            Log.LOGGER.error(labelStrings[12]);
        }
        
        // Axes are compared in the order Z, Y, X with a strict less-than, so a tie keeps the
        // earlier axis; for example, Z and X both at 2.0 gives Z. Distance is measured from the
        // start world point.
        if ((hitPointZ != null) && (filterZ))
        {
            double d = Geometry2.pointDistance(pStart, hitPointZ);
            if (d < zDistance)
            {
                axis = handleCc.getZAxisF();
                pointD = hitPointZ;
                zDistance = d;
                name = labelStrings[11];
            }
        }
        
        if ((hitPointY != null) && (filterY))
        {
            double d = Geometry2.pointDistance(pStart, hitPointY);
            if (d < zDistance)
            {
                axis = handleCc.getYAxisF();
                pointD = hitPointY;
                zDistance = d;
                name = labelStrings[7];
            }
        }
        
        if ((hitPointX != null) && (filterX))
        {
            double d = Geometry2.pointDistance(pStart, hitPointX);
            if (d < zDistance)
            {
                axis = handleCc.getXAxisF();
                pointD = hitPointX;
                zDistance = d;
                name = labelStrings[9];
            }
        }
        
        // Null when no enabled axis was hit; pick then returns identity.
        if (name == null)
        {
            return null;
        }
        
        if (AudioDevice.debugEnabled)
        {
            Log.LOGGER.debug(new StringBuilder(labelStrings[0]).append(name).toString());
        }
        
        ScanResult result = new ScanResult(name, axis, pointD, 
        
            pCenter, zDistance);
        
        // In relative mode each successful hit increments Counter, and computeState reads that
        // counter.
        if (proportionalScale)
        {
            int value = Counter.getCount();
            value++;
            Counter.setCount(value);
        }
        
        return result;
    }
    
    @Override
    public void drag(SceneObject sn, Vec3d wd, double numberWheelsClicks, AngleState state2)
    {
        // The given angle is used as it is, without snapping, and the rotation passes through the
        // object's pivot.
        state2.angle = numberWheelsClicks;
        PointD3 pos = new PointD3(sn.getPivot(false));
        
        Vec3f direction = new Vec3f(wd);
        state2.setMatrix(ArrayUtils.rotationMatrix(
        
            new Vec3d(direction), 
            
            state2.angle, pos));
        
        // Start and end are both set to the pivot and the aux point is cleared, so this state
        // holds no picked points.
        state2.startPoint = pos;
        state2.endPoint = pos;
        state2.auxPoint = null;
        state2.axisVector = new Vec3d(direction);
    }
    
    /**
     * Compute state.
     *
     * @param cc the profile
     * @param direction the picked point on the ring
     * @param startPt3D the start point in world space
     * @param vEye the eye vector
     * @param numberWheelsClicks the angle step, or 0 for none
     * @return the angle state
     */
    public static AngleState computeState(ExportProfile cc, PointD3 direction, PointD3 startPt3D, Vec3d vEye, double numberWheelsClicks)
    {
        AngleState result = new AngleState();
        
        PointF3 pStart = cc.getPosition();
        
        boolean absolute = TransformMode.isAbsolute();
        Vec3f zAxis = cc.getZAxisF();
        // Zeroing the local z projects the picked point onto the ring's plane before it is
        // converted back to world space.
        PointD3 ppd = cc.toLocal(direction);
        PointD3 point3D = new PointD3(cc.toWorld(ppd.x, ppd.y, 0.0D));
        // The current pointer direction from the centre comes from where the eye ray meets the
        // plane around zAxis.
        Vec3d axis = Geometry2.toDirection(pStart, Geometry2.computeAxisVector(pStart, zAxis, startPt3D, vEye));
        Vec3d radial = Geometry2.toDirection(pStart, point3D);
        Vec3d normal = Geometry2.cross(zAxis, radial);
        // f is the cosine between the pointer direction and the radial; f2 gives the sign. For
        // unit vectors, a pointer along the radial gives angle 0, and one along the normal gives f
        // 0 and f2 1, so the angle is +π/2.
        double f = Geometry2.dot(axis, radial);
        double f2 = Geometry2.dot(axis, normal);
        PointD3 endPoint = Geometry2.toPoint(pStart, axis);
        
        double acos = Math.acos(f);
        double angle = f2 > 0.0D ? acos : -acos;
        
        // Snaps to the nearest multiple of the step: angle 0.7 with step 0.25 gives 2.8, which
        // rounds to 3, so the angle becomes 0.75.
        if (numberWheelsClicks != 0.0D)
        {
            double v = numberWheelsClicks;
            double temp = angle;
            temp /= v;
            temp = Math.round(temp);
            temp *= v;
            angle = temp;
        }
        
        // The rotation is about zAxis through the frame position, so the centre stays fixed.
        Matrix4Store amatrix = ArrayUtils.rotationMatrix(zAxis, angle, pStart);
        
        result.startPoint = point3D;
        result.endPoint = endPoint;
        result.auxPoint = null;
        result.axisVector = new Vec3d(zAxis);
        result.angle = angle;
        result.setMatrix(amatrix);
        result.label = labelStrings[2];
        result.setProfile(cc);
        
        // While Counter is non-zero, every call flips absolute mode, so repeated calls switch it
        // back and forth.
        if (Counter.getCount() != 0)
        {
            TransformMode.setAbsolute(!absolute);
        }
        
        return result;
    }
}
