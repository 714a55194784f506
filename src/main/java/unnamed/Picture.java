package unnamed;

import java.awt.Color;
import java.awt.Component;
import java.awt.GraphicsConfiguration;
import java.awt.Point;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.util.concurrent.atomic.AtomicInteger;

import org.jogamp.java3d.Appearance;
import org.jogamp.java3d.Canvas3D;
import org.jogamp.java3d.Transform3D;
import org.jogamp.java3d.TransformGroup;
import org.jogamp.java3d.View;

import app.math.Matrix4Store;
import app.math.PointD2;
import app.math.PointD3;
import app.math.Vec2d;
import app.math.Vec3d;

/**
 * The canvas a 3D view draws into, with the camera it is seen through. The camera placement
 * (camera to world, looking along its -Z axis) is kept here; the projection follows the Java3D
 * view: a perspective one with the view's field of view, or an orthographic one showing
 * {@link #getScale()} world units across the canvas width.
 */
public class Picture extends Canvas3D {
    private static final long serialVersionUID = 1L;
    /**
     * Ids start at 1. The counter is atomic so that canvases made on different threads still get
     * distinct ids.
     */
    private static final AtomicInteger NEXT_ID = new AtomicInteger(1);
    /** Java3D's defaults, for a canvas not attached to a view yet. */
    private static final double DEFAULT_FIELD_OF_VIEW = Math.toRadians(45.0);
    private static final double DEFAULT_FRONT_CLIP = 0.1;
    private static final double DEFAULT_BACK_CLIP = 10.0;

    private final int id = NEXT_ID.getAndIncrement();
    /**
     * viewMatrix is the placement (camera to world) and worldToCamera its inverse. Both are
     * written together, and every read of either locks on viewMatrix.
     */
    private final Matrix4Store viewMatrix = new Matrix4Store();
    private final Matrix4Store worldToCamera = new Matrix4Store();
    private TransformGroup viewTransformGroup;
    private double scale = 10.0;
    private SceneController2 controller;
    private Filter5 viewType;
    /**
     * The cursor is (-1, -1) until the mouse first moves over the canvas.
     */
    private final Point cursor = new Point(-1, -1);
    private AppearanceStyles appearanceStyle;
    private AudioDevice device;
    private SceneController2 viewCamera;
    private boolean pickingEnabled = true;
    private static AppearanceStyles defaultStyle;

    public Picture(final GraphicsConfiguration config) {
        super(config);
        viewMatrix.setIdentity();
        worldToCamera.setIdentity();
        // Moves and drags both update the cursor. Leaving the canvas does not, so the last
        // position inside stays.
        addMouseMotionListener(new MouseMotionAdapter() {
            @Override
            public void mouseMoved(final MouseEvent e) {
                cursor.setLocation(e.getX(), e.getY());
            }

            @Override
            public void mouseDragged(final MouseEvent e) {
                cursor.setLocation(e.getX(), e.getY());
            }
        });
    }

    /** A number that tells the canvases of the application apart. */
    public int getId() {
        return id;
    }

    public SceneController2 getController() {
        return controller;
    }

    /** Whether the object may be shown and picked in this canvas: it takes the view type of the canvas's view. */
    public boolean accepts(final SceneObject object) {
        // The view type comes from the device, not from the canvas's own viewType field. Without a
        // device, null goes to the filter.
        return object != null && object.acceptsFilter(device == null ? null : device.getViewType());
    }

    public void setController(final SceneController2 controller) {
        this.controller = controller;
    }

    public Filter5 getViewType() {
        return viewType;
    }

    public void setViewType(final Filter5 viewType) {
        this.viewType = viewType;
    }

    /** The view (window) the canvas belongs to. */
    public AudioDevice getDevice() {
        return device;
    }

    public AudioDevice device() {
        return device;
    }

    public void setDevice(final AudioDevice device) {
        this.device = device;
    }

    /** The panel the canvas sits in. */
    public Component getPanel() {
        return javax.swing.SwingUtilities.getAncestorOfClass(javax.swing.JPanel.class, this);
    }

    public boolean canPick() {
        return pickingEnabled;
    }

    public void setPickingEnabled(final boolean enabled) {
        this.pickingEnabled = enabled;
    }

    /** The controller of a panorama camera the canvas is seen through, or null. */
    public SceneController2 getViewCamera() {
        return viewCamera;
    }

    public void setViewCamera(final SceneController2 camera) {
        this.viewCamera = camera;
    }

    public void setAppearanceStyle(final AppearanceStyles style) {
        this.appearanceStyle = style;
    }

    /**
     * This is synchronized so the shared default styles are made only once. Every canvas without
     * its own style, and a null canvas, gets that shared instance.
     */
    private static synchronized AppearanceStyles stylesOf(final Picture picture) {
        if (picture != null && picture.appearanceStyle != null) {
            return picture.appearanceStyle;
        }
        if (defaultStyle == null) {
            defaultStyle = new AppearanceStyles();
        }
        return defaultStyle;
    }

    /** The appearance of a handle or outline in the given state, from the styles of the canvas it is drawn on. */
    public static Appearance getCachedAppearance(final HandleStyle style, final String key, final String texture,
            final String shapeKey, final Color fallbackColor, final Picture picture, final boolean onlyEdges) {
        return stylesOf(picture).getCachedAppearance(style, key, texture, shapeKey, fallbackColor, picture, onlyEdges);
    }

    public static Appearance createAppearance(final HandleStyle style, final String key, final String texture,
            final String shapeKey, final Color fallbackColor, final Picture picture, final boolean onlyEdges) {
        return getCachedAppearance(style, key, texture, shapeKey, fallbackColor, picture, onlyEdges);
    }

    /** The colour of a handle or outline in the given state: its appearance's, else its style's. */
    public static Color colorFor(final HandleStyle style, final String key, final Color fallbackColor,
            final Appearance appearance, final Picture picture) {
        // The canvas is not consulted. The colour depends only on the style, key, fallback and
        // appearance.
        return AppearanceStyles.awtColorOf(style, key, fallbackColor, appearance);
    }

    /** The colour of a handle in the given state, in its hovered colour while highlighted. */
    public static Color colorFor(final HandleStyle style, final String key, final boolean highlighted,
            final Appearance appearance, final Picture picture) {
        // Highlighting replaces the given style with HOVERED, and no fallback colour is passed.
        return colorFor(highlighted ? HandleStyle.HOVERED : style, key, null, appearance, picture);
    }

    /** The colour of an outline in the given state and line style, from the styles of the canvas. */
    public static app.math.Color3f2 styleFor(final HandleStyle style, final String key, final Color fallbackColor,
            final Picture picture) {
        // The appearance is fetched for edges only, with the key also used as the shape key.
        return AppearanceStyles.colorOf(style, key, fallbackColor,
                getCachedAppearance(style, key, null, key, fallbackColor, picture, true));
    }

