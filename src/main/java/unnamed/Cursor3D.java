/*
 * Keeps a 3D cursor position and moves it by direct placement, by projecting a direction from the
 * scene centre, or along the line through that centre. It also builds a Java3D indicator made of a
 * translucent sphere and a connecting line. The constructor replaces the field defaults with
 * values from the host's config store. Each successful move changes the shared position object and
 * then dispatches PROPAGATE_CURSOR3D_CHANGE through the host. Projection and radial moves need a
 * scene with a root from setSceneNode, and without one they return having done nothing.
 */
package unnamed;

import java.awt.Color;
import java.util.ArrayList;

import app.math.Color3f2;
import app.math.PointD3;
import app.math.Vec3d;
import org.jogamp.java3d.Appearance;
import org.jogamp.java3d.BranchGroup;
import org.jogamp.java3d.LineAttributes;
import org.jogamp.java3d.Material;
import org.jogamp.java3d.Transform3D;
import org.jogamp.java3d.TransformGroup;
import org.jogamp.java3d.TransparencyAttributes;
import org.jogamp.java3d.utils.geometry.Sphere;

/*
 * Cursor3D: a 3D cursor that can be placed at a point or projected from a
 * direction, drawn as a translucent sphere with a connecting line.
 */
public class Cursor3D {
    /**
     * Sphere material colour used for its ambient, diffuse and specular terms in buildIndicator.
     * loadSettings overwrites it.
     */
    private Color3f2 warmColor = new Color3f2( 1.0f, 0.9529412f, 0.60784316f );
    private Color3f2 lineColor = new Color3f2( 0.0f, 1.0f, 0.0f );

    /**
     * A null colour is ignored. Otherwise the colour's red, green and blue integer components are
     * passed to lineColor.set.
     */
    public void setColor(Color c) {
        if (c != null) {
            lineColor.set(c.getRed(), c.getGreen(), c.getBlue());
        }
    }
    /**
     * These defaults matter only as the fallbacks that loadSettings passes to getDouble.
     */
    private double shininess = 64.0;
    private double transparency = 0.6f;

    /*
     * Sphere radius of the cursor marker.
     */
    private double radius = 0.02f;

    /*
     * LineAttributes width for connector geometry (pixels, Java3D convention).
     */
    private double lineWidth = 2.0;
    /**
     * The start and end points are read only by the diagnostic logging in projectOnto.
     */
    private PointD3 startPoint = new PointD3( 0.0D, 0.0D, 0.0D );
    private PointD3 endPoint = new PointD3( 0.0D, 0.0D, 0.0D );
    /**
     * Shared mutable position. Every move writes into this object instead of replacing it, so a
     * reference returned by getPosition follows the cursor.
     */
    private PointD3 position = new PointD3( 0.0D, 0.0D, -1.0D );
    private AppContext3 host;
    /**
     * Stays null until setSceneNode accepts a scene. The projection and radial moves check for
     * this and return early.
     */
    private AudioDevice sceneNode = null;
    protected ArrayList<Picture> attachments;

    /** Returns the current 3D position. */
    public PointD3 getPosition() {
        return position;
    }

    /** Returns the distance from the cursor to the scene center. */
    public double getDistanceToCenter() {
        // Needs a scene set first, because with sceneNode null this dereference throws
        // NullPointerException.
        return Geometry2.distance(position, sceneNode.getRoot().getCenter(null));

    }

    /** Returns the scene wrapper reference. */
    public AudioDevice getSceneNode() {
        return sceneNode;
    }

    /** Sets the start point. */
    public void setStartPoint(PointD3 point) {
        this.startPoint.set(point);
    }

    public Cursor3D(AppContext3 appContext3 ) {
        attachments = new ArrayList<>();
        host = appContext3;
        loadSettings(host.getSettings());
        // When the counter state is 0, this installs a names array with three null entries. A
        // non-null names array changes the branches taken in updatePosition, projectOnto logging
        // and buildIndicator.
        if (Counter.getState() == 0) {
            CursorSpec.setNames(new String[3]);
        }
    }

