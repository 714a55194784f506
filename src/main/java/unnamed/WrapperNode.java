/*
 * Base for a node that wraps one child node and mostly forwards to it. setChild stores the child
 * and takes its transform, and updateBounds builds local and world boxes from the child's box.
 * contains, distance, intersects and getOpacity delegate to the child, or return a fixed value
 * when there is none. createSceneNode places the child's geometry relative to this node's display
 * transform. Text persistence goes through toLines and readLines; binary persistence writes and
 * reads the matrix, transparency, a child flag and the child, in that order.
 */
package unnamed;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import app.math.Matrix4;
import app.math.Matrix4Store;
import app.math.Point3Api;
import app.math.PointD3;
import app.math.PointF3;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Composite;
import java.awt.Graphics2D;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.jogamp.java3d.BranchGroup;
import org.jogamp.java3d.Shape3D;
import org.jogamp.java3d.TransformGroup;

public abstract class WrapperNode extends Node4 {
    /**
     * Null means undefined: isDefined, hasGeometry and getAnchorPoint all depend on it.
     */
    @Nullable
    protected Node4 child;

    /**
     * Set by updateBounds only when the local box is non-empty, and returned by getExtent.
     */
    protected float extent;

    /**
     * Both are null after updateBounds when there is no child.
     */
    protected BoundingBox2 localBounds, worldBounds;

    /**
     * Copied from fixed slots of lookupStrings in the static block; childBlockStart and
     * childBlockEnd use slots 11 and 8, the same slots toLines writes around the child's lines.
     */
    protected static final String tableString15;
    protected static final String tableString9;
    protected static final String tableString14;
    protected static final String tableString12;
    protected static final String tableString5;
    protected static final String tableString6;
    protected static final String childBlockEnd;
    protected static final String childBlockStart;

    /**
     * Twenty-slot table that readLines, toLines, writeData and read index directly.
     */
    private static final String[] lookupStrings;

    static {
        final String[] strings = new String[20];
        // Pre-filling keeps slots that unpack does not reach non-null.
        java.util.Arrays.fill(strings, "");
        // The first table starts at slot 0 with a first entry length of 2 and key 62; the count it
        // returns is where the second table, with a first length of 15 and key 71, begins.
        final int count = unpack("", 2, 62, strings, 0);

        unpack("", 15, 71, strings, count);

        lookupStrings = strings;

        final String[] lookupStringsRef = WrapperNode.lookupStrings;

        tableString12 = lookupStringsRef[12];
        tableString15 = lookupStringsRef[15];
        childBlockEnd = lookupStringsRef[8];
        tableString9 = lookupStringsRef[9];
        tableString6 = lookupStringsRef[6];
        tableString14 = lookupStringsRef[14];
        tableString5 = lookupStringsRef[5];
        childBlockStart = lookupStringsRef[11];
    }

    // Splits a packed table into length-prefixed entries and decodes each one
    private static int unpack(
        final String packed,
        int length,
        final int key,
        final String[] out,
        int count
    ) {
        // The first entry's length comes from the caller. After each entry, the next char's code
        // gives the length of the following entry. Returns the next free slot.
        int pos = 0;

        if (packed.length() == 0) return count;
        while (true) {
            out[count++] = decode(packed.substring(pos, pos + length), key);
            pos += length;

            if (pos >= packed.length()) {
                return count;
            }

            length = packed.charAt(pos);
            pos++;
        }
    }

    // XOR-decodes one entry of the packed table
    private static String decode(final String segment, final int key) {
        final char[] chars = segment.toCharArray();
        int i = 0;

        if (chars.length > 0)
        do {
            // Same scheme as SphericalCap's decode: each char is XORed with the key combined with
            // a mask that repeats every seven positions.
            final int mask;

            switch (i % 7) {
            case 0:
                mask = 121;

                break;
            case 1:
                mask = 115;

                break;
            case 2:
                mask = 55;

                break;
            case 3:
                mask = 75;

                break;
            case 4:
                mask = 30;

                break;
            case 5:
                mask = 56;

                break;
            default:
                mask = 86;

                break;
            }

            chars[i] = (char) (chars[i] ^ (key ^ mask));
            i++;
        }
        while (i < chars.length);

        return new String(chars).intern();
    }