    public static Color resolveColor(final HandleStyle style, final String key, final Color fallbackColor,
            final Appearance appearance, final Picture picture) {
        return colorFor(style, key, fallbackColor, appearance, picture);
    }

    /** The colour of a handle in the given state on the layer: the style's applied to the layer's colour. */
    public static Color applyHandleStyle(final HandleStyle style, final String key, final Object layer,
            final Appearance appearance, final Picture picture) {
        // The layer may be a Node4 or a Color. Anything else, null included, gives no fallback
        // colour.
        final Color layerColor = layer instanceof Node4 ? ((Node4) layer).getColor()
                : layer instanceof Color ? (Color) layer : null;
        return colorFor(style, key, layerColor, appearance, picture);
    }

    public static Color getHandleColor(final HandleStyle style, final String key, final Color fallbackColor,
            final Appearance appearance, final Picture picture) {
        return colorFor(style, key, fallbackColor, appearance, picture);
    }

    /** The component to repaint when what the view shows has changed. */
    public Component getContext() {
        return this;
    }

    // projection

    public double getFieldOfView() {
        final View view = getView();
        return view != null ? view.getFieldOfView() : DEFAULT_FIELD_OF_VIEW;
    }

    public double getDefaultFieldOfView() {
        return DEFAULT_FIELD_OF_VIEW;
    }

    /** Sets the view's field of view (radians), kept between 1 and 179 degrees. */
    public void setFieldOfView(final double radians) {
        final View view = getView();
        if (view != null) {
            // The angle is clamped: 200° becomes 179° and 0.5° becomes 1°. Without a view nothing
            // is set and the default field of view stays.
            view.setFieldOfView(Math.max(Math.toRadians(1), Math.min(Math.toRadians(179), radians)));
        }
    }

    public ProjectionMode getProjectionMode() {
        final View view = getView();
        // Without a view the mode is always PERSPECTIVE.
        return view != null && view.getProjectionPolicy() == View.PARALLEL_PROJECTION
                ? ProjectionMode.ORTHOGRAPHIC : ProjectionMode.PERSPECTIVE;
    }

    public ProjectionMode getProjectionType() {
        return getProjectionMode();
    }

    public void setProjectionMode(final ProjectionMode mode) {
        final View view = getView();
        if (view != null) {
            view.setProjectionPolicy(mode == ProjectionMode.ORTHOGRAPHIC ? View.PARALLEL_PROJECTION : View.PERSPECTIVE_PROJECTION);
        }
    }

    public double getViewportHeight() {
        return getHeight();
    }

    /** World units shown across the canvas width in orthographic projection. */
    public double getScale() {
        return scale;
    }

    public void setScale(final double scale) {
        // Zero, negative and NaN scales are ignored, since none of them is greater than 0.
        if (scale > 0) {
            this.scale = scale;
        }
    }

    /** Pixels per world unit on the image plane (at distance 1 in perspective). */
    public double getScaleX() {
        // The width is at least 1, so a canvas not laid out yet does not divide by zero.
        final int w = Math.max(1, getWidth());
        if (getProjectionMode() == ProjectionMode.ORTHOGRAPHIC) {
            // With a width of 800 and a scale of 10, this gives 80 pixels per world unit.
            return w / scale;
        }
        // With a width of 800 and a field of view of 90°, this gives 400 / tan 45° = 400 pixels
        // per unit at distance 1. The field of view is therefore the horizontal one.
        return (w / 2.0) / Math.tan(getFieldOfView() / 2.0);
    }

    /** Pixels are square: the same as {@link #getScaleX()}. */
    public double getScaleY() {
        // The vertical factor reuses the horizontal one, so pixels are taken as square.
        return getScaleX();
    }

    /** The size in world units that one pixel covers at the given point. */
    public double getScale(final PointD3 at, final Object unused) {
        if (getProjectionMode() == ProjectionMode.ORTHOGRAPHIC || at == null) {
            // With a width of 800 and a scale of 10, one pixel covers 1/80 = 0.0125 units wherever
            // the point is.
            return 1.0 / getScaleX();
        }
        final PointD3 c = toCamera(at.x, at.y, at.z);
        // The camera looks along -Z, so the depth is -c.z. At 400 px per unit, a point 20 ahead
        // gives 20/400 = 0.05 units per pixel. A point at or behind the camera is clamped to 1e-9
        // so the size stays positive.
        return Math.max(1e-9, -c.z) / getScaleX();
    }

    // camera placement

    /** The camera placement (camera to world). */
    public Matrix4Store getMatrix() {
        synchronized (viewMatrix) {
            // A copy is returned, so changing it does not move the camera.
            return new Matrix4Store(viewMatrix);
        }
    }

    /** Places the camera; the transform group of the view platform follows, and the canvas is repainted if asked. */
    public void setMatrix(final Matrix4Store placement, final Object source, final boolean repaint) {
        synchronized (viewMatrix) {
            // The placement and its inverse change under one lock, so no reader sees one without
            // the other.
            viewMatrix.set(placement);
            worldToCamera.invert(viewMatrix);
        }
        // The view platform is updated outside the lock, from a fresh copy of the placement.
        if (viewTransformGroup != null) {
            viewTransformGroup.setTransform(getTransform());
        }
        if (repaint) {
            repaint();
        }
    }

    /** Places the camera by a transform (camera to world). */
    public void setViewTransform(final Transform3D transform, final Object settings, final boolean repaint) {
        final Matrix4Store m = new Matrix4Store();
        transform.get(m);
        setMatrix(m, settings, repaint);
    }

    /**
     * Places the camera at {@code eye} looking at {@code target}, with the world's Y axis up
     * (or the camera's present up vector when {@code keepUp} is set).
     */
    public void lookAt(final org.jogamp.vecmath.Tuple3d eye, final Object unusedUp, final org.jogamp.vecmath.Tuple3d target,
            final Object settings, final boolean keepUp, final boolean repaint) {
        // The up vector is the world's Y axis unless keepUp replaces it with the camera's present
        // up.
        final Vec3d up = new Vec3d(0, 1, 0);
        if (keepUp) {
            getViewVectors(null, null, up, null);
        }
        final Transform3D worldToEye = new Transform3D();
        // Transform3D.lookAt builds the world-to-eye transform. Inverting it gives the placement
        // (camera to world) that setMatrix expects.
        worldToEye.lookAt(new org.jogamp.vecmath.Point3d(eye), new org.jogamp.vecmath.Point3d(target), up);
        worldToEye.invert();
        setViewTransform(worldToEye, settings, repaint);
    }

    /**
     * Places the camera at {@code eye} looking at {@code target} with the given up vector; without
     * one, the camera's present up vector when {@code keepUp} is set, else the world's Y axis.
     */
    public void lookAt(final org.jogamp.vecmath.Tuple3d eye, final Object eyeSettings, final org.jogamp.vecmath.Tuple3d target,
            final Object targetSettings, final org.jogamp.vecmath.Tuple3d up, final Object upSettings, final boolean keepUp,
            final boolean repaint) {
        // Without an up vector the call goes to the other overload, which picks world Y or the
        // present up.
        if (up == null) {
            lookAt(eye, null, target, targetSettings, keepUp, repaint);
            return;
        }
        setMatrix(computeLookAt(eye, eyeSettings, target, targetSettings, up, upSettings), targetSettings, repaint);
    }