    /**
     * The colours are read without fallbacks, while each numeric setting falls back to the field's
     * current default.
     */
    private void loadSettings(ConfigStore<?, ?> configStore) {
        warmColor = configStore.getValue(s(7), Color3f2.class);
        lineColor = configStore.getValue(s(0), Color3f2.class);
        shininess = configStore.getDouble(s(9), shininess);
        transparency = configStore.getDouble(s(3), transparency);
        radius = configStore.getDouble(s(5), radius);
        lineWidth = configStore.getDouble(s(2), lineWidth);
    }

    /** Sets the scene wrapper representing the scene (3D). */
    public void setSceneNode(AudioDevice audioDevice) {
        // Rejects null, the current scene and any scene without a root. An accepted scene
        // therefore had a root when it was set, which the later getRoot calls rely on.
        if (sceneNode != audioDevice && audioDevice != null && audioDevice.getRoot() != null) {
            sceneNode = audioDevice;
        }
    }

    /** Moves the cursor to the given world-space point. */
    public void moveTo(PointD3 point, Project2 project2 ) {
        // A null point is ignored silently, and no change is dispatched.
        if (point == null) {
            return;
        }
        moveTo(point.x, point.y, point.z, project2);
    }

    /** Moves the cursor to the given coordinates in the specified coordinate system. */
    public void moveTo(double x, double y, double z, Project2 coordSystem ) {
        // Converts the coordinates through the given coordinate system first, then stores them and
        // notifies the host.
        PointD3 targetPosition = Project2. toPoint(x, y, z, coordSystem);
        position.set(targetPosition);
        host.dispatch(ActionType.PROPAGATE_CURSOR3D_CHANGE, null);
    }

    /** Moves the cursor to where the given direction from the scene center meets the cursor's horizontal plane. */
    public void projectOnto(Vec3d normalized, Project2 checkPoint ) {
        String[] cursorNames = CursorSpec.getNames();
        if (sceneNode == null) {
            return;
        } else if (sceneNode.getRoot() == null) {
            return;
        }
        // Declared outside the try block so that the catch block can log how far the computation
        // got.
        Vec3d projected = null;
        try {
            projected = new Vec3d( normalized);
            projected = Project2.transform(projected, checkPoint);
            // Normalised after the transform so that only the direction reaches the intersection.
            projected.normalize();
            PointD3 sceneCenter = sceneNode.getRoot().getCenter(null);
            // Intersects the horizontal plane through (0, position.y, 0) with normal +Y with the
            // ray from the scene centre along the projected direction, so the cursor keeps its
            // height.
            PointD3 intersection = Geometry2.intersect(new PointD3(0.0D, position.y, 0.0D), new Vec3d(0.0D, 1.0D, 0.0D), sceneCenter, projected);
            // A null intersection leaves the position unchanged and dispatches nothing.
            if (intersection != null) {
                position.set(intersection);
                host.dispatch(ActionType.PROPAGATE_CURSOR3D_CHANGE, null);
            }
        } catch (Exception e) {
            Log.LOGGER.debug(Log.describe(e));
            Log.LOGGER.debug(s(8));
            Log.LOGGER.debug(new StringBuilder( s(15)).append(normalized).toString());
            Log.LOGGER.debug(projected == null ? s(17) : new StringBuilder( s(4)).append(projected).toString());
            Log.LOGGER.debug(position == null ? s(12) : new StringBuilder( s(10)).append(position).toString());
            if (startPoint == null) {
                Log.LOGGER.debug(s(16));
            }
            // When the names array is null, each value is logged even when it is null.
            if (startPoint != null || cursorNames == null) {
                Log.LOGGER.debug(new StringBuilder( s(11)).append(startPoint).toString());
            }
            if (endPoint == null) {
                Log.LOGGER.debug(s(6));
            }
            if (endPoint != null || cursorNames == null) {
                Log.LOGGER.debug(new StringBuilder( s(1)).append(endPoint).toString());
            }
            // Scene-centre logging stops at the first missing root or centre, unless the names
            // array is null.
            boolean logCenter = true;
            if (sceneNode.getRoot() == null) {
                Log.LOGGER.debug(s(18));
                logCenter = cursorNames == null;
            }
            if (logCenter) {
                if (sceneNode.getRoot().getCenter(null) == null) {
                    Log.LOGGER.debug(s(14));
                    logCenter = cursorNames == null;
                }
                if (logCenter) {
                    Log.LOGGER.debug(new StringBuilder( s(13)).append(sceneNode.getRoot().getCenter(null)).toString());
                }
            }
            if (e.getMessage() != null) {
                Log.LOGGER.error(e.getMessage());
            }
        }
    }

