package unnamed;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.geom.Ellipse2D;
import java.awt.image.BufferedImage;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javafx.util.Pair;

import org.jogamp.vecmath.Tuple3d;

import app.math.Direction3;
import app.math.IntPoint;
import app.math.Vec2f;
import app.math.PointD3;
import app.math.Vec3d;

public class SphereCluster
{
   private static final String[] STRINGS;
   public List<SurfacePatch> items;
   public ExportProfile frame;
   public Settings bounds;

   // Decodes the string table: every chunk is XOR-ed with a key that depends on the
   // position in the chunk; the character after a chunk gives the next chunk's length.
   static
   {
      final String[] decoded = new String[2];
      int count = 0;
      final String packed = "";
      final int packedLength = "".length();
      char chunkLength = '\r';
      int offset = -1;
      java.util.Arrays.fill(decoded, "");
      if (packed.length() > 0)
      while (true)
      {
         offset++;
         final char[] chars = packed.substring(offset, offset + chunkLength).toCharArray();
         int pos = 0;
         do
         {
            final int mask;
            switch (pos % 7)
            {
               case 0:
                  mask = 80;
                  break;
               case 1:
                  mask = 110;
                  break;
               case 2:
                  mask = 120;
                  break;
               case 3:
                  mask = 5;
                  break;
               case 4:
                  mask = 19;
                  break;
               case 5:
                  mask = 68;
                  break;
               default:
                  mask = 56;
                  break;
            }
            chars[pos] = (char) (chars[pos] ^ (79 ^ mask));
            pos++;
         }
         while (pos < chars.length);
         decoded[count++] = new String(chars).intern();
         if ((offset += chunkLength) >= packedLength)
         {
            break;
         }
         chunkLength = packed.charAt(offset);
      }
      STRINGS = decoded;
   }

   /**
    * Return the patches ordered by their distance to the plane through
    * planePoint with normal planeNormal.
    *
    * <p>Without a plane every patch gets the distance -1 and keeps its order.
    * In friendly mode, patches closer to the plane than half of maxRadius are
    * left out.
    *
    * @param friendly whether to leave out patches close to the plane
    * @param planeNormal the normal vector of the plane
    * @param planePoint the point that defines the plane
    * @param maxRadius twice the distance below which patches are left out
    */
   public List<SurfacePatch> nearestTo(final boolean friendly,
                                       final Vec3d planeNormal,
                                       final PointD3 planePoint,
                                       final double maxRadius)
   {
      if (CollectionUtils.isNullOrEmpty(items))
      {
         return null;
      }
      final List<SurfacePatch> best = new ArrayList<>();
      double bestDist = -1.0;
      for (SurfacePatch current : items)
      {
         final PointD3 center = frame.pointAt(current.u, current.v, 0.0);
         if (planePoint != null && planeNormal != null)
         {
            bestDist = Math.abs(Geometry2.dot(center.x - (planePoint.x),
                                              center.y - (planePoint.y),
                                              center.z - (planePoint.z),
                        planeNormal.x, planeNormal.y, planeNormal.z));
         }
         if (friendly && bestDist != -1 && bestDist < 0.5 * maxRadius)
         {
            // patches close to the plane are skipped
         }
         else
         {
            current.distance = bestDist;
            if (best.size() == 0)
            {
               best.add(current);
            }
            else
            {
               int index = -1;
               if (bestDist != -1)
               {
                  for (int i = 0; i < best.size(); i++)
                  {
                     if (bestDist < best.get(i).distance)
                     {
                        index = i;
                        break;
                     }
                  }
               }
               if (index != -1)
               {
                  best.add(index, current);
               }
               else
               {
                  best.add(current);
               }
            }
         }
      }
      return best;
   }

   /**
    * Return the two end points of the longest chain built from the given seeds.
    *
    * @param seeds the seed points to build from
    * @param planarDist the planar distance
    * @param normalVar the normal variance
    * @param matchRadius whether the radius has to match the chain's mean radius
    * @param checkLinear whether chains have to stay near a line
    */
   public static PointD3[] spanEndpoints(final List<List<SurfacePatch>> seeds,
                                         final double planarDist,
                                         final double normalVar,
                                         final boolean matchRadius,
                                         final boolean checkLinear)
   {
      return endpointsOfChain(longestChain(seeds, planarDist, normalVar, matchRadius, checkLinear));
   }

   /**
    * Return the longest chain of connected seed points.
    *
    * @param seeds the seed points to search
    * @param planarDist the planar distance
    * @param normalVar the normal variance
    * @param matchRadius whether the radius has to match the chain's mean radius
    * @param checkLinear whether chains have to stay near a line
    */
   public static List<SurfacePatch> longestChain(final List<List<SurfacePatch>> seeds,
                                                 final double planarDist,
                                                 final double normalVar,
                                                 final boolean matchRadius,
                                                 final boolean checkLinear)
   {
      final Map<Integer, List<SurfacePatch>> results = mergeGroups(seeds, planarDist, normalVar, matchRadius,
                                                                   checkLinear);
      return largestGroup(results);
   }

   /**
    * Return the end points of a chain of connected seed points, measured along
    * the axis fitted through the chain.
    *
    * @param toProcess the chain of connected seed points
    */
   public static PointD3[] endpointsOfChain(final List<SurfacePatch> toProcess)
   {
      if (CollectionUtils.isNullOrEmpty(toProcess) || toProcess.size() < 2)
      {
         return null;
      }
      final List<SurfacePatch> sorted = toProcess;
      final SurfacePatch first = sorted.get(0);
      final SurfacePatch last = sorted.get(sorted.size() - 1);
      final Vec3d approximateAxis = Geometry2.directionBetween(new PointD3(first.getX(), first.getY(), first.getZ()),
                                                               new PointD3(last.getX(), last.getY(), last.getZ()));
      final List<PointD3> toFit = new ArrayList<>();
      for (SurfacePatch current : sorted)
      {
         toFit.add(new PointD3(current.getX(), current.getY(), current.getZ()));
      }
      final FitResult fitResult = FrameFitter.computeFrame(toFit, null);
      Vec3d axis = fitResult.pivots[fitResult.index];
      if (Geometry2.dot(axis, approximateAxis) < 0.0)
      {
         axis = new Vec3d(axis);
         axis.negate();
      }
      final ExportProfile exportFrame = new ExportProfile();
      exportFrame.setCenter((Tuple3d) fitResult.pivot);
      exportFrame.setAxis((Direction3) axis, true);
      double lowestV = Double.POSITIVE_INFINITY;
      double greatestV = Double.NEGATIVE_INFINITY;
      for (SurfacePatch current : sorted)
      {
         if (current.vertices == null)
         {
            final double v = exportFrame.signedDistance(current.getX(), current.getY(), current.getZ());
            if (v < lowestV)
            {
               lowestV = v;
            }
            if (v > greatestV)
            {
               greatestV = v;
            }
         }
         else
         {
            for (Point2 p : current.vertices)
            {
               final double v = exportFrame.signedDistance(p.getOriginX(), p.getOriginY(), p.getOriginZ());
               if (v < lowestV)
               {
                  lowestV = v;
               }
               if (v > greatestV)
               {
                  greatestV = v;
               }
            }
         }
      }
      if (lowestV == Double.POSITIVE_INFINITY || greatestV == Double.NEGATIVE_INFINITY)
      {
         return null;
      }
      return new PointD3[]{ exportFrame.pointAt(0.0, 0.0, lowestV),
                            exportFrame.pointAt(0.0, 0.0, greatestV) };
   }

