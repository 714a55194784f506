package unnamed;

import java.awt.Color;
import java.util.List;

import org.jogamp.java3d.Appearance;
import org.jogamp.java3d.ColoringAttributes;
import org.jogamp.java3d.Geometry;
import org.jogamp.java3d.Group;
import org.jogamp.java3d.LineArray;
import org.jogamp.java3d.LineAttributes;
import org.jogamp.java3d.RenderingAttributes;
import org.jogamp.java3d.Shape3D;
import org.jogamp.java3d.TransparencyAttributes;
import org.jogamp.vecmath.Color3f;

import app.math.PointF3;

/** Builds the line shapes that outlines, handles and gizmos are drawn with. */
public final class LineRenderer {

    /** Width of a line drawn with width 0. */
    static final float DEFAULT_WIDTH = 1.5f;
    /** How much wider a highlighted (hovered) line is drawn. */
    static final float HIGHLIGHT_FACTOR = 2.0f;
    /** Blend of the line colour towards white for a selected line. */
    static final float SELECTED_BLEND = 0.5f;

    private LineRenderer() {
    }

    /** The properties written in a shape's text (key / value pairs), or null for no text. */
    public static ConfigStore parse(final String text) {
        // Text of only whitespace also gives null, not an empty store.
        if (text == null || text.trim().isEmpty()) {
            return null;
        }
        return new ConfigStore(text);
    }

    public static ConfigStore parseProperties(final String text) {
        // Same as parse.
        return parse(text);
    }

    /**
     * A shape holding one line segment, or null when it is not visible.
     *
     * @param color       the line colour
     * @param highlightKey a non-empty key marks the line as highlighted (hovered); it is drawn wider
     * @param pickable    whether picking hits the line
     * @param width       the line width in pixels, 0 for the default
     * @param visible     false gives no shape
     * @param picture     the canvas the line is drawn on (may be null)
     * @param selected    a selected line is drawn lighter
     * @param behind      draw the line dashed and on top of the scene, as for edges hidden behind surfaces
     * @param name        a name kept with the shape, to tell which element it shows
     */
    public static Shape3D createLine(final double x1, final double y1, final double z1,
            final double x2, final double y2, final double z2, final Color color, final String highlightKey,
            final boolean pickable, final float width, final boolean visible, final Picture picture,
            final boolean selected, final boolean behind, final String name) {
        if (!visible) {
            return null;
        }
        final LineArray line = new LineArray(2, LineArray.COORDINATES);
        line.setCoordinate(0, new double[] { x1, y1, z1 });
        line.setCoordinate(1, new double[] { x2, y2, z2 });
        // Picking reads the geometry after the shape is live, so these capabilities must be set
        // before the shape is built; without them intersection tests fail.
        if (pickable) {
            line.setCapability(Geometry.ALLOW_INTERSECT);
            line.setCapability(LineArray.ALLOW_COORDINATE_READ);
            line.setCapability(LineArray.ALLOW_COUNT_READ);
            line.setCapability(LineArray.ALLOW_FORMAT_READ);
        }

        // A null colour draws white.
        final Color base = color != null ? color : Color.WHITE;
        final float[] rgb = base.getRGBColorComponents(null);
        if (selected) {
            for (int i = 0; i < 3; i++) {
                // Moves each channel the blend's share of the way to 1, e.g. 0.2 becomes 0.6 with
                // a blend of 0.5.
                rgb[i] += (1f - rgb[i]) * SELECTED_BLEND;
            }
        }
        final Appearance appearance = new Appearance();
        appearance.setColoringAttributes(new ColoringAttributes(new Color3f(rgb), ColoringAttributes.NICEST));
        // A width of 0 or less takes the default; a highlighted line is doubled, e.g. the default
        // 1.5 becomes 3.0.
        float w = width > 0 ? width : DEFAULT_WIDTH;
        if (highlightKey != null && !highlightKey.isEmpty()) {
            w *= HIGHLIGHT_FACTOR;
        }
        // The last argument turns antialiasing on.
        appearance.setLineAttributes(new LineAttributes(w,
                behind ? LineAttributes.PATTERN_DASH : LineAttributes.PATTERN_SOLID, true));
        // Only a colour with alpha below 255 is blended; alpha 128 gives a transparency of about
        // 0.5.
        if (base.getAlpha() < 255) {
            appearance.setTransparencyAttributes(new TransparencyAttributes(TransparencyAttributes.BLENDED,
                    1f - base.getAlpha() / 255f));
        }
        if (behind) {
            final RenderingAttributes rendering = new RenderingAttributes();
            // With the depth test off, the line is drawn over any surface in front of it.
            rendering.setDepthBufferEnable(false);
            appearance.setRenderingAttributes(rendering);
        }

        final Shape3D shape = new Shape3D(line, appearance);
        shape.setPickable(pickable);
        shape.setName(name);
        // The highlight key travels with the shape as user data.
        shape.setUserData(highlightKey);
        return shape;
    }