    /** The camera placement (camera to world) at {@code eye} looking at {@code target} with the up vector. */
    public Matrix4Store computeLookAt(final org.jogamp.vecmath.Tuple3d eye, final Object eyeSettings,
            final org.jogamp.vecmath.Tuple3d target, final Object targetSettings, final org.jogamp.vecmath.Tuple3d up,
            final Object upSettings) {
        final Transform3D worldToEye = new Transform3D();
        worldToEye.lookAt(new org.jogamp.vecmath.Point3d(eye), new org.jogamp.vecmath.Point3d(target),
                new org.jogamp.vecmath.Vector3d(up));
        worldToEye.invert();
        final Matrix4Store m = new Matrix4Store();
        worldToEye.get(m);
        return m;
    }

    public PointD3 getEye() {
        return getEyePosition();
    }

    public Transform3D getTransform() {
        synchronized (viewMatrix) {
            return new Transform3D(viewMatrix);
        }
    }

    /** The transform group that carries the view platform; it is kept at the camera placement. */
    public void setViewTransformGroup(final TransformGroup group) {
        this.viewTransformGroup = group;
        if (group != null) {
            group.setTransform(getTransform());
        }
    }

    /** The centre of projection: the camera position. */
    public PointD3 eyePosition(final Object settings) {
        return getEyePosition();
    }

    /** The point the camera is centred on, as {@link #setPosition} sets it; the camera position before. */
    public PointD3 getCenter(final Object settings) {
        // The centre is null until setPosition is called. A copy is returned either way.
        return center != null ? new PointD3(center) : getEyePosition();
    }

    /** The placement of the world relative to the camera (world to camera). */
    public Matrix4Store getViewTransform(final Project2 project) {
        synchronized (viewMatrix) {
            return new Matrix4Store(worldToCamera);
        }
    }

    /** How far a point lies in front of the camera, along its view direction. */
    public double getDepth(final PointD3 p, final Project2 project) {
        // A point 5 units ahead has a camera z of -5, so its depth is 5. A point behind the camera
        // has a negative depth.
        return -toCamera(p.x, p.y, p.z).z;
    }

    /** The camera's frame (its axes and position in the world), for a parallel projection. */
    public ExportProfile getFrame(final Project2 project) {
        return new ExportProfile(getMatrix());
    }

    /** The name the canvas is shown under: the caption of its view, or its own name. */
    public String getLabel() {
        return device != null ? device.getCaption() : getName();
    }

    /**
     * The view frustum in world coordinates: from the eye along the view direction, with the half
     * opening angles of the canvas and the clip distances; null while the canvas has no size.
     */
    public Track getTrack(final Project2 project) {
        // The frustum is null before layout, so the aspect ratio below never divides by a zero
        // width.
        if (getWidth() <= 0 || getHeight() <= 0) {
            return null;
        }
        final Vec3d direction = new Vec3d();
        final Vec3d up = new Vec3d();
        final PointD3 eye = new PointD3();
        getViewVectors(direction, eye, up, project);
        final double halfX = getFieldOfView() / 2.0;
        // The vertical half angle follows from the aspect ratio. With a 90° field of view on
        // 800x600: tan 45° * 0.75 = 0.75, so halfY ≈ 36.87°.
        final double halfY = Math.atan(Math.tan(halfX) * getHeight() / getWidth());
        return new Track(eye, direction, up, halfX, halfY, getNearClip(), getFarClip());
    }

    public double getNearClip() {
        final View view = getView();
        return view != null ? view.getFrontClipDistance() : DEFAULT_FRONT_CLIP;
    }

    public double getFarClip() {
        final View view = getView();
        return view != null ? view.getBackClipDistance() : DEFAULT_BACK_CLIP;
    }

    /** Sets the distance of the near clipping plane from the eye. */
    public void setNearClip(final double distance) {
        final View view = getView();
        if (view != null && distance > 0) {
            view.setFrontClipDistance(distance);
        }
    }

    /** Sets the distance of the far clipping plane from the eye. */
    public void setFarClip(final double distance) {
        final View view = getView();
        if (view != null && distance > 0) {
            view.setBackClipDistance(distance);
        }
    }

    public double getNear() {
        return getNearClip();
    }

    public double getFar() {
        return getFarClip();
    }

    public PointD3 getEyePosition() {
        synchronized (viewMatrix) {
            // The translation column of the placement is the camera position.
            return new PointD3(viewMatrix.m03, viewMatrix.m13, viewMatrix.m23);
        }
    }

    /** The direction the camera looks in, in world coordinates. */
    public Vec3d getViewDirection() {
        final Vec3d dir;
        synchronized (viewMatrix) {
            // The camera looks along its -Z axis, so the direction is the negated third column.
            dir = new Vec3d(-viewMatrix.m02, -viewMatrix.m12, -viewMatrix.m22);
        }
        dir.normalize();
        return dir;
    }

    /** Fills the camera's view direction, position and up vector (world coordinates). */
    public void getViewVectors(final Vec3d direction, final PointD3 eye, final Vec3d up, final Object settings) {
        if (direction != null) {
            direction.set(getViewDirection());
        }
        if (eye != null) {
            eye.set(getEyePosition());
        }
        if (up != null) {
            synchronized (viewMatrix) {
                // The camera's up vector is the second column of the placement.
                up.set(viewMatrix.m01, viewMatrix.m11, viewMatrix.m21);
            }
            up.normalize();
        }
    }

    /** Fills the camera vectors, as {@link #getViewVectors}. */
    public void updateCamera(final Vec3d direction, final PointD3 eye, final Vec3d up, final Object settings) {
        getViewVectors(direction, eye, up, settings);
    }

    public void unprojectRay(final Vec3d direction, final PointD3 eye, final Vec3d up, final Object settings) {
        getViewVectors(direction, eye, up, settings);
    }

    /**
     * This returns a new point. cameraToWorld below instead transforms the point it is given, in
     * place.
     */
    private PointD3 toCamera(final double x, final double y, final double z) {
        final PointD3 p = new PointD3(x, y, z);
        synchronized (viewMatrix) {
            worldToCamera.transform(p);
        }
        return p;
    }

    private PointD3 cameraToWorld(final PointD3 cameraPoint) {
        synchronized (viewMatrix) {
            viewMatrix.transform(cameraPoint);
        }
        return cameraPoint;
    }