   /**
    * Return the largest group with at least two entries in the given map of
    * groups.
    *
    * @param groups the map of groups to process
    */
   public static List<SurfacePatch> largestGroup(final Map<Integer, List<SurfacePatch>> groups)
   {
      if (CollectionUtils.isNullOrEmpty(groups))
      {
         return null;
      }
      List<SurfacePatch> toProcess = null;
      for (Map.Entry<Integer, List<SurfacePatch>> entry : groups.entrySet())
      {
         final int id = entry.getKey();
         final List<SurfacePatch> values = entry.getValue();
         if (values == null || values.size() < 2)
         {
            continue;
         }
         if (toProcess == null)
         {
            toProcess = values;
         }
         else if (values.size() > toProcess.size())
         {
            toProcess = values;
         }
      }
      return toProcess;
   }

   /**
    * Merge the given seed points into chains, one list of seeds after the other.
    *
    * <p>A seed extends a chain when, seen from the chain's last point, it lies
    * farther than planarDist along the direction from the chain's second last
    * to its last point, its centre is within normalVar of the last point's and,
    * optionally, its radius matches the chain's mean radius and the chain stays
    * near a line. A chain of a single point is extended under a new id. With
    * checkLinear, overlapping chains are merged afterwards. Only chains of at
    * least two points are returned.
    *
    * @param seeds the points to merge
    * @param planarDist the planar distance
    * @param normalVar the largest distance between consecutive centres, 0 for none
    * @param matchRadius whether the radius has to match the chain's mean radius
    * @param checkLinear whether chains have to stay near a line
    */
   public static Map<Integer, List<SurfacePatch>> mergeGroups(List<List<SurfacePatch>> seeds,
                                                              final double planarDist,
                                                              final double normalVar,
                                                              final boolean matchRadius,
                                                              final boolean checkLinear)
   {
      final double radiusTolerance = 0.8;
      final double lineTolerance = 0.05;
      if (CollectionUtils.isNullOrEmpty(seeds))
      {
         return null;
      }
      Map<Integer, List<SurfacePatch>> map = new HashMap<>();
      int id = 0;
      for (List<SurfacePatch> entry : seeds)
      {
         if (entry == null)
         {
            continue;
         }
         if (map.size() == 0)
         {
            for (SurfacePatch item : entry)
            {
               id++;
               final List<SurfacePatch> chain = new ArrayList<>();
               chain.add(item);
               map.put(id, chain);
            }
         }
         else
         {
            final List<Integer> dirtyGroups = new ArrayList<>();
            final Map<Integer, List<SurfacePatch>> freeGroups = new HashMap<>();
            for (SurfacePatch item : entry)
            {
               final double x = item.getX();
               final double y = item.getY();
               final double z = item.getZ();
               final double r = item.radius;
               boolean matched = false;
               for (Map.Entry<Integer, List<SurfacePatch>> current : map.entrySet())
               {
                  final int mapId = current.getKey();
                  final List<SurfacePatch> mapGroup = current.getValue();
                  if (mapGroup == null)
                  {
                     continue;
                  }
                  final boolean free = mapGroup.size() == 1;
                  final SurfacePatch last = mapGroup.get(mapGroup.size() - 1);
                  Vec3d chainNormal = null;
                  if (!free)
                  {
                     chainNormal = Geometry2.crossProduct(mapGroup.get(mapGroup.size() - 2).getAxis(),
                                                          last.getAxis());
                  }
                  if (matchRadius)
                  {
                     double totalRadius = 0.0;
                     for (SurfacePatch lastItemCheck : mapGroup)
                     {
                        totalRadius += lastItemCheck.radius;
                     }
                     if (!ViewSampler.isCloseWithin(r, totalRadius / mapGroup.size(), radiusTolerance))
                     {
                        continue;
                     }
                  }
                  if (normalVar != 0.0 && Geometry2.angleBetween(item.getAxis(), last.getAxis()) > normalVar)
                  {
                     continue;
                  }
                  else
                  {
                     final List<SurfacePatch> candidate = new ArrayList<>();
                     candidate.addAll(mapGroup);
                     candidate.add(item);
                     if (free)
                     {
                        id++;
                        freeGroups.put(id, candidate);
                        if (!dirtyGroups.contains(mapId))
                        {
                           dirtyGroups.add(mapId);
                        }
                        matched = true;
                        continue;
                     }
                     final Vec3d toItem = Geometry2.vectorFrom(last.getX(), last.getY(), last.getZ(),
                                                               x, y, z);
                     final double planarDistance = Math.abs(Geometry2.dot(toItem, chainNormal));
                     if (!(planarDistance > planarDist) || freeGroups.containsKey(mapId))
                     {
                        continue;
                     }
                     else
                     {
                        boolean validate = true;
                        if (checkLinear)
                        {
                           final double[] points = new double[3 * candidate.size()];
                           int i = 0;
                           for (SurfacePatch candidateItem : candidate)
                           {
                              points[3 * i] = candidateItem.getX();
                              points[3 * i + 1] = candidateItem.getY();
                              points[3 * i + 2] = candidateItem.getZ();
                              i++;
                           }
                           validate = GeometryMath.isNearLine(points, lineTolerance);
                        }
                        if (validate)
                        {
                           matched = true;
                           freeGroups.put(mapId, candidate);
                        }
                     }
                  }
               }
               if (!matched)
               {
                  id++;
                  final List<SurfacePatch> chain = new ArrayList<>();
                  chain.add(item);
                  map.put(id, chain);
                  freeGroups.put(id, chain);
               }
            }
            for (Map.Entry<Integer, List<SurfacePatch>> entry0 : freeGroups.entrySet())
            {
               final int mapId = entry0.getKey();
               final List<SurfacePatch> mapGroup = entry0.getValue();
               map.put(mapId, mapGroup);
            }
            for (Integer entry1 : dirtyGroups)
            {
               map.remove(entry1);
            }
         }
      }
      if (checkLinear)
      {
         final double significance = 0.1 * lineTolerance;
         boolean finished = false;
         final List<Pair<Integer, List<SurfacePatch>>> toCompare = new ArrayList<>();
         toCompare.add(null);
         toCompare.add(null);
         while (!finished)
         {
            final Set<Integer> removed = new HashSet<>();
            Map<Integer, Pair<Integer, List<SurfacePatch>>> linkages = new HashMap<>();
            final List<Integer> dirtyGroups = new ArrayList<>();
            for (Map.Entry<Integer, List<SurfacePatch>> entry0 : map.entrySet())
            {
               int mapId = entry0.getKey();
               final List<SurfacePatch> mapGroup = entry0.getValue();
               if (mapGroup.size() < 2)
               {
                  removed.add(mapId);
                  continue;
               }
               if (removed.contains(mapId))
               {
                  continue;
               }
               for (Map.Entry<Integer, List<SurfacePatch>> entry1 : map.entrySet())
               {
                  final int candidateId = entry1.getKey();
                  if (candidateId == mapId)
                  {
                     continue;
                  }
                  final List<SurfacePatch> candidateList = entry1.getValue();
                  if (candidateList.size() < 2)
                  {
                     removed.add(candidateId);
                     continue;
                  }
                  if (removed.contains(candidateId))
                  {
                     continue;
                  }
                  final ExportProfile frame0 = mapGroup.get(0).getFrame();
                  final List<SurfacePatch> canditatePoints = new ArrayList<>();
                  final List<Double> distances = new ArrayList<>();
                  final List<Integer> ids = new ArrayList<>();
                  toCompare.set(0, new Pair<>(mapId, mapGroup));
                  toCompare.set(1, new Pair<>(candidateId, candidateList));
                  // merge both chains, sorted by their offset along the first chain's frame axis
                  for (Pair<Integer, List<SurfacePatch>> current : toCompare)
                  {
                     if (current == null)
                     {
                        continue;
                     }
                     for (SurfacePatch item : current.getValue())
                     {
                        final double dist = frame0.signedDistance(item.getX(), item.getY(), item.getZ());
                        int loc = -1;
                        for (int i = 0; i < distances.size(); i++)
                        {
                           if (dist < distances.get(i))
                           {
                              loc = i;
                              break;
                           }
                        }
                        if (loc != -1)
                        {
                           canditatePoints.add(loc, item);
                           distances.add(loc, dist);
                           ids.add(loc, current.getKey());
                        }
                        else
                        {
                           canditatePoints.add(item);
                           distances.add(dist);
                           ids.add(current.getKey());
                        }
                     }
                  }
                  int firstFound0 = Integer.MAX_VALUE;
                  int firstFound1 = Integer.MAX_VALUE;
                  int lastFound0 = Integer.MIN_VALUE;
                  int lastFound1 = Integer.MIN_VALUE;
                  for (int i = 0; i < ids.size(); i++)
                  {
                     final int aId = ids.get(i);
                     if (aId == mapId)
                     {
                        if (i < firstFound0)
                        {
                           firstFound0 = i;
                        }
                        if (i > lastFound0)
                        {
                           lastFound0 = i;
                        }
                     }
                     else
                     {
                        if (i < firstFound1)
                        {
                           firstFound1 = i;
                        }
                        if (i > lastFound1)
                        {
                           lastFound1 = i;
                        }
                     }
                  }
                  if (firstFound0 == Integer.MAX_VALUE || firstFound1 == Integer.MAX_VALUE
                           || lastFound0 == Integer.MIN_VALUE
                           || lastFound1 == Integer.MIN_VALUE)
                  {
                     continue;
                  }
                  // only chains whose ranges overlap are merged
                  if (Math.min(lastFound1, lastFound0) - Math.max(firstFound1, firstFound0) <= 0)
                  {
                     continue;
                  }
                  boolean validate = true;
                  if (checkLinear)
                  {
                     final double[] points = new double[3 * canditatePoints.size()];
                     int i = 0;
                     for (SurfacePatch candidateItem : canditatePoints)
                     {
                        points[3 * i] = candidateItem.getX();
                        points[3 * i + 1] = candidateItem.getY();
                        points[3 * i + 2] = candidateItem.getZ();
                        i++;
                     }
                     validate = GeometryMath.isNearLine(points, significance);
                  }
                  if (validate)
                  {
                     linkages.put(mapId, new Pair<>(candidateId, canditatePoints));
                     removed.add(candidateId);
                  }
               }
               removed.add(mapId);
            }
            if (linkages == null || linkages.size() == 0)
            {
               finished = true;
            }
            for (Map.Entry<Integer, Pair<Integer, List<SurfacePatch>>> entry : linkages.entrySet())
            {
               final int mapId = entry.getKey();
               final List<SurfacePatch> list = entry.getValue().getValue();
               dirtyGroups.add(entry.getValue().getKey());
               map.put(mapId, list);
            }
            for (Integer entry0 : dirtyGroups)
            {
               map.remove(entry0);
            }
         }
      }
      final Map<Integer, List<SurfacePatch>> results = new HashMap<>();
      for (Map.Entry<Integer, List<SurfacePatch>> entry1 : map.entrySet())
      {
         final int mapId = entry1.getKey();
         final List<SurfacePatch> mapGroup = entry1.getValue();
         if (mapGroup == null || mapGroup.size() < 2)
         {
            continue;
         }
         results.put(mapId, mapGroup);
      }
      return results;
   }

