/*
 * Builds and drives 3D transform handles for a selected SceneObject: it keeps a coordinate frame,
 * a scale and per-axis enable flags, and turns them into a Java 3D BranchGroup chosen by the
 * transform mode. createBranchGroup calls computeTransform, which calls setup, so each scene
 * rebuild replaces the frame and scale this handle holds. processCommand and processPick fetch the
 * active handle from AppContext3 and call processMouseEvent to start a drag on the shared
 * AngleState singleton. processCommand then asks pick for a matrix and applies it, while
 * processPick asks createNode for a node and stores it in AngleState. Subclasses supply drag and
 * createNode, and pick returns null unless overridden.
 */
package unnamed;

import org.jetbrains.annotations.NotNull;

import app.math.Matrix4Store;
import app.math.PointD2;
import app.math.PointF3;
import app.math.Vec3d;
import org.jogamp.java3d.BranchGroup;
import org.jogamp.vecmath.Tuple3f;

/** 操作手柄基类 */
public abstract class HandleBase
{
    /** 放缩比例 */
    public static final float UNIT_SCALE = 1.0f;
    
    /** 放缩比例 */
    public static final float HANDLE_SCALE = 3.0f;
    
    /** 角度转弧度常数 */
    public static final double DEG_TO_RAD = 0.017453292519943295;
    
    /** 一度的余弦 */
    public static final double COS_ONE_DEGREE = Math.cos(DEG_TO_RAD);
    
    /** 坐标系 */
    private ExportProfile transform = new ExportProfile();
    
    /** 放缩比例 */
    private float scale;
    
    /** 是否激活了X轴的手柄 */
    protected boolean xEnabled = true;
    
    /** 是否激活了Y轴的手柄 */
    protected boolean yEnabled = true;
    
    /** 是否激活了Z轴的手柄 */
    protected boolean zEnabled = true;
    
    /** 激活所有轴向的手柄 */
    public void enableAll()
    {
        this.xEnabled = true;
        this.yEnabled = true;
        this.zEnabled = true;
    }// end method
    
    /** 设置是否激活了X轴的手柄 */
    public void setXEnabled(boolean enableX)
    {
        this.xEnabled = enableX;
    }// end method
    
    /** 设置是否激活了Y轴的手柄 */
    public void setYEnabled(boolean enableY)
    {
        this.yEnabled = enableY;
    }// end method
    
    /** 设置是否激活了Z轴的手柄 */
    public void setZEnabled(boolean enableZ)
    {
        this.zEnabled = enableZ;
    }// end method
    
    /** 返回坐标系 */
    public ExportProfile getTransform()
    {
        // Returns the handle's own ExportProfile instance rather than a new one, so a caller that
        // modifies it changes this handle's frame.
        return this.transform;
    }// end method
    
    /** 返回放缩比例 */
    public float getScale()
    {
        // Stays 0 until setup runs, for example after the no-argument constructor.
        return this.scale;
    }// end method
    
    /** 构造函数 */
    public HandleBase()
    {}// end constructor
    
    /** 构造函数 */
    public HandleBase(ExportProfile xf, float scale)
    {
        setup(xf, scale);
    }// end constructor
    
    /** 设置操作手柄的坐标系和比例 */
    public void setup(ExportProfile xf, float scale)
    {
        // The field is updated through set and never reassigned, so a reference obtained earlier
        // from getTransform still points at the frame this handle uses.
        this.transform.set(xf);
        this.scale = scale;
    }// end method
    