    /** Adds a line segment, made as by {@link #createLine}, to the group; nothing when it is not visible. */
    public static void drawLine(final Group group, final double x1, final double y1, final double z1,
            final double x2, final double y2, final double z2, final Color color, final String highlightKey,
            final boolean pickable, final float width, final boolean visible, final Picture picture,
            final boolean selected, final boolean behind, final String name) {
        final Shape3D line = createLine(x1, y1, z1, x2, y2, z2, color, highlightKey, pickable, width, visible,
                picture, selected, behind, name);
        if (line != null) {
            group.addChild(line);
        }
    }

    /** Adds the closed outline through the points to the group, one segment after the other. */
    public static void drawPolyline(final Group group, final List<PointF3> points, final Color color,
            final String highlightKey, final boolean pickable, final boolean visible, final Picture picture,
            final boolean selected, final boolean behind, final String name) {
        if (points == null || points.size() < 2) {
            return;
        }
        final int n = points.size();
        // With more than two points and a last point unlike the first, one segment more closes the
        // outline back to the first (4 distinct points give 4 segments). When the last repeats the
        // first, or there are only two points, none is added (5 points ending on the first give 4
        // segments).
        final int segments = n > 2 && !points.get(0).equals(points.get(n - 1)) ? n : n - 1;
        for (int i = 0; i < segments; i++) {
            final PointF3 a = points.get(i);
            final PointF3 b = points.get((i + 1) % n);
            // Width 0 selects the default width.
            drawLine(group, a.x, a.y, a.z, b.x, b.y, b.z, color, highlightKey, pickable, 0f, visible, picture,
                    selected, behind, name);
        }
    }

    /**
     * The ratio a drag scales a shape by: how far the mouse (x, y) is from the shape's centre on the
     * screen against how far the grabbed point was (the drag started at startX, startY when the point
     * doesn't show). Points are in the project's coordinates; -1 when no ratio can be told.
     */
    public static double dragRatio(final int startX, final int startY, final int x, final int y,
            final Picture picture, final app.math.PointD3 grabbed, final app.math.PointD3 center,
            final Settings settings) {
        if (picture == null || center == null)
            return -1;
        final app.math.PointD2 c = picture.toScreen(Project2.pointToWorld(center, settings));
        app.math.PointD2 g = grabbed != null ? picture.toScreen(Project2.pointToWorld(grabbed, settings)) : null;
        // When the grabbed point is not given or doesn't project onto the screen (NaN), the drag's
        // start stands for it.
        if (g == null || Double.isNaN(g.x) || Double.isNaN(g.y))
            g = new app.math.PointD2(startX, startY);
        if (Double.isNaN(c.x) || Double.isNaN(c.y))
            return -1;
        final double from = Math.hypot(g.x - c.x, g.y - c.y);
        // A grabbed point on the centre would divide by zero. Grabbed 50 px from the centre and
        // mouse 100 px away give 2.0.
        return from < 1e-9 ? -1 : Math.hypot(x - c.x, y - c.y) / from;
    }

    /**
     * Adds the line through the points (back to the first when closed) to the group, its segments
     * made as by {@link #createLine}; drawn behind the scene when transparent.
     */
    public static void draw(final Group group, final List<PointF3> points, final Color color, final String highlightKey,
            final boolean closed, final boolean pickable, final float width, final boolean hidden, final Picture picture,
            final boolean selected, final boolean transparent, final String name) {
        if (points == null || points.size() < 2) {
            return;
        }
        // When closed, the last segment runs from the last point back to the first through the
        // modulo; when open, i stops at n - 2, so the modulo never wraps.
        final int n = points.size(), segments = closed ? n : n - 1;
        for (int i = 0; i < segments; i++) {
            final PointF3 a = points.get(i), b = points.get((i + 1) % n);
            // Hidden segments are passed on as not visible, so nothing is added. A transparent
            // line is drawn as behind: dashed and without the depth test.
            drawLine(group, a.x, a.y, a.z, b.x, b.y, b.z, color, highlightKey, pickable, width, !hidden, picture,
                    selected, transparent, name);
        }
    }
}
