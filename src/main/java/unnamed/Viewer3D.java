/*
 * Viewer3D is a floating 3D view window that sets its canvas, window bounds, scale and view
 * distance from configuration when it is built, and keeps a per-view set of boolean settings. It
 * switches the camera between FLY and WALK movement and can snap the camera to eye height above
 * the ground, found by casting picking rays downward. It builds a pickable cone marker that other
 * scene views add to their scene graphs. It saves the camera to XML and restores it, storing each
 * coordinate triple as (-x, z, y). Static tables hold its navigation menu modes and the db strings
 * that every lookup key and log message comes from.
 */
package unnamed;

import app.math.Approximable;
import app.math.Color3f2;
import app.math.Matrix4;
import app.math.Matrix4Store;
import app.math.PointD3;
import app.math.PointF3;
import app.math.Vec3d;
import app.math.Vec3f;

import annotations.Exported;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import bench.CollisionType;

import com.jogamp.opengl.GLContext;
import com.jogamp.opengl.GLException;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Point;
import java.awt.datatransfer.Transferable;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import org.jogamp.java3d.Appearance;
import org.jogamp.java3d.BranchGroup;
import org.jogamp.java3d.GraphicsContext3D;
import org.jogamp.java3d.Shape3D;
import org.jogamp.java3d.Transform3D;
import org.jogamp.java3d.TransformGroup;
import org.jogamp.java3d.utils.geometry.GeometryInfo;
import org.jogamp.java3d.utils.geometry.NormalGenerator;
import org.jogamp.java3d.utils.geometry.Stripifier;
import org.jogamp.java3d.utils.geometry.Triangulator;
import org.jogamp.vecmath.Tuple3d;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class Viewer3D extends AudioDevice implements ActionListener, DataSource {
    /**
     * Display label returned by getLabel; the constructor replaces the empty default with its
     * label argument.
     */
    private String label = "";
    private Color3f2 background;

    /**
     * The screen position of the 3D viewer.
     */
    private int[]  windowPosition;
    private int windowWidth;
    private int windowHeight;
    /**
     * Three-element offset; defaults to {2, 2, 2} unless configuration supplies one.
     */
    private double[] cameraOffset;
    List<PointF3> points;
    /**
     * Per-view boolean flags, written by enableSetting and read by hasSetting.
     */
    private ConfigStore settings;

    private boolean drawn;

    /**
     * Navigation modes shared by every instance; the static block fills it once and getNavModes
     * returns this same list.
     */
    private static final List<NavMode> supportedModes;

    private MoveMode moveMode;
    /**
     * Forty-two entry string table; every configuration key, XML tag and log message in this class
     * is read from it by index.
     */
    private static final String[] db;

    static {
        // Each entry starts as an empty string, so any index not filled by the loop below reads as
        // empty rather than null.
        String[] strings = new String[42];
        int count = 0;
        String data = "";
        int dataLength = "".length();
        char segmentLength = '\t';
        int position = -1;
        int base = 50;
        boolean secondPart = false;
        // decodes the length-prefixed segments of both string tables
        java.util.Arrays.fill(strings, "");
        // The segment loop runs only when the segment data is non-empty; the first segment's
        // length is the initial segmentLength.
        if (data.length() > 0)
        while (true) {
            position++;
            char[] chars = data.substring(position, position + segmentLength).toCharArray();
            int index = 0;
            do {
                int key;
                switch (index % 7) {
                    case 0:
                        key = 21;
                        break;
                    case 1:
                        key = 25;
                        break;
                    case 2:
                        key = 83;
                        break;
                    case 3:
                        key = 9;
                        break;
                    case 4:
                        key = 82;
                        break;
                    case 5:
                        key = 33;
                        break;
                    default:
                        key = 25;
                        break;
                }
                // Each character is XORed with base combined with a key picked by its position
                // modulo 7, so characters 0 and 7 share a key.
                chars[index] = (char) (chars[index] ^ (base ^ key));
                index++;
            } while (index < chars.length);
            strings[count++] = new String(chars).intern();
            // The character right after a segment holds the next segment's length, and the loop
            // continues until the data runs out.
            if ((position += segmentLength) < dataLength) {
                segmentLength = data.charAt(position);
                continue;
            }
            // After the first string runs out, the loop switches once to a second string with its
            // own base and starting length, and it stops when the second string is used up.
            if (secondPart) {
                break;
            }
            data = "";
            dataLength = "".length();
            segmentLength = '\u0019';
            position = -1;
            base = 92;
            secondPart = true;
        }
        db = strings;

        // Items are added in the order they should appear, and SEPARATOR marks where the display
        // toggles begin.
        supportedModes = new ArrayList<>();
        supportedModes.add( NavMode.MOVE_AROUND); supportedModes.add(  NavMode.MOVE_LEGACY);
        supportedModes.add( NavMode.FLY_WALK); supportedModes.add(     NavMode.HUMAN_HEIGHT);
        supportedModes.add( NavMode.PROJECTION_CAMERA); supportedModes.add( NavMode.RESET_VIEW);
        supportedModes.add( NavMode.SEPARATOR);
        supportedModes.add( NavMode.DISPLAY_POINT_CLOUD); supportedModes.add( NavMode.DISPLAY_STATIONS);
        supportedModes.add( NavMode.DISPLAY_AUTOLOAD);
    }

    /**
     * Stores the flag and refreshes the folder panel only while the view is shown. A hidden view
     * just records the value.
     */
    public void setDrawn(boolean drawn) {
        this.drawn = drawn;
        if (isShown()) {
            folderPanel.refresh(false);
        }
    }

    @Override
    public boolean isDrawn() {
        return drawn;
    }

    /**
     * Writes Boolean.TRUE under the key, replacing any earlier value. Settings can only be
     * switched on through this method.
     */
    public void enableSetting(String setting) {
        //If the key already exists, this would override it, with true.
        settings.set(setting, Boolean.valueOf(true));
    }

    @Override
    public String getLabel() {
        return this.label;
    }

    @Override
    @Exported
    public String getTypeName() {
        return db[6];
    }

    /**
     * Deactivates the overlay, if there is one, before the superclass update runs.
     */
    @Override
    public void update(boolean currentOrNeedsUpdate) {
        if(overlay != null)
            overlay.setActive(false);

        super.update(currentOrNeedsUpdate);
    }

    @Override
    public boolean isShownIn(AudioDevice that) {
        // The global autoLoad flag gates the result first. Then this view must be shown. Then it
        // must either pass the superclass check or the other view must be a TOP_VIEW.
        if (!AppSettings.autoLoad) {
            return false;
        }

        if(!isShown())
            return false;

        if (!super.isShownIn(that))
            if (that.getViewType() != Filter5.TOP_VIEW)
                return false;

        return true;
    }

    @Override
    public BranchGroup createMarker(AudioDevice ke, BranchGroup group) {
        if(!(ke instanceof SceneView)) return null;

        return createMarker((SceneView)ke, group);
    }

    /**
     * Returns null when the view has no viewer settings, when isShownIn fails, when the touched
     * condition fails, or when the canvas has zero width or height. Otherwise it returns a
     * pickable BranchGroup holding a cone placed 100 units above the camera point.
     */
    public BranchGroup createMarker(SceneView ke, BranchGroup group) {
        ViewerSettings cg = ke.getViewerSettings();
        if (cg == null)
            return null;

        if(!isShownIn(ke))
            return null;

        final boolean holdingCtrl = AppSettings.autoLoad;

        // autoLoad must be on, and at least one of these must hold: orthographic projection,
        // visible, or not current.
        final boolean touched = (
                (getProjection() == ProjectionMode.ORTHOGRAPHIC)
                || isVisible()
                || !isCurrent()
        )
        && holdingCtrl;

        if(!touched)
            return null;

        double m;

        // Cone height comes from configuration, defaulting to 25.0. A view-settings length other
        // than -1 replaces it; for example, a length of 10 gives a 10-unit tall cone.
        m = AppContext3.getInstance().getConfig().getDouble(db[10], 25.0);
        //a length stored with the view settings overrides the configured one
        if (cg.getLength() != -1.0F)
            m = cg.getLength();

        Vec3f batteryPower = Geometry2.getUpAxis();

        int widthNow = getCanvas().getWidth();
        int heightNow = getCanvas().getHeight();

        // A zero-size canvas would give degenerate view parameters, so no marker is built.
        if(widthNow == 0 || heightNow == 0) {
            return null;
        }

        Vec3d po = new Vec3d();
        PointD3 pc = new PointD3();
        Vec3d out = new Vec3d();
        getCanvas().getViewParameters(po, pc, out, null);

        double dea = getCanvas().getViewSize();

        // Normalizing (0, 0, m) always gives (0, 0, 1) for a positive m, so the cone axis does not
        // depend on its height.
        Vec3d viewLine = new Vec3d(0.0, 0.0, m);
        viewLine.normalize();

        Vec3d r = Geometry2.perpendicular(batteryPower, viewLine);

        Color color = Color.yellow;
        Color colorC = new Color(255, 255, 0);

        String[] db = Viewer3D.db;

        Appearance swap = Picture.createAppearance(HandleStyle.UNSELECTED, db[16], "", null, color, ke.getCanvas(), true);
        Appearance temp = Picture.createAppearance(HandleStyle.UNSELECTED, db[5], "", null, colorC, ke.getCanvas(), true);
        Appearance out2 = Picture.createAppearance(HandleStyle.UNSELECTED, "", "", null, color, ke.getCanvas(), false);

        // The cone base radius is half the canvas view size, and its height is m, with 180
        // segments. For example, a view size of 8 gives radius 4.
        PointF3[] finalDrawingPointsOfLocalStorage = GeometryFactory.createCone(new PointF3(), true,
            new Vec3f(viewLine),
            new Vec3f(r),
            (float) (dea * 0.5),
            (float) m,
            180);

        if(finalDrawingPointsOfLocalStorage == null)
            return null;

        // The db[33] shape uses the second, pure-yellow appearance and is scaled to a quarter of
        // its size by its own transform group.
        Shape3D borders = ShapeFactory.createShape(
            ShapeFactory.load(db[33])
            , temp
        );

        TransformGroup pointOperationTransform = new TransformGroup();
        pointOperationTransform.addChild(borders);

        Transform3D scaleTopOfCone = new Transform3D();
        scaleTopOfCone.setScale(0.25d);
        pointOperationTransform.setTransform(scaleTopOfCone);

        //This is a whole cone.
        Shape3D item = new Shape3D();
        // The cone outline is filled as a single polygon: it is triangulated, normals are
        // generated for lighting, and the triangles are joined into strips before the geometry is
        // attached.
        GeometryInfo info = new GeometryInfo(GeometryInfo.POLYGON_ARRAY);
        info.setCoordinates(finalDrawingPointsOfLocalStorage);
        info.setStripCounts(new int[] {finalDrawingPointsOfLocalStorage.length});
        new Triangulator().triangulate(info);
        new NormalGenerator().generateNormals(info);
        new Stripifier().stripify(info);
        item.addGeometry(info.getGeometryArray());
        item.setAppearance(swap);

        Shape3D path = new Shape3D(GeometryFactory.createOutline(finalDrawingPointsOfLocalStorage, true, new Color3f2(color), 0f));
        path.setAppearance(out2);

        // The cross product of the up vector and the view direction gives the orientation axis
        // used by PnP when placing the marker.
        Vec3d viewAxis = Geometry2.cross(out, po);

        PnP p = new PnP();
        p.setPosition((Tuple3d) new PointD3(pc.x, pc.y + 100.0, pc.z));
        p.orient(viewAxis, out, false, false);
        Matrix4 placement = p.getMatrix();

        Transform3D positionOnPoint = new Transform3D(placement);

        TransformGroup positionTransform = new TransformGroup();
        positionTransform.setTransform(positionOnPoint);
        positionTransform.addChild(item);
        positionTransform.addChild(path);
        positionTransform.addChild(pointOperationTransform);

        // Setting the user data to this view lets a pick on the marker be traced back to the
        // Viewer3D that made it.
        positionTransform.setUserData(this);

        BranchGroup n = new BranchGroup();
        n.setCapability(17);
        n.setPickable(true);
        n.addChild(positionTransform);

        // A center marker is added only when showCenterMarker is set and the shared cursor is
        // visible. It is placed at the cursor position through the canvas transform.
        if ( showCenterMarker ) {
            NodeFactory nodes = AppContext3.getInstance().getNodeFactory();
            PointD3 center = viewState.cursor.position;

            if ( viewState.cursor.visible )
                n.addChild(nodes.createMarker(color, getCanvas().getTransform(null), center));
        }

        return n;
    }

    public Viewer3D(AppContext3 parentDocument, FilterType icon, boolean draw, String label) {
        // Defaults are set first and then replaced by configuration values. A null parentDocument
        // gets an empty ConfigStore, so all defaults stay.
        super(parentDocument, false, draw, Filter5.VIEW3D);

        this.background = new Color3f2(1.0F, 1.0F, 1.0F);
        this.windowPosition = new int[] { 0, 0 };
        this.windowWidth = 500;
        this.windowHeight = 500;
        this.cameraOffset = new double[] { 2, 2, 2};

        this.points = new ArrayList<PointF3>();

        this.settings = new ConfigStore();
        this.drawn = false;

        getCanvas().setInteractive(true);
        setDocked(false);

        this.filterType = icon;
        this.label = label;

        double m = 500.0;

        ConfigStore<?, ?> dr = (parentDocument != null) ? getContext().getConfig() : new ConfigStore<>();

        if(dr.contains(db[36])) {
            this.background = dr.getValue(db[21], Color3f2.class);
        }
        if(dr.contains(db[37])) {
            this.windowPosition = dr.getValue(db[41], int[].class);
        }
        if(dr.contains(db[19])) {
            this.cameraOffset = dr.getValue(db[35], double[].class);
        }
        if(dr.contains(db[29])) {
            setLoadOnStart(((Boolean) dr.get(db[22])).booleanValue());
        }

        // Width and height fall back to the 500-pixel defaults when the keys are absent.
        this.windowWidth =  dr.getInt(db[12], this.windowWidth);
        this.windowHeight =  dr.getInt(db[18], this.windowHeight);

        m =    dr.getDouble(db[40], m);

        getCanvas().setViewDistance(m);
        getCanvas().getControls().setEnabled(false);

        // One configured factor, defaulting to 1.6, is used for both the horizontal and the
        // vertical canvas scale.
        double latency = dr.getObjectOrDefault(db[1], Double.class, Double.valueOf(1.6)).doubleValue();
        getCanvas().setHorizontalScale(latency);
        getCanvas().setVerticalScale(latency);

        getCanvas().setAutoClip(false);

        // Navigation and zoom are enabled, and rotation and pan are disabled.
        setNavigationEnabled(true);
        setZoomEnabled(true);
        setRotationEnabled(false);
        setPanEnabled(false);
        setCameraEvent(CameraEvent.CHANGE_CAMERA_POSITION);

        getCanvas().setOutline(false);
        getCanvas().setOutline(false);

        // The canvas must be initialized and added to the layout before setBounds and setMoveMode.
        // setMoveMode runs applyMoveMode, which works on the live canvas.
        initCanvas();

        setBounds(windowPosition[0], windowPosition[1], windowWidth, windowHeight);
        setMoveMode(MoveMode.FLY);

        // When Counter reports nonzero flags, a five-slot key array is installed. writeXml,
        // toggleMoveMode, applyMoveMode and moveTo each branch on whether RenderStage has keys.
        if( Counter.getFlags() != 0 ) {
            RenderStage.setKeys(new String[5]);
        }
    }

    @Override
    protected List<NavMode> getNavModes() {
        return Viewer3D.supportedModes;
    }

    private void initCanvas() {
        // Creates an on-screen canvas, adds it to a BorderLayout under the db[26] constraint, and
        // hides any placeholder.
        getCanvas().setOffscreen(false);
        getCanvas().initialize();

        setLayout(new BorderLayout());

        add(db[26], getCanvas());

        if(getPlaceholder() != null)
            getPlaceholder().setVisible(false);

        com.jogamp.opengl.GL gl = null;

        // GLContext.getCurrentGL throws GLException when no context is current on this thread. The
        // exception is swallowed, so the debug log then reports null.
        try {
            gl = GLContext.getCurrentGL();
        } catch (GLException e) {
            // no current GL context, only logged as null
        }

        GraphicsContext3D grContext = getCanvas().getGraphicsContext3D();

        Log.LOGGER.debug(db[11] + grContext + db[27] + gl);
    }

    @Override
    public Vec3d getUpVector(){
        return new Vec3d(0.0, 1.0, 0.0);
    }

    @Override
    public void actionPerformed(ActionEvent ae) {
    }

    @Override
    protected boolean needsRender(RenderStage vv) {
        // The render check uses a non-short-circuit OR, so the CLASHES layer lookup runs even when
        // super or Clearance has already answered true.
        boolean active = super.needsRender(vv) || Clearance.getInstance().isActive();

        return active | this.folderPanel.hasLayer(CollisionType.CLASHES.getKey());
    }

    /**
     * Restores the view from its XML element.
     * Coordinates are stored as (-x, z, y).
     * @param element XML element
     * @param task the running task, may be null
     */
    public void readXml(Element element, @Nullable BackgroundTask task) {
        // Each part is applied only when its element text is present, so a partial element changes
        // only the fields it contains. A malformed number in the orientation or position fields
        // throws NumberFormatException, because only the zoom parse is caught.
        if (element == null)
            return;

        // Element text equal to db[24] triggers update(true); any other present text triggers
        // update(false).
        final String type = XmlUtil.getText(element, db[7]);
        if(type != null)
            update(type.equals(db[24])? true: false);

        final String regionId = XmlUtil.getText(element, db[4]);
        if(regionId != null)
            this.setSource(regionId, true);

        final String vl = XmlUtil.getText(element, db[34]);
        Vec3d viewLine = null;
        if(vl != null) {
            // The file order is (-x, z, y). For example, "1 2 3" reads as x=-1, y=3, z=2.
            final String[] vls = vl.split(" ");
            final double vlsX = - Double.parseDouble(vls[0].trim());
            double vlsY = Double.parseDouble(vls[2].trim());
            double vlsZ = Double.parseDouble(vls[1].trim());

            //keep the view line away from the vertical axis
            if(Math.abs(vlsY) > 0.99) {
                vlsY = 0.9f;
                vlsZ = Math.sqrt(1 - vlsY * vlsY);
            }

            viewLine = new Vec3d(vlsX, vlsY, vlsZ);
            viewLine.normalize();
        }

        final String ct = XmlUtil.getText(element, db[38]);
        PointD3 ori = null;
        if(ct != null) {
            final String[] ol = ct.split(" ");
            final double ctX = - Double.parseDouble(ol[0].trim());
            final double ctZ = Double.parseDouble(ol[2].trim());
            final double ctY = Double.parseDouble(ol[1].trim());

            // The same swap as the view line applies: "1 2 3" becomes the point (-1, 3, 2).
            ori = new PointD3(ctX, ctZ, ctY);
        }

        // The camera is aimed only when both the origin and the view line were read. The look-at
        // target is the origin plus one unit along the view line.
        if(ori != null && viewLine != null) {
            final PointD3 line = new PointD3(
                ori.x + viewLine.x,
                ori.y + viewLine.y,
                ori.z + viewLine.z
            );

            getCanvas().lookAt(ori, null, line, null, true, true);
        }

        final String circ = XmlUtil.getText(element, db[13]);
        if(circ != null) {
            final String[] sl = circ.split(" ");
            final double x = - Double.parseDouble(sl[0].trim());
            final double z = Double.parseDouble(sl[2].trim());
            final double y = Double.parseDouble(sl[1].trim());

            // The position fields use the same swap, so "a b c" places the camera at (-a, c, b).
            getCanvas().setPosition(x,z,y,null);
        }

        final String utv = XmlUtil.getText(element, db[28]);
        if(utv != null) {
            try {
                // A zoom value that does not parse is logged, and the zoom is left unchanged.
                getCanvas().setZoom((float) Double.parseDouble(utv.trim()));
            } catch (NumberFormatException e) {
                Log.LOGGER.error(db[23]);
                Log.LOGGER.error(Log.stackTrace(e));
            }
        }
    }

    /**
     * Serializes this view onto the XML DOM tree.
     * Coordinates are stored as (-x, z, y).
     * @param document XML document
     * @param element XML element
     */
    public void writeXml(Document document, Element element) {
        // All data goes inside a new db[17] child appended to the given element. The order is:
        // window number, label if non-empty, encoding, orientation, position, center, zoom
        // distance.
        String[] db = Viewer3D.db;

        element = (Element) element.appendChild(document.createElement(db[17]));

        String[] keys = RenderStage.getKeys();

        final Element indexElement = document.createElement(db[32]);
        indexElement.appendChild(document.createTextNode(String.valueOf(windowNumber)));
        element.appendChild(indexElement);

        if(getLabel() != null && !getLabel().equals("")) {

            final Element viewLabel = document.createElement(db[8]);
            viewLabel.appendChild(document.createTextNode(String.valueOf(getLabel())));
            element.appendChild(viewLabel);
        }

        String encoding;
        // A shown view writes db[25] only when RenderStage has keys. With no keys, it increments
        // the shared Counter and writes db[2], which a hidden view also gets.
        if (isShown()) {
            encoding = db[25];
            if (keys == null) {
                int idByLoadOrder = Counter.getCount();
                idByLoadOrder++;
                Counter.setCount(idByLoadOrder);
                encoding = db[2];
            }
        } else {
            encoding = db[2];
        }

        final Element encode = document.createElement(db[39]);
        encode.appendChild(document.createTextNode(encoding));
        element.appendChild(encode);

        Vec3d viewLine = new Vec3d();
        Vec3d mX = new Vec3d();
        PointD3 pos = new PointD3();
        getCanvas().getViewParameters(viewLine, pos, mX, null);

        // Each component is rounded to three decimals through float. For example, 0.12345 becomes
        // 123 / 1000f, giving 0.123.
        final float vlsX = Math.round(viewLine.x * 1000.0) / 1000.0f;
        float vlsY = Math.round(viewLine.y * 1000.0) / 1000.0f;
        float vlsZ = Math.round(viewLine.z * 1000.0) / 1000.0f;

        //keep the view line away from the vertical axis
        if(Math.abs(vlsZ) > 0.99) {
            vlsZ = 0.9f;
            vlsY = (float) Math.sqrt(1.0F - vlsZ * vlsZ);
        }

        // Written as (-x, z, y), which readXml reverses: the triple (1, 2, 3) is stored as "-1.0
        // 3.0 2.0" and read back as (1, 2, 3).
        final String vd = String.valueOf(-vlsX) + " " + String.valueOf(vlsZ) + " " + String.valueOf(vlsY);

        final Element viewOrientation = document.createElement(db[0]);
        viewOrientation.appendChild(document.createTextNode(vd));
        element.appendChild(viewOrientation);

        final float crX = Math.round(pos.x * 1000.0) / 1000.0f;
        final float crY = Math.round(pos.y * 1000.0) / 1000.0f;
        final float crZ = Math.round(pos.z * 1000.0) / 1000.0f;

        final String cc = String.valueOf(-crX) + " " + String.valueOf(crZ) + " " + String.valueOf(crY);

        final Element viewPosition = document.createElement(db[20]);
        viewPosition.appendChild(document.createTextNode(cc));
        element.appendChild(viewPosition);

        // The center is written only when the canvas reports one.
        final PointD3 parent = getCanvas().getCenter((Project2) null);
        if( parent != null) {
            final float brX = Math.round(parent.x * 1000.0) / 1000.0f;
            final float brY = Math.round(parent.y * 1000.0) / 1000.0f;
            final float brZ = Math.round(parent.z * 1000.0) / 1000.0f;
            final String center = String.valueOf(-brX) + " " + String.valueOf(brZ) + " " + String.valueOf(brY);
            final Element viewCenter = document.createElement(db[9]);
            viewCenter.appendChild(document.createTextNode(center));
            element.appendChild(viewCenter);
        }

        // The zoom distance, rounded to three decimals, is the last value written.
        final String viewFOV = String.valueOf(Math.round(getCanvas().getZoomDistance() * 1000.0) / 1000.0f);
        final Element use = document.createElement(db[15]);
        use.appendChild(document.createTextNode(viewFOV));
        element.appendChild(use);
    }

    /**
     * A lookup method to find out if this view has a setting enabled.
     * @param setting the setting to look for
     * @return true if the view has that setting, false otherwise.
     */
    @Override
    public boolean hasSetting(String setting) {
        // Unknown keys and a missing store both return false.
        if(settings == null) {
            return false;
        }

        return settings.getBoolean(setting, false);
    }

    @Override
    public List<MenuEntry> getMenuEntries(InputEvent2 event) {
        // The event is given the current mouse position before the menu factory prepares entries
        // for it.
        event.location = new Point();
        event.location.setLocation( getMousePosition() );

        MenuFactory factory = AppContext3.getInstance().getMenuFactory();

        // Returns null when there is no menu factory or when the exporter's prepare step yields
        // null.
        if(factory != null) {
            Exporter exporter = new Exporter(db[31], factory);

            if(exporter.prepare(factory, event) != null) {
                return (List) exporter.collect(event);
            }
        }

        return null;
    }

    public boolean isWalking() {
        // Only WALK counts as walking; FLY is the only other mode setMoveMode accepts.
        return moveMode == MoveMode.WALK;
    }

    public void toggleMoveMode() {
        // From FLY it switches to WALK. From WALK it switches to FLY, and it stays there only when
        // RenderStage has keys; with no keys it goes on to set WALK again.
        String[] keys = RenderStage.getKeys();
        if(isWalking()) {
            setMoveMode(MoveMode.FLY);
            if (keys != null) {
                return;
            }
        }
        setMoveMode(MoveMode.WALK);
    }

    public boolean isLocked() {
        return false;
    }

    public static boolean isAutoLoad() {
        return AppSettings.autoLoad;
    }

    public static void setAutoLoad(boolean enable) {
        // The global flag changes first, so isShownIn sees the new value while each view handles
        // its event. Every context fires an orientation-change event on each of its views and then
        // refreshes the application.
        AppSettings.autoLoad = enable;

        //every view is notified of the orientation change
        AppContext3.forEach((Consumer<AppContext3>) t -> {
            t.forEachView(kp -> kp.fireEvent(EventType2.EVT_TYPE_ORIENT_CHANGE), true);

            AppContext.getInstance().refresh();
        });
    }

    /**
     * Applies the current move mode to the camera.
     */
    public void applyMoveMode() {
        // Turns off auto clip and resets the camera event to a position change. In walk mode, WALK
        // is applied and is then followed by FLY when RenderStage has no keys.
        String[] keys = RenderStage.getKeys();
        folderPanel.setAutoClip(false);

        cameraEvent = CameraEvent.CHANGE_CAMERA_POSITION;
        if(isWalking()) {
            super.applyMode(MoveMode.WALK);
            if (keys == null) {
                super.applyMode(MoveMode.FLY);
            }
        } else {
            super.applyMode(MoveMode.FLY);
        }

        // The zoom is reset to its default before the zoom distance is read, so the repositioning
        // below uses the default distance.
        folderPanel.setZoom( (float) folderPanel.getDefaultZoom() );

        final Vec3d e = new Vec3d();
        final PointD3 t = new PointD3();
        folderPanel.getViewParameters(e, t, null,null);

        final double coordSys = folderPanel.getZoomDistance();

        // The camera is set to the target point moved along the view direction by the zoom
        // distance.
        PointD3 nt = Geometry2.along(t, e, coordSys);
        folderPanel.setPosition(nt.x, nt.y, nt.z, null);

        folderPanel.setProjectionMode(getCanvas().getProjectionMode());

        updateView();
    }

    /**
     * Sets the mode of movement
     * @param mode what move mode to set
     */
    public void setMoveMode(MoveMode mode) {
        // Any mode other than FLY or WALK throws UnsupportedOperationException, and moveMode stays
        // unchanged.
        if(mode == MoveMode.FLY || mode == MoveMode.WALK){
            moveMode = mode;
            applyMoveMode();
        } else {
            throw new UnsupportedOperationException(db[30]);
        }
    }

    /**
     * Places the camera at eye height above the ground below it.
     * @return true if the ground was found
     */
    public boolean snapToGround() {
        // The camera translation is read from its matrix, and only the height is changed. For
        // example, a camera at y=10 over ground at 0 with an eye height of 1.7 ends at y=1.7.
        Picture graphicsProject = getCanvas();

        final Matrix4Store mOrient = graphicsProject.getMatrix();

        final PointD3 p1 = ArrayUtils.getTranslation(mOrient);

        final Float groundLevel = findGroundLevel(p1, graphicsProject);

        // When no ground is found, the camera matrix is left untouched and false is returned.
        if(groundLevel == null) {
            return false;
        }

        float offset = AppContext.getEyeHeight();

        final PointD3 np = new PointD3(p1.x, groundLevel.floatValue(), p1.z);

        ArrayUtils.setTranslation(mOrient, (Approximable) Geometry2.along(np, new Vec3d(0.0, 1.0, 0.0), offset));

        graphicsProject.setMatrix(mOrient, null, true);

        return true;
    }

    /**
     * Finds the ground height below a point, preferring the hit closest to the point.
     */
    public static Float findGroundLevel(@NotNull PointD3 point, @NotNull Picture graphicsProject) {
            // One ray is cast straight down from the point, and sampleGround averages a grid of
            // downward rays. When both give a value, the one nearer the point's height wins.
            Vec3d xBasis = new Vec3d(0.0, -1.0, 0.0);

            PickNode intersect = graphicsProject.pick(new Ray(point, xBasis), 2, false, 0, false);

            Float floatValue = (intersect != null)? new Float(intersect.getPosition().y): null;

            Float floatValueUp = sampleGround(point, xBasis, graphicsProject);

            // A warning with the flipped point is logged when neither method hits anything.
            if(floatValueUp == null && floatValue == null) {
                Log.LOGGER.warn(db[3] + TransformUtils.applyFlip(point));

                return null;
            }

            // For example, with point.y=5, a single hit at 0 and a grid average of 4.5:
            // |4.5-5|=0.5 is less than |0-5|=5, so 4.5 is returned.
            Float rayHit1 = (floatValueUp == null)? floatValue:
                (floatValue == null)? floatValueUp:
                    (Math.abs(floatValueUp.floatValue() - point.y) < Math.abs(floatValue.floatValue() - point.y))?
                        floatValueUp : floatValue;

            Log.LOGGER.debug(String.format(db[14], rayHit1));

            return rayHit1;
        }

        @Override
        protected void moveTo(PointD3 atl, SceneObject element, boolean fly) {
            // The superclass always moves without an element and without flying. The fly handling
            // below is layered on top of that.
            String[] keys = RenderStage.getKeys();
            super.moveTo(atl, null, false);

            if(fly) {
                if (element == null) {
                    // Without an element, the camera is placed 1.5 times the target-to-eye
                    // distance from the target and aimed back at it.
                    Vec3d dir = Geometry2.direction(atl, getCanvas().getEye());
                    dir.scale(1.5);
                    PointD3 near = Geometry2.offset(atl, dir);

                    getCanvas().lookAt(near, null, atl, null, false, false);
                    if (keys == null) {
                        getCanvas().focus(element.getBoundingBox(), element.getOuterMatrix(), false);
                    }
                } else {
                    getCanvas().focus(element.getBoundingBox(), element.getOuterMatrix(), false);
                }
            }

            // The target is set to atl whether or not fly is set.
            getCanvas().setTarget(atl, null);
        }

/**
 * Averages the heights hit by rays cast on a 3x3 grid around the position.
 */
@Nullable
static public Float sampleGround(@NotNull PointD3 pos, @NotNull Vec3d xBasis, @NotNull Picture graphicsProject) {
    // Offsets of -0.15, 0 and 0.15 along x and z give nine ray origins at the point's height. Only
    // hits with a position are averaged; for example, six hits summing to 3.0 give 0.5, and no
    // hits return null.
    float originalValue = 0f;
    int counted = 0;
    float available = .15f;
    for(int up = -1; up < 3 - 1 ; up++)
        for(int side = -1; side < 3 - 1 ; side++) {

            PointD3 nowLocation = new PointD3(pos.x + up * available, pos.y, pos.z + side * available);

            PickNode collision = graphicsProject.pick(new Ray(nowLocation, xBasis), 2, false, 0, false);

            if(collision != null && collision.getPosition() != null) {
                originalValue += collision.getPosition().y;
                counted++;
            }
        }

    return counted == 0? null : originalValue / counted;
}

    /**
     * Attaches a dropped layer to this view.
     */
    @Override
    protected boolean handleDrop(DropTargetDropEvent dtde) {
        // Returns false when the data cannot be extracted, when the value is invalid, or when
        // there is no active context.
        final Transferable transferable = dtde.getTransferable();

        ValueTransferable vts;

        try {
            vts = (ValueTransferable) transferable.getTransferData(ValueTransferable.FLAVOR);
        } catch (Exception e) {
            Log.LOGGER.debug(Log.stackTrace(e));
            return false;
        }

        if (!vts.isValid()) {
            return false;
        }

        AppContext3 tex = AppContext3.getActive();

        if (tex == null) {
            return false;
        }

        final Exportable serializedObject = vts.getValue();

        // True is returned for any valid drop, but only a Layer2 value is actually attached to
        // this view.
        if (serializedObject instanceof Layer2)
            ((Layer2) serializedObject).attachTo(this);

        return true;
    }

}