   /**
    * Merge the given seed points into chains like {@link #mergeGroups}, but
    * measure the offset of a seed along the axis of the last point's frame and
    * limit the distance between the last point's frame and the seed's frame
    * centre by normalVar.
    *
    * @param seeds the points to merge
    * @param planarDist the planar distance
    * @param normalVar the largest distance between frames, 0 for none
    * @param matchRadius whether the radius has to match the chain's mean radius
    * @param checkLinear whether chains have to stay near a line
    */
   public static Map<Integer, List<SurfacePatch>> mergeGroupsByFrame(List<List<SurfacePatch>> seeds,
                                                                     final double planarDist,
                                                                     final double normalVar,
                                                                     final boolean matchRadius,
                                                                     final boolean checkLinear)
   {
      final double radiusTolerance = 0.8;
      final double lineTolerance = 0.05;
      if (CollectionUtils.isNullOrEmpty(seeds))
      {
         return null;
      }
      Map<Integer, List<SurfacePatch>> map = new HashMap<>();
      int id = 0;
      for (List<SurfacePatch> entry : seeds)
      {
         if (entry == null)
         {
            continue;
         }
         if (map.size() == 0)
         {
            for (SurfacePatch item : entry)
            {
               id++;
               final List<SurfacePatch> chain = new ArrayList<>();
               chain.add(item);
               map.put(id, chain);
            }
         }
         else
         {
            final List<Integer> dirtyGroups = new ArrayList<>();
            final Map<Integer, List<SurfacePatch>> freeGroups = new HashMap<>();
            for (SurfacePatch item : entry)
            {
               final double x = item.getX();
               final double y = item.getY();
               final double z = item.getZ();
               final double r = item.radius;
               boolean matched = false;
               for (Map.Entry<Integer, List<SurfacePatch>> current : map.entrySet())
               {
                  final int mapId = current.getKey();
                  final List<SurfacePatch> mapGroup = current.getValue();
                  if (mapGroup == null)
                  {
                     continue;
                  }
                  final boolean free = mapGroup.size() == 1;
                  if (matchRadius)
                  {
                     double totalRadius = 0.0;
                     for (SurfacePatch lastItemCheck : mapGroup)
                     {
                        totalRadius += lastItemCheck.radius;
                     }
                     if (!ViewSampler.isCloseWithin(r, totalRadius / mapGroup.size(), radiusTolerance))
                     {
                        continue;
                     }
                  }
                  final SurfacePatch last = mapGroup.get(mapGroup.size() - 1);
                  final ExportProfile lastFrame = last.getFrame();
                  final double planarDistance = Math.abs(lastFrame.distanceTo(item.getFrame().getCenter()));
                  if (normalVar != 0.0 && planarDistance > normalVar)
                  {
                     continue;
                  }
                  else
                  {
                     final List<SurfacePatch> candidate = new ArrayList<>();
                     candidate.addAll(mapGroup);
                     candidate.add(item);
                     final Vec3d normal = lastFrame.getAxis();
                     final Vec3d toItem = Geometry2.vectorFrom(last.getX(), last.getY(), last.getZ(),
                                                               x, y, z);
                     final double dist = Math.abs(Geometry2.dot(toItem, normal));
                     if (dist > planarDist)
                     {
                        if (free)
                        {
                           id++;
                           freeGroups.put(id, candidate);
                           if (!dirtyGroups.contains(mapId))
                           {
                              dirtyGroups.add(mapId);
                           }
                           matched = true;
                           continue;
                        }
                        if (freeGroups.containsKey(mapId))
                        {
                           continue;
                        }
                        else
                        {
                           boolean validate = true;
                           if (checkLinear)
                           {
                              final double[] points = new double[3 * candidate.size()];
                              int i = 0;
                              for (SurfacePatch candidateItem : candidate)
                              {
                                 points[3 * i] = candidateItem.getX();
                                 points[3 * i + 1] = candidateItem.getY();
                                 points[3 * i + 2] = candidateItem.getZ();
                                 i++;
                              }
                              validate = GeometryMath.isNearLine(points, lineTolerance);
                           }
                           if (validate)
                           {
                              matched = true;
                              freeGroups.put(mapId, candidate);
                           }
                        }
                     }
                  }
               }
               if (!matched)
               {
                  id++;
                  final List<SurfacePatch> chain = new ArrayList<>();
                  chain.add(item);
                  map.put(id, chain);
                  freeGroups.put(id, chain);
               }
            }
            for (Map.Entry<Integer, List<SurfacePatch>> entry0 : freeGroups.entrySet())
            {
               final int mapId = entry0.getKey();
               final List<SurfacePatch> mapGroup = entry0.getValue();
               map.put(mapId, mapGroup);
            }
            for (Integer entry1 : dirtyGroups)
            {
               map.remove(entry1);
            }
         }
      }
      if (checkLinear)
      {
         final double significance = 0.1 * lineTolerance;
         boolean finished = false;
         final List<Pair<Integer, List<SurfacePatch>>> toCompare = new ArrayList<>();
         toCompare.add(null);
         toCompare.add(null);
         while (!finished)
         {
            final Set<Integer> removed = new HashSet<>();
            Map<Integer, Pair<Integer, List<SurfacePatch>>> linkages = new HashMap<>();
            final List<Integer> dirtyGroups = new ArrayList<>();
            for (Map.Entry<Integer, List<SurfacePatch>> entry0 : map.entrySet())
            {
               int mapId = entry0.getKey();
               final List<SurfacePatch> mapGroup = entry0.getValue();
               if (mapGroup.size() < 2)
               {
                  removed.add(mapId);
                  continue;
               }
               if (removed.contains(mapId))
               {
                  continue;
               }
               for (Map.Entry<Integer, List<SurfacePatch>> entry1 : map.entrySet())
               {
                  final int candidateId = entry1.getKey();
                  if (candidateId == mapId)
                  {
                     continue;
                  }
                  final List<SurfacePatch> candidateList = entry1.getValue();
                  if (candidateList.size() < 2)
                  {
                     removed.add(candidateId);
                     continue;
                  }
                  if (removed.contains(candidateId))
                  {
                     continue;
                  }
                  final ExportProfile frame0 = mapGroup.get(0).getFrame();
                  final List<SurfacePatch> canditatePoints = new ArrayList<>();
                  final List<Double> distances = new ArrayList<>();
                  final List<Integer> ids = new ArrayList<>();
                  toCompare.set(0, new Pair<>(mapId, mapGroup));
                  toCompare.set(1, new Pair<>(candidateId, candidateList));
                  // merge both chains, sorted by their offset along the first chain's frame axis
                  for (Pair<Integer, List<SurfacePatch>> current : toCompare)
                  {
                     if (current == null)
                     {
                        continue;
                     }
                     for (SurfacePatch item : current.getValue())
                     {
                        final double dist = frame0.signedDistance(item.getX(), item.getY(), item.getZ());
                        int loc = -1;
                        for (int i = 0; i < distances.size(); i++)
                        {
                           if (dist < distances.get(i))
                           {
                              loc = i;
                              break;
                           }
                        }
                        if (loc != -1)
                        {
                           canditatePoints.add(loc, item);
                           distances.add(loc, dist);
                           ids.add(loc, current.getKey());
                        }
                        else
                        {
                           canditatePoints.add(item);
                           distances.add(dist);
                           ids.add(current.getKey());
                        }
                     }
                  }
                  int firstFound0 = Integer.MAX_VALUE;
                  int firstFound1 = Integer.MAX_VALUE;
                  int lastFound0 = Integer.MIN_VALUE;
                  int lastFound1 = Integer.MIN_VALUE;
                  for (int i = 0; i < ids.size(); i++)
                  {
                     final int aId = ids.get(i);
                     if (aId == mapId)
                     {
                        if (i < firstFound0)
                        {
                           firstFound0 = i;
                        }
                        if (i > lastFound0)
                        {
                           lastFound0 = i;
                        }
                     }
                     else
                     {
                        if (i < firstFound1)
                        {
                           firstFound1 = i;
                        }
                        if (i > lastFound1)
                        {
                           lastFound1 = i;
                        }
                     }
                  }
                  if (firstFound0 == Integer.MAX_VALUE || firstFound1 == Integer.MAX_VALUE
                           || lastFound0 == Integer.MIN_VALUE
                           || lastFound1 == Integer.MIN_VALUE)
                  {
                     continue;
                  }
                  // only chains whose ranges overlap are merged
                  if (Math.min(lastFound1, lastFound0) - Math.max(firstFound1, firstFound0) <= 0)
                  {
                     continue;
                  }
                  boolean validate = true;
                  if (checkLinear)
                  {
                     final double[] points = new double[3 * canditatePoints.size()];
                     int i = 0;
                     for (SurfacePatch candidateItem : canditatePoints)
                     {
                        points[3 * i] = candidateItem.getX();
                        points[3 * i + 1] = candidateItem.getY();
                        points[3 * i + 2] = candidateItem.getZ();
                        i++;
                     }
                     validate = GeometryMath.isNearLine(points, significance);
                  }
                  if (validate)
                  {
                     linkages.put(mapId, new Pair<>(candidateId, canditatePoints));
                     removed.add(candidateId);
                  }
               }
               removed.add(mapId);
            }
            if (linkages == null || linkages.size() == 0)
            {
               finished = true;
            }
            for (Map.Entry<Integer, Pair<Integer, List<SurfacePatch>>> entry : linkages.entrySet())
            {
               final int mapId = entry.getKey();
               final List<SurfacePatch> list = entry.getValue().getValue();
               dirtyGroups.add(entry.getValue().getKey());
               map.put(mapId, list);
            }
            for (Integer entry0 : dirtyGroups)
            {
               map.remove(entry0);
            }
         }
      }
      final Map<Integer, List<SurfacePatch>> results = new HashMap<>();
      for (Map.Entry<Integer, List<SurfacePatch>> entry1 : map.entrySet())
      {
         final int mapId = entry1.getKey();
         final List<SurfacePatch> mapGroup = entry1.getValue();
         if (mapGroup == null || mapGroup.size() < 2)
         {
            continue;
         }
         results.put(mapId, mapGroup);
      }
      return results;
   }