    /** Changes the cursor's distance from the scene center by the given amount. */
    public void extendFromCenter(double unit ) {
        if (sceneNode == null) {
            return;
        }
        // The direction is kept and the distance changes by unit. Example: centre at the origin,
        // position (3,4,0), distance 5 and unit 1 give 6 along (0.6,0.8,0), so the new position is
        // (3.6,4.8,0).
        PointD3 center = sceneNode.getRoot().getCenter(null);
        double distance = Geometry2.distance(position, center);
        distance += unit;
        Vec3d direction = new Vec3d(position.x - center.x, position.y - center.y, position.z - center.z);
        direction.normalize();
        position.set(center.x + distance * direction.x, center.y + distance * direction.y, center.z + distance * direction.z);
        host.dispatch(ActionType.PROPAGATE_CURSOR3D_CHANGE, null);
    }

    /** Places the cursor at the given distance from the scene center, keeping its direction. */
    public void retractToCenter(double supply ) {
        if (sceneNode == null) {
            return;
        }
        // Sets the distance to supply rather than adding to it. Example: from (3,4,0) with the
        // centre at the origin, supply 2 gives (1.2,1.6,0).
        PointD3 center = sceneNode.getRoot().getCenter(null);
        Vec3d direction = new Vec3d(position.x - center.x, position.y - center.y, position.z - center.z);
        direction.normalize();
        position.set(center.x + supply * direction.x, center.y + supply * direction.y, center.z + supply * direction.z);
        host.dispatch(ActionType.PROPAGATE_CURSOR3D_CHANGE, null);
    }

    /** Moves the cursor to the given point when both flags are set, otherwise projects the given direction. */
    public void updatePosition(PointD3 inFixed, Project2 event, Vec3d camera, Project2 cameraPositionIn3DSpace, boolean flag, boolean flag2) {
        String[] cursorNames = CursorSpec.getNames();
        // When both flags are true the point is placed directly. With no names array, the
        // projection then runs anyway and overrides that placement.
        if (flag && flag2) {
            moveTo(inFixed, event);
            if (cursorNames != null) {
                return;
            }
        }
        projectOnto(camera, cameraPositionIn3DSpace);
    }

    /** Builds a BranchGroup with a translucent sphere at the second point and a line between both points. */
    public BranchGroup buildIndicator(Color color, PointD3 commonEndpoint, PointD3 fixedEndpoint ) {
        return buildIndicator(new Color3f2(color), commonEndpoint, fixedEndpoint);
    }

