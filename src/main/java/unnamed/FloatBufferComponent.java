/*
 * Keeps per-item transform data and an index list in compute-device buffers, and renders the
 * active items again when they change. Two dirty flags gate the uploads: prepare() rebuilds the
 * index buffer first, then the float buffer, and does each only when its flag is set and the
 * context is available. refresh, changeItem, clearItems, setChanged and clearStore set those
 * flags. uploadFloats fills 33 floats for every (entity, active item) pair through writeTransform
 * and computeMatrices. An owner field managed by waitForOwner and clearOwner records one holder at
 * a time, and one daemon thread runs background renders through the abstract renderAll.
 */
package unnamed;

import com.jogamp.opencl.CLMemory;

import app.math.Matrix4;
import app.math.Matrix4Store;
import bench.CLConstants;
import bench.ComputeContext;
import bench.TypedClBuffer;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.FloatBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;

public abstract class FloatBufferComponent extends ItemManager {
   /**
    * Both flags start true, so the first prepare() builds both buffers.
    */
   protected boolean floatsDirty = true;
   protected boolean indicesDirty = true;
   /**
    * Laid out entity by entity: for each project entity, one 33-float block per active item, in
    * the order fillBuffer writes them.
    */
   protected TypedClBuffer<FloatBuffer> floatBuffer;
   // two matrices of 16 floats and one scale value
   public static final int FLOATS_PER_ITEM = 33;
   protected TypedClBuffer<ByteBuffer> indexBuffer;

   public void markFloatsDirty() {
      this.floatsDirty = true;
   }

   public void markIndicesDirty() {
      this.indicesDirty = true;
   }

   public void markAllDirty() {
      this.markIndicesDirty();
      this.markFloatsDirty();
   }

   public TypedClBuffer<FloatBuffer> getFloatBuffer() {
      return this.floatBuffer;
   }

   public TypedClBuffer<ByteBuffer> getIndexBuffer() {
      return this.indexBuffer;
   }

   /**
    * Set to true by beginSave only while an owner is held; clearOwner resets it to false.
    */
   protected AtomicBoolean saving = new AtomicBoolean(false);
   /**
    * Null means no holder; waitForOwner sets it, and clearOwner or finish clears it.
    */
   protected Object owner = null;
   /**
    * Null until activate() runs; uploadFloats and prepareIndices call methods on it directly, so
    * activate must come before prepare.
    */
   protected ComputeContext context;
   /**
    * Holds log message texts by index; the static initializer fills all ten slots before decoding,
    * so no slot is null.
    */
   private static final String[] MESSAGES;

   // decodes the message table from two packed strings of length-prefixed chunks
   static {
      String[] decoded = new String[10];
      int count = 0;
      String packed = "";
      int packedLength = packed.length();
      // Length of the first chunk; every later chunk length is read from the character stored just
      // before that chunk.
      int chunkLength = '\u0018';
      int offset = -1;
      int key = 43;
      boolean secondPart = false;
      java.util.Arrays.fill(decoded, "");
      // Decoding runs only when the first packed string has content.
      if (packed.length() > 0)
      while (true) {
         // Steps past the length character in front of each chunk; starting from -1 makes the
         // first chunk begin at index 0.
         ++offset;
         decoded[count++] = decode(packed.substring(offset, offset + chunkLength), key);
         offset += chunkLength;
         if (offset < packedLength) {
            chunkLength = packed.charAt(offset);
         } else if (!secondPart) {
            // The switch happens only once, and it brings in the second string with its own key
            // and first-chunk length; the next time the end is reached, the loop breaks.
            secondPart = true;
            packed = "";
            packedLength = packed.length();
            chunkLength = '\u0019';
            offset = -1;
            key = 86;
         } else {
            break;
         }
      }
      MESSAGES = decoded;
   }

