/*
 * Wraps one child shape: it reports the child's extents and drives the child's top, bottom and
 * side visibility from its own flags, gated by shouldDrawChild. The child is rebuilt either from
 * text settings, where lines between a start header and an end header go to LayerLoader.parse, or
 * from a binary stream that mirrors save. After either load, refresh and updateLinked(true) push
 * visibility and the collision mode to the host curve. The ISOLATE, EXCLUDE and IGNORE attributes
 * are read from the single mode field. createChild, initialize and instantiate build new instances
 * by reflection and announce them.
 */
package unnamed;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import app.math.Matrix4;
import app.math.PointF3;

import java.io.DataInputStream;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Stream;

public class LayerItem extends ChildWrapperShape
{

   public static final int TYPE_ID = 0x0D63;
   /**
    * Current collision mode, starting at NONE; getAttribute reads it and setMode hands it to the
    * host curve together with the child.
    */
   protected CollisionMode mode;
   /**
    * Copies of the filter curve's tools, each retargeted to a newly created node; null when the
    * source list is null or empty.
    */
   protected List<AbstractTool> items;
   /**
    * Starts false and is what shouldDrawChild returns, so while it is false, refresh hides every
    * face of the child.
    */
   private boolean flagEnabled;

   public LayerItem()
   {
      super();
      this.mode = CollisionMode.NONE;
      this.flagEnabled = false;
   }

   /**
    * With a null node it returns early, leaving no child and items unset; otherwise the node
    * becomes the child and the tools of its context's filter curve are copied.
    */
   public LayerItem(@Deprecated @Nullable AppContext3 context, @Nullable Node4 node)
   {
      super(context, node == null ? null : node.getContext());
      this.mode = CollisionMode.NONE;
      this.flagEnabled = false;
      if (node == null)
      {
         return;
      }
      setChild(node);
      Filter4 filter = (node == null ? null : node.getContext().getFilter());
      List<AbstractTool> items = null;
      if ((filter != null) && (filter.getCurve() != null))
      {
         items = filter.getCurve().getTools();
      }
      copyItems(items);
   }

   @Override
   public int getTypeId()
   {
      return TYPE_ID;
   }

   @Override
   public Stream<Key> getAllEntries()
   {
      // Appends every ItemFlag value to the inherited keys so the mode flags are listed as
      // attributes.
      return Stream.concat(super.getAllEntries(), Stream.of(ItemFlag.values()));
   }

   @Override
   public boolean isSingleton()
   {
      return true;
   }

   /**
    * Items is cleared first, so a null or empty list leaves no stale copies. A tool whose group is
    * null is skipped; for example, three tools with one ungrouped yield a list of two.
    */
   protected final void copyItems(List<AbstractTool> toolList)
   {
      items = null;
      if (!CollectionUtils.isEmpty(toolList))
      {
         items = new ArrayList<>();
         for (AbstractTool tool : toolList)
         {
            Node4 old = tool.getGroup();
            if (old == null)
            {
               continue;
            }
            Node4 value = ConfigProvider.create(old, old.getName());
            AbstractTool to_add = tool.withTarget(value);
            items.add(to_add);
         }
      }
   }

   /**
    * The child is cleared up front, so settings with no nested block leave the item without one.
    * Each line is split on a separator, and its first part is the header. Rows with any of the
    * four matrix headers are applied to a fresh matrix, which is applied once after the loop.
    */
   @Override
   public void loadSettings(List<String> settings, Context2 context)
   {
      super.loadSettings(settings, context);
      child = null;
      Matrix4 matrix = ArrayUtils.createMatrix();
      boolean multipartflag = false;
      List<String> multipart = new ArrayList<>();
      for (String line : settings)
      {
         String[] parts = line.split(strings[10]);
         String header = parts[0];
         // lines of a nested child block are collected until its end marker
         if (multipartflag)
         {
            // On the end header the collected lines are parsed into the child; a failed parse is
            // logged and leaves the child null, and the end line itself is never collected.
            if (strings[13].equals(header))
            {
               multipartflag = false;
               child = LayerLoader.parse(multipart, this.context);
               if (child == null)
               {
                  Log.LOGGER.error(strings[5]);
               }

               continue;
            }
            multipart.add(line);
            continue;
         }
         // The start line only switches on collecting; it is not added to the block.
         if (strings[4].equals(header))
         {
            multipartflag = true;
         }
         else if (strings[6].equals(header) || strings[3].equals(header)
            || strings[1].equals(header) || strings[19].equals(header))
         {
            ArrayUtils.applyRow(parts, matrix);
         }
      }
      applyMatrix(matrix);
      refresh();
      updateLinked(true);
   }

