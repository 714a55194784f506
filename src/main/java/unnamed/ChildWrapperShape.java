package unnamed;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import app.math.Matrix4;
import app.math.Matrix4Store;
import app.math.PointD3;
import app.math.PointF3;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.nio.ByteBuffer;
import java.util.List;
import java.util.concurrent.atomic.AtomicLong;
import java.util.stream.Stream;

/**
 * A shape standing for one scene object, its child: the shape places the child by its own matrix
 * and scale, shows it (top, bottom, sides) when it should, keeps the box of it, and reads and writes
 * its placement. The shape belongs to a layer (its base archive) once attached; subclasses tell how
 * the child is read and which more properties the user can change.
 */
public abstract class ChildWrapperShape
{

   /**
    * Shared by all shapes; incrementAndGet makes the first id 1 and keeps ids distinct across
    * threads.
    */
   private static final AtomicLong ids = new AtomicLong();

   /** The wrapped scene object, null while there is none. */
   @Nullable
   protected Node4 child;
   /** The application context the shape was made in. */
   @Nullable
   protected AppContext3 context;
   /** The box of the child in the shape's coordinates (scaled by the shape). */
   protected final BoundingBox2 bounds = new BoundingBox2();

   /**
    * Given once at construction and not written by save, so a loaded shape gets a fresh id.
    */
   private final long id = ids.incrementAndGet();
   private Settings settings;
   private Archive base;
   private String title = "";
   private Matrix4 matrix = ArrayUtils.createMatrix();
   private float scale = 1f;
   private boolean showTop = true;
   private boolean showBottom = true;
   private boolean showSide = true;

   protected ChildWrapperShape()
   {
      // Takes the context running at construction; with no settings, getContext falls back to the
      // child's.
      this(AppContext3.current(), null);
   }

   protected ChildWrapperShape(@Deprecated @Nullable AppContext3 context, @Nullable Settings settings)
   {
      this.context = context;
      this.settings = settings;
   }

   /** The type id written with the shape. */
   public abstract int getTypeId();

   /** The kind of shape, for the views that sort shapes. */
   public abstract int getKind();

   /** The mesh drawn for the shape, null when it draws none. */
   public abstract Mesh createView(boolean vertexpostupdate, boolean drawtop, double altparam, int arrayCapacity,
                                   double opac, boolean vertexpreupdate, boolean pushbackflag);

   public long getId()
   {
      return id;
   }

   /** The settings of the shape's points: its own, else those of its child. */
   @Nullable
   public Settings getContext()
   {
      // The shape's own settings win; null when neither the shape nor a child has any.
      if (settings == null && child != null)
      {
         return child.getContext();
      }
      return settings;
   }

   /** The application context of the shape: the one it was made in, else the running one. */
   @Nullable
   public AppContext3 getAppContext()
   {
      return context != null ? context : AppContext3.current();
   }

   /** The layer the shape is attached to, null before. */
   @Nullable
   public Archive getBase()
   {
      return base;
   }

   /** Wraps the scene object: the shape takes its placement and box. */
   protected final void setChild(@Nullable Node4 node)
   {
      child = node;
      // A null child or a child without a transform keeps the current matrix; refresh then
      // rebuilds the box.
      if (child != null && child.getTransform() != null)
      {
         matrix = new Matrix4(child.getTransform());
      }
      refresh();
   }

   /** The properties the user can change on the shape: where it is drawn. */
   public Stream<Key> getAllEntries()
   {
      return Stream.of(DrawMode.DRAWN, DrawMode.DRAWN_IN_3D, DrawMode.DRAWN_IN_MAP);
   }

   /** Whether one shape of the kind at most stands in a layer. */
   public boolean isSingleton()
   {
      return false;
   }

   /** Starts reading the shape from its lines of settings: it forgets its placement and its child. */
   public void loadSettings(List<String> settings, Context2 context)
   {
      // Only placement, child and box are reset; title, show flags and layer are kept.
      matrix = ArrayUtils.createMatrix();
      scale = 1f;
      child = null;
      bounds.clear();
   }

   /** Places the child by the shape (its matrix, then its scale); rebuilds the child when asked. */
   public void updateLinked(boolean refresh)
   {
      if (child == null)
      {
         return;
      }
      // Scale is combined into a new matrix, so the stored matrix stays unscaled and save writes
      // both apart.
      Matrix4 placement = new Matrix4(matrix);
      Matrix4 scaling = ArrayUtils.createMatrix();
      scaling.m00 = scale;
      scaling.m11 = scale;
      scaling.m22 = scale;
      placement.mul(scaling);
      child.setTransform(new Matrix4Store(placement));
      if (refresh)
      {
         child.refreshState(false, true);
      }
   }

   /** Whether the drawing tool can move or edit the shape in the view. */
   public boolean canHandle(ConstraintDrawer type, Picture drawer)
   {
      // False without a child or while the layer is read-only; the drawer is not looked at.
      return child != null && isDraggable() && type != null;
   }