    /** 计算坐标系 */
    public ExportProfile computeTransform(SceneObject gl,
        PointF3 origin,
        Picture drawableView,
        TransformMode mode)
    {
        // Any of these failures yields null, which createBranchGroup treats as "build no handle".
        if (gl == null) return null;
        if (!gl.isActive()) return null;
        if (!gl.canTransform(mode, drawableView)) return null;
        AngleState am = AngleState.getInstance();
        if (am == null)
        {
            // The debug message is taken from slot 2 of the static lookup table.
            Log.LOGGER.debug(lookupStrings[2]);
            return null;
        }
        // The scale comes from the layer, and setup below stores it, overwriting any scale given
        // to the constructor.
        float scale = gl.getHandleScale();
        ExportProfile xf = null;
        // A layer without its own transform uses the project's profile from AppContext4. Otherwise
        // a new ExportProfile is built from the layer's scale handle, or from IDENTITY when that
        // is null, so the setOrigin call below changes the new object and not the one it was built
        // from.
        if (!gl.usesOwnTransform(drawableView))
        {
            Project2 project = gl.getProject();
            xf = AppContext4.getProfile(project);
        }
        else
        {
            xf = gl.getScaleHandle();
            xf = new ExportProfile(xf == null ? ExportProfile.IDENTITY
                : xf);
        }
        // The cast requires the PointF3 to be a Tuple3f at runtime, otherwise a ClassCastException
        // is thrown.
        xf.setOrigin((Tuple3f) origin);
        // computeTransform both returns the frame and installs it on this handle.
        setup(xf, scale);
        return xf;
    }// end method
    
    /** 为选择的图层重建手柄场景 */
    public BranchGroup createBranchGroup(SceneObject gl,
        Picture drawableView, TransformMode mode, Object userData)
    {
        if (gl == null || !gl.canTransform(mode, drawableView)) return null;
        PointF3 selectionCenter = gl.getSelectionCenter(false);
        // Without a selection center there is no point to place the handle at, so no scene is
        // built.
        if (selectionCenter == null) return null;
        ExportProfile xf = computeTransform(gl,
            selectionCenter, drawableView, mode);
        if (xf == null) return null;
        // Axis indices 0, 1 and 2 are passed to acceptsTool for X, Y and Z; these values can be
        // switched off further below for the translate case.
        boolean enableX = gl.acceptsTool(mode, 0);
        boolean enableY = gl.acceptsTool(mode, 1);
        boolean enableZ = gl.acceptsTool(mode, 2);
        BranchGroup root = null;
        // getModeMap turns the mode ordinal into a case number: TRANSLATE gives 1, ROTATE gives 2
        // and DEFAULT gives 3. Any other mode maps to 0, matches no case and returns null.
        switch (getModeMap()[mode.ordinal()])
        {
            case 2:
                root = RotationHandle.buildHandleGroup(xf, getScale(),
                    AngleState.xColor, AngleState.yColor, AngleState.zColor,
                    enableX, enableY, enableZ, userData, drawableView);
                root.setUserData(gl); // 双向引用关联 场景图与图层
                break;
                
            case 1:
                // The threshold is cos(10°), about 0.985. An axis whose direction is within this
                // angle of the view direction is disabled, as the comment below explains.
                double cosAngleMax = Math.cos(
                    Geometry2.toRadians(10.0));
                Vec3d cam = drawableView.getViewDirection();
                // 相机和手柄大致平行时，手柄应当呈现为一个点，此时应该禁用手柄
                if (Geometry2.isParallel(cam,
                    xf.getXAxis(), cosAngleMax, true))
                {
                    enableX = false; // 禁用手柄
                }
                if (Geometry2.isParallel(cam,
                    xf.getYAxis(), cosAngleMax, true))
                {
                    enableY = false; // 禁用手柄
                }
                if (Geometry2.isParallel(cam,
                    xf.getZAxis(), cosAngleMax, true))
                {
                    enableZ = false; // 禁用手柄
                }
                root = AxisHandle.createAxes(xf, getScale(),
                    AngleState.xColor, AngleState.yColor, AngleState.zColor,
                    enableX, enableY, enableZ,
                    false, false, false, userData, drawableView);
                root.setUserData(gl); // 双向引用关联 场景图与图层
                break;
                
            case 3:
                // DEFAULT builds no handle, so root stays null.
                break;
        }
        return root;
    }// end method
    