   /**
    * Split the given seeds up by connected points.
    *
    * @param seeds the seeds to split up
    * @param planarDist the planar distance
    * @param normalVar the normal variance
    * @param matchRadius whether the radius has to match the chain's mean radius
    * @param checkLinear whether chains have to stay near a line
    */
   public static List<List<SurfacePatch>> chainGroups(final List<List<SurfacePatch>> seeds,
                                                      final double planarDist,
                                                      final double normalVar,
                                                      final boolean matchRadius,
                                                      final boolean checkLinear)
   {
      return toChains(mergeGroups(seeds, planarDist, normalVar, matchRadius, checkLinear));
   }

   /**
    * Convert the given map of seed points to a list of chains that share no
    * point.
    *
    * <p>For every point, the largest of the groups containing it becomes a
    * chain unless one of its points is already used.
    *
    * @param toProcess the map of seed points to process
    */
   public static List<List<SurfacePatch>> toChains(final Map<Integer, List<SurfacePatch>> toProcess)
   {
      if (toProcess == null || toProcess.size() == 0)
      {
         return null;
      }
      Map<SurfacePatch, Set<Integer>> forward = new HashMap<>();
      for (Map.Entry<Integer, List<SurfacePatch>> entry : toProcess.entrySet())
      {
         final int id = entry.getKey();
         final List<SurfacePatch> values = entry.getValue();
         if (values == null || values.size() < 2)
         {
            continue;
         }
         for (SurfacePatch value : values)
         {
            Set<Integer> set = forward.get(value);
            if (set == null)
            {
               set = new HashSet<>();
               forward.put(value, set);
            }
            set.add(id);
         }
      }
      final List<List<SurfacePatch>> results = new ArrayList<>();
      final Set<SurfacePatch> dirty = new HashSet<>();
      for (Map.Entry<SurfacePatch, Set<Integer>> entry : forward.entrySet())
      {
         if (dirty.contains(entry.getKey()))
         {
            continue;
         }
         final Set<Integer> cluster = entry.getValue();
         if (CollectionUtils.isNullOrEmpty(cluster))
         {
            continue;
         }
         final Map<Integer, List<SurfacePatch>> current = new HashMap<>();
         for (Integer item : cluster)
         {
            current.put(item, toProcess.get(item));
         }
         boolean entirelyClean = true;
         final List<SurfacePatch> chain = largestGroup(current);
         for (SurfacePatch toCheck : chain)
         {
            if (dirty.contains(toCheck))
            {
               entirelyClean = false;
               break;
            }
         }
         if (!entirelyClean)
         {
            continue;
         }
         results.add(chain);
         for (SurfacePatch toCheck : chain)
         {
            dirty.add(toCheck);
         }
      }
      return results;
   }