    /**
     * Hook checked by createSceneNode; the child's geometry is added only when it returns true.
     */
    protected boolean shouldDrawChild() {
        return true;
    }

    protected @Nullable
    Node4 getChild() {
        return child;
    }

    /**
     * Null without a child; otherwise the product of this node's inverse transform and the child's
     * transform, in that array order.
     */
    protected Matrix4 ownThenChildBounds() {
        if (child == null) {
            return null;
        }

        return new Matrix4(ArrayUtils.multiply(new Matrix4Store[] {
            getInverseTransform(),
            child.getTransform()
        }));
    }

    /**
     * Roles swapped from ownThenChildBounds: the child's inverse transform, then this node's
     * transform.
     */
    protected Matrix4 childThenOwnBounds() {
        if (child == null) {
            return null;
        }

        return new Matrix4(ArrayUtils.multiply(new Matrix4Store[] {
            child.getInverseTransform(),
            getTransform()
        }));
    }

    protected WrapperNode() {
        super();
    }

    protected WrapperNode(
        @Deprecated @Nullable final AppContext3 appContext,
        @Deprecated @Nullable final Settings settings
    ) {
        super(
            appContext, settings
        );

        initState(0L, false);
        // The same 0.2 tolerance is given to each child in setChild.
        setTolerance(0.2f, false);
    }

    @Override
    public void invalidate() {
        super.invalidate();
        // Invalidation is passed on to the child through getChild.
        getChild().invalidate();
    }

    protected final void setChild(@Nullable final Node4 n) {
        child = n;

        if (child != null) {
            child.setTolerance(0.2f, false);
        }

        // The wrapper's transform is rebuilt from the child's, or set to null when the child is
        // cleared, so attaching a child moves the wrapper onto it.
        setTransform(
            child == null
                ? null
                : new Matrix4Store(child.getTransform())
        );
    }

    @Override
    public boolean isEditable() {
        return false;
    }

    public boolean hasChild() {
        return child != null;
    }

    @Override
    public PointF3 getAnchorPoint() {
        // A node without a child has no anchor.
        if (!isDefined()) {
            return null;
        }

        return super.getAnchorPoint();
    }

    @Override
    public boolean isDefined() {
        return hasChild();
    }

    @Override
    public void updateBounds() {
        final int[] outline = SurfaceOutline.getState();

        setTransform(getTransform());

        final Matrix4Store spatial = getTransform();

        // Cleared first, so a node without a child ends with null boxes.
        localBounds = null;
        worldBounds = null;

        if (!isDefined()) {
            return;
        }

        localBounds = new BoundingBox2();
        worldBounds = new BoundingBox2();

        // The do-while(false) lets break skip the origin step.
        do {
            if (child != null) {
                child.prepare();
                child.updateBounds();

                localBounds.extend(child.getBoundingBox());

                worldBounds = localBounds.transformed(spatial == null ? null : new Matrix4Store(spatial));

                // With an outline state the boxes cover only the child. Without one, the local
                // origin is added to the local box and its transformed position to the world box.
                if (outline != null) {
                    break;
                }
            }

            final PointF3 point = new PointF3(0, 0, 0);

            localBounds.expand((Point3Api) point);

            spatial.transform(point);

            worldBounds.expand((Point3Api) point);
        }
        while (false);

        if (BoundingBox2.isNonEmpty(localBounds)) {
            // Sizes 2, 4 and 3 at scale 1 give 1.1 × min(2, max(4, 3)) = 2.2.
            extent = getScale() * 1.1f * (float) Math.min(localBounds.getSizeX(), Math.max(localBounds.getSizeY(), localBounds.getSizeZ()));
        }

        onBoundsChanged();
    }