   /**
    * XORs each character with key ^ mask, where the mask cycles through seven fixed values by
    * index modulo 7. Because XOR undoes itself, the same step both encodes and decodes. The result
    * is interned.
    */
   private static String decode(String chunk, int key) {
      char[] chars = chunk.toCharArray();
      int index = 0;
      do {
         int mask;
         switch (index % 7) {
            case 0:
               mask = 65;
               break;
            case 1:
               mask = 43;
               break;
            case 2:
               mask = 77;
               break;
            case 3:
               mask = 56;
               break;
            case 4:
               mask = 42;
               break;
            case 5:
               mask = 22;
               break;
            default:
               mask = 29;
               break;
         }
         chars[index] = (char) (chars[index] ^ (key ^ mask));
         index++;
      } while (index < chars.length);
      return new String(chars).intern();
   }

   public Object getOwner() {
      return this.owner;
   }

   /**
    * Replaces the inherited item list, then refresh marks both buffers dirty and rebuilds them.
    */
   protected boolean attachInputs(List<AbstractTool> inputItems) {
      this.items = inputItems;
      return this.refresh();
   }

   /**
    * Returns true at once when the floats are clean. It returns false without touching the buffer
    * when the context is unavailable. In every failure case floatsDirty stays set, so the next
    * prepare tries again.
    */
   public boolean uploadFloats() {
      if (!this.floatsDirty) {
         return true;
      } else if (!this.context.isAvailable()) {
         return false;
      } else {
         List<AbstractTool> currentItems = this.getActiveItems();
         int nItems = currentItems.size();
         int nEntities = Session2.getProject().getEntities().size();
         // Having no entities is only logged; the size below is then clamped to one float so the
         // allocation never asks for zero.
         if (nEntities == 0) {
            Log.LOGGER.debug(MESSAGES[9]);
         }

         // Example: 3 active items and 2 entities give 33*3*2 = 198 floats; 0 entities give max(1,
         // 0) = 1.
         int currentLimit = Math.max(1, FLOATS_PER_ITEM * nItems * nEntities);

         try {
            // A buffer of the right size is reused, and rewinding sets its position to 0 so
            // fillBuffer overwrites it from the start.
            if (this.floatBuffer != null && this.floatBuffer.getCount() == currentLimit) {
               this.floatBuffer.getBuffer().rewind();
            } else {
               // The old buffer goes to transfer, the same call clearStore uses to drop buffers,
               // before a new read-only float buffer is allocated.
               this.floatBuffer = this.transfer(this.floatBuffer);
               this.floatBuffer = this.context.allocate(currentLimit, CLConstants.CL_FLOAT, 1, CLMemory.Mem.READ_ONLY);
            }
         } catch (Exception e) {
            Log.LOGGER.error(MESSAGES[3] + e.getMessage() + "\n" + Log.stackTrace(e));
            this.transfer(this.floatBuffer);
            return false;
         }

         FloatBuffer buffer = this.floatBuffer.getBuffer();
         // floatsDirty is cleared only after both the fill and the non-blocking device write
         // succeed.
         if (!this.fillBuffer(currentItems, buffer)) {
            return false;
         } else if (!this.context.writeBuffer(this.floatBuffer, false)) {
            return false;
         } else {
            this.floatsDirty = false;
            return true;
         }
      }
   }

   /**
    * Writes one block per (entity, item), looping over entities outside and items inside. It then
    * checks that exactly items*entities*33 floats were written since the starting position: 2
    * entities and 3 items must advance the position by 198. With no entities, nothing is written,
    * 0 equals 0, and the check passes.
    */
   private boolean fillBuffer(List<AbstractTool> items, FloatBuffer buffer) {
      int startLimit = buffer.position();
      List<Item2> projects = Session2.getProject().getEntities();

      for(Item2 target : projects) {
         for(AbstractTool item : items) {
            this.writeTransform(item.getGroup(), target.getProject(), buffer);
         }
      }

      int nEntities = projects.size();
      if (buffer.position() - startLimit != items.size() * nEntities * FLOATS_PER_ITEM) {
         Log.LOGGER.error(MESSAGES[8]);
         return false;
      } else {
         return true;
      }
   }

