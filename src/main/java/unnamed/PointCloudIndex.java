/*
 * Builds a spatial index over a bundle of points and mesh faces, then answers signed
 * nearest-distance queries against those faces. The constructor packs the point coordinates into
 * one flat array whose element type depends on the bounds. It derives a scale from the bounds size
 * and creates the root node. It then wraps each face in a CollisionShape, which it files in a tree
 * cell, in an id map and in per-point lists. nearestDistance scans every stored point for the
 * closest one and measures only the shapes that use it.
 */
package unnamed;

import org.jetbrains.annotations.NotNull;
import app.math.PointD3;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Consumer;
import java.util.function.Function;

import org.apache.poi.openxml4j.exceptions.InvalidOperationException;

public class PointCloudIndex implements SpatialIndex {
   public static final double DEFAULT_SCALE = 1.0;
   private RootNode rootNode;
   /**
    * Every node made by createNode is put here with the value 0.
    */
   private Map<Node5, Integer> visitedNodes;
   /**
    * Holds a short[], float[] or double[] according to storageMode, with x, y and z of point i at
    * 3*i, 3*i+1 and 3*i+2; stays null if the constructor returns early.
    */
   private Object coordinates;
   private @NotNull StorageMode storageMode;
   private Map<Integer, CollisionShape> entriesById;
   /**
    * Maps a point index to the shapes whose indices include it, which lets nearestDistance go from
    * a nearest point to the faces around it.
    */
   private Map<Integer, List<CollisionShape>> bucketsByCell;
   private double scale;
   private final @NotNull Function<BoundingBox2, Node5> nodeFactory;
   protected Settings callback;
   private static final String[] messages;

   @Override
   public RootNode getRootNode() {
      return this.rootNode;
   }

   public void forEachEntry(Consumer<CollisionShape> consumer) {
      // A null consumer, or a map that was never set, makes this call do nothing.
      if (consumer != null && this.entriesById != null) {
         this.entriesById.values().forEach(consumer);
      }

   }

   public int entryCount() {
      return this.entriesById.size();
   }

   @Override
   public double getScale() {
      return this.scale;
   }

   public PointCloudIndex(Bundle bundle) {
      visitedNodes = new ConcurrentHashMap<Node5, Integer>();
      storageMode = StorageMode.NONE;
      entriesById = new ConcurrentHashMap<>();
      scale = DEFAULT_SCALE;
      nodeFactory = RootNode.factory();
      // On an early return, storageMode stays NONE, coordinates, bucketsByCell and rootNode stay
      // null, and the index reports zero points and no entries.
      if (bundle == null || !bundle.isValid()) {
         return;
      }

      BoundingBox2 bounds = new BoundingBox2();
      bounds.extend(bundle.points);
      if (!BoundingBox2.isValid(bounds)) {
         return;
      }

      // Any mode other than RANGE_SHORT and RANGE_FLOAT falls to the default case below, which
      // stores doubles.
      this.storageMode = bounds.getStorageMode();
      switch (this.storageMode) {
         case RANGE_SHORT: {
            // coordinates kept as fixed-point thousandths
            this.coordinates = new short[3 * bundle.points.length];
            short[] shorts = (short[])this.coordinates;
            for (int i = 0; i < bundle.points.length; i++) {
               PointD3 point = bundle.points[i];
               // Worked example: a getXf of 1.2345 gives 1234.5, the int cast truncates it to
               // 1234, and nearestDistance reads it back as 1234 * 0.001 = 1.234.
               shorts[3 * i] = (short)(int)(1000.0F * point.getXf());
               shorts[3 * i + 1] = (short)(int)(1000.0F * point.getYf());
               shorts[3 * i + 2] = (short)(int)(1000.0F * point.getZf());
            }
            break;
         }
         case RANGE_FLOAT: {
            this.coordinates = new float[3 * bundle.points.length];
            float[] floats = (float[])this.coordinates;
            for (int i = 0; i < bundle.points.length; i++) {
               PointD3 point = bundle.points[i];
               floats[3 * i] = point.getXf();
               floats[3 * i + 1] = point.getYf();
               floats[3 * i + 2] = point.getZf();
            }
            break;
         }
         default: {
            this.coordinates = new double[3 * bundle.points.length];
            double[] doubles = (double[])this.coordinates;
            for (int i = 0; i < bundle.points.length; i++) {
               PointD3 point = bundle.points[i];
               doubles[3 * i] = point.getX();
               doubles[3 * i + 1] = point.getY();
               doubles[3 * i + 2] = point.getZ();
            }
            break;
         }
      }

      // Worked example: a box size of 50 gives a scale of 0.05, unless Constants.MIN_SCALE is
      // larger, in which case the minimum is used.
      this.scale = Math.max(bounds.getSize() / 1000.0, Constants.MIN_SCALE);
      BoundingBox2 rootBounds = SpatialIndex.roundToScale(bounds, this.scale);
      if (rootBounds != null) {
         // This has to run before the face loop, because register returns without filing anything
         // while rootNode is null.
         setRootNode(this.createNode(rootBounds));
      }

      int count = this.coordinateCount();
      // An empty list is made for every point index from 0 to count-1, so a face index in that
      // range always finds a list to add to.
      this.bucketsByCell = new HashMap<Integer, List<CollisionShape>>();
      for (int i = 0; i < count; i++) {
         this.bucketsByCell.put(i, new ArrayList<CollisionShape>());
      }

      // Ids count up across all meshes together, so each face gets a distinct id, and faces are
      // numbered in mesh order, then item order.
      int nextId = 0;
      Iterator meshIterator = bundle.meshes.iterator();
      while (meshIterator.hasNext()) {
         Mesh mesh = (Mesh)meshIterator.next();
         if (CollectionUtils.isEmpty((Collection<?>)mesh.items)) {
            continue;
         }

         Iterator faceIterator = mesh.items.iterator();
         while (faceIterator.hasNext()) {
            FaceIndices face = (FaceIndices)faceIterator.next();
            CollisionShape shape = new CollisionShape(face, bundle, nextId);
            this.register(shape, true);
            this.entriesById.put(nextId, shape);
            Iterator indexIterator = shape.indices.iterator();
            while (indexIterator.hasNext()) {
               int index = (Integer)indexIterator.next();
               this.bucketsByCell.get(index).add(shape);
            }

            ++nextId;
         }
      }

   }