    @Override
    public void refresh() {
        // Bounds are rebuilt before the node is flagged as modified.
        updateBounds();
        setModified(true);
    }

    @Override
    public float getOpacity() {
        return child != null
            ? child.getOpacity()
            : 1;
    }

    @Override
    public BranchGroup createSceneNode(final Picture ctx) {
        // Without a context or a child, no scene node is produced.
        if (ctx == null || child == null) {
            return null;
        }

        final Matrix4 childMatrix = child.getDisplayTransform();
        // The child is placed relative to the wrapper: the inverse of this node's display
        // transform is multiplied by the child's display transform, in that array order.
        final Matrix4 matrix = ArrayUtils.invert(getDisplayTransform());
        final Matrix4 array = ArrayUtils.multiply(new Matrix4[] {
            matrix,
            childMatrix
        });

        final BranchGroup bg = new BranchGroup();
        final TransformGroup tg = SceneLookup.createTransformGroup(array, false);

        // User data on both the group and the shape is this wrapper, not the child.
        tg.setUserData(this);
        bg.addChild(tg);

        if (shouldDrawChild()) {
            final Object childGeom = child.getRenderGeometry();

            if (childGeom != null) {
                final Shape3D shape = new Shape3D();

                ShapeFactory.setGeometry(shape, childGeom);

                shape.setCapability(13);
                shape.setCapability(15);

                shape.setUserData(this);
                // Pickability follows the child, while the appearance uses this wrapper's
                // material, transparency, style and colour.
                shape.setPickable(child.isPickable());

                final boolean isLeaf = isLeaf();
                final boolean isPicked = isPicked();

                shape.setAppearance(Picture.createAppearance(
                    getMaterial(),
                    isLeaf,
                    isPicked,
                    getTransparency(),
                    getStyleFor(ctx != null ? ctx.getView() : null),
                    null,
                    getColor(),
                    ctx,
                    true
                ));

                tg.addChild(shape);
            }
        }

        return bg;
    }

    @Override
    public void drawOverlay(
        final Picture picture,
        final Graphics2D g
    ) {
        AppContext4.ensureReady();

        final boolean isPicked = isHighlighted(picture.getView(), false, true);

        Picture.applyHandleStyle(HandleStyle.SELECTED_VERTEX, "", getLayer(), null, picture);

        final Color color = Color.DARK_GRAY;
        final ConstraintDrawer transform = ConstraintDrawer.getInstance();
        final boolean isVertexEnabled = !transform.hideVertices;

        // Axis guides need focus, DEFAULT transform mode and a non-empty local box; each line is
        // drawn only when the drawer hides vertices.
        if (isFocused() && transform.mode == TransformMode.DEFAULT && BoundingBox2.isNonEmpty(localBounds)) {
            final Matrix4Store spatial = new Matrix4Store(getWorldMatrix());
            // Each pair spans the local box size along one axis, centred on the local origin: size
            // X 4 gives −2 to 2 on x, mapped through the world matrix.
            final PointD3 xyz = new PointD3(0.5 * localBounds.getSizeX(), 0, 0);
            final PointD3 nxyz = new PointD3(-0.5 * localBounds.getSizeX(), 0, 0);
            final PointD3 xyz2 = new PointD3(0, 0.5 * localBounds.getSizeY(), 0);
            final PointD3 nxyz2 = new PointD3(0, -0.5 * localBounds.getSizeY(), 0);
            final PointD3 xyz3 = new PointD3(0, 0, 0.5 * localBounds.getSizeZ());
            final PointD3 nxyz3 = new PointD3(0, 0, -0.5 * localBounds.getSizeZ());
            // Dashed stroke with dash length 5, 1.5 wide when highlighted and 0.5 otherwise.
            final BasicStroke stroke = new BasicStroke(
                isPicked ? 1.5f : 0.5f,
                BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER, 5,
                new float[] {
                    5
                }, 0
            );
            final Composite composite = null;

            if (!isVertexEnabled) {
                final PointD3 m = ArrayUtils.transformPoint(spatial, nxyz);
                final PointD3 n = ArrayUtils.transformPoint(spatial, xyz);

                EnvironmentUtil.drawLine(
                    m.x, m.y, m.z, n.x, n.y, n.z,
                    false, false, 0.0,
                    true, true,
                    Color.RED, Color.RED,
                    null, stroke, null, composite, picture, g
                );
            }

            if (!isVertexEnabled) {
                final PointD3 m = ArrayUtils.transformPoint(spatial, nxyz2);
                final PointD3 n = ArrayUtils.transformPoint(spatial, xyz2);

                EnvironmentUtil.drawLine(
                    m.x, m.y, m.z, n.x, n.y, n.z,
                    false, false, 0.0,
                    true, true,
                    Color.GREEN, Color.GREEN,
                    null, stroke, null, composite, picture, g
                );
            }

            if (!isVertexEnabled) {
                final PointD3 m = ArrayUtils.transformPoint(spatial, nxyz3);
                final PointD3 n = ArrayUtils.transformPoint(spatial, xyz3);

                EnvironmentUtil.drawLine(
                    m.x, m.y, m.z, n.x, n.y, n.z,
                    false, false, 0.0,
                    true, true,
                    Color.BLUE, Color.BLUE,
                    null, stroke, null, composite, picture, g
                );
            }
        }

        // The base overlay is drawn after the guides.
        super.drawOverlay(picture, g);
    }

