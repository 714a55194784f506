/*
 * Builds horizontal layer boxes from the point records of every session index, then adds a box for
 * each gap between neighbouring layers. computeContours counts record heights into a histogram of
 * bins epsilon wide, keeps the peaks, and turns the records near each kept bin into a box tagged
 * by its dominant direction. All boxes are created through createSegment, which builds the bounds
 * and attaches an archive from the settings' config provider. Text for tags and log lines comes
 * from a string table filled by the static initializer before any method runs.
 */
package unnamed;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jogamp.vecmath.Tuple3d;

import app.math.Direction3;
import app.math.PointD3;

/**
 * Builds horizontal contour segments and the volumes between them.
 */

public class ContourFinder {

  /**
   * Filled once by the static initializer; the methods read it by fixed index for tag prefixes,
   * log text and the archive name.
   */
  private static final String[] strings;
  
  // --- Public methods ---

  public static LayerItem createSegment(ExportProfile ep, Settings settings, double minX,
      double minY, double minZ, double maxX, double maxY, double maxZ,
      String tag) {
    Bounds2 bd = Bounds2.create(ep, settings, minX,
        minY, minZ, maxX, maxY, maxZ, tag, 0.5F, false, false, false, false,
        false);

    ConfigProvider provider = settings.getConfigProvider();
    // The archive is opened for the provider's current entry, so each segment is tied to whichever
    // entry is current at the time of the call.
    Archive sp = provider.open(strings[7], 0, 
        provider.getCurrent().getId(), null);
    return LayerItem.initialize(bd, LayerItem.class, tag, sp);
  }

  /**
   * Returns null when the node is null, its box in the node's frame is invalid, or no bounds can
   * be made from it; otherwise the box is grown by padding first.
   */
  public static Subgroup findBoundary(Node4 gp, double padding) {
    if (gp == null) {
      return null;
    }
    BoundingBox2 db = gp.getBoundingBox().transformed(gp.getFrame());
    if (!BoundingBox2.isValid(db)) {
      return null;
    }
    db.expand(padding);
    Bounds2 bd = Bounds2.fromBox(db, gp.getSettings());
    if (bd == null) {
      return null;
    }
    return LayerItem.instantiate(bd, Subgroup.class);
  }