   /**
    * For a Scene2, the transform is its local transform combined with the parent transform through
    * mul, and the inverse is computed from that. Any other node copies its stored inverse and
    * transform.
    */
   private void computeMatrices(Node4 node, Matrix4 inverse, Matrix4 transform) {
      if (node instanceof Scene2) {
         Scene2 p2 = (Scene2)node;
         transform.set(p2.getLocalTransform());
         transform.mul(p2.getParentTransform());
         inverse.invert(transform);
      } else {
         // The parameter is already a Node4, so this branch is reached only for a null node; it
         // logs the problem and writes identity matrices.
         if (!(node instanceof Node4)) {
            Log.LOGGER.error(MESSAGES[4] + node);
            inverse.setIdentity();
            transform.setIdentity();
            return;
         }

         inverse.set(node.getInverse());
         transform.set(node.getTransform());
      }

   }

   /**
    * Each block holds 16 floats of transform, then 16 floats of inverse, then 1 scale, which gives
    * FLOATS_PER_ITEM = 33.
    */
   private void writeTransform(Node4 node, Project2 target, FloatBuffer buffer) {
      Matrix4 inverse = new Matrix4();
      Matrix4 transform = new Matrix4();
      this.computeMatrices(node, inverse, transform);
      Project2 sourceSettings = node.getProject();
      Matrix4 inverseDraw = inverse;
      Matrix4 transformDraw = transform;
      Matrix4Store forward = Session2.getProject().findTransform(sourceSettings, target);
      // When the project has a transform from the node's project to the target, the inverse is
      // multiplied after it, and the transform is multiplied before the reverse transform from the
      // target back to the source. Without one, the node's own matrices are written.
      if (forward != null) {
         inverseDraw = MatrixUtil.multiply(new Matrix4[]{new Matrix4(forward), inverse});
         Matrix4Store backward = Session2.getProject().findTransform(target, sourceSettings);
         transformDraw = MatrixUtil.multiply(new Matrix4[]{transform, new Matrix4(backward)});
      }

      ComputeContext.putMatrix(buffer, transformDraw);
      ComputeContext.putMatrix(buffer, inverseDraw);
      // The scale is taken from the final inverse matrix, not from the forward transform.
      buffer.put(inverseDraw.getScale());
   }

   protected FloatBufferComponent() {
   }

   @Override
   public synchronized boolean activate() {
      // A fresh context is created on every activation, and getState reports ACTIVE from then on.
      this.context = ComputeContext.create();
      return super.activate();
   }

   @Override
   public void registerListeners() {
      super.registerListeners();
      // A listener is registered only when a document is attached.
      if (this.document != null) {
         this.document.register(new Listener(this));
      }
   }

   protected boolean update() {
      return this.refresh();
   }

   /**
    * Marks both buffers dirty before prepare, so both are rebuilt even if nothing was flagged.
    */
   protected boolean refresh() {
      this.markAllDirty();
      return this.prepare();
   }

   @Override
   public void setSelected(List<AbstractTool> items, boolean b) {
      super.setSelected(items, b);
      // Only selecting dirties the floats; deselecting leaves the buffers as they are.
      if (b) {
         this.markFloatsDirty();
      }

   }

   /**
    * Returns null when there is no context. Callers store the result back into the field they
    * passed in.
    */
   public <T extends Buffer> TypedClBuffer<T> transfer(TypedClBuffer<T> buf) {
      return this.context == null ? null : this.context.transfer(buf);
   }

   public boolean prepare() {
      // Floats are uploaded only after the indices succeed; on failure, the float flag is left as
      // it was.
      if (!this.prepareIndices()) {
         return false;
      } else {
         return this.uploadFloats();
      }
   }

   @Override
   public boolean changeItem(AbstractTool item, UpdateType function) {
      // Any item change invalidates both buffers before the base class handles it.
      this.markAllDirty();
      return super.changeItem(item, function);
   }

   protected boolean prepareIndices() {
      if (!this.indicesDirty) {
         return true;
      } else if (!this.context.isAvailable()) {
         return false;
      } else {
         // The old index buffer is handed to transfer and the result is discarded; the field is
         // replaced on the next line.
         this.transfer(this.indexBuffer);
         List<AbstractTool> currentItems = this.getActiveItems();
         this.indexBuffer = ComputeContext.createIndexBuffer(currentItems);
         // If no index buffer could be built, the method fails with indicesDirty still set.
         if (this.indexBuffer == null) {
            return false;
         } else if (!this.context.writeBuffer(this.indexBuffer, false)) {
            // A buffer that could not be written to the device goes to transfer, and the field
            // takes transfer's result.
            this.indexBuffer = this.transfer(this.indexBuffer);
            return false;
         } else {
            this.indicesDirty = false;
            return true;
         }
      }
   }