    /** The pixel a world point is seen at, or null when it is behind the camera. */
    public Coordinate2 projectCoords(final double x, final double y, final double z) {
        final PointD3 c = toCamera(x, y, z);
        final double k = getScaleX();
        final double halfW = getWidth() / 2.0;
        final double halfH = getHeight() / 2.0;
        if (getProjectionMode() == ProjectionMode.ORTHOGRAPHIC) {
            // Screen y grows downward, so camera y is subtracted. With a width of 800, a height of
            // 600 and k = 80, the camera point (1, 1) maps to (480, 220).
            return new Coordinate2(halfW + k * c.x, halfH - k * c.y);
        }
        // A point at or behind the camera plane has no pixel. In front, dividing by the depth
        // gives the perspective: with k = 400, the camera point (1, 0, -4) maps to x = 400 + 100 =
        // 500.
        if (c.z >= 0) {
            return null;
        }
        return new Coordinate2(halfW + k * c.x / -c.z, halfH - k * c.y / -c.z);
    }

    /** The world point under a screen position, as {@link #unprojectPixel} for fractional pixels. */
    public PointD3 unproject(final double px, final double py) {
        final double k = getScaleX();
        // This inverts projectCoords for a point at depth 1 in perspective, or on the camera plane
        // (z = 0) in orthographic projection.
        final double cx = (px - getWidth() / 2.0) / k;
        final double cy = (getHeight() / 2.0 - py) / k;
        final double cz = getProjectionMode() == ProjectionMode.ORTHOGRAPHIC ? 0.0 : -1.0;
        return new PointD3(cameraToWorld(new PointD3(cx, cy, cz)));
    }

    /** The world point under a pixel, as {@link #unprojectPixel}. */
    public PointD3 toWorld(final int px, final int py) {
        return unproject(px, py);
    }

    public PointD3 pointAt(final int px, final int py) {
        return unproject(px, py);
    }

    /** The direction of the ray through a pixel, in world coordinates, as {@link #getRay}. */
    public Vec3d unproject(final int px, final int py, final Project2 project) {
        return getRay(px, py, project);
    }

    public PointD3 unproject(final Coordinate2 screen) {
        return unproject(screen.x, screen.y);
    }

    public Coordinate2 project(final PointD3 p) {
        return projectCoords(p.x, p.y, p.z);
    }

    public PointD2 toScreen(final PointD3 p) {
        final Coordinate2 c = projectCoords(p.x, p.y, p.z);
        // A point behind the camera gives a NaN pixel instead of null.
        return c == null ? new PointD2(Double.NaN, Double.NaN) : new PointD2(c.x, c.y);
    }

    /** Whether a world point is in front of the camera and inside the canvas. */
    public boolean isVisible(final double x, final double y, final double z) {
        final Coordinate2 c = projectCoords(x, y, z);
        // The canvas edges count as inside, so x = width and y = height are visible.
        return c != null && c.x >= 0 && c.y >= 0 && c.x <= getWidth() && c.y <= getHeight();
    }

    /** The world point under a pixel on the image plane (distance 1 in perspective, the camera plane in orthographic). */
    public PointD3 unprojectPixel(final int px, final int py) {
        return unproject(px, py);
    }

    /** The direction of the ray through a pixel, in world coordinates. */
    public Vec3d getRay(final int px, final int py, final Project2 unused) {
        if (getProjectionMode() == ProjectionMode.ORTHOGRAPHIC) {
            // In orthographic projection every pixel's ray is parallel to the view direction.
            return getViewDirection();
        }
        // The ray runs from the eye through the pixel's point on the image plane at depth 1.
        final Vec3d ray = new Vec3d(unprojectPixel(px, py));
        ray.sub(getEyePosition());
        ray.normalize();
        return ray;
    }

    /** The world point under the mouse on the image plane. */
    public PointD3 getCursorPoint(final Object unused) {
        // Before the mouse has moved over the canvas, this unprojects the pixel (-1, -1).
        return unprojectPixel(cursor.x, cursor.y);
    }

    // camera moves

    /**
     * The placement after orbiting around a pivot: {@code delta.x} turns about the world's up (Y)
     * axis, {@code delta.y} tilts about the camera's own X axis (both in radians).
     */
    public static Matrix4Store rotateAround(final Matrix4Store base, final Vec2d delta, final PointD3 pivot) {
        final Matrix4Store toPivot = new Matrix4Store();
        toPivot.setIdentity();
        toPivot.setTranslation(new Vec3d(pivot.x, pivot.y, pivot.z));
        final Matrix4Store fromPivot = new Matrix4Store();
        fromPivot.setIdentity();
        fromPivot.setTranslation(new Vec3d(-pivot.x, -pivot.y, -pivot.z));

        final Matrix4Store yaw = new Matrix4Store();
        yaw.rotY(-delta.x);

        // The tilt axis is the base placement's own X column, so the tilt follows the camera's
        // present sideways direction.
        final Vec3d camX = new Vec3d(base.m00, base.m10, base.m20);
        camX.normalize();
        final Matrix4Store pitch = new Matrix4Store();
        pitch.setIdentity();
        pitch.setRotation(new org.jogamp.vecmath.AxisAngle4d(camX, -delta.y));

        // The result is T(pivot) · yaw · pitch · T(-pivot) · base. The pivot is moved to the
        // origin, tilted, then turned, then moved back. Because the product multiplies base from
        // the left, the turn happens in world coordinates around the pivot.
        final Matrix4Store result = new Matrix4Store(toPivot);
        result.mul(yaw);
        result.mul(pitch);
        result.mul(fromPivot);
        result.mul(base);
        return result;
    }

    /**
     * The placement after moving the camera by (dx, dy): sideways and up in its own plane, or,
     * with {@code forward}, sideways and along the view direction.
     */
    public static Matrix4Store translate(final Matrix4Store base, final double dx, final double dy, final boolean forward) {
        final Matrix4Store result = new Matrix4Store(base);
        final Vec3d right = new Vec3d(base.m00, base.m10, base.m20);
        // The second axis is the camera's forward (-Z column) or up (Y column). The columns are
        // used as they are, so a placement with a scale also scales the step.
        final Vec3d second = forward ? new Vec3d(-base.m02, -base.m12, -base.m22) : new Vec3d(base.m01, base.m11, base.m21);
        result.m03 += right.x * dx + second.x * dy;
        result.m13 += right.y * dx + second.y * dy;
        result.m23 += right.z * dx + second.z * dy;
        return result;
    }

    // ---- image views: controls, flags, renderer and scene root ----

    /** What the user may do with the camera of the canvas. */
    public static class Controls {
        /**
         * New controls are unlocked, with navigation, zoom, rotation and panning all on.
         */
        private boolean locked, navigation = true, zoom = true, rotate = true, pan = true;

        public boolean isLocked() {
            return locked;
        }

        public void setLocked(final boolean locked) {
            this.locked = locked;
        }

        /** Lets the user move the camera, or stops it (locks the controls). */
        public void setEnabled(final boolean enabled) {
            // This changes only the lock. The four individual flags keep their values.
            this.locked = !enabled;
        }

        /** Whether the mouse and keys move the camera. */
        public boolean isNavigationEnabled() {
            return navigation;
        }