  // Horizontal buckets
  public static Map<Settings, List<LayerItem>> computeContours(
      double epsilon) 
  {
    // With no indexes the result is null rather than an empty map.
    List<AbstractIndex> indexes = Session2.getIndexes();
    if (CollectionUtils.isEmpty(indexes)) {
      return null;
    }

    Map<Settings, List<LayerItem>> map = new HashMap<>();
    for (AbstractIndex idx : indexes) {
      Filter4 fr = idx.getStatistics();
      if (fr == null) {
        continue;
      }
      BoundingBox2 db = fr.computeBounds(true);
      OctreeNode2 index = fr.getIndex();
      if (index == null) {
        continue;
      }
      // Results are keyed by these settings, so a later index with an equal key replaces the
      // earlier index's list.
      Settings ap = fr.getSettings();

      // Records are gathered at the octree level that suits one fifth of the bin width.
      final int bucketLevel = fr.levelFor(0.2 * epsilon);

      double min = db.getMin().y;
      double max = db.getMax().y;
      // The range is rounded up to whole bins: with min 0, max 2.5 and epsilon 1, count is 3 and
      // max becomes 3.
      int count = 1 + (int) ((max - min) / epsilon);
      max = min + count * epsilon;

      final int[] buckets = new int[count];
      // An array lets the lambda update these values: slot 0 holds the fullest bin's count and
      // slot 1 the total number of points counted.
      final int[] maxbuckets = { Integer.MIN_VALUE, 0 };

      // The visitor returns true above the bucket level and at it, and false below it, so records
      // are read only from nodes at exactly that level.
      index.countAll((node) -> {
        final int level = node.getLevel();
        if (level != bucketLevel) {
          if (level < bucketLevel) {
            return true;
          }
          return false;
        }

        List<Point2> list = (List) ((OctreeNode2) node).collectAll((in) -> {
          return new LineRecordImpl(in);
        });
        if (CollectionUtils.isEmpty(list)) {
          return true;
        }

        for (Point2 pr : list) {
          // Math.round sends y = 2.5 with min 0 and epsilon 1 to bin 3, which the range check
          // drops when count is 3.
          int k = (int) Math.round((pr.getY() - min) / epsilon); // Bucket index

          if (k >= 0 && k < buckets.length) {
            buckets[k]++;
            if (buckets[k] > maxbuckets[0]) {
              maxbuckets[0] = buckets[k];
            }
            ++maxbuckets[1];
          }
        }

        return true;
      });

      Histogram hs = new Histogram(buckets, min,
          max, epsilon, maxbuckets[1], maxbuckets[0]);
      // For any positive finite epsilon this is 2.
      int windowSize = (int) Math.ceil(2 * epsilon / epsilon);
      Histogram histFiltered = hs.filterPeaks(windowSize, true,
          0.2);

      List<LayerItem> contours = new ArrayList<>();
      map.put(ap, contours);
      for (int k = 0; k < histFiltered.getBins().length; ++k) {
        if (histFiltered.getBins()[k] > 0) {
          double boxBottom = min + k * epsilon;

          int incomingCount = 0, outgoingCount = 0;
          BoundingBox2 b3 = new BoundingBox2();
          // Every record under the root is gathered again for each non-empty bin and then filtered
          // by height below.
          List<Point2> r3 = (List) index
              .collectAll((in) -> {
                return new LineRecordImpl(in);
              });

          if (!CollectionUtils.isEmpty(r3)) {
            /*
             * Process vertices for this bucket.
             */
            for (Point2 pr : r3) {
              double dy = Math.abs(pr.getY() - boxBottom);

              // Only records within half a bin of the bin's lower edge are used for that bin.
              if (dy >= 0.5 * epsilon) {
                continue;
              }

              b3.include(pr.getX(), pr.getY(),
                  pr.getZ());

              Item2 item = ap.getItems().find(pr.getItemId());
              if (item != null) {
                PointD3 p2 = item.getPosition();

                // A linked item above the record counts as incoming, one below as outgoing; equal
                // heights count as neither.
                if (p2.y > pr.getY()) {
                  ++incomingCount;
                }
                if (p2.y < pr.getY()) {
                  ++outgoingCount;
                }
              }
            }
          }
          // Skips bins whose nearby records lie only in sparse nodes or whose records are all
          // excluded, leaving the box empty.
          if (!BoundingBox2.isValid(b3)) {
            continue;
          }

          // Widens the box in x and z but leaves its height unchanged.
          b3.inflate(0.1, 0.0, 0.1);

          // A tie, including no linked items at all, gives type 2.
          int dirType = incomingCount > outgoingCount ? 1
              : 2;

          String typeName = dirType == 1 ? strings[6]
              : dirType == 2 ? strings[8]
                  : strings[2];

          String baseTag = typeName + " "
              + CollectionUtils.formatLength(Double.valueOf(boxBottom),
                  1, LengthUnit.METRE);

          Log.LOGGER.debug(strings[0]
              + baseTag + strings[5] + boxBottom);

          ExportProfile ep = new ExportProfile();
          ep.setPosition((Tuple3d) b3.getCenter());
          ep.setOrientation((Direction3) Geometry2.defaultDirection(), false);

          // The segment is a box centred on the profile's position, running from minus to plus
          // these half sizes.
          double zHalfSpawn = b3.getDepth() * 0.5;
          double xHalfSpawn = b3.getWidth() * 0.5;
          double yHalfSpawn = b3.getHeight() * 0.5;
          LayerItem seg = createSegment(ep, ap, -xHalfSpawn,
              -yHalfSpawn, -zHalfSpawn, xHalfSpawn, yHalfSpawn,
              zHalfSpawn, baseTag);

          if (seg != null) {
            contours.add(seg);
          }
        }
      }
      /*
       * Create volumes between contours.
       */
      final int lastIndex = contours.size() - 1;
      // lastIndex is fixed before the loop, so the volume boxes appended below are never paired
      // themselves.
      for (int i = 0; i < lastIndex; ++i) {
        LayerItem bt = contours.get(i);
        LayerItem tp = contours.get(i + 1);
        BoundingBox2 btBounds = bt.getBounds();
        BoundingBox2 tpBounds = tp.getBounds();
        PointD3 btMin = btBounds.getMin();
        PointD3 btMax = btBounds.getMax();
        PointD3 tpMin = tpBounds.getMin();
        PointD3 tpMax = tpBounds.getMax();
        BoundingBox2 vb = new BoundingBox2();
        // The volume spans the horizontal extents of both neighbours and runs from the top of the
        // lower box to the bottom of the upper one.
        vb.include(btMin.x, btMax.y, btMin.z);
        vb.include(btMax.x, btMax.y, btMax.z);
        vb.include(tpMin.x, tpMin.y, tpMin.z);
        vb.include(tpMax.x, tpMin.y, tpMax.z);

        String baseTag = strings[3]
            + CollectionUtils.formatLength(Double.valueOf(btMax.y),
                1, LengthUnit.METRE)
            + strings[4]
            + CollectionUtils.formatLength(Double.valueOf(tpMin.y),
                1, LengthUnit.METRE);

        Log.LOGGER.debug(strings[1] + baseTag);

        ExportProfile ep = new ExportProfile();
        ep.setPosition((Tuple3d) vb.getCenter());
        ep.setOrientation((Direction3) Geometry2.defaultDirection(), false);

        double zHalfExtend = vb.getDepth() * 0.5;
        double xHalfExtend = vb.getWidth() * 0.5;
        double yHalfExtend = vb.getHeight() * 0.5;
        LayerItem seg = createSegment(ep, ap, -xHalfExtend,
            -yHalfExtend, -zHalfExtend, xHalfExtend, yHalfExtend,
            zHalfExtend, baseTag);
        if (seg != null) {
          contours.add(seg);
        }
      }
    }
    return map;
  }
 