   @Override
   public void resetState() {
      // Both device buffers are handed to transfer before the base state is reset; the dirty flags
      // are not changed here.
      this.floatBuffer = this.transfer(this.floatBuffer);
      this.indexBuffer = this.transfer(this.indexBuffer);
      super.resetState();
   }

   @Override
   public void clearItems() {
      this.markAllDirty();
      super.clearItems();
   }

   public boolean waitForOwner(boolean beginSave, boolean force, Object newOwner) {
      // A null owner is rejected. If no owner is held, the new owner takes over at once. If one is
      // held and force is false, the method returns false without waiting.
      if (newOwner == null) {
         Log.LOGGER.error(MESSAGES[2]);
         return false;
      } else {
         boolean result = this.owner == null;
         if (force && !result) {
            Log.LOGGER.info(MESSAGES[0]);
            if (beginSave) {
               this.beginSave();
            }

            // With force, the method polls every 500 ms until another thread clears the owner.
            long now = System.currentTimeMillis();

            for(result = this.owner == null; !result; result = this.owner == null) {
               try {
                  Thread.sleep(500L);
                  Log.LOGGER.info(MESSAGES[5]);
               } catch (InterruptedException e) {
                  Log.LOGGER.error(MESSAGES[6] + Log.stackTrace(e));
               }

               // The elapsed time is checked after each sleep, so the wait can exceed 20 s by up
               // to one sleep, about 20.5 s. On timeout, result is still false.
               if (System.currentTimeMillis() - now > 20000L) {
                  Log.LOGGER.info(MESSAGES[1]);
                  return result;
               }
            }

            Log.LOGGER.info(MESSAGES[7]);
         }

         if (result) {
            // finish() resets saving and clears the owner before the new owner is stored.
            this.finish();
            this.owner = newOwner;
         }

         return result;
      }
   }

   public void beginSave() {
      // Saving is marked only while an owner is held; otherwise the flag is cleared.
      if (this.hasOwner()) {
         this.saving.set(true);
      } else {
         this.saving.set(false);
      }

   }

   public boolean isSaving() {
      return this.saving.get();
   }

   public void clearOwner() {
      this.saving.set(false);
      this.owner = null;
   }

   public boolean hasOwner() {
      return this.owner != null;
   }

   public void finish() {
      this.clearOwner();
   }

   public void noop() {
   }

   /** Runs the scheduled renderings one after the other, away from the caller. */
   private static final ExecutorService RENDER_QUEUE = Executors.newSingleThreadExecutor(r -> {
      Thread thread = new Thread(r, "render-queue");
      // As a daemon thread, it does not keep the JVM running; renders still queued at exit are
      // abandoned.
      thread.setDaemon(true);
      return thread;
   });
   /** Whether the results must be computed again even if no buffer is dirty. */
   protected volatile boolean changed = true;
   /** Whether the item buffers may be built; while false no item is rendered. */
   protected boolean buffersEnabled = true;
   /**
    * The range layer values are clamped to; setValueRange keeps min at or below max. It defaults
    * to 0 through Float.MAX_VALUE.
    */
   protected float minValue = 0F, maxValue = Float.MAX_VALUE;
   /** Per shown layer: the value and density it is rendered with. */
   protected final Map<Settings, float[]> layers = new HashMap<>();

   /** UNACTIVATED until {@link #activate()} gave the renderer its compute context. */
   public State2 getState() {
      return this.context == null ? State2.UNACTIVATED : State2.ACTIVE;
   }

   /** Marks whether the results must be computed again; a change dirties the item data too. */
   public void setChanged(boolean changed) {
      this.changed = changed;
      if (changed) {
         this.markFloatsDirty();
      }
   }