   /**
    * Reads the point count back from the array length. Any mode other than the three range modes,
    * including NONE, counts as zero points.
    */
   private int coordinateCount() {
      switch (this.storageMode) {
         case RANGE_SHORT:
            return ((short[])this.coordinates).length / 3;
         case RANGE_FLOAT:
            return ((float[])this.coordinates).length / 3;
         case RANGE_DOUBLE:
            return ((double[])this.coordinates).length / 3;
         default:
            return 0;
      }
   }

   @Override
   public Node5 createNode(BoundingBox2 bounds) {
      Node5 node = this.nodeFactory.apply(bounds);
      // The node is given this index as its owner and recorded in visitedNodes before the caller
      // sees it.
      node.setOwner(this);
      this.visitedNodes.put(node, 0);
      return node;
   }

   @Override
   public void setCallback(Settings callback) {
      this.callback = callback;
   }

   @Override
   public Settings getCallback() {
      return this.callback;
   }

   @Override
   public Node5 setRootNode(Node5 node) {
      // The root can be set only once, and only with a RootNode. A second call or any other node
      // type throws with the first decoded message.
      if (this.rootNode == null && node instanceof RootNode) {
         this.rootNode = (RootNode)node;
         this.rootNode.setParent((Node5)null);
         this.rootNode.setDepth((byte)0);
         this.rootNode.rebuild();
         return this.rootNode;
      } else {
         throw new InvalidOperationException(messages[0]);
      }
   }

   /**
    * Puts the shape into the smallest cell of the tree that holds its bounds (cells made as needed, no
    * smaller than the scale; only the root unless split) and notes that cell in the shape.
    */
   private void register(CollisionShape shape, boolean split) {
      BoundingBox2 box = shape.indices != null ? shape.getPrimary() : null;
      if (this.rootNode == null || !BoundingBox2.isNonEmpty(box)) {
         return;
      }
      Node5 cell = this.rootNode;
      BoundingBox2 cellBox = cell.getBounds();
      // Depth is the number of halvings from the root's largest extent down to the scale. Worked
      // example: an extent of 64 with a scale of 0.5 gives log2(128) = 7. A ratio below 1 gives a
      // negative log, which is clamped to 0.
      int depth = split ? Math.max(0, (int) Math.floor(Math.log(cellBox.getMaxExtent() / this.scale) / Math.log(2))) : 0;
      PointD3 lo = box.getMin(), hi = box.getMax();
      List<Integer> low = Node5.branchPath(lo.x, lo.y, lo.z, cellBox, depth);
      List<Integer> high = Node5.branchPath(hi.x, hi.y, hi.z, cellBox, depth);
      // The descent starts at path entry 1 and continues while the two corners choose the same
      // octant at that level. It stops at the first level where they differ, so the shape ends up
      // in the deepest cell reached.
      for (int level = 1; low != null && high != null && level < low.size() && low.get(level).equals(high.get(level)); level++) {
         byte octant = low.get(level).byteValue();
         Node5 child = cell.getChild(octant);
         if (child == null) {
            PointD3 min = cell.getBounds().getMin(), max = cell.getBounds().getMax();
            PointD3 mid = new PointD3((min.x + max.x) / 2, (min.y + max.y) / 2, (min.z + max.z) / 2);
            BoundingBox2 sub = new BoundingBox2();
            // Bit 0 of the octant selects the upper x half, bit 1 the upper y half and bit 2 the
            // upper z half. Worked example: octant 5 spans mid.x to max.x, min.y to mid.y and
            // mid.z to max.z.
            sub.include((octant & 1) != 0 ? mid.x : min.x, (octant & 2) != 0 ? mid.y : min.y, (octant & 4) != 0 ? mid.z : min.z);
            sub.include((octant & 1) != 0 ? max.x : mid.x, (octant & 2) != 0 ? max.y : mid.y, (octant & 4) != 0 ? max.z : mid.z);
            child = this.createNode(sub);
            cell.setChild(octant, child);
         }
         cell = child;
      }
      cell.addItem(shape);
      // The handles set is created the first time the shape is filed and then keeps every cell it
      // has been added to.
      if (shape.handles == null) {
         shape.handles = new java.util.HashSet<>();
      }
      shape.handles.add(cell);
   }