    @Override
    public void readLines(
        final List<String> path,
        final Context2 context
    ) {
        // Lines of the matrix kind parse into this matrix, which becomes the transform after the
        // loop.
        final Matrix4 matrix = ArrayUtils.createMatrix();

        // Any previous child is dropped before parsing.
        child = null;

        final int[] outline = SurfaceOutline.getState();
        final List<String> childLines = new ArrayList<>();

        boolean collecting = false;

        final Iterator<String> iterator = path.iterator();
        // without an outline state the first line is taken without a hasNext check
        boolean checked = outline != null;

        while (!checked || iterator.hasNext()) {
            checked = true;

            final String line = iterator.next();
            // The separator from slot 0 splits each line, and the first token decides its kind.
            final String[] args = line.split(lookupStrings[0]);
            final String key = args[0];

            final boolean matrixLine = key.equals(lookupStrings[17])
                || key.equals(lookupStrings[2])
                || key.equals(lookupStrings[10])
                || key.equals(lookupStrings[16]);
            final boolean childStart = key.equals(lookupStrings[18]);
            final boolean childEnd = key.equals(lookupStrings[7]);

            if (matrixLine) {
                // While collecting, matrix lines are skipped entirely: they are neither applied to
                // the wrapper nor added to childLines.
                if (collecting) {
                    continue;
                }

                ArrayUtils.parseInto(args, matrix);

                // With an outline state each kind of line is handled only by its own branch.
                // Without one, the flow falls through, so a matrix or start line also ends
                // collection and triggers a child parse.
                if (outline != null) {
                    continue;
                }
            }

            if (matrixLine || childStart) {
                collecting = true;

                if (outline != null) {
                    continue;
                }
            }

            if (matrixLine || childStart || childEnd) {
                collecting = false;
                // childLines grows across the whole input and is never cleared, so each parse sees
                // every line collected so far.
                child = LayerLoader.parse(childLines, getAppContext());

                if (outline != null) {
                    continue;
                }
            }

            if (collecting) {
                childLines.add(line);
            }
        }

        // Runs after the loop, so the last matrix lines parsed decide the transform.
        setTransform(new Matrix4Store(matrix));
        updateBounds();
        setModified(true);
    }