   /** Brings the buffers up to date and renders the active items again, if anything changed. */
   public boolean redraw() {
      // Returns false when nothing changed. changed is cleared only after prepare succeeds, so a
      // failed prepare is retried on the next redraw.
      if (!this.changed && !this.floatsDirty && !this.indicesDirty) {
         return false;
      } else if (!this.prepare()) {
         return false;
      } else {
         this.changed = false;
         return this.commitItems(this.getActiveItems());
      }
   }

   /** Sets the range of values results are kept in, clamping the layers' values to it. */
   public void setValueRange(float min, float max, boolean redraw) {
      // The arguments are accepted in either order: setValueRange(5, 2) stores min 2 and max 5.
      this.minValue = Math.min(min, max);
      this.maxValue = Math.max(min, max);
      for (float[] values : this.layers.values()) {
         // Only the value is clamped, not the density. With the range [2, 5], a layer value of 7
         // becomes 5.
         values[0] = Math.max(this.minValue, Math.min(this.maxValue, values[0]));
      }
      this.setChanged(true);
      if (redraw) {
         this.redraw();
      }
   }

   /** Shows a layer with the given value and density (null keeps the current one), or hides it. */
   public void setLayer(Settings layer, Float value, Float density, boolean visible) {
      // Hiding removes the layer entry. A new layer starts from minValue and density 1, and a
      // fresh array replaces the old one.
      if (!visible) {
         this.layers.remove(layer);
      } else {
         float[] current = this.layers.getOrDefault(layer, new float[]{this.minValue, 1F});
         float v = value != null ? value : current[0];
         // Example: with the range [0, 10], setLayer(layer, 12f, null, true) on a new layer stores
         // {10, 1}.
         this.layers.put(layer, new float[]{Math.max(this.minValue, Math.min(this.maxValue, v)), density != null ? density : current[1]});
      }
      this.setChanged(true);
   }

   /** Drops the buffers kept on the device; they are built again before the next rendering. */
   public void clearStore() {
      this.floatBuffer = this.transfer(this.floatBuffer);
      this.indexBuffer = this.transfer(this.indexBuffer);
      this.markAllDirty();
      // changed is set so the next redraw renders even if its caller cleared the flags in between.
      this.changed = true;
   }

   /** Whether the item buffers are on the device and up to date. */
   public boolean hasBuffers() {
      return this.floatBuffer != null && this.indexBuffer != null && !this.floatsDirty && !this.indicesDirty;
   }

   /** Tells of a problem that keeps the renderer from working. */
   protected void reportMessage(String message) {
      Log.LOGGER.warn(message);
   }

   /** The canvases of the open views. */
   public List<Picture> getPictures() {
      List<Picture> pictures = new ArrayList<>();
      for (AudioDevice view : AudioDevice.getViews()) {
         // Views that have no canvas are skipped.
         if (view.getCanvas() != null) {
            pictures.add(view.getCanvas());
         }
      }
      return pictures;
   }

   /** Renders the given items on the open views, in the background. */
   protected void schedule(List<AbstractTool> actions) {
      // The copy keeps later changes to the caller's list out of the queued render.
      List<AbstractTool> copy = new ArrayList<>(actions);
      RENDER_QUEUE.execute(() -> {
         try {
            this.renderAll(this.getPictures(), copy);
         } catch (RuntimeException e) {
            Log.LOGGER.error(e.getMessage() + "\n" + Log.stackTrace(e));
         }
      });
   }

   /** Renders those of the items that lie in the bounds of the source. */
   public boolean drawItems(BoundingBox2 bounds, Project2 source, List<AbstractTool> items) {
      // Keeps the items whose matches(bounds, source) is true. It returns false without committing
      // when none match.
      List<AbstractTool> hits = new ArrayList<>();
      for (AbstractTool item : items) {
         if (item.matches(bounds, source)) {
            hits.add(item);
         }
      }
      return !hits.isEmpty() && this.commitItems(hits);
   }

   /** Renders the item within the items once the buffers are in place; false if it could not. */
   public abstract boolean renderIfReady(AbstractTool item, List<AbstractTool> items);

   /** Renders the items on the given views; true if any was. */
   protected abstract boolean renderAll(Iterable<Picture> available, List<AbstractTool> actions);
}