   /** The vertex of the child at the index (in world coordinates when asked), null out of range. */
   @Nullable
   public PointF3 getChildAt(int index, boolean is_leaf)
   {
      // Without a child the count is 0, so every index gives null.
      return child == null || index < 0 || index >= getChildCount() ? null : child.getItemFor(index, is_leaf);
   }

   public int getChildCount()
   {
      return child == null ? 0 : child.getVertexCount();
   }

   public String getTitle()
   {
      return title;
   }

   public void setTitle(String title, boolean notify)
   {
      // Null is kept as an empty title, so getTitle never returns null.
      this.title = title == null ? "" : title;
      if (notify)
      {
         // Before the shape is attached, fire sends nothing.
         fire(ChangeKind.NAME_MODIFIED, false, this.title);
      }
   }

   /** The value the child keeps under the name, null when it has none. */
   @Nullable
   public Object find(String name)
   {
      return child == null ? null : child.getProperty(name);
   }

   protected boolean shouldDrawChild()
   {
      return true;
   }

   public BoundingBox2 getBounds()
   {
      return bounds;
   }

   public int getMinX()
   {
      // Min is floored and max ceiled so the whole-number box covers the real one: min 1.5 gives
      // 1, max 3.2 gives 4. An empty box gives 0.
      return BoundingBox2.isNonEmpty(bounds) ? (int) Math.floor(bounds.getMin().x) : 0;
   }

   public int getMinY()
   {
      return BoundingBox2.isNonEmpty(bounds) ? (int) Math.floor(bounds.getMin().y) : 0;
   }

   public int getMaxX()
   {
      return BoundingBox2.isNonEmpty(bounds) ? (int) Math.ceil(bounds.getMax().x) : 0;
   }

   public int getMaxY()
   {
      return BoundingBox2.isNonEmpty(bounds) ? (int) Math.ceil(bounds.getMax().y) : 0;
   }

   public Matrix4 getMatrix()
   {
      return new Matrix4(matrix);
   }

   public void applyMatrix(Matrix4 matrix)
   {
      // Null resets the matrix; otherwise a new Matrix4 is built from the argument.
      this.matrix = matrix == null ? ArrayUtils.createMatrix() : new Matrix4(matrix);
   }

   public float getScale()
   {
      return scale;
   }

   public void setScale(float scale)
   {
      // Zero, negative and NaN (NaN > 0 is false) all become 1, so the scale is always positive.
      this.scale = scale > 0f ? scale : 1f;
   }

   /** Writes the placement of the shape: its matrix and its scale. */
   public void save(@NotNull WriterOptions options)
   {
      try
      {
         DataOutputStream out = options.getOutput();
         // The matrix goes first, then the scale; load reads them in the same order.
         ArrayUtils.writeMatrix(getMatrix(), out, options.getEncoding(), options.getHeader());
         out.writeFloat(getScale());
      }
      catch (Exception e)
      {
         // Failures are only logged, so the caller can't tell; the output may be partly written.
         Log.LOGGER.error("cannot write shape " + getTitle() + ": " + Log.stackTrace(e));
      }
   }

   /** Reads the placement written by {@link #save}; false when it can't. */
   public boolean load(DataInputStream in, String encoding, String header)
   {
      try
      {
         // A null matrix keeps the current one, but the scale is still read so the stream stays in
         // step.
         Matrix4 read = ArrayUtils.readMatrix(in, false);
         if (read != null)
         {
            applyMatrix(read);
         }
         setScale(in.readFloat());
         // The box is rebuilt with the new scale; the child is not placed again here.
         refresh();
         return true;
      }
      catch (Exception e)
      {
         Log.LOGGER.error("cannot read shape: " + e);
      }
      return false;
   }

   public boolean isDraggable()
   {
      return !isReadOnly();
   }

   /** Takes the box of the child again, scaled by the shape. */
   public void refresh()
   {
      // Cleared first so a missing child or an empty box leaves an empty box, not the old one.
      bounds.clear();
      if (child == null)
      {
         return;
      }
      BoundingBox2 box = child.getBoundingBox();
      if (!BoundingBox2.isNonEmpty(box))
      {
         return;
      }
      PointD3 min = box.getMin();
      PointD3 max = box.getMax();
      // Only the two corners are scaled, and the matrix is not applied. Since scale is always
      // positive, min stays min: corners (-1,0,0) and (1,2,3) at scale 2 give (-2,0,0) and
      // (2,4,6).
      bounds.include(min.x * scale, min.y * scale, min.z * scale);
      bounds.include(max.x * scale, max.y * scale, max.z * scale);
   }

   /** Tells the layer that where the shape is drawn changed. */
   public void onPropertyChanged(@NotNull DrawMode type, boolean api, boolean setLabel)
   {
      if (setLabel)
      {
         // Recorded for undoing only when the change did not come through the API.
         fire(ChangeKind.GROUP_DRAWN_MODIFIED, !api, type);
      }
   }

   /** Puts the shape back in place: only its offset, or its whole matrix and its scale. */
   public void reset(boolean offset)
   {
      if (offset)
      {
         // Clears only the translation column; rotation and scale stay.
         matrix.m03 = 0f;
         matrix.m13 = 0f;
         matrix.m23 = 0f;
      }
      else
      {
         matrix = ArrayUtils.createMatrix();
         scale = 1f;
      }
      // The box is rebuilt first; the child is then placed again and rebuilt.
      refresh();
      updateLinked(true);
   }