    @Override
    public List<String> toLines() {
        // Matrix lines come first; the child block follows only when there is a child.
        final List<String> list = ArrayUtils.formatLines(getMatrix());

        if (child != null) {
            // Block layout: a start marker, a line carrying the child's type id, a further marker,
            // the child's own lines (skipped when null), then two closing lines.
            list.add(lookupStrings[11]);
            list.add(lookupStrings[13] + String.valueOf(child.getTypeId()));
            list.add(lookupStrings[19]);

            final List<String> childList = child.toLines();

            if (childList != null) {
                list.addAll(childList);
            }

            list.add(lookupStrings[4]);
            list.add(lookupStrings[8]);
        }

        return list;
    }

    @Override
    public void writeData(@NotNull final WriterOptions options) {
        try {
            final DataOutputStream os = options.getOutput();
            final boolean childPresent;

            try {
                // Binary layout is matrix, transparency float, child-present boolean, then the
                // child's data; read consumes them in the same order.
                ArrayUtils.writeMatrix(new Matrix4(getTransform()), os, options.getEncoding(), options.getHeader());

                os.writeFloat(getTransparency());

                childPresent = child != null;
            }
            catch (final Exception e) {
                // wrapException returns its argument, so the original exception reaches the outer
                // catch.
                throw wrapException(e);
            }

            os.writeBoolean(childPresent);

            if (child != null) {
                child.writeTo(options);
            }
        }
        catch (final Exception e) {
            // Failures are logged, not thrown, and output already written stays in the stream.
            Log.LOGGER.error(lookupStrings[3] + Log.stackTraceOf(e));
        }
    }

    @Override
    public boolean read(
        final DataInputStream inputStream,
        final String encoding,
        final String header
    ) {
        try {
            final Matrix4 matrix = ArrayUtils.readMatrix(inputStream, false);

            try {
                // A null matrix leaves the current transform unchanged.
                if (matrix != null) {
                    setTransform(new Matrix4Store(matrix));
                }
            }
            catch (final Exception e) {
                throw wrapException(e);
            }

            try {
                setTransparency(inputStream.readFloat());

                child = null;

                if (inputStream.readBoolean()) {
                    // setChild replaces the transform just read with one built from the loaded
                    // child's transform, and the child is then moved onto this node's layer.
                    setChild(LayerLoader.loadFrom(
                        inputStream,
                        getAppContext(),
                        encoding,
                        header,
                        null
                    ));

                    child.setLayer(getLayer(), false, false);
                }
            }
            catch (final Exception e) {
                throw wrapException(e);
            }

            updateBounds();
            setModified(true);

            return true;
        }
        catch (final Exception e) {
            // Any failure is logged and reported as false, and fields set before the failure keep
            // their new values.
            Log.LOGGER.error(lookupStrings[1] + e.toString());
            Log.LOGGER.error(Log.stackTraceOf(e));
            return false;
        }
    }

    /**
     * No-op for a wrapper.
     */
    @Override
    public void reset() {
    }

    /**
     * No-op for a wrapper.
     */
    @Override
    public void setExpanded(final boolean p) {
    }

    @Override
    public boolean isGroup() {
        return true;
    }

    @Override
    public boolean contains(
        final double x,
        final double y,
        final double z
    ) {
        // Without a child no point is inside.
        return child == null
            ? false
            : child.contains(x, y, z);
    }

    @Override
    public double distance(
        final double x,
        final double y,
        final double z
    ) {
        // Without a child the distance is infinite, so it ranks behind any finite distance.
        return child == null
            ? Double.POSITIVE_INFINITY
            : child.distance(x, y, z);
    }

    @Override
    public boolean intersects(final BoundingBox2 b) {
        // && binds tighter than ?:, so delegation needs both a child and a non-empty box.
        return child != null
            && BoundingBox2.isNonEmpty(b)
                ? child.intersects(b)
                : false;
    }

    @Override
    public boolean hasGeometry() {
        return isDefined();
    }

    @Override
    public float getExtent() {
        return extent;
    }

    /**
     * Returns the same instance, so the caller's throw rethrows the original exception unchanged.
     */
    private static Exception wrapException(final Exception e) {
        return e;
    }
}