   /**
    * Group the indices of the given clusters by matching radius and near-linear
    * position, and return the largest group.
    *
    * @param clusters the array to process
    */
   public static List<Integer> clusterIndices(final SurfacePatch[] clusters)
   {
      if (clusters == null)
      {
         return null;
      }
      Map<Integer, List<Integer>> map = new HashMap<>();
      int id = 0;
      for (int i = 0; i < clusters.length; i++)
      {
         final SurfacePatch current = clusters[i];
         if (current == null)
         {
            continue;
         }
         Map<Integer, List<Integer>> dirtyGroups = new HashMap<>();
         if (map.size() == 0)
         {
            id++;
            final List<Integer> chain = new ArrayList<>();
            chain.add(i);
            map.put(id, chain);
         }
         else
         {
            boolean matched = false;
            for (Map.Entry<Integer, List<Integer>> entry : map.entrySet())
            {
               final int mapId = entry.getKey();
               final List<Integer> chain = entry.getValue();
               if (CollectionUtils.isNullOrEmpty(chain))
               {
                  continue;
               }
               float total = 0.0F;
               for (Integer chainItem : chain)
               {
                  total += clusters[chainItem].radius;
               }
               total /= chain.size();
               if (!ViewSampler.isCloseDefault(current.radius, total))
               {
                  continue;
               }
               final List<PointD3> toFit = new ArrayList<>();
               for (Integer chainItem : chain)
               {
                  final SurfacePatch item = clusters[chainItem];
                  toFit.add(new PointD3(item.getX(), item.getY(), item.getZ()));
               }
               toFit.add(new PointD3(current.getX(), current.getY(), current.getZ()));
               final double[] coords = CollectionUtils.toCoordinates(toFit);
               if (GeometryMath.isNearLine(coords, 0.05))
               {
                  matched = true;
                  final List<Integer> newChain = new ArrayList<>();
                  newChain.addAll(chain);
                  newChain.add(i);
                  dirtyGroups.put(mapId, newChain);
               }
            }
            if (!matched)
            {
               id++;
               final List<Integer> chain = new ArrayList<>();
               chain.add(i);
               map.put(id, chain);
               dirtyGroups.put(id, chain);
            }
         }
         for (Map.Entry<Integer, List<Integer>> entry : dirtyGroups.entrySet())
         {
            final int mapId = entry.getKey();
            final List<Integer> chain = entry.getValue();
            map.put(mapId, chain);
         }
      }
      List<Integer> toProcess = null;
      for (Map.Entry<Integer, List<Integer>> entry : map.entrySet())
      {
         final int id1 = entry.getKey();
         final List<Integer> values = entry.getValue();
         if (CollectionUtils.isNullOrEmpty(values))
         {
            continue;
         }
         if (toProcess == null)
         {
            toProcess = values;
         }
         else if (values.size() > toProcess.size())
         {
            toProcess = values;
         }
      }
      return toProcess;
   }