    /** 处理一个指令 */
    public static void processCommand(SceneObject gl,
        String actionCommand,
        Picture drawableView, int downScreenX, int downScreenY,
        int upScreenX, int upScreenY)
    {
        if (gl == null) return;
        AppContext3 appContext = AppContext3.getInstance();
        if (appContext == null) return;
        AngleState am = AngleState.getInstance();
        if (am == null) return;
        ConstraintDrawer constraintDrawer = ConstraintDrawer.getInstance();
        // The mode is read from the ConstraintDrawer singleton, not passed in by the caller.
        TransformMode mode = constraintDrawer.mode;
        PointD2 finalScreenPos = new PointD2(upScreenX, upScreenY);
        PointD2 dragStartingScreenPos = new PointD2(
            downScreenX, downScreenY);
        boolean enableX = gl.acceptsTool(mode, 0);
        boolean enableY = gl.acceptsTool(mode, 1);
        boolean enableZ = gl.acceptsTool(mode, 2);
        
        // 只处理查找表中的三个指令
        switch (actionCommand.hashCode())
        {
            // The hash only preselects a case; equals then confirms the exact string against the
            // lookup table, because different strings can share a hash. A command that matches
            // nothing returns without doing anything.
            case -1871851173:
                if (!actionCommand.equals(lookupStrings[1])) return;
                break;
            case -455540434:
                if (!actionCommand.equals(lookupStrings[0])) return;
                break;
            case 78713130:
                if (!actionCommand.equals(lookupStrings[3])) return;
                break;
            default:
                return;
        }
                                                                         
        Matrix4Store result = null;
        HandleBase handle = appContext != null
            ? appContext.getActiveHandle()
            : null;
        if (handle != null)
        {
            // The drag is started on AngleState before pick is called, using the constraint
            // drawer's label info as the selection.
            handle.processMouseEvent(gl, mode, constraintDrawer.labelInfo);
            result = handle.pick(am, drawableView,
                dragStartingScreenPos, finalScreenPos,
                enableX, enableY, enableZ);
            if (result != null)
            {
                // false means the applied matrix is not committed to history here.
                applyResult(gl, result, false);
            }
        }
    }// end method
    
    /** 应用变换矩阵 */
    public static void applyResult(SceneObject gl,
        Matrix4Store result, boolean recordHistory)
    {
        if (result == null || gl == null) return;
        AngleState am = AngleState.getInstance();
        if (am == null) return;
        // The matrix is applied around the AngleState pivot, and history is committed only when
        // recordHistory is true.
        gl.applyMatrix(am.getPivot(), result);
        if (recordHistory)
        {
            gl.commitHistory();
        }
    }// end method
    
    /** 处理鼠标事件 */
    public void processMouseEvent(SceneObject gl,
        TransformMode mode, ItemSelection fd)
    {
        AppContext3 appContext = AppContext3.getInstance();
        if (appContext == null) return;
        AngleState am = AngleState.getInstance();
        if (am == null) return;
        // Registers the mode, this handle, the layer and the selection with AngleState as the
        // start of a drag.
        am.beginDrag(mode, this, gl, fd);
    }// end method

    /** 射线拾取变换手柄 */
    public Matrix4Store pick(AngleState am, Picture drawableView,
        PointD2 dragStartScreenPos, PointD2 mouseUpScreenPos,
        boolean enableX, boolean enableY, boolean enableZ)
    {
        // The base version yields no matrix, so processCommand applies nothing unless a subclass
        // overrides pick.
        return null;
    }// end method
    
    /** 拖动手柄 */
    public abstract void drag(SceneObject layer, Vec3d mouseRay,
        double angleDeltaInRadian, AngleState am);
        
    /** 创建场景图节点 */
    public abstract ScanResult createNode(
        ExportProfile xfXfm, Project2 project,
        float normalizeSize, Picture drawableView,
        PointD2 dragStartScreenPos,
        PointD2 mouseDownScreenPos, boolean enableX,
        boolean enableY, boolean enableZ);
        