   public double nearestDistance(double x, double y, double z) {
      int count = this.coordinateCount();
      // With fewer than three stored points, including the zero of an index whose constructor
      // returned early, no distance is computed.
      if (count < 3) {
         return Double.POSITIVE_INFINITY;
      }

      double nearest = Double.POSITIVE_INFINITY;
      int nearestIndex = -1;
      switch (this.storageMode) {
         case RANGE_SHORT: {
            short[] shorts = (short[])this.coordinates;
            for (int i = 0; i < count; i++) {
               double distance = Geometry2.distance(shorts[3 * i] * 0.001F, shorts[3 * i + 1] * 0.001F, shorts[3 * i + 2] * 0.001F, x, y, z);
               // The strict comparison keeps the lowest index when two points are equally close.
               if (distance < nearest) {
                  nearest = distance;
                  nearestIndex = i;
               }
            }
            break;
         }
         case RANGE_FLOAT: {
            float[] floats = (float[])this.coordinates;
            for (int i = 0; i < count; i++) {
               double distance = Geometry2.distance(floats[3 * i], floats[3 * i + 1], floats[3 * i + 2], x, y, z);
               if (distance < nearest) {
                  nearest = distance;
                  nearestIndex = i;
               }
            }
            break;
         }
         case RANGE_DOUBLE: {
            double[] doubles = (double[])this.coordinates;
            for (int i = 0; i < count; i++) {
               double distance = Geometry2.distance(doubles[3 * i], doubles[3 * i + 1], doubles[3 * i + 2], x, y, z);
               if (distance < nearest) {
                  nearest = distance;
                  nearestIndex = i;
               }
            }
            break;
         }
         default:
            break;
      }

      if (nearestIndex == -1) {
         return Double.POSITIVE_INFINITY;
      }

      if (this.bucketsByCell == null || this.bucketsByCell.size() == 0) {
         return Double.POSITIVE_INFINITY;
      }

      // Only the faces that use the nearest point are measured, so a closer face that does not
      // touch that point is not found.
      List<CollisionShape> shapes = this.bucketsByCell.get(nearestIndex);
      if (CollectionUtils.isEmpty((Collection<?>)shapes)) {
         Log.LOGGER.error(messages[1]);
         return Double.POSITIVE_INFINITY;
      }

      double best = Double.POSITIVE_INFINITY;
      boolean outside = true;
      for (CollisionShape shape : shapes) {
         // The running best is passed in, which lets the shape compare against the smallest
         // distance found so far.
         double distance = shape.distanceTo(x, y, z, best);
         if (distance < best) {
            best = distance;
            // The sign is set by the shape that last improved best: a true containsPoint makes the
            // result positive and a false one negative. Worked example: best 0.3 with false gives
            // -0.3.
            outside = shape.containsPoint(x, y, z);
         }
      }

      if (best == Double.POSITIVE_INFINITY) {
         return best;
      }

      // the sign tells on which side of the nearest shape the point lies
      return (outside ? 1 : -1) * best;
   }

   static {
      // Fills messages from one encoded string: each chunk is preceded by a character giving its
      // length, and the chunks are decoded into the slots in order.
      String[] decoded = new String[2];
      int count = 0;
      String encoded = "";
      int encodedLength = "".length();
      char chunkLength = '\'';
      int position = -1;

      // Every slot first gets the fill value, so a slot the loop never reaches is still non-null.
      java.util.Arrays.fill(decoded, "");
      if (encoded.length() > 0)
      while (true) {
         // Position starts at -1 so that this step lands on 0 and reads the first chunk, whose
         // length comes from the initial chunkLength.
         ++position;
         char[] chars = encoded.substring(position, position + chunkLength).toCharArray();
         int index = 0;

         // each character is XORed with 93 and a key cycling every seven positions
         do {
            int key;
            switch (index % 7) {
               case 0:
                  key = 80;
                  break;
               case 1:
                  key = 13;
                  break;
               case 2:
                  key = 88;
                  break;
               case 3:
                  key = 28;
                  break;
               case 4:
                  key = 15;
                  break;
               case 5:
                  key = 119;
                  break;
               default:
                  key = 36;
                  break;
            }

            chars[index] = (char)(chars[index] ^ (93 ^ key));
            ++index;
         } while (index < chars.length);

         decoded[count++] = new String(chars).intern();
         // Moves past the chunk just decoded onto the length character of the next one. The loop
         // ends once that position runs past the end of the encoded string.
         position += chunkLength;
         if (position < encodedLength) {
            chunkLength = encoded.charAt(position);
         } else {
            break;
         }
      }

      // messages[0] is the text of the exception thrown by setRootNode, and messages[1] is logged
      // when a nearest point has no shapes.
      messages = decoded;
   }
}