   public boolean isShowTop()
   {
      return showTop;
   }

   public boolean isShowBottom()
   {
      return showBottom;
   }

   public boolean isShowSide()
   {
      return showSide;
   }

   public AccessMode getAccess(Key attribute, Object value)
   {
      // Every property other than the three drawing modes is hidden.
      if (attribute.find(DrawMode.class) == null)
      {
         return AccessMode.HIDDEN;
      }
      return isReadOnly() ? AccessMode.READ_ONLY : AccessMode.ENABLED;
   }

   /** Sets where the shape is drawn; false for a property the shape doesn't have or can't change. */
   public boolean setAccess(Key attribute, Object value, boolean new_value)
   {
      DrawMode mode = attribute.find(DrawMode.class);
      if (mode == null || isReadOnly())
      {
         return false;
      }
      // Read before the switch, so it holds the value before the change.
      Object old = getAttribute(attribute);
      switch (mode)
      {
         case DRAWN:
            // DRAWN is showSide, DRAWN_IN_3D showTop and DRAWN_IN_MAP showBottom; getAttribute
            // must keep the same mapping.
            showSide = new_value;
            break;
         case DRAWN_IN_3D:
            showTop = new_value;
            break;
         case DRAWN_IN_MAP:
            showBottom = new_value;
            break;
         default:
            return false;
      }
      // With setLabel false this fires nothing; the event is sent by applyAccess.
      onPropertyChanged(mode, false, false);
      applyAccess(attribute, old, true, new_value, true);
      return true;
   }

   /** Records the change of the property (the old value for undoing) and tells the layer when asked. */
   protected void applyAccess(Key attribute, Object oldValue, boolean record, boolean new_value, boolean notify)
   {
      Log.LOGGER.debug("shape " + getId() + ": " + attribute + " " + oldValue + " -> " + new_value);
      if (notify)
      {
         fire(ChangeKind.ITEM_MODIFIED, record, attribute);
      }
   }

   @Nullable
   public Object getAttribute(Key attribute)
   {
      DrawMode mode = attribute.find(DrawMode.class);
      if (mode == null)
      {
         return null;
      }
      switch (mode)
      {
         case DRAWN:
            return showSide;
         case DRAWN_IN_3D:
            return showTop;
         case DRAWN_IN_MAP:
            return showBottom;
         default:
            return null;
      }
   }

   public boolean isVisible()
   {
      // With all three flags off the shape is hidden and so can't be selected.
      return showTop || showBottom || showSide;
   }

   public boolean isSelectable()
   {
      return isVisible();
   }

   public boolean isEnabledOption()
   {
      return !isReadOnly();
   }

   public boolean isLocked()
   {
      return isReadOnly();
   }

   /** Whether the layer of the shape can't be changed. */
   public boolean isReadOnly()
   {
      // A shape not yet attached is never read-only.
      return base != null && base.isReadOnly();
   }

   /** Writes the half sizes of the box along x, y and z; false when the buffer has no room. */
   public boolean writeBounds(ByteBuffer output)
   {
      // Three floats take 12 bytes; on false the buffer is left untouched.
      if (output.remaining() < 3 * Float.BYTES)
      {
         return false;
      }
      // Half sizes: a box 4 wide gives 2.
      output.putFloat((float) bounds.getSizeX() / 2f).putFloat((float) bounds.getSizeY() / 2f)
         .putFloat((float) bounds.getSizeZ() / 2f);
      return true;
   }

   /**
    * Puts the shape in the layer: the child goes under the parent (when given) and into the layer
    * (when asked), the layer unfolds and tells its listeners as asked.
    */
   public void attach(Archive archive, @Nullable Node4 parent, boolean notify, boolean select, boolean expand,
                      boolean linkChild)
   {
      // Set first so fire and isReadOnly see the new layer; a null archive makes the later notify
      // send nothing.
      base = archive;
      if (child != null)
      {
         if (parent != null)
         {
            child.attachTo(child.getName(), parent, false);
         }
         if (linkChild)
         {
            child.update(archive, false, false);
         }
         if (select)
         {
            child.setSelected(true);
         }
      }
      if (archive != null && expand)
      {
         archive.setExpanded(true);
      }
      if (notify)
      {
         fire(ChangeKind.GROUP_MODIFIED, false, archive);
      }
   }

   /** Readies the shape for its layer: the settings of its child and its box. */
   public void setupLayer()
   {
      if (settings == null && child != null)
      {
         // The child's settings are taken once; later changes to them are not followed.
         settings = child.getContext();
      }
      refresh();
   }

   /** Links the child to the shape: placed by it and drawn as it says. */
   public void attachLayer()
   {
      // Placed without rebuilding the child; the box is then taken again.
      updateLinked(false);
      refresh();
   }

   private void fire(ChangeKind kind, boolean record, Object subject)
   {
      // Events are dropped while the shape has no layer.
      if (base != null)
      {
         base.getEvents().fire(kind, this, record, subject);
      }
   }
}