        /** Whether the wheel zooms. */
        public boolean isZoomEnabled() {
            return zoom;
        }

        /** Whether the canvas's own behaviour turns the camera. */
        public boolean isRotateEnabled() {
            return rotate;
        }

        /** Whether the canvas's own behaviour pans the camera. */
        public boolean isPanEnabled() {
            return pan;
        }
    }

    private final Controls controls = new Controls();
    private final org.jogamp.java3d.BranchGroup rootGroup = new org.jogamp.java3d.BranchGroup();
    private boolean panoramic, toolbarVisible = true, waiting;
    private Config4 renderer;
    private NodeFilter nodeFilter;
    private PaintStep overlay;
    private int pickMode;

    public Controls getControls() {
        return controls;
    }

    public void setNavigationEnabled(final boolean enabled) {
        controls.navigation = enabled;
    }

    public void setZoomEnabled(final boolean enabled) {
        controls.zoom = enabled;
    }

    public void setRotateEnabled(final boolean enabled) {
        controls.rotate = enabled;
    }

    public void setPanEnabled(final boolean enabled) {
        controls.pan = enabled;
    }

    /** Whether the canvas shows a panorama (the camera turns around its own position). */
    public boolean isPanoramic() {
        return panoramic;
    }

    public void setPanoramic(final boolean panoramic) {
        this.panoramic = panoramic;
    }

    public void setToolbarVisible(final boolean visible) {
        toolbarVisible = visible;
    }

    /** The canvas that hosts the renderer: the canvas itself. */
    public Picture getRenderHost() {
        return this;
    }

    public Config4 getRenderer() {
        return renderer;
    }

    public void setRenderer(final Config4 renderer) {
        this.renderer = renderer;
        repaintScene();
    }

    /** The filter that tells which stages of a frame are rendered. */
    public void setNodeFilter(final NodeFilter filter) {
        nodeFilter = filter;
    }

    public boolean accepts(final RenderStage stage) {
        return nodeFilter == null || nodeFilter.accepts(stage);
    }

    public void setOverlay(final PaintStep overlay) {
        this.overlay = overlay;
        repaintScene();
    }

    public PaintStep getOverlay() {
        return overlay;
    }

    public int getPickMode() {
        return pickMode;
    }

    public void setPickMode(final int mode) {
        pickMode = mode;
    }

    /** Shows that the canvas waits for its content (wait cursor). */
    public void setWaiting(final boolean waiting) {
        this.waiting = waiting;
        setCursor(java.awt.Cursor.getPredefinedCursor(waiting ? java.awt.Cursor.WAIT_CURSOR : java.awt.Cursor.DEFAULT_CURSOR));
    }

    /** The group that extra scene content (point clouds of the view) is added to. */
    public org.jogamp.java3d.BranchGroup getRootGroup() {
        return rootGroup;
    }

    private TransformGroup rootTransform;

    /** The transform group of the root group that an editor's own scene content hangs from, made on first use. */
    public synchronized TransformGroup getRootTransform() {
        // The transform group is made lazily. The method is synchronized so two callers cannot
        // each add a holder.
        if (rootTransform == null) {
            final TransformGroup group = new TransformGroup();
            group.setCapability(TransformGroup.ALLOW_TRANSFORM_WRITE);
            group.setCapability(org.jogamp.java3d.Group.ALLOW_CHILDREN_EXTEND);
            group.setCapability(org.jogamp.java3d.Group.ALLOW_CHILDREN_WRITE);
            // Java 3D only lets a BranchGroup be added below a live group, so the transform group
            // is wrapped in one.
            final org.jogamp.java3d.BranchGroup holder = new org.jogamp.java3d.BranchGroup();
            holder.addChild(group);
            // Java 3D does not allow capabilities to be set on a live node. They are set only
            // while the root group is not live yet, and a live group needs them for the addChild
            // below.
            if (!rootGroup.isLive()) {
                rootGroup.setCapability(org.jogamp.java3d.Group.ALLOW_CHILDREN_EXTEND);
                rootGroup.setCapability(org.jogamp.java3d.Group.ALLOW_CHILDREN_WRITE);
            }
            rootGroup.addChild(holder);
            rootTransform = group;
        }
        return rootTransform;
    }

    private final java.util.Map<java.util.List<Object>, LayerGroup2> layers = new java.util.HashMap<>();

    /**
     * The layer of the root group that the point clouds of the curve context in the project's
     * coordinates go to, made on first use and placed by the project's transform.
     */
    public synchronized LayerGroup2 getLayer(final CurveContext context, final Project2 frame) {
        // The key is the list (context, frame), compared element by element with equals. The
        // frame's transform is read only when the layer is made.
        return layers.computeIfAbsent(java.util.Arrays.asList(context, frame), key -> {
            final LayerGroup2 layer = new LayerGroup2();
            layer.setTransform(frame == null ? null : frame.getTransform(false));
            if (!rootGroup.isLive()) {
                rootGroup.setCapability(org.jogamp.java3d.Group.ALLOW_CHILDREN_EXTEND);
                rootGroup.setCapability(org.jogamp.java3d.Group.ALLOW_CHILDREN_WRITE);
            }
            rootGroup.addChild(layer);
            return layer;
        });
    }

    /** Takes the layers of the curve context (in every frame) out of the scene. */
    public synchronized void removeLayers(final CurveContext context) {
        layers.entrySet().removeIf(e -> {
            // The context is matched by identity here, while the map lookup above uses equals.
            if (e.getKey().get(0) != context) {
                return false;
            }
            // The layer is detached from the scene before its entry is dropped from the map.
            e.getValue().detach();
            return true;
        });
    }

    private final RenderBatches batches = new RenderBatches(this);

    /** The clipping contexts the canvas draws points with, in one batch for each project's settings. */
    public RenderBatches getLayers() {
        return batches;
    }

    /**
     * Turns the camera to the box (placed by the transform when given) and moves it back along its view
     * direction until the whole box is in view; flying there is not animated here, the camera jumps.
     */
    public void focus(final BoundingBox2 bounds, final Matrix4Store placement, final boolean fly) {
        // An invalid box leaves the camera where it is.
        if (!BoundingBox2.isValid(bounds)) {
            return;
        }
        final BoundingBox2 box = placement != null ? bounds.transformed(placement) : bounds;
        final PointD3 center = box.getCenter();
        // The radius has a floor of 1e-3, so an empty or flat box still gives a distance above
        // zero.
        final double radius = Math.max(box.getDiagonal() / 2.0, 1e-3);
        final double halfX = Math.max(getFieldOfView(), 1e-3) / 2.0;
        final double halfY = getWidth() > 0 && getHeight() > 0
                ? Math.atan(Math.tan(halfX) * getHeight() / getWidth()) : halfX;
        // Dividing by the sine of the narrower half angle puts the box's bounding sphere inside
        // the view. With a 10-unit diagonal (radius 5), a 90° field of view and an 800x600 canvas:
        // halfY ≈ 36.87°, sin = 0.6, so the distance is ≈ 8.33.
        final double distance = radius / Math.sin(Math.min(halfX, halfY));
        final Vec3d direction = getViewDirection();
        direction.normalize();
        final PointD3 eye = new PointD3(center.x - direction.x * distance, center.y - direction.y * distance,
                center.z - direction.z * distance);
        // the camera turns and zooms around the box's centre, as after zoomAround
        viewDistance = distance;
        // keepUp keeps the camera's present up vector. fly has no effect.
        lookAt(eye, null, center, null, true, true);
    }