   @Override
   public void updateLinked(boolean refresh)
   {
      // After a refresh the current mode is sent again, so the host is applied to the child as it
      // now stands.
      super.updateLinked(refresh);
      if (refresh)
      {
         setMode(getMode());
      }
   }

   @Override
   public boolean canHandle(ConstraintDrawer type, Picture drawer)
   {
      return false;
   }

   @Override
   public PointF3 getChildAt(int index, boolean is_leaf)
   {
      return null;
   }

   @Override
   public int getChildCount()
   {
      return 0;
   }

   @Override
   public String getTitle()
   {
      // The title depends only on whether find returns something for a fixed key.
      Object olddrawcount = find(strings[0]);
      if (olddrawcount != null)
      {
         return strings[17];
      }
      return strings[15];
   }

   protected CollisionMode getMode()
   {
      return mode;
   }

   @Override
   protected boolean shouldDrawChild()
   {
      return flagEnabled;
   }

   /**
    * With no child, every extent is 0.
    */
   @Override
   public int getMinX()
   {
      return child == null ? 0 : child.getMinX();
   }

   @Override
   public int getMinY()
   {
      return child == null ? 0 : child.getMinY();
   }

   @Override
   public int getMaxX()
   {
      return child == null ? 0 : child.getMaxX();
   }

   @Override
   public int getMaxY()
   {
      return child == null ? 0 : child.getMaxY();
   }

   /**
    * Writes, in order, the matrix, the scale as a float, a boolean for whether a child exists,
    * then the child; load reads them back in the same order. A failure is logged and not rethrown,
    * possibly after part of the record was written.
    */
   @Override
   public void save(@NotNull WriterOptions options)
   {
      try
      {
         ArrayUtils.writeMatrix(getMatrix(), options.getOutput(), options.getEncoding(), options.getHeader());
         options.getOutput().writeFloat(getScale());
         options.getOutput().writeBoolean(child != null);

         if (child != null)
         {
            child.writeTo(options);
         }
      }
      catch (Exception e)
      {
         Log.LOGGER.error(strings[16] + Log.stackTrace(e));
      }
   }

   /**
    * Returns true after the whole record is read, and false, with the error logged, if any read
    * throws.
    */
   @Override
   public boolean load(DataInputStream in, String encoding, String header)
   {
      try
      {
         // A null matrix keeps the current transform instead of replacing it.
         Matrix4 matrix = ArrayUtils.readMatrix(in, false);
         if (matrix != null)
         {
            applyMatrix(matrix);
         }

         setScale(in.readFloat());
         child = null;
         if (in.readBoolean())
         {
            child = LayerLoader.loadFrom(in, context, encoding, header, null);
            // The child is updated against the base and refreshed before this item's own refresh
            // applies visibility to it.
            child.update(getBase(), false, false);
            child.refresh();
         }

         refresh();
         updateLinked(true);
         return true;
      }
      catch (Exception e)
      {
         Log.LOGGER.error(strings[2] + e.toString());
         Log.LOGGER.error(Log.stackTrace(e));
      }
      return false;
   }

   @Override
   public Mesh createView(boolean vertexpostupdate, boolean drawtop, double altparam, int arrayCapacity, double opac,
                          boolean vertexpreupdate, boolean pushbackflag)
   {
      return null;
   }

   @Override
   public boolean isDraggable()
   {
      return false;
   }

   /**
    * Returns null for a null parent, a null class or a parent without an archive. It prefers the
    * active archive and falls back to the default one when that is missing or empty. The new node
    * is named after the parent plus a suffix, and the title comes from the parent's index plus a
    * suffix.
    */
   @Nullable
   public static <C extends LayerItem> C createChild(@Nullable Node4 parent, @Nullable Class<C> _class)
   {
      if ((parent == null) || (_class == null) || (parent.getArchive() == null))
      {
         return null;
      }
      Archive archive = parent.getArchive().lookupActive(true);
      if ((archive == null) || (archive.isEmpty()))
      {
         archive = parent.getArchive().getDefault();
      }
      if (archive == null)
      {
         return null;
      }
      Node4 node = ConfigProvider.create(parent, parent.getName() + strings[14]);
      parent.getArchive().add(node, true);
      C layer = LayerItem.initialize(node, _class, parent.getIndex() + strings[11], archive);
      parent.refreshState(false, true);
      AppContext4.get().register(layer);
      return layer;
   }