    /** 以特定姿态创建场景图的场景图节点，并存入 AngleState 对象 */
    public static void processPick(@NotNull SceneObject gl,
        @NotNull ItemSelection fd)
    {
        AppContext3 appContext = AppContext3.getInstance();
        if (appContext == null) return;
        AngleState am = AngleState.getInstance();
        if (am == null) return;
        HandleBase handle = appContext.getActiveHandle();
        if (handle == null) return;
        Picture drawableView = (fd.source != null)
            ? fd.source
            : null;
        // A selection without a source view gives no view to build into or repaint.
        if (drawableView == null) return;
        
        // The same screen point is passed to createNode as both the drag start and the mouse-down
        // position.
        PointD2 dragStartScreenPos = new PointD2(fd.screenX,
            fd.screenY);
        handle.processMouseEvent(gl, ConstraintDrawer.getMode(), fd);
        ExportProfile xf = am.getTransform();
        // The AngleState scale becomes createNode's normalizeSize argument.
        float selDotScale = am.scale;
        ScanResult newResult = handle.createNode(xf,
            am.project, selDotScale, drawableView,
            dragStartScreenPos, dragStartScreenPos,
            gl.acceptsTool(ConstraintDrawer.getMode(), 0),
            gl.acceptsTool(ConstraintDrawer.getMode(), 1),
            gl.acceptsTool(ConstraintDrawer.getMode(), 2));
        // A null result leaves am.handleNode and the view untouched. Otherwise the new node is
        // stored and the view's context is repainted.
        if (newResult != null)
        {
            am.handleNode = newResult.getNode();
            drawableView.getContext().repaint();
        }
    }// end method
    
    /**
     * volatile makes a table published by one thread visible to the others. Two threads may each
     * build a table, but their contents are identical and the last write wins.
     */
    private static volatile int[] modeMap;
    
    static
    {
        // 解码查找表中的字符串
        String[] strings = new String[4];
        int index = 0;
        String input = "";
        int length = input.length();
        int segmentLength = 9;
        int offset = -1;
        int key = 8;
        boolean secondInput = false;
        // Every slot starts as an empty string, and the loop below runs only when input is
        // non-empty.
        java.util.Arrays.fill(strings, "");
        if (input.length() > 0)
        while (true)
        {
            offset++;
            // Each segment is segmentLength characters long and starts just after the previous
            // one; the first segment's length is set to 9 above.
            String copy = input.substring(offset, offset + segmentLength);
            char[] chars = copy.toCharArray();
            int i = 0;
            do
            {
                // Each character is XORed with the current key and with one of seven constants,
                // picked by its position modulo 7.
                switch (i % 7)
                {
                    case 0:
                        chars[i] = (char) (chars[i]
                            ^ key ^ 37);
                        break;
                    case 1:
                        chars[i] = (char) (chars[i]
                            ^ key ^ 14);
                        break;
                    case 2:
                        chars[i] = (char) (chars[i]
                            ^ key ^ 11);
                        break;
                    case 3:
                        chars[i] = (char) (chars[i]
                            ^ key ^ 102);
                        break;
                    case 4:
                        chars[i] = (char) (chars[i]
                            ^ key ^ 85);
                        break;
                    case 5:
                        chars[i] = (char) (chars[i]
                            ^ key ^ 88);
                        break;
                    default:
                        chars[i] = (char) (chars[i]
                            ^ key ^ 117);
                }// end switch
                i++;
            }
            while (i < chars.length);
            strings[index++] = new String(chars).intern();
            offset += segmentLength;
            if (offset < length)
            {
                // After a segment, the character at the new offset is read as the length of the
                // next segment.
                segmentLength = input.charAt(offset);
                continue;
            }// end if
            if (secondInput)
            {
                break;
            }// end if
            // After the first input is used up, a second input is processed with key 63. Once that
            // one is exhausted as well, the loop ends.
            input = "";
            length = input.length();
            segmentLength = ' ';
            offset = -1;
            key = 63;
            secondInput = true;
        }// end while
        lookupStrings = strings;
    }// end static

    static int[] getModeMap()
    {
        // 懒加载变换模式到 switch 分支编号的映射表
        int[] modeMap_copy = HandleBase.modeMap;
        if (modeMap_copy != null)
        {
            return modeMap_copy;
        }// end if
        // The table is sized to the number of TransformMode values, so any ordinal is a valid
        // index, and modes not set below stay 0.
        final int[] result = new int[TransformMode.values().length];
        result[TransformMode.DEFAULT.ordinal()] = 3;
        result[TransformMode.ROTATE.ordinal()] = 2;
        result[TransformMode.TRANSLATE.ordinal()] = 1;
        return modeMap = result;
    }// end static method
    
    /**
     * Assigned once in the static initializer. Slots 0, 1 and 3 are compared with action commands
     * and slot 2 is used as a log message.
     */
    private static final String[] lookupStrings;
}// end class