    /**
     * The nearest point where the ray meets the scene's shapes, picked in the Java 3D pick mode
     * ({@code PickInfo.PICK_BOUNDS} or {@code PICK_GEOMETRY}) with the extra pick flags; null when it meets
     * nothing or the scene can't be picked (not live yet, or its groups don't allow it).
     */
    public PickNode pick(final Ray ray, final int mode, final boolean sorted, final int flags, final boolean showing) {
        // With showing false the pick runs even on a canvas that is not on screen.
        if (ray == null || showing && !isShowing()) {
            return null;
        }
        try {
            final org.jogamp.java3d.utils.pickfast.PickTool tool = new org.jogamp.java3d.utils.pickfast.PickTool(rootGroup);
            tool.setMode(mode);
            // The closest-point and local-to-vworld flags are always added, because both parts of
            // the pick info are read below.
            tool.setFlags(org.jogamp.java3d.PickInfo.CLOSEST_INTERSECTION_POINT | org.jogamp.java3d.PickInfo.LOCAL_TO_VWORLD | flags);
            tool.setShapeRay(new org.jogamp.vecmath.Point3d(ray.getOrigin()), new org.jogamp.vecmath.Vector3d(ray.getDirection()));
            // pickAllSorted lists hits nearest first, and firstOf also handles the null it gives
            // when nothing is hit.
            final org.jogamp.java3d.PickInfo info = sorted ? firstOf(tool.pickAllSorted()) : tool.pickClosest();
            if (info == null || info.getClosestIntersectionPoint() == null) {
                return null;
            }
            // the point is in the picked shape's own coordinates: brought into the world's
            final PointD3 hit = new PointD3(info.getClosestIntersectionPoint());
            info.getLocalToVWorld().transform(hit);
            return new PickNode(new Node2(hit));
        } catch (IllegalStateException | org.jogamp.java3d.CapabilityNotSetException e) {
            Log.LOGGER.debug("scene not pickable", e);
            return null;
        }
    }

    /** A pick canvas over the scene of this canvas (its root group), for picks at pixels with a tolerance. */
    public org.jogamp.java3d.utils.picking.PickCanvas getPickCanvas() {
        final org.jogamp.java3d.utils.picking.PickCanvas canvas = new org.jogamp.java3d.utils.picking.PickCanvas(this, rootGroup);
        canvas.setMode(org.jogamp.java3d.utils.picking.PickTool.GEOMETRY_INTERSECT_INFO);
        return canvas;
    }

    /** The point of the pick result nearest the camera, in world coordinates; null when it has none. */
    public PointD3 pointOf(final org.jogamp.java3d.utils.picking.PickResult result) {
        if (result == null || result.numIntersections() == 0) {
            return null;
        }
        // Of all intersections, the one nearest the eye is taken.
        final org.jogamp.java3d.utils.picking.PickIntersection hit = result.getClosestIntersection(new org.jogamp.vecmath.Point3d(getEyePosition()));
        return hit == null || hit.getPointCoordinatesVW() == null ? null : new PointD3(hit.getPointCoordinatesVW());
    }

    private static org.jogamp.java3d.PickInfo firstOf(final org.jogamp.java3d.PickInfo[] infos) {
        return infos == null || infos.length == 0 ? null : infos[0];
    }

    /** Whether the scene holds a layer of the given name (as the results of a collision check). */
    public boolean hasLayer(final String key) {
        // Reading the children of a live group throws without ALLOW_CHILDREN_READ, so false is
        // returned instead. A group that is not live is read directly.
        if (key == null || rootGroup.isLive() && !rootGroup.getCapability(org.jogamp.java3d.Group.ALLOW_CHILDREN_READ)) {
            return false;
        }
        for (int i = 0; i < rootGroup.numChildren(); i++) {
            if (key.equals(rootGroup.getChild(i).getName())) {
                return true;
            }
        }
        return false;
    }

    /** The camera transform of the scene. */
    public Transform3D getSceneTransform(final Object settings) {
        return getTransform();
    }

    /** Fills the camera's view direction, position and up vector, as {@link #getViewVectors}. */
    public void getViewFrame(final Vec3d direction, final PointD3 eye, final Vec3d up, final Object settings) {
        getViewVectors(direction, eye, up, settings);
    }

    /** The ray through a pixel, as {@link #getRay}. */
    public Vec3d pickRay(final int px, final int py, final Settings settings) {
        return getRay(px, py, settings);
    }

    /** Puts the camera to a place of the default view, looking along -z. */
    public void initView() {
        final PointD3 eye = getEyePosition();
        // The eye stays in place and looks along world -Z. keepUp is false, so world Y becomes up.
        lookAt(eye, null, new PointD3(eye.x, eye.y, eye.z - 1), null, false, false);
    }

    /** Places the camera at the point, keeping the direction it looks in. */
    public void lookAt(final PointD3 eye, final Object settings) {
        final Vec3d dir = getViewDirection();
        // The camera aims one unit ahead along its present direction, which keeps that direction
        // and its up vector.
        lookAt(eye, null, new PointD3(eye.x + dir.x, eye.y + dir.y, eye.z + dir.z), settings, true, true);
    }

    /** Readies the canvas for drawing over it: the view platform is brought to the camera placement. */
    public void prepare() {
        if (viewTransformGroup != null) {
            viewTransformGroup.setTransform(getTransform());
        }
    }

    /** Draws the scene again. */
    public void repaintScene() {
        repaint();
    }

    private FilterStyle filterStyle = FilterStyle.PLAIN;
    private boolean headerVisible = true, axesVisible = true;

    /** How the points of the scene are shaded. */
    public FilterStyle getFilterStyle() {
        return filterStyle;
    }

    public void setStyle(final FilterStyle style) {
        this.filterStyle = style == null ? FilterStyle.PLAIN : style;
        repaintScene();
    }

    /** Whether the canvas shows its header (the title of what it shows). */
    public boolean isHeaderVisible() {
        return headerVisible;
    }

    public void setHeaderVisible(final boolean visible) {
        this.headerVisible = visible;
        repaintScene();
    }

    /** Whether the canvas shows the axes of the world in a corner. */
    public boolean isAxesVisible() {
        return axesVisible;
    }

    public void setAxesVisible(final boolean visible) {
        this.axesVisible = visible;
        repaintScene();
    }