   /**
    * A null from instantiate is returned at once, skipping the title, attachment and the
    * ITEM_ADDED event.
    */
   public static <C extends LayerItem> C initialize(Node4 node, Class<C> _class, String mesh, Archive archive)
   {
      C layer = LayerItem.instantiate(node, _class);
      if (layer == null)
      {
         return layer;
      }
      layer.setTitle(mesh, false);
      layer.attach(archive, null, true, false, false, true);
      layer.setupLayer();
      layer.attachLayer();
      Log.LOGGER.debug(strings[20] + node.getId());
      Log.LOGGER.debug(strings[9] + layer.getId());
      archive.getEvents().getDispatcher().fire(ChangeKind.ITEM_ADDED, archive.getEvents(), false, layer);
      return layer;
   }

   @Nullable
   public static <C extends LayerItem> C instantiate(Node4 parent, Class<C> type)
   {
      try
      {
         // The class must have a public constructor taking AppContext3 and Node4; otherwise
         // getConstructor throws, and the error is logged and null returned.
         C layerItem = type.getConstructor(AppContext3.class, Node4.class).newInstance(AppContext3.current(), parent);
         layerItem.setupLayer();
         layerItem.attachLayer();
         return layerItem;
      }
      catch (Exception e)
      {
         Log.LOGGER.error(Log.stackTrace(e));
      }
      return null;
   }

   /**
    * Each face of the child is shown only when shouldDrawChild and this item's matching flag are
    * both true, so while flagEnabled is false all three are hidden.
    */
   @Override
   public void refresh()
   {
      super.refresh();
      if (child != null)
      {
         child.setShowTop(shouldDrawChild() && isShowTop(), false);
         child.setShowBottom(shouldDrawChild() && isShowBottom(), false);
         child.setShowSide(shouldDrawChild() && isShowSide(), false);
      }
   }

   /**
    * Only the face tied to the changed draw mode is recomputed, passing setLabel through; other
    * modes, or no child, change nothing beyond super.
    */
   @Override
   public void onPropertyChanged(@NotNull DrawMode type, boolean api, boolean setLabel)
   {
      super.onPropertyChanged(type, api, setLabel);
      if (child == null)
      {
         return;
      }
      switch (type)
      {
         case DRAWN:
            child.setShowSide(shouldDrawChild() && isShowSide(), setLabel);
            break;
         case DRAWN_IN_3D:
            child.setShowTop(shouldDrawChild() && isShowTop(), setLabel);
            break;
         case DRAWN_IN_MAP:
            child.setShowBottom(shouldDrawChild() && isShowBottom(), setLabel);
            break;
         default:
            break;
      }
   }

   @Override
   public void reset(boolean offset)
   {
      // The mode becomes NONE before the inherited reset runs, so the host is told of NONE first.
      setMode(CollisionMode.NONE);
      super.reset(offset);
   }

   /**
    * The mode is stored even when no host exists, in which case the result is false; otherwise the
    * host's result is returned.
    */
   public boolean setMode(CollisionMode collisionmode)
   {
      this.mode = collisionmode;
      CurveContext host = getHost();
      if (host == null)
      {
         return false;
      }
      return host.apply(child, this.mode);
   }

   @Nullable
   public CurveContext getHost()
   {
      // Null when the context, its filter or the filter's curve is missing.
      Filter4 filter = getContext() != null ? getContext().getFilter() : null;
      return filter != null ? filter.getCurve() : null;
   }

   @Override
   public AccessMode getAccess(Key attribute, Object value)
   {
      // For any ItemFlag, access depends only on isReadOnly.
      ItemFlag type = attribute.find(ItemFlag.class);
      if (type != null)
      {
         return isReadOnly() ? AccessMode.READ_ONLY : AccessMode.ENABLED;
      }
      return super.getAccess(attribute, value);
   }