   /**
    * Cut the given points into slices along the axis of the given frame and
    * collect the clusters found in each slice.
    *
    * <p>Returns null unless clusters were found in at least two slices.
    *
    * @param base the frame to slice along
    * @param planeWidth the plane width to use
    * @param planeHeight the plane height to use
    * @param input the points to slice
    * @param name the name prefix used in shape output
    * @param frameWidth the radius the clusters have to match, 0 for any
    * @param frameHeight the distance from the axis clusters have to stay within, 0 for any
    * @param nearFrameAxis the normal of the plane used to order the clusters
    * @param nearFramePoint the point of the plane used to order the clusters
    * @param clusterRadius the radius passed on for ordering the clusters
    * @param shapeDir the directory for picture output
    * @param cellSize the size of the grid cells
    * @param sliceDepth the depth of each slice
    * @param sliceMax the largest offset of a point within its slice
    * @param blockTolerance not used
    * @param slices the number of slices to use
    * @param depthLo the lowest allowed radius
    * @param depthHi the highest allowed radius
    * @param planarFudge the least number of points a cluster needs
    */
   public static List<List<SurfacePatch>> sliceAndCollect(final ExportProfile base,
                                                          final double planeWidth,
                                                          final double planeHeight,
                                                          final List<Point2> input,
                                                          final String name,
                                                          final double frameWidth,
                                                          final double frameHeight,
                                                          final Vec3d nearFrameAxis,
                                                          final PointD3 nearFramePoint,
                                                          final double clusterRadius,
                                                          final Path shapeDir,
                                                          final double cellSize,
                                                          final double sliceDepth,
                                                          final double sliceMax,
                                                          final double blockTolerance,
                                                          final int slices,
                                                          final double depthLo,
                                                          final double depthHi,
                                                          final int planarFudge)
   {
      if (CollectionUtils.isNullOrEmpty(input))
      {
         return null;
      }
      final PointD3 origin = base.getCenter();
      final Vec3d axis = new Vec3d(base.getAxis());
      final List<List<SurfacePatch>> results = new ArrayList<>(slices);
      final double actualWidth = 0.5 * planeWidth;
      final double actualHeight = 0.5 * planeHeight;
      int counter = -1;
      final Bundle2[] bundles = new Bundle2[slices];
      for (int i0 = 0; i0 < slices; i0++)
      {
         final double sliceHeight = i0 * sliceDepth;
         final String sliceName = name + STRINGS[0] + i0;
         final ExportProfile plottingBase = new ExportProfile(base);
         plottingBase.setCenter((Tuple3d) Geometry2.pointAlong(origin, axis, sliceHeight));
         final Bundle2 bundle = new Bundle2();
         bundles[i0] = bundle;
         bundle.title = sliceName;
         bundle.source = plottingBase;
         bundle.regions = new ArrayList<>();
         bundle.ids = new ArrayList<>();
      }
      double w;
      int sliceId;
      for (final Point2 current : input)
      {
         counter++;
         double u = base.projectU(current.getX(), current.getY(), current.getZ());
         if (Math.abs(u) > actualWidth)
         {
            continue;
         }
         double v = base.projectV(current.getX(), current.getY(), current.getZ());
         if (Math.abs(v) > actualHeight)
         {
            continue;
         }
         w = base.signedDistance(current.getX(), current.getY(), current.getZ());
         sliceId = (int) (w / sliceDepth);
         if (sliceId < 0 || sliceId >= slices)
         {
            continue;
         }
         if (w - (sliceId * sliceDepth) > sliceMax)
         {
            continue;
         }
         bundles[sliceId].regions.add(new PolyPoints(u, v));
         bundles[sliceId].ids.add(counter);
      }
      int found = 0;
      for (Bundle2 bundle : bundles)
      {
         List<SurfacePatch> clusterPatches = null;
         if (bundle != null)
         {
            final SphereCluster cluster = buildCluster(bundle.source,
                                                       planeWidth,
                                                       planeHeight,
                                                       bundle.regions,
                                                       bundle.ids,
                                                       Constants.DEFAULT_SETTINGS,
                                                       frameWidth,
                                                       frameHeight,
                                                       shapeDir,
                                                       bundle.title,
                                                       true,
                                                       null,
                                                       cellSize,
                                                       depthLo,
                                                       depthHi,
                                                       planarFudge);
            clusterPatches = cluster == null ? null : cluster.nearestTo(true, nearFrameAxis,
                                                                        nearFramePoint,
                                                                        clusterRadius);
         }
         results.add(clusterPatches);
         if (clusterPatches != null)
         {
            for (SurfacePatch item : clusterPatches)
            {
               item.resolveVertices(input);
            }
            found++;
         }
      }
      if (found < 2)
      {
         return null;
      }
      return results;
   }

