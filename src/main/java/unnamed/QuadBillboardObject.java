package unnamed;

import org.jetbrains.annotations.NotNull;

import app.math.Matrix4Store;
import app.math.PointD3;
import app.math.PointF3;
import app.math.Vec3d;

import java.awt.Color;
import java.awt.Composite;
import java.awt.Graphics2D;
import java.io.DataInputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.jogamp.java3d.Appearance;
import org.jogamp.java3d.BranchGroup;
import org.jogamp.java3d.QuadArray;
import org.jogamp.java3d.Shape3D;
import org.jogamp.vecmath.TexCoord2f;
import org.jogamp.vecmath.Tuple3f;

public class QuadBillboardObject extends AbstractSceneObject {



  public static final int TYPE_ID = 3204;
  private static final int DEFAULT_LEVEL = 3;
  private static final String defaultLabel;
  private static final String[] strings;

  // Decodes the two packed string tables chunk by chunk.
  static {
    String[] decoded = new String[19];
    int count = 0;
    String packed = "";
    int packedLength = "".length();
    char chunkLength = '\u000b';
    int offset = -1;
    int keyBase = 3;
    boolean secondPart = false;
    java.util.Arrays.fill(decoded, "");
    if (packed.length() > 0)
    while (true) {
      offset++;
      char[] chars = packed.substring(offset, offset + chunkLength).toCharArray();
      int pos = 0;
      do {
        int mask;
        switch (pos % 7) {
          case 0:
            mask = 59;
            break;
          case 1:
            mask = 73;
            break;
          case 2:
            mask = 79;
            break;
          case 3:
            mask = 126;
            break;
          case 4:
            mask = 101;
            break;
          case 5:
            mask = 72;
            break;
          default:
            mask = 66;
            break;
        }
        chars[pos] = (char) (chars[pos] ^ (keyBase ^ mask));
        pos++;
      } while (pos < chars.length);
      decoded[count++] = new String(chars).intern();
      if ((offset += chunkLength) < packedLength) {
        chunkLength = packed.charAt(offset);
        continue;
      }
      if (secondPart) {
        break;
      }
      packed = "";
      packedLength = "".length();
      chunkLength = '\n';
      offset = -1;
      keyBase = 97;
      secondPart = true;
    }
    strings = decoded;
    defaultLabel = strings[17];
  }

  public QuadBillboardObject() {
    super();
    setResizable(false);
    setMovable(true);
    baseName = defaultLabel;
    setCoordinateSpace(CoordinateSpace.LOCAL);
  }

  public QuadBillboardObject(AppContext3 context, Settings settings) {
    super(context, settings);
    baseName = defaultLabel;
    initDefaults();
  }

  private void initDefaults() {
    setResizable(false);
    setMovable(true);
    setCoordinateSpace(CoordinateSpace.LOCAL);
    setState(0, false);
    setListed(true);
    setLocks(false, false);
  }

  @Override
  public void init(AppContext3 context, Settings settings) {
    super.init(context, settings);
    initDefaults();
  }

  @Override
  public void onCleared() {

  }

  @Override
  public void applyProperties(Object args, Context2 context) {
    setUpdateMode(true, false, false);

    super.applyProperties(args, context);
  }


  @Override
  public boolean setLabel(String lbl, boolean reStyle, boolean select) {
    if (lbl == null || lbl.equals("")) {
      lbl = strings[4];
    }

    return super.setLabel(lbl, reStyle, select);
  }

  @Override
  public boolean canEdit() {
    return false;
  }

  @Override
  public double getSize() {
    return (Double) getDocument().getPreferences().getValue(strings[8]);
  }

  @Override
  public boolean applyAppearance(Attachment editParams) {
    if (editParams == null) {
      return true;
    }

    ConfigStore cp = (ConfigStore) editParams.getValue();
    if (cp == null) {
      return true;
    }

    Shape3D shape = (Shape3D) cp.get(strings[15]);
    if (shape == null) {
      return true;
    }

    Appearance lineAppearance = AppearanceRegistry.getAppearance(strings[0],
      editParams.picture);
    shape.setAppearance(lineAppearance);

    return true;
  }