    /** Paints the drawings of the view's context that are visible in the view over the rendered frame. */
    @Override
    public void postRender() {
        // The frame is rendered by the superclass first, so the paintables are drawn over it.
        super.postRender();
        final AudioDevice view = device;
        final AppContext3 context = view == null ? null : view.getContext();
        if (context == null || context.getPaintables().isEmpty()) {
            return;
        }
        final org.jogamp.java3d.J3DGraphics2D g = getGraphics2D();
        for (final Paintable paintable : context.getPaintables()) {
            if (paintable.isVisible(view)) {
                paintable.draw(g, view.getViewType(), view);
            }
        }
        // Java 3D's flush(false) hands the drawing on without waiting for it to finish.
        g.flush(false);
    }

    /** Puts the camera back where a new canvas has it: at the origin, looking down the world's -z. */
    public void resetView() {
        final Matrix4Store home = new Matrix4Store();
        home.setIdentity();
        // The identity placement puts the eye at the origin, looking along -Z with Y up.
        setMatrix(home, null, true);
    }

    private double viewDistance = 10.0, horizontalScale = 1.0, verticalScale = 1.0;
    private boolean autoClip = true, outline, offscreen;

    /** Draws the scene again (the content changed when {@code reload}). */
    public void refresh(final boolean reload) {
        repaintScene();
    }

    /** The camera vectors, as {@link #getViewVectors}. */
    public void getViewParameters(final Vec3d direction, final PointD3 eye, final Vec3d up, final Object settings) {
        getViewVectors(direction, eye, up, settings);
    }

    public Transform3D getTransform(final Object settings) {
        return getTransform();
    }

    /** The size of the view: the height of the canvas. */
    public double getViewSize() {
        return getViewportHeight();
    }

    /** Whether the user may move the camera (the controls are unlocked). */
    public void setInteractive(final boolean interactive) {
        controls.setLocked(!interactive);
    }

    /** The distance of the camera from the point it turns around. */
    public double getZoomDistance() {
        return viewDistance;
    }

    public void setViewDistance(final double distance) {
        viewDistance = distance;
    }

    /**
     * Zooms so that the camera stands {@code radius} from the point it turns around: it moves along the
     * line to the point under the pixel (the middle of the canvas without one), which stays in place on
     * the screen; in orthographic projection the scale changes by the same ratio, in a panorama the field
     * of view does and the camera stays at the panorama's centre. The camera jumps there
     * whether or not {@code fly} asks for a flight, as the canvas has no camera animation.
     */
    public void zoomAround(final PointD2 pixel, final double radius, final boolean fly) {
        // The negated tests also reject NaN, as well as zero and negative values.
        if (!(radius > 0) || !(viewDistance > 0)) {
            return;
        }
        // With a distance of 10 and a radius of 5 the ratio is 0.5, so an eye 10 units from the
        // focus ends 5 units from it.
        final double ratio = radius / viewDistance;
        if (panoramic) {
            // a panorama is seen from its centre: its zoom is the field of view
            setFieldOfView(getFieldOfView() * ratio);
            return;
        }
        // toWorld puts the focus at viewDistance along the pixel's ray, so the eye-to-focus
        // distance becomes exactly the radius.
        final PointD3 focus = toWorld(pixel != null ? pixel : new PointD2(getWidth() / 2.0, getHeight() / 2.0));
        final PointD3 eye = getEyePosition();
        final Matrix4Store placement = getMatrix();
        placement.m03 = focus.x + (eye.x - focus.x) * ratio;
        placement.m13 = focus.y + (eye.y - focus.y) * ratio;
        placement.m23 = focus.z + (eye.z - focus.z) * ratio;
        if (getProjectionMode() == ProjectionMode.ORTHOGRAPHIC) {
            // In orthographic projection, moving the eye changes nothing on screen, so the scale
            // shrinks by the same ratio.
            setScale(scale * ratio);
        }
        viewDistance = radius;
        setMatrix(placement, null, true);
    }

    /**
     * The world point under a pixel at the distance of the point the camera turns around (on the
     * camera's plane in orthographic projection).
     */
    public PointD3 toWorld(final PointD2 pixel) {
        if (getProjectionMode() == ProjectionMode.ORTHOGRAPHIC) {
            return unproject(pixel.x, pixel.y);
        }
        final PointD3 eye = getEyePosition();
        final Vec3d ray = new Vec3d(unproject(pixel.x, pixel.y));
        ray.sub(eye);
        ray.normalize();
        // The point is eye + viewDistance · ray, at the turning distance along the pixel's ray.
        eye.scaleAdd(viewDistance, ray, eye);
        return eye;
    }

    public void setHorizontalScale(final double scale) {
        horizontalScale = scale;
    }

    public void setVerticalScale(final double scale) {
        verticalScale = scale;
    }

    /** Whether the clipping planes follow the scene (else the user fixed them, as for a section). */
    public boolean isAutoClip() {
        return autoClip;
    }

    public void setAutoClip(final boolean autoClip) {
        this.autoClip = autoClip;
    }

    public void setOutline(final boolean outline) {
        this.outline = outline;
        repaintScene();
    }

    public void setOffscreen(final boolean offscreen) {
        this.offscreen = offscreen;
    }

    /** Sets the canvas up for drawing: the default view. */
    public void initialize() {
        initView();
    }

    /** The zoom (orthographic scale) the canvas starts with. */
    public double getDefaultZoom() {
        return 10.0;
    }

    public void setZoom(final float zoom) {
        setScale(zoom);
    }

    /** The zoom (orthographic scale) of the canvas, as {@link #setZoom(float)} sets it. */
    public double getZoom() {
        return getScale();
    }

    /** Places the camera by its placement (camera to world), as {@link #setMatrix}. */
    public void setTransform(final Matrix4Store placement, final Object source, final boolean repaint) {
        setMatrix(placement, source, repaint);
    }

    /** The place of the camera, in the coordinates of the project (in world coordinates without one). */
    public PointD3 getViewPoint(final Project2 project) {
        return Project2.pointFromWorld(getEyePosition(), project);
    }

    /** Moves the camera to the point given in the coordinates of the project, keeping its direction. */
    public void setViewPoint(final PointD3 point, final Project2 project) {
        if (point != null) {
            lookAt(Project2.pointToWorld(point, project), null);
        }
    }

    /** Runs the task once the canvas is on screen (at once when it is); on the event thread when asked. */
    public void whenReady(final boolean onEventThread, final Runnable task) {
        // When asked for the event thread, the task is queued by invokeLater even if the canvas is
        // already showing, so it never runs inline.
        final Runnable run = onEventThread ? () -> javax.swing.SwingUtilities.invokeLater(task) : task;
        if (isShowing()) {
            run.run();
            return;
        }
        addHierarchyListener(new java.awt.event.HierarchyListener() {
            @Override
            public void hierarchyChanged(final java.awt.event.HierarchyEvent e) {
                // Only a change that makes the canvas show runs the task. The listener removes
                // itself first, so the task runs once.
                if ((e.getChangeFlags() & java.awt.event.HierarchyEvent.SHOWING_CHANGED) != 0 && isShowing()) {
                    removeHierarchyListener(this);
                    run.run();
                }
            }
        });
    }