   /**
    * Render the grid with the given clusters drawn on top and save it as a JPG
    * picture. Clusters that pass the radius, distance and cost limits are
    * drawn green, the others red.
    *
    * @param plane the plane to render
    * @param source the clusters to draw
    * @param clusterRadius the radius the clusters have to match, 0 for any
    * @param maxDistance the distance from the origin clusters have to stay within, 0 for any
    * @param qualityLevel the highest allowed cost
    * @param shapeDir the directory for picture output
    * @param name the file name without extension
    */
   public static void renderOverlay(final Grid2 plane,
                                    List<SurfacePatch> source,
                                    final double clusterRadius,
                                    final double maxDistance,
                                    final double qualityLevel,
                                    final Path shapeDir,
                                    final String name)
   {
      if (plane == null || shapeDir == null || name == null)
      {
         return;
      }
      final int width = plane.getWidth();
      final int height = plane.getHeight();
      final BufferedImage inputImage = plane.render(plane.getCells(), width, height, 50);
      BufferedImage out = new BufferedImage(width, height, inputImage.getType());
      final Graphics2D context = out.createGraphics();
      context.setRenderingHint(RenderingHints.KEY_INTERPOLATION,
                               RenderingHints.VALUE_INTERPOLATION_BICUBIC);
      context.drawImage(inputImage, 0, 0, width, height, null);
      if (!CollectionUtils.isNullOrEmpty(source))
      {
         for (SurfacePatch cluster : source)
         {
            final double originX = cluster.u;
            final double originY = cluster.v;
            final double radius = cluster.radius;
            final IntPoint startPt = plane.toCell(originX - radius, originY - radius);
            final IntPoint endPt = plane.toCell(originX + radius, originY + radius);
            final float startX = startPt.x;
            final float startY = height - endPt.y;
            final float endX = endPt.x - startPt.x;
            final float endY = endPt.y - startPt.y;
            final Ellipse2D.Double ellipse = new Ellipse2D.Double(startX, startY, endX, endY);
            boolean include = true;
            if (clusterRadius != 0.0)
            {
               include = ViewSampler.isCloseDefault(cluster.radius, clusterRadius);
            }
            final double dist = Math.sqrt(originX * originX + originY * originY);
            boolean dc = true;
            if (maxDistance != 0.0)
            {
               dc = dist < maxDistance;
            }
            include = include && dc;
            final Color toUse = cluster.parent.getCost() > qualityLevel || !include ? Color.RED
                                                                                  : Color.GREEN;
            EnvironmentUtil.drawShape(context, ellipse, toUse, new BasicStroke(2.0f), toUse, true,
                                      false, null);
         }
      }
      context.dispose();
      ColorUtil.saveImage(out, shapeDir.resolve(name + ImageFormat.JPG.getExtension()),
                          ImageFormat.JPG);
   }

   /**
    * Project the given points onto the screen of the given frame and build a
    * cluster from them.
    *
    * @param sourcePts the source points
    * @param caller the frame to project onto
    * @param size the width and height of the plane
    * @param cellSize the size of the grid cells
    * @param maxCost the highest allowed cost
    * @param loZ the lowest allowed radius
    * @param hiZ the highest allowed radius
    * @param planarFudge the least number of points a cluster needs
    * @param clusterRadius not used
    * @param shapeDir the directory for picture output
    * @param name the name to attach to the generated files
    * @param isFlat whether to skip the picture when no cluster was found
    */
   public static SphereCluster fromPoints(final List<Point2> sourcePts,
                                          ExportProfile caller,
                                          final double size,
                                          final double cellSize,
                                          final double maxCost,
                                          final double loZ,
                                          final double hiZ,
                                          final int planarFudge,
                                          double clusterRadius,
                                          final Path shapeDir,
                                          final String name,
                                          final boolean isFlat)
   {
      List<Point2> patches = new ArrayList<>();
      List<Integer> ids = new ArrayList<>();
      for (int i = 0; i < sourcePts.size(); i++)
      {
         PointD3 toProcess = sourcePts.get(i).asPoint();
         final double x = caller.projectX(toProcess);
         final double y = caller.projectY(toProcess);
         patches.add(new PolyPoints(x, y));
         ids.add(i);
      }
      return buildCluster(caller, size, size, patches, ids, maxCost, 0.0, 0.0,
                          shapeDir, name, isFlat, null, cellSize, loZ, hiZ, planarFudge);
   }

   /**
    * Build a cluster from the given planar points.
    *
    * <p>The points are put into a grid; a sphere is fitted to the points of
    * each cell and the fits that pass the radius, distance and cost limits are
    * kept.
    *
    * @param source the frame of the points
    * @param planeWidth the plane width to use
    * @param planeHeight the plane height to use
    * @param regions the planar points to use
    * @param ranks the rank back to the source points
    * @param maxCost the highest allowed cost
    * @param frameWidth the radius the clusters have to match, 0 for any
    * @param frameHeight the distance from the origin clusters have to stay within, 0 for any
    * @param shapeDir the directory to store shape files in
    * @param name the name to attach to the generated files
    * @param isFlat whether to skip the picture when no cluster was found
    * @param nearDepthCheck a point limiting the search to the cells around it, or null
    * @param cellSize the size of the grid cells
    * @param depthLo the lowest allowed radius
    * @param depthHi the highest allowed radius
    * @param planarFudge the least number of points a cluster needs
    */
   public static SphereCluster buildCluster(ExportProfile source,
                                            final double planeWidth,
                                            final double planeHeight,
                                            final List<Point2> regions,
                                            final List<Integer> ranks,
                                            final double maxCost,
                                            final double frameWidth,
                                            final double frameHeight,
                                            final Path shapeDir,
                                            final String name,
                                            final boolean isFlat,
                                            final PointD3 nearDepthCheck,
                                            final double cellSize,
                                            final double depthLo,
                                            final double depthHi,
                                            final int planarFudge)
   {
      if (shapeDir != null && name != null)
      {
         CollectionUtils.prepareDirectory(shapeDir, name, true);
      }
      if (CollectionUtils.isNullOrEmpty(regions))
      {
         return null;
      }
      final Vec2f cellOffset = new Vec2f(-(float) (0.5 * planeWidth), -(float) (0.5 * planeHeight));
      final int cellCountX = (int) Math.ceil(planeWidth / cellSize);
      final int cellCountY = (int) Math.ceil(planeHeight / cellSize);
      final Grid2 plane = new Grid2(cellOffset, cellCountX, cellCountY, cellSize, false);
      plane.addPoints(regions, 1, null, false, true);
      plane.build();
      final Map<Integer, List<Cluster>> cells = plane.getCells();
      if (cells == null || cells.size() == 0)
      {
         return null;
      }
      final List<SurfacePatch> clustered = new ArrayList<>();
      Map<Integer, List<Cluster>> target = null;
      if (nearDepthCheck != null)
      {
         final int squareRadius = 2;
         final PointD3 projected = source.toLocal(nearDepthCheck);
         final IntPoint around = plane.toCell(projected.x, projected.y);
         final List<Integer> toMerge = plane.neighbors(around.x, around.y, squareRadius,
                                                         squareRadius);
         if (toMerge != null)
         {
            target = new HashMap<>();
            for (int cellId : toMerge)
            {
               target.put(cellId, cells.get(cellId));
            }
         }
      }
      else
      {
         target = cells;
      }
      if (target == null)
      {
         return null;
      }
      for (Map.Entry<Integer, List<Cluster>> entry : target.entrySet())
      {
         SurfacePatch cluster = pickBestPoint(entry.getValue(), regions, ranks, source, maxCost, depthLo,
                                              depthHi, planarFudge);
         if (cluster != null)
         {
            clustered.add(cluster);
         }
      }
      if (shapeDir != null && name != null)
      {
         if (!CollectionUtils.isNullOrEmpty(clustered) || !isFlat)
         {
            renderOverlay(plane, clustered, frameWidth, frameHeight, maxCost, shapeDir, name);
         }
      }
      if (CollectionUtils.isNullOrEmpty(clustered))
      {
         return null;
      }
      final List<SurfacePatch> result = new ArrayList<>();
      for (SurfacePatch cluster : clustered)
      {
         if (frameWidth != 0.0 && !ViewSampler.isCloseDefault(cluster.radius, frameWidth))
         {
            continue;
         }
         final double dist = Math.sqrt(cluster.u * cluster.u + cluster.v * cluster.v);
         boolean dc = true;
         if (frameHeight != 0.0)
         {
            dc = dist < frameHeight;
         }
         if (!dc)
         {
            continue;
         }
         if (cluster.parent.getCost() > maxCost)
         {
            continue;
         }
         result.add(cluster);
      }
      final SphereCluster res = new SphereCluster();
      res.items = result;
      res.frame = source;
      return res;
   }

