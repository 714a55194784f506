package unnamed;

import app.math.Matrix4Store;
import app.math.PointD3;
import app.math.Vec3d;

/**
 * The 3D view of a document: a {@link Viewer3D} that shows the scene of one calibration node,
 * can be centred on a point and remembers the id and type it is saved under.
 */
public class SceneView extends Viewer3D {

    private static final double DEFAULT_DISTANCE = 10.0;

    private BaseCalibration shownNode;
    /**
     * −1 means no index is selected.
     */
    private int selectedIndex = -1;
    private String viewId;
    private String viewTypeName;
    private boolean interactive;

    public SceneView(final AppContext3 context, final FilterType type, final String label) {
        super(context, type, true, label);
    }

    /** Shows the scene of a node, centred on a point of it if one is given. */
    public void showNode(final BaseCalibration node, final PointD3 location, final Object source) {
        this.shownNode = node;
        // An index belongs to the scene it was chosen in, so a new node clears it.
        this.selectedIndex = -1;
        if (location != null) {
            // −1 keeps the camera's current depth to the point.
            centerOn(location, source, -1);
        }
        repaint();
    }

    public BaseCalibration getShownNode() {
        return shownNode;
    }

    /** The calibration node whose scene is shown, or null. */
    public BaseCalibration getBaseCalibration() {
        return shownNode;
    }

    /** The calibration node at the root of the shown scene, or null. */
    public BaseCalibration getRootNode() {
        return shownNode;
    }

    /** Draws the shown scene again, after its settings changed. */
    public void refreshView() {
        update(true);
        refresh();
    }

    /** Whether the view is showing a node on screen. */
    public boolean isOpen() {
        // Both a node and being on screen are needed.
        return shownNode != null && isShowing();
    }

    /** Stops showing any node. */
    public void clear() {
        this.shownNode = null;
        this.selectedIndex = -1;
        repaint();
    }

    public ViewerSettings getViewerSettings() {
        return ViewerSettings.getInstance();
    }

    /**
     * Turns nothing but moves the camera so that it looks at the target, at the given distance, or
     * at the distance it had along its view direction when {@code distance} is not positive.
     */
    public void centerOn(final PointD3 target, final Object source, final int distance) {
        final Picture canvas = getCanvas();
        if (canvas == null || target == null) {
            return;
        }
        // The orientation of the camera is kept; only its position is replaced.
        final Matrix4Store placement = canvas.getMatrix();
        final Vec3d dir = canvas.getViewDirection();
        double d = distance;
        if (d <= 0) {
            // Depth along the view: (target − eye) · direction. For example, eye (0,0,0),
            // direction (0,0,−1) and target (1,2,−8) give d = 8. The new eye is target − direction
            // × 8 = (1,2,0).
            final Vec3d toTarget = new Vec3d(target);
            toTarget.sub(canvas.getEyePosition());
            d = toTarget.dot(dir);
            // A target level with or behind the camera, or a NaN depth, falls back to the default
            // distance.
            if (!(d > 0)) {
                d = DEFAULT_DISTANCE;
            }
        }
        placement.setTranslation(new Vec3d(target.x - dir.x * d, target.y - dir.y * d, target.z - dir.z * d));
        canvas.setMatrix(placement, source, true);
    }

    /** Centres the view on a point with the given zoom (world units across the view). */
    public void setView(final PointD3 target, final Object source, final float zoom) {
        final Picture canvas = getCanvas();
        if (canvas == null) {
            return;
        }
        // A zoom that is not positive leaves the scale as it was.
        if (zoom > 0) {
            canvas.setScale(zoom);
        }
        centerOn(target, source, -1);
    }

    /** The canvas whose camera shows the scene. */
    public Picture getCamera() {
        return getCanvas();
    }

    /** The zoom of the view: world units shown across it. */
    public double getScale() {
        final Picture canvas = getCanvas();
        return canvas == null ? 0.0 : canvas.getScale();
    }

    /** Shows the scene with a wide field of view (twice the default, at most 120 degrees) or with the default one. */
    public void setWide(final boolean wide) {
        final Picture canvas = getCanvas();
        final double fov = canvas.getDefaultFieldOfView();
        // For example, a default of 45° gives 90°, while 70° would give 140° and is capped at
        // 120°.
        canvas.setFieldOfView(wide ? Math.min(Math.toRadians(120), 2 * fov) : fov);
        repaint();
    }

    /** A compact view shows neither its title nor its border. */
    public void setCompact(final boolean compact) {
        setShowTitle(!compact);
        setShowBorder(!compact);
    }

    /**
     * Moves the view so that the point of the space shows shifted by (dx, dy) pixels from the view's
     * centre (dy counted downwards, as on screen).
     */
    public void draw(final PointD3 point, final Project2 space, final float dx, final float dy) {
        final Picture canvas = getCanvas();
        final double pixelsPerUnit = canvas.getScaleX();
        if (point == null || !(pixelsPerUnit > 0)) {
            return;
        }
        // Centring on a point shifted the opposite way makes the given point show at the offset.
        // For example, at 50 px per unit, dx = 100 centres 2 units left of it, so it shows 100 px
        // right of centre. y is added because screen y runs down. z is kept.
        final PointD3 target = new PointD3(point.x - dx / pixelsPerUnit, point.y + dy / pixelsPerUnit, point.z);
        centerOn(target, space, -1);
    }

    /**
     * Shows only what lies between the two distances from the camera (clipping the rest), keeping
     * the zoom of the view at the given scale. Whether the range holds anything.
     */
    public boolean selectRange(final double min, final double max, final double scale) {
        // Rejects empty, inverted or NaN ranges, and ranges wholly behind the camera.
        if (!(max > min) || max <= 0) {
            return false;
        }
        final Picture canvas = getCanvas();
        canvas.setFarClip(max);
        // The near clip stays at least max / 10000, so a zero or negative min never gives a zero
        // near plane. For example, max 1000 gives a near clip of at least 0.1.
        canvas.setNearClip(Math.max(min, max * 1e-4));
        if (scale > 0) {
            canvas.setScale(scale);
        }
        return true;
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    public void setSelectedIndex(final int index) {
        this.selectedIndex = index;
    }

    public void setViewId(final String viewId) {
        this.viewId = viewId;
    }

    public void setViewType(final String viewTypeName) {
        this.viewTypeName = viewTypeName;
    }

    public boolean isInteractive() {
        return interactive;
    }

    public void setInteractive(final boolean interactive) {
        this.interactive = interactive;
    }
}