  // Decodes the string table from two blobs with different keys
  static {
    String[] decoded = new String[9];
    int count = 0;
    String blob = "";
    int blobLength = "".length();
    int partLength = '$';
    int key = 67;
    int pos = -1;
    boolean secondBlob = false;
    java.util.Arrays.fill(decoded, "");
    // Each part is read using the current length, and the character after it gives the next part's
    // length.
    if (blob.length() > 0)
    while (true) {
      pos++;
      char[] chars = blob.substring(pos, pos + partLength).toCharArray();
      int k = 0;
      do {
        int mask;
        switch (k % 7) {
        case 0:
          mask = 69;
          break;
        case 1:
          mask = 53;
          break;
        case 2:
          mask = 15;
          break;
        case 3:
          mask = 59;
          break;
        case 4:
          mask = 44;
          break;
        case 5:
          mask = 59;
          break;
        default:
          mask = 13;
          break;
        }
        // Each character is XORed with the key combined with one of seven masks, cycling by its
        // position in the part.
        chars[k] = (char) (chars[k] ^ (key ^ mask));
        k++;
      } while (k < chars.length);
      decoded[count++] = new String(chars).intern();
      if ((pos += partLength) < blobLength) {
        partLength = blob.charAt(pos);
        continue;
      }
      // After the first blob ends, the loop resets to the second blob with key 23 and a first part
      // length of 9, and stops after that blob.
      if (secondBlob) {
        break;
      }
      blob = "";
      blobLength = "".length();
      partLength = '\t';
      pos = -1;
      key = 23;
      secondBlob = true;
    }
    strings = decoded;
  }
}