   static SurfacePatch pickBestPoint(List<Cluster> toProcess,
                                     List<Point2> regions,
                                     List<Integer> ranks,
                                     ExportProfile source,
                                     double maxCost,
                                     double depthLo,
                                     double depthHi,
                                     int planarFudge)
   {
      if (CollectionUtils.isNullOrEmpty(toProcess))
      {
         return null;
      }
      List<Point2> subSubRegion = new ArrayList<>();
      List<Integer> chainIDs = new ArrayList<>();
      for (Cluster subRegion : toProcess)
      {
         for (Integer index : subRegion.getMembers())
         {
            subSubRegion.add(regions.get(index));
            chainIDs.add(ranks.get(index));
         }
      }
      if (subSubRegion.size() < planarFudge)
      {
         return null;
      }
      SurfacePatch patch = fitSphere(subSubRegion, chainIDs, source, maxCost, depthLo, depthHi);
      if (patch == null || patch.parent == null)
      {
         return null;
      }
      return patch;
   }

   /**
    * Fit a sphere to the given points.
    *
    * @param regions the points to fit to
    * @param ranks mapping into the source points
    * @param frame the frame to map
    * @param maxCost the maximum allowed cost
    * @param depthLo the lowest allowed radius
    * @param depthHi the highest allowed radius
    */
   public static SurfacePatch fitSphere(final List<Point2> regions,
                                        final List<Integer> ranks,
                                        final ExportProfile frame,
                                        final double maxCost,
                                        final double depthLo,
                                        final double depthHi)
   {
      final Optimizer optimizer = PlanarSolver.fromPoints(regions);
      if (optimizer == null || optimizer.getSolution() == null)
      {
         Log.LOGGER.debug(STRINGS[1]);
         return null;
      }
      final double[] sol = optimizer.getSolution();
      final double radialX = sol[0];
      final double radialY = sol[1];
      final double radius = sol[2];
      if (!Double.isNaN(optimizer.getCost()) && !Double.isNaN(radialX) && !Double.isNaN(radialY) &&
               !Double.isNaN(radius))
      {
         if (!(optimizer.getCost() > maxCost) && !(radius < depthLo) && !(radius > depthHi))
         {
            final SurfacePatch ret = new SurfacePatch();
            ret.u = radialX;
            ret.v = radialY;
            ret.radius = radius;
            ret.parent = optimizer;
            ret.setFrame(frame);
            ret.indices = ranks;
            return ret;
         }
      }
      return null;
   }

   /**
    * Return the best fit clusters from the given points, limited to calledWidth
    * and calledHeight and to planarTolerance around the plane of the caller
    * frame.
    *
    * @param caller the caller frame
    * @param calledWidth the width to allow in the dominant plane
    * @param calledHeight the height to allow in the dominant plane
    * @param allowedVars the settings stored with the result
    * @param input the points to process
    * @param maxCost the highest allowed cost
    * @param frameWidth the radius the clusters have to match, 0 for any
    * @param frameHeight the distance from the origin clusters have to stay within, 0 for any
    * @param shapeDir the directory for picture output
    * @param name the name to attach to the generated files
    * @param isFlat whether to skip the picture when no cluster was found
    * @param nearDepthCheck a point limiting the search to the cells around it, or null
    * @param cellSize the size of the grid cells
    * @param planarTolerance the thickness of the slab around the plane
    * @param loZ the lowest allowed radius
    * @param hiZ the highest allowed radius
    * @param planarFudge the least number of points a cluster needs
    */
   public static SphereCluster fromBoundedPoints(final ExportProfile caller,
                                                 final double calledWidth,
                                                 final double calledHeight,
                                                 Settings allowedVars,
                                                 final List<Point2> input,
                                                 final double maxCost,
                                                 final double frameWidth,
                                                 final double frameHeight,
                                                 final Path shapeDir,
                                                 final String name,
                                                 final boolean isFlat,
                                                 final PointD3 nearDepthCheck,
                                                 final double cellSize,
                                                 final double planarTolerance,
                                                 final double loZ,
                                                 final double hiZ,
                                                 final int planarFudge)
   {
      if (shapeDir != null && name != null)
      {
         CollectionUtils.prepareDirectory(shapeDir, name, true);
      }
      if (CollectionUtils.isNullOrEmpty(input))
      {
         return null;
      }
      final double halfWidth = 0.5 * calledWidth;
      final double halfHeight = 0.5 * calledHeight;
      final double halfPlanarTolerance = 0.5 * planarTolerance;
      final List<Point2> regions = new ArrayList<>();
      final List<Integer> ids = new ArrayList<>();
      int index = -1;
      for (Point2 current : input)
      {
         ++index;
         final double x = current.getX();
         final double y = current.getY();
         final double z = current.getZ();
         final double projectedX = caller.projectU(x, y, z);
         if (Math.abs(projectedX) > halfWidth)
         {
            continue;
         }
         final double projectedY = caller.projectV(x, y, z);
         if (Math.abs(projectedY) > halfHeight)
         {
            continue;
         }
         if (Math.abs(caller.signedDistance(x, y, z)) > halfPlanarTolerance)
         {
            continue;
         }
         regions.add(new PolyPoints(projectedX, projectedY));
         ids.add(index);
      }
      final SphereCluster result = buildCluster(caller, calledWidth, calledHeight, regions, ids,
                                                maxCost, frameWidth, frameHeight,
                                                shapeDir, name, isFlat, nearDepthCheck, cellSize, loZ, hiZ,
                                                planarFudge);
      if (result == null)
      {
         return null;
      }
      result.bounds = allowedVars;
      if (!CollectionUtils.isNullOrEmpty(result.items))
      {
         for (final SurfacePatch item : result.items)
         {
            item.resolveVertices(input);
         }
      }
      return result;
   }
}