   @Override
   public boolean setAccess(Key oldattribute, Object _value, boolean new_value)
   {
      ItemFlag type = oldattribute.find(ItemFlag.class);
      if (type == null)
      {
         return super.setAccess(oldattribute, _value, new_value);
      }
      // The value is read before applyAccess runs, so it is the old value. Unknown flags are
      // logged and the method returns false without applying anything.
      Object value = getAttribute(oldattribute);
      boolean changed = false;
      switch (type)
      {
         case ISOLATE: case EXCLUDE:
         case IGNORE:
            changed = true;
            break;
         default:
            Log.LOGGER.error(strings[7] + getClass().getSimpleName() + strings[12] + oldattribute + "");
      }
      if (changed)
      {
         applyAccess(oldattribute, value, true, new_value, new_value);
      }
      return changed;
   }

   @Override
   public Object getAttribute(Key old)
   {
      // Each known flag answers whether the mode equals its constant; for example, with mode
      // EXCLUDE, ISOLATE gives false, EXCLUDE gives true and IGNORE gives false. Unknown flags are
      // logged and give null.
      ItemFlag type = old.find(ItemFlag.class);
      if (type == null)
      {
         return super.getAttribute(old);
      }
      switch (type)
      {
         case ISOLATE:
            return getMode() == CollisionMode.ISOLATE;
         case EXCLUDE:
            return getMode() == CollisionMode.EXCLUDE;
         case IGNORE:
            return getMode() == CollisionMode.NONE;
         default:
            Log.LOGGER.error(strings[8] + getClass().getSimpleName() + strings[18] + old + "");
            break;
      }

      return null;
   }

   @Override
   public boolean isVisible()
   {
      return true;
   }

   @Override
   public boolean isSelectable()
   {
      return true;
   }

   @Override
   public boolean isEnabledOption()
   {
      return AppContext3.query(context -> context.isReady(), Boolean.valueOf(false));
   }

   @Override
   public boolean isLocked()
   {
      return false;
   }

   @Override
   public int getKind()
   {
      return 3;
   }

   /**
    * Writes half the width, depth and height as three floats, 12 bytes, with relative puts that
    * advance the buffer position. For example, a width of 10 writes 5.0f. With fewer than 12 bytes
    * remaining, ByteBuffer throws BufferOverflowException.
    */
   @Override
   public boolean writeBounds(ByteBuffer output)
   {
      output.
         putFloat((float) bounds.getWidth() / 2f).
         putFloat((float) bounds.getDepth() / 2f).
         putFloat((float) bounds.getHeight() / 2f);
      return true;
   }

   //Decoder static block
   private final static String[] strings;

   static
   {
      // Fills a table of 21 strings from packed text. Each entry's length is stored as the
      // character just before it, except the first entry of each block, whose length starts as k.
      // Entries not reached keep the filler from Arrays.fill.
      String[] strings_temp = new String[21];
      int i = 0;
      String cs = "";
      int length = cs.length();
      int k = 19;
      int seed = 110;
      int i0 = -1;
      boolean secondBlock = false;
      // each entry is preceded by its length; two blocks with different seeds
      java.util.Arrays.fill(strings_temp, "");
      if (cs.length() > 0)
      while (true)
      {
         i0++;
         // i0 is advanced past the length character before reading. For example, the first entry
         // spans characters 0 to 18 when k is 19; then i0 becomes 19, k is read there, and the
         // next entry starts at 20.
         char[] cs2 = cs.substring(i0, i0 + k).toCharArray();
         int l = 0;
         do
         {
            // Each character is XORed with the block's seed and a value chosen by its position
            // within the entry modulo 7.
            cs2[l] ^= seed ^ switch (l % 7)
               {
                  case 0 -> 113;
                  case 1 -> 19;
                  case 2 -> 125;
                  case 3 -> 99;
                  case 4 -> 28;
                  case 5 -> 110;
                  default -> 72;
               };
            l++;
         }
         while (l < cs2.length);
         strings_temp[i++] = new String(cs2).intern();
         if ((i0 += k) < length)
         {
            k = cs.charAt(i0);
         }
         else if (!secondBlock)
         {
            cs   = "";
            length = cs.length();
            k     = 6;
            seed  = 77;
            i0    = -1;
            secondBlock = true;
         }
         else
         {
            break;
         }
      }
      strings = strings_temp;
   }
}