  @Override
  public Attachment createSceneNode(Picture ev, Object paramPackage) {
    Attachment node = super.createSceneNode(ev, paramPackage);

    BranchGroup geomObject = node.payload;

    Appearance lineAppearance = AppearanceRegistry.getAppearance(strings[16], ev);

    double s = (Double) getDocument().getPreferences().getValue(strings[8]);

    PointD3 eye = Project2.toLocal(ev.getEyePosition(), getFrame());
    double quadWidth = s;
    double quadHeight = s;
    Shape3D rdiShape = null;

    SceneController2 viewController = ev.getController();
    if (viewController == null) {
      return node;
    }
    Item2 litem = viewController.getDelegate();

    Vec3d rpsUp = Geometry2.defaultUp();
    if (litem != null) {
      rpsUp = litem.getUpVector();
    }

    PointF3 position = getBounds();
    Vec3d vcn = new Vec3d(position.x - eye.x, position.y - eye.y, position.z - eye.z);
    vcn.normalize();
    Vec3d vcv = Geometry2.cross(vcn, rpsUp);

    ExportProfile tf = new ExportProfile();
    tf.setOrigin((Tuple3f) position);
    tf.setAxes(vcv, rpsUp, false, false);

    QuadArray qa = new QuadArray(4, QuadArray.COORDINATES | QuadArray.TEXTURE_COORDINATE_2);
    qa.setCoordinate(0, tf.transform(-quadWidth, -quadHeight, 0));
    qa.setCoordinate(1, tf.transform(quadWidth, -quadHeight, 0));
    qa.setCoordinate(2, tf.transform(quadWidth, quadHeight, 0));
    qa.setCoordinate(3, tf.transform(-quadWidth, quadHeight, 0));

    qa.setTextureCoordinate(0, 0, new TexCoord2f(0, 0));
    qa.setTextureCoordinate(0, 1, new TexCoord2f(1, 0));
    qa.setTextureCoordinate(0, 2, new TexCoord2f(1, 1));
    qa.setTextureCoordinate(0, 3, new TexCoord2f(0, 1));

    rdiShape = new Shape3D(qa, lineAppearance);

    rdiShape.setCapability(15);

    geomObject.addChild(rdiShape);

    ConfigStore cp = new ConfigStore();
    cp.set(strings[18], rdiShape);
    node.setValue(cp);

    return node;
  }

  @Override
  public boolean canPick(Attachment editParams, int lod) {
    return false;
  }

  @Override
  public void placeAt(ConstraintDrawer mode, Picture ev, PointD3 hiPoint, int acceptableLOD, Item2 focused, boolean acceptByDefault) {
    PointD3 point = Project2.toLocal(hiPoint, getFrame());
    setFromSource(point, false);

    invalidate();
  }

  @Override
  public void readLines(List<String> lines, Context2 context) {
    boolean keepSymbols = false;

    for (String line : lines) {
      String[] parts = line.split(strings[5]);

      String key = parts[0];
      String value = "";

      if (parts.length == 2) {
        value = parts[1];
      }

      if (key.equals(strings[9])) {
        keepSymbols = "".equals(value.trim());
      } else if (key.equals(strings[13])) {
        PointF3 vertex = PointText.parse(value, keepSymbols ? null
          : context.resolve(layerName));
        setFromSource(vertex, false);
      }
    }

    resetBounds();
    setModified(true);
  }

  @Override
  public List<String> toLines() {
    List<String> lines = new ArrayList<>();

    lines.add(strings[14]);

    PointF3 pt = getBounds();

    if (pt != null) {
      lines.add(strings[1] + PointText.format(pt));
    }

    return lines;
  }

  @Override
  public void clearState() {

  }

  @Override
  public boolean isPickable(ConstraintDrawer mode, Picture v) {
    if (mode != null && mode.isTransforming()) {
      return false;
    }

    return true;
  }