    /** Overload taking the line color as a Color3f2 value. */
    public BranchGroup buildIndicator(Color3f2 color, PointD3 commonEndpoint, PointD3 fixedEndpoint ) {
        // Not pickable, so pick queries pass through the indicator.
        BranchGroup branchGroup = new BranchGroup();
        String[] cursorNames = CursorSpec.getNames();
        branchGroup.setPickable(false);
        Transform3D t3d = new Transform3D();
        // The sphere sits at fixedEndpoint, and the line runs from there to commonEndpoint.
        t3d.setTranslation(new Vec3d(fixedEndpoint));
        TransformGroup transformGroup3D = new TransformGroup(t3d);
        transformGroup3D.setCapability(18);
        Appearance appearance = new Appearance();
        Material sphereMat = new Material();
        sphereMat.setAmbientColor(warmColor);
        // Emissive is zero, so the sphere shows only under scene lighting.
        sphereMat.setEmissiveColor(0.0F, 0.0F, 0.0F);
        sphereMat.setDiffuseColor(warmColor);
        sphereMat.setSpecularColor(warmColor);
        sphereMat.setShininess((float)shininess);
        appearance.setMaterial(sphereMat);
        TransparencyAttributes transparency = new TransparencyAttributes();
        transparency.setTransparencyMode(2);
        transparency.setTransparency((float) this.transparency);
        // The same TransparencyAttributes object is shared with the line appearance, so changing
        // one also changes the other.
        appearance.setTransparencyAttributes(transparency);
        transformGroup3D.addChild(new Sphere((float) radius, 1, 20, appearance));
        branchGroup.addChild(transformGroup3D);
        ArrayList pts = new ArrayList<>();
        pts.add(fixedEndpoint);
        pts.add(commonEndpoint);
        Appearance lineApp = new Appearance();
        // The line width comes from the settings, with antialiasing turned on.
        lineApp.setLineAttributes(new LineAttributes((float) lineWidth,0,true));
        lineApp.setTransparencyAttributes(transparency);
        // The radius is passed with the points, so the line and sphere sizes change together.
        branchGroup.addChild(GeometryFactory.create(pts, false, color, (float) radius, lineApp, false));
        // The counter is advanced once per built indicator, but only when the names array is null.
        if (cursorNames == null) {
            int counter = Counter.getValue();
            counter++;
            Counter.setValue(counter);
        }
        return branchGroup;
    }

    /**
     * Built once when the class is initialised; s reads entries 0 to 18 from it.
     */
    private static final String[] STRINGS = decodeStrings( "", "" );

    /* Decodes the string table from two blocks of length-prefixed chunks; each
     * char is XOR-ed with the block key and a constant chosen by its position. */
    private static String[] decodeStrings(String first, String second) {
        // All 19 entries are pre-filled, so s never returns null even when the first block is
        // empty or decoding stops early.
        String[] out = new String[19];
        java.util.Arrays.fill(out, "");
        if (first.isEmpty()) {
            return out;
        }
        int count = 0;
        String encoded = first;
        boolean secondBlock = false;
        // The first block starts with a fixed chunk length, and each later chunk length is read
        // from the character that follows the previous chunk. After the first block the loop moves
        // to the second block, which has its own key and starting length, and it returns when that
        // block also runs out.
        int mask = 41;
        int cursor = -1;
        int chunkLength = 18;
        while (true) {
            // The cursor starts at -1, so the first chunk begins at 0. Later increments step past
            // the length character.
            cursor++;
            char[] chars = encoded.substring(cursor, cursor + chunkLength).toCharArray();
            int index = 0;
            do {
                // Each character is XOR-ed with the block key combined with one of seven
                // constants, chosen by the character's position modulo 7.
                chars[index] = (char) (chars[index] ^ (mask ^ (index % 7 == 0 ? 103 : index % 7 == 1 ? 72 : index % 7 == 2 ? 52 : index % 7 == 3 ? 36 : index % 7 == 4 ? 32 : index % 7 == 5 ? 28 : 45)));
                index++;
            } while (chars.length > index);
            out[count++] = new String(chars).intern();
            cursor += chunkLength;
            if (cursor < encoded.length()) {
                chunkLength = encoded.charAt(cursor);
            } else if (!secondBlock) {
                secondBlock = true;
                encoded = second;
                mask = 22;
                cursor = -1;
                chunkLength = 13;
            } else {
                return out;
            }
        }
    }

    /* Returns a decoded string by its index. */
    private static String s(int idx) {
        // An index outside 0 to 18 throws ArrayIndexOutOfBoundsException.
        return STRINGS[idx];
    }
}