    /** Lets go of the canvas: it leaves its Java 3D view and forgets its renderer and handlers. */
    public void release() {
        // The handlers are dropped, so events dispatched later reach no one.
        selectionHandlers.clear();
        renderer = null;
        final View view = getView();
        if (view != null) {
            view.removeCanvas3D(this);
        }
    }

    private PointD3 center;

    /** Centres the camera on the point (the move modes put it at the zoom distance ahead); the camera stays where it is. */
    public void setPosition(final double x, final double y, final double z, final Object settings) {
        // Only the centre is stored. The camera does not move.
        center = new PointD3(x, y, z);
    }

    /** Turns the camera to the target, keeping its place. */
    public void setTarget(final PointD3 target, final Object settings) {
        lookAt(getEyePosition(), null, target, settings, true, true);
    }

    // ---- pointer events handed on by the pick scheduler ----

    private final java.util.List<java.util.function.Consumer<ItemSelection>> selectionHandlers =
            new java.util.concurrent.CopyOnWriteArrayList<>();

    /** Adds a handler of the view's (coalesced) pointer events. */
    public void addSelectionHandler(final java.util.function.Consumer<ItemSelection> handler) {
        if (handler != null) {
            // Null handlers are not added, so the loop below never meets one.
            selectionHandlers.add(handler);
        }
    }

    /** Hands the pointer event to the view's handlers, on the Swing thread. */
    public void dispatch(final ItemSelection event) {
        if (event == null) {
            return;
        }
        final Runnable run = () -> {
            // The list copies itself on every change, so a handler may add or remove handlers
            // while this loop runs.
            for (final java.util.function.Consumer<ItemSelection> h : selectionHandlers) {
                h.accept(event);
            }
        };
        // Events already on the Swing thread are handled at once. Others are queued for it.
        if (javax.swing.SwingUtilities.isEventDispatchThread()) {
            run.run();
        } else {
            javax.swing.SwingUtilities.invokeLater(run);
        }
    }

    /** The camera the picture shows the project of the settings through: the picture itself. */
    public Picture getCamera(final Settings settings) {
        return this;
    }

    /**
     * The rays through two pixels, in the coordinates of the project of the settings (world ones
     * without settings): their origins (the eye, or the pixel on the image plane in orthographic
     * views) and their unit directions.
     */
    public void unproject(final int x1, final int y1, final int x2, final int y2, final Settings settings,
            final PointD3 origin1, final PointD3 origin2, final Vec3d direction1, final Vec3d direction2) {
        final int[][] pixels = { { x1, y1 }, { x2, y2 } };
        final PointD3[] origins = { origin1, origin2 };
        final Vec3d[] directions = { direction1, direction2 };
        for (int i = 0; i < 2; i++) {
            // In orthographic projection each ray starts at its own pixel on the camera plane. In
            // perspective both start at the eye.
            final PointD3 o = getProjectionMode() == ProjectionMode.ORTHOGRAPHIC
                    ? unprojectPixel(pixels[i][0], pixels[i][1]) : getEyePosition();
            final Vec3d d = getRay(pixels[i][0], pixels[i][1], settings);
            if (origins[i] != null) {
                origins[i].set(Project2.pointFromWorld(o, settings));
            }
            if (directions[i] != null) {
                directions[i].set(Project2.vectorFromWorld(d, settings));
                // The direction is normalized again after conversion, so it stays a unit vector
                // even if the conversion changes lengths.
                directions[i].normalize();
            }
        }
    }

    /**
     * The appearance of a lit solid named by the key and suffix (the suffix tells the view): drawn in the
     * selected style while the shape is selected or in the selection, with the material as shininess.
     */
    public static Appearance createAppearance(final String key, final boolean selected, final boolean inSelection,
            final float material, final String suffix, final String texture, final Color color, final Picture picture,
            final boolean lit) {
        // Both selected and inSelection give the SELECTED style, and the solid is opaque with
        // ambient and diffuse colour on.
        final Appearance appearance = createAppearance(1f, true, true, material,
                selected || inSelection ? HandleStyle.SELECTED : HandleStyle.UNSELECTED, texture, color, picture, lit);
        // A null key or suffix is replaced by an empty string in the name.
        appearance.setName((key == null ? "" : key) + (suffix == null ? "" : suffix));
        return appearance;
    }

    /**
     * The appearance of a lit solid: its colour (brighter in the selected or hovered style) as
     * ambient and diffuse colour where asked, the shininess, the opacity, and a texture when named.
     */
    public static Appearance createAppearance(final float opacity, final boolean ambient, final boolean diffuse,
            final float shininess, final HandleStyle style, final String texture, final Color color,
            final Picture picture, final boolean lit) {
        // A null colour becomes light grey. SELECTED and HOVERED brighten it.
        Color c = color != null ? color : Color.LIGHT_GRAY;
        if (style == HandleStyle.SELECTED || style == HandleStyle.HOVERED) {
            c = c.brighter();
        }
        final org.jogamp.vecmath.Color3f rgb = new org.jogamp.vecmath.Color3f(c.getColorComponents(null));
        final org.jogamp.vecmath.Color3f black = new org.jogamp.vecmath.Color3f();
        final Appearance appearance = new Appearance();
        if (texture != null) {
            // Only the texture is taken from the styled appearance. Without one the texture is
            // null.
            final Appearance styled = getCachedAppearance(style, texture, texture, null, c, picture, false);
            appearance.setTexture(styled != null ? styled.getTexture() : null);
        }
        // The Java 3D order is ambient, emissive, diffuse, specular, shininess. The emissive
        // colour is black and the specular a fixed grey. The shininess is clamped to Java 3D's
        // range of 1 to 128, so 0 becomes 1 and 200 becomes 128.
        final org.jogamp.java3d.Material material = new org.jogamp.java3d.Material(ambient ? rgb : black, black,
                diffuse ? rgb : black, new org.jogamp.vecmath.Color3f(0.3f, 0.3f, 0.3f), Math.max(1f, Math.min(shininess, 128f)));
        material.setLightingEnable(lit);
        appearance.setMaterial(material);
        appearance.setColoringAttributes(new org.jogamp.java3d.ColoringAttributes(rgb,
                org.jogamp.java3d.ColoringAttributes.SHADE_GOURAUD));
        // An opacity of 0.25 gives a transparency of 0.75. A negative opacity counts as 0, which
        // is fully transparent.
        if (opacity < 1f) {
            appearance.setTransparencyAttributes(new org.jogamp.java3d.TransparencyAttributes(
                    org.jogamp.java3d.TransparencyAttributes.NICEST, 1f - Math.max(0f, opacity)));
        }
        return appearance;
    }
}