  @Override
  public boolean handleInput(boolean isNewItem, Picture v, ItemSelection sel, int editMode,
    int tolerance, PointD3 hiPoint, boolean structureEdit, boolean pushRedo) {

    boolean selectIt = isPickable(ConstraintDrawer.getInstance(), v);

    if (!structureEdit) {
      return selectIt;
    }

    setModified(new Date());

    PointD3 point = Project2.toLocal(hiPoint, getFrame());
    setFromSource(point, false);

    invalidate();
    resetBounds();
    setModified(true);

    fireChange(ChangeKind.STRUCTURE_MODIFIED, true);

    return selectIt;
  }

  @Override
  public void setHighlighted(boolean highlighted) {
  }

  @Override
  public ArrayList<PointD3> findNeighbors(PointD3 hinted) {
    return null;
  }

  @Override
  public void onAttach(ToolContext checks, Matrix4Store matrix) {
  }

  @Override
  public String getTypeName() {
    return strings[11];
  }

  @Override
  public String getDisplayName() {
    return getTypeName();
  }

  @Override
  public int getTypeId() {
    return TYPE_ID;
  }

  @Override
  public void drawOverlay(Picture v, Graphics2D g) {
    Color lineColor = Picture.resolveColor(HandleStyle.SELECTED_VERTEX,
      "", getColor(), null, v);
    PointD3 center = Project2.toGlobal(new PointD3(getBounds()), getFrame());
    double scale = v.getScale(center, null);
    int di = (int) (scale * (Double) getDocument().getPreferences().getValue(strings[10]));

    if (isFocused()) {
      di = 12;
    }

    if (di == 0) {
      di = 1;
    }

    Composite composite = (isFocused()) ? AppearanceStyles.hoveredComposite
      : AppearanceStyles.selectedComposite;

    boolean solid = isFocused();
    EnvironmentUtil.drawVertex(center.x, center.y, center.z, di, v, g, getColor(),
      lineColor, true, solid, composite);

    super.drawOverlay(v, g);

  }

  @Override
  public boolean isInsideFrustum(MapMarker marker) {
    return marker.moveTo(Project2.toGlobal(new PointD3(getBounds()), getFrame()));
  }

  @Override
  public Map<Key, String> getLabels() {
    Map<Key, String> attrs = super.getLabels();

    attrs.put(AxisKey.CENTER_X, LocalizedText.format(strings[3], new Object[0]));
    attrs.put(AxisKey.CENTER_Y, LocalizedText.format(strings[7], new Object[0]));
    attrs.put(AxisKey.CENTER_Z, LocalizedText.format(strings[12], new Object[0]));

    return attrs;
  }

  @Override
  public Map<Key, String> getExtraLabels() {
    Map<Key, String> attrs = super.getExtraLabels();

    addExtraLabels(attrs);

    return attrs;
  }

  @Override
  public TransformMode[] getDefaultHandles() {
    return TransformState.ALTERNATE;
  }

  @Override
  public int getDefaultRank() {
    return 0;
  }

  @Override
  public int getDefaultCount() {
    return 0;
  }

  @Override
  public int getDefaultWeight() {
    return 0;
  }

  @Override
  public int getDefaultOffset() {
    return 0;
  }

  @Override
  public void resetBounds() {
    if (!active) {
      return;
    }

    setExtent(computeExtent());

    boundsOrigin = new BoundingBox2();
    boundsPosition = new BoundingBox2();

    boundsOrigin.include(0, 0, 0);
    boundsPosition.include(getBounds());
  }

  @Override
  public boolean isLocked() {
    return false;
  }

  @Override
  public void writeData(@NotNull WriterOptions opt) {
    try {
      PointText.write(getBounds(), null, opt.getOutput());
    } catch (Exception ex) {
      Log.LOGGER.error(LocalizedText.format(strings[2], new Object[0]));
    }
  }

  @Override
  public boolean read(DataInputStream dis, String layer, String altitudeMode) {
    try {
      PointF3 point = new PointF3();
      PointText.read(dis, layer, null, point);
      setFromSource(point, false);
      setModified(true);
    } catch (Exception ex) {
      Log.LOGGER.error(LocalizedText.format(strings[6], new Object[0]));

      return false;
    }

    return true;
  }

}
