/*
 * Holds the state of one handle drag, kept in a single shared instance: the handle's frame and
 * scale, the picked axis part, the points, axis, translation and angle worked out while dragging,
 * and the resulting matrix. A drag starts with beginDrag or prepare, which reset everything and
 * then take the handle's frame and scale and the object's project and pre-drag context. reset ends
 * a drag. The result goes in through setMatrix or apply, which drop cachedValue, and comes back as
 * a new matrix object from toMatrix or getLimits.
 */
package unnamed;

import app.math.Color3f2;
import app.math.Matrix4Store;
import app.math.PointD3;
import app.math.Vec3d;

/** 当前拖动中的变换手柄的状态（单例）：手柄坐标系、拾取到的轴、起止点与结果矩阵 */
public class AngleState
{
    /** X、Y、Z轴手柄的颜色 */
    public static final Color3f2 xColor = new Color3f2(1.0f, 0.0f, 0.0f);
    public static final Color3f2 yColor = new Color3f2(0.0f, 1.0f, 0.0f);
    public static final Color3f2 zColor = new Color3f2(0.0f, 0.0f, 1.0f);

    /**
     * Made when the class loads; every static accessor below returns this one object, so a second
     * beginDrag clears the values of the first drag.
     */
    private static final AngleState INSTANCE = new AngleState();

    /** 是否可以拖动 */
    public boolean enabled = true;
    /** 对象所在的工程，用于屏幕与世界坐标的换算 */
    public Project2 project;
    /** 手柄的放缩比例 */
    public float scale = HandleBase.UNIT_SCALE;
    /** 拾取到的手柄部件（轴名） */
    public String handleNode;
    /** 拾取到的手柄部件的显示名 */
    public String label;
    /** 轴上的最近点与选择点 */
    public PointD3 nearPoint, selectionPoint;
    /** 旋转的起点、终点、辅助点 */
    public PointD3 startPoint, endPoint, auxPoint;
    /** 旋转轴 */
    public Vec3d axisVector;
    /** 平移量 */
    public Vec3d translation;
    /** 旋转角（弧度） */
    public double angle;
    /** 由结果推出的缓存值，结果改变时清空 */
    public Object cachedValue;

    private ToolContext context;
    private ExportProfile transform = new ExportProfile();
    /**
     * Starts as identity, so toMatrix gives a usable matrix before any setMatrix.
     */
    private Matrix4Store matrix = identity();

    public static AngleState getInstance()
    {
        return INSTANCE;
    }

    public static AngleState getCurrent()
    {
        return INSTANCE;
    }

    public static AngleState current()
    {
        return INSTANCE;
    }

    public static AngleState get()
    {
        return INSTANCE;
    }

    private static Matrix4Store identity()
    {
        Matrix4Store m = new Matrix4Store();
        m.setIdentity();
        return m;
    }

    /** 开始拖动：取手柄的坐标系与比例，并保存对象拖动前的状态 */
    public void beginDrag(TransformMode mode, HandleBase handle, SceneObject object, ItemSelection selection)
    {
        // Resetting first keeps the axis, points and angle of an earlier drag from carrying over.
        // With a null handle the frame stays empty and the scale stays UNIT_SCALE.
        reset();
        if (handle != null)
        {
            transform = new ExportProfile(handle.getTransform());
            scale = handle.getScale();
        }
        if (object != null)
        {
            project = Session2.findProject(object);
            // With a null object, project and context stay null after the reset.
            context = object.createAction(mode, selection);
        }
    }

    /** 同 beginDrag，供不经过手柄的拖动（如顶点、面）使用 */
    public void prepare(TransformMode mode, HandleBase handle, SceneObject object, ItemSelection selection)
    {
        beginDrag(mode, handle, object, selection);
    }

    /** 拖动结束或对象改变后清空状态 */
    public void reset()
    {
        context = null;
        project = null;
        transform = new ExportProfile();
        matrix = identity();
        scale = HandleBase.UNIT_SCALE;
        handleNode = null;
        label = null;
        nearPoint = selectionPoint = null;
        startPoint = endPoint = auxPoint = null;
        axisVector = translation = null;
        angle = 0;
        cachedValue = null;
    }

    /** 对象拖动前保存的状态 */
    public ToolContext context()
    {
        return context;
    }

    public ToolContext getPivot()
    {
        return context;
    }

    public ConfigStore state()
    {
        // The same object that context() returns, seen as a ConfigStore.
        return context;
    }

    /** 手柄的坐标系 */
    public ExportProfile getTransform()
    {
        return transform;
    }

    public ExportProfile getHandle()
    {
        return transform;
    }

    public ExportProfile getProfile()
    {
        return transform;
    }

    /** 设置手柄的坐标系 */
    public void setProfile(ExportProfile profile)
    {
        // A null profile gives an empty ExportProfile, so getTransform never returns null.
        transform = profile != null ? new ExportProfile(profile) : new ExportProfile();
    }

    /** 设置拖动得到的变换矩阵 */
    public void setMatrix(Matrix4Store m)
    {
        matrix = m != null ? new Matrix4Store(m) : identity();
        // cachedValue is derived from the result, so it is dropped whenever the matrix changes; a
        // null m gives identity.
        cachedValue = null;
    }

    public void apply(Matrix4Store m)
    {
        setMatrix(m);
    }

    /** 拖动得到的变换矩阵 */
    public Matrix4Store toMatrix()
    {
        // Each call returns a new matrix object, so the stored result is only replaced through
        // setMatrix or apply.
        return new Matrix4Store(matrix);
    }

    public Matrix4Store getLimits()
    {
        return toMatrix();
    }
}
