package unnamed;

import app.math.Extents;
import app.math.IntPoint;
import app.math.Matrix4Store;
import app.math.PointD2;
import app.math.PointD3;
import app.math.Vec3d;
import app.math.Vec3f;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Polygon;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.awt.image.DataBufferInt;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class SphereMap
{
    private static final double degToRad = 0.017453292519943295;

    private static final double cosOneDegree = Math.cos(degToRad);

    public static final double epsilon = 1.0E-5;
    private static final double tinyEpsilon = 1.0E-10;

    private static final String[] strings;

    static {
        String[] table = new String[18];
        int count = 0;
        java.util.Arrays.fill(table, "");
        count = decodeInto(table, count, "", '\u0013', 124);
        decodeInto(table, count, "", '\u000b', 123);
        strings = table;
    }

    public SphereMap() {
    }

    // Each segment of the blob is followed by the length of the next one.
    private static int decodeInto(String[] table, int count, String blob,
                                  char firstLength, int key) {
        if (blob.isEmpty()) {
            return count;
        }
        int blobLength = blob.length();
        int segmentLength = firstLength;
        int pos = -1;
        while (true) {
            pos++;
            char[] chars = blob.substring(pos, pos + segmentLength).toCharArray();
            int j = 0;
            do {
                int mask;
                switch (j % 7) {
                    case 0:
                        mask = 97;
                        break;
                    case 1:
                        mask = 92;
                        break;
                    case 2:
                        mask = 71;
                        break;
                    case 3:
                        mask = 78;
                        break;
                    case 4:
                        mask = 15;
                        break;
                    case 5:
                        mask = 64;
                        break;
                    default:
                        mask = 55;
                        break;
                }
                chars[j] = (char) (chars[j] ^ (key ^ mask));
                j++;
            } while (j < chars.length);
            table[count++] = new String(chars).intern();
            pos += segmentLength;
            if (pos >= blobLength) {
                return count;
            }
            segmentLength = blob.charAt(pos);
        }
    }

    public static PointD2 toPixel(PointD2 sphereLL, int width, int height) {
        PointD2 out = new PointD2();
        projectInto(sphereLL, width, height, out);
        return out;
    }

    private static void projectInto(PointD2 sphereLL, int width, int height, PointD2 out) {
        projectPoint(sphereLL.x, sphereLL.y, width, height, true, out);
    }

    private static void projectPoint(double lon, double lat, int width, int height,
                                     boolean wrap, PointD2 out) {
        double mod = 2.0 * Math.PI;

        double lonWrapped = lon % mod;
        if (lonWrapped < 0.0) {
            lonWrapped += mod;
        }

        double x = (width * (1.0 - lonWrapped / mod));
        if (!wrap) {
            int k = (int)(lon / mod);
            x -= k * (double) width;
        }

        double y = Math.max(height * (0.5 - lat / Math.PI), 0);
        out.set(x, y);
    }

    public static IntPoint toIntPixel(PointD2 sphereLL, int width, int height) {
        IntPoint pixelOut = new IntPoint();
        projectToIntPixel(sphereLL.x, sphereLL.y, width, height,  pixelOut);
        return pixelOut;
    }

    public static void projectToIntPixel(double lon, double lat, int width, int height,
                                          IntPoint pixelOut) {
        PointD2 tmp = new PointD2();
        projectPoint(lon, lat, width, height, true, tmp);
        pixelOut.x = (int)Math.round(tmp.x);
        if (pixelOut.x >= width) {
            pixelOut.x = width - 1;
        }
        if (pixelOut.x < 0) {
            pixelOut.x = 0;
        }
        pixelOut.y = (int)Math.round(tmp.y);
        if (pixelOut.y >= height) {
            pixelOut.y = height - 1;
        }
        if (pixelOut.y < 0) {
            pixelOut.y = 0;
        }
    }

    public static IntPoint toPixelNoWrap(PointD2 sphere, int width, int height) {
        PointD2 tmp = new PointD2();
        projectPoint(sphere.x, sphere.y, width, height, false, tmp);
        IntPoint pixel = new IntPoint();
        pixel.x = (int)Math.round(tmp.x);
        pixel.y = (int)Math.round(tmp.y);
        if (pixel.y >= height) {
            pixel.y = height - 1;
        }
        if (pixel.y < 0) {
            pixel.y = 0;
        }
        return pixel;
    }

    public static IntPoint tileCoordinate(double x, double y,
                                          int borderHeight, int tileSize, int tileMargin,
                                          int numTiles) {
        PointD2 tile = tileOffset(x, y, borderHeight, tileSize, tileMargin,
                numTiles);
        int tileX = (int)tile.x;

        if (tileX >= numTiles) {
            tileX = tileX - numTiles;
        }
        if (tileX < 0) {
            tileX = tileX + numTiles;
        }

        int numTilesY = (numTiles - 2 * tileMargin) / 2;
        int tileY = (int)tile.y;
        if (tileY >= numTilesY) {
            tileY = numTilesY - 1;
        }
        IntPoint c = new IntPoint(tileX, tileY);

        return c;
    }

    public static PointD2 tileOffset(double x, double y,
                                          int borderHeight, int tileSize, int tileMargin,
                                          int numTiles) {
        int tileSizeInside = tileSize - 2 * borderHeight;
        int imageHeight = tileSizeInside / 2;
        x -= borderHeight;
        double tileOffsetX = y;
        tileOffsetX *= (numTiles - 2 * tileMargin) / 2;
        tileOffsetX /= imageHeight;
        double tileOffsetY = x;
        tileOffsetY *= numTiles - 2 * tileMargin;
        tileOffsetY /= (double)tileSizeInside;

        tileOffsetX = Math.round(tileOffsetX);

        tileOffsetY = Math.round(tileOffsetY);

        PointD2 tile = new PointD2(tileOffsetY, tileOffsetX);
        tile.x += tileMargin;
        return tile;
    }

    public static PointD2 vectorToPixel(Vec3d pt,
                                    int tileMargin, int tileSize) {
        PointD2 sph = new PointD2();
        ArrayUtils.toSphericalInFrame(-pt.x, pt.z, pt.y,
                0.0, 0.0, 0.0,
                1.0, 0.0, 0.0,
                0.0, 1.0, 0.0,
                0.0, 0.0, 1.0,
                sph);
        int tileSizeInside = tileSize - 2 * tileMargin;
        int imageHeight = tileSizeInside / 2;

        double f = 1.0 - sph.x % (2.0 * Math.PI) / (2.0 * Math.PI);
        double row = (0.5 - sph.y / Math.PI) * imageHeight;
        return new PointD2((tileMargin + f * tileSizeInside), row);
    }

    public static Color sampleColor(Vec3d dir,
                                    BufferedImage image,
                                    int tileMargin, int[] maskColor) {
        if (image == null) {
            return null;
        }
        int width = image.getWidth();
        PointD2 pt = SphereMap.vectorToPixel(dir, tileMargin, width);
        if (pt != null) {
            int i = (int)pt.x;
            i %= image.getWidth();
            int j = (int)pt.y;
            j %= image.getHeight();

            int rgb = image.getRGB(i, j);
            if (maskColor != null) {
                rgb = unnamed.ColorUtil.mapColor(rgb, maskColor);
            }
            return new Color(rgb);

        } else {
            return null;
        }
    }

    public static Extents computeBounds(int width, int height,
                                        Matrix4Store vectorToCenter,
                                        Matrix4Store rotation,
                                        List<PointD3> points) {
        ConfigStore maskInfo = renderMask(width, height, vectorToCenter,
                rotation, points, false, null);
        PointD2[] bounds = (PointD2[]) maskInfo.get(strings[12]);

        IntPoint pt1 = toIntPixel(bounds[0], width, height);
        IntPoint pt2 = toIntPixel(bounds[1], width, height);

        int minX = pt2.x;
        int maxX = pt1.x;
        int minY = Math.min(pt1.y, pt2.y);
        int maxY = Math.max(pt1.y, pt2.y);

        return new Extents(minX, minY, maxX, maxY);
    }

    public static IntPoint projectWorldPoint(double x, double y, double z,
                                             int imageWidth, int imageHeight) {
        PointD2 sphereCoordsDeg = new PointD2();

        IntPoint pixel = new IntPoint();
        projectWorldInto(x, y, z, imageWidth, imageHeight, sphereCoordsDeg, pixel);
        return pixel;
    }

    public static void projectWorldInto(double x, double y, double z,
                                        int imageWidth, int imageHeight,
                                        PointD2 sphereCoordsDeg, IntPoint pixel) {
        ArrayUtils.toSpherical(-x, z, y, sphereCoordsDeg);
        projectToIntPixel(sphereCoordsDeg.x, sphereCoordsDeg.y, imageWidth,
                imageHeight, pixel);
    }

    public static PointD2 worldToSphere(double worldX, double worldY, double worldZ,
                                       int imageWidth, int imageHeight) {
        PointD2 sphereCoords = ArrayUtils.sphericalOf(-worldX, worldZ, worldY);
        projectInto(sphereCoords, imageWidth, imageHeight, sphereCoords);
        return sphereCoords;
    }

    public static void worldToPixelInto(double worldX, double worldY, double worldZ,
                                        int imageWidth, int imageHeight,
                                        PointD2 pixelOut) {
        ArrayUtils.toSpherical(-worldX, worldZ, worldY, pixelOut);
        projectInto(pixelOut, imageWidth, imageHeight, pixelOut);
    }

    public static void setRotation(double col, double row, int width, int height,
                                   Vec3f rotation) {
        double lon = (width - 1 - col) * (2.0 * Math.PI) / width;
        double lat = Math.PI * (0.5 - row / height);

        PointD3 pointOut = new PointD3();
        ArrayUtils.fromSpherical(lon, lat, pointOut);
        rotation.set((float)(-pointOut.x), (float)(pointOut.z), (float)(pointOut.y));
    }

    public static ConfigStore computeArc(double imageWidth, double imageHeight,
                                      Matrix4Store vectorToCenter, Matrix4Store rotation,
                                      PointD3 lonLatRad1,
                                      PointD3 lonLatRad2) {
        boolean turing = TaskResult.primaryFlag();

        ConfigStore arcInfo = new ConfigStore();
        double offsetX;
        double offsetY;
        double offsetZ;

        if (vectorToCenter == null) {
            offsetX = 0.0;
            offsetY = 0.0;
            offsetZ = 0.0;
        } else {
            offsetX = vectorToCenter.m03;
            offsetY = vectorToCenter.m13;
            offsetZ = vectorToCenter.m23;
        }

        PointD3 lonLatRad1Rotated = new PointD3(lonLatRad1);
        if (rotation != null) {
            rotation.transform(lonLatRad1Rotated);
        }
        PointD3 lonLatRad2Rotated = new PointD3(lonLatRad2);
        if (rotation != null) {
            rotation.transform(lonLatRad2Rotated);
        }

        Vec3d vec1 = new Vec3d(lonLatRad1.x - offsetX,
                lonLatRad1.y - offsetY,
                lonLatRad1.z - offsetZ);

        Vec3d vec2 = new Vec3d(lonLatRad2.x - offsetX,
                lonLatRad2.y - offsetY,
                lonLatRad2.z - offsetZ);

        Vec3d vec1_rotated = new Vec3d(vec1);
        if (rotation != null) {
            rotation.transform(vec1_rotated);
        }
        Vec3d vec2_rotated = new Vec3d(vec2);
        if (rotation != null) {
            rotation.transform(vec2_rotated);
        }

        PointD2 pointFirst = null;
        PointD2 pointLast = null;

        PointD2 pointFirstAtCenter = null;

        PointD2 circleC = null;

        Vec3d dir1 = new Vec3d(lonLatRad1.x - offsetX,
                lonLatRad1.y - offsetY,
                lonLatRad1.z - offsetZ);
        dir1.normalize();

        Vec3d dir2 = new Vec3d(lonLatRad2.x - offsetX,
                lonLatRad2.y - offsetY,
                lonLatRad2.z - offsetZ);
        dir2.normalize();

        Vec3d dir1Rotated = new Vec3d(dir1);

        if (rotation != null) {
            rotation.transform(dir1Rotated);
        }
        Vec3d dir2Rotated = new Vec3d(dir2);
        if (rotation != null) {
            rotation.transform(dir2Rotated);
        }

        Vec3d vN = Geometry2.cross(new Vec3d(dir1Rotated),
                new Vec3d(dir2Rotated));
        double originX, originY,
                originZ;
        double endX, endY, endZ;
        PointD3
                originPointRotated,
                fPointRotated;
        boolean
                bApexCase = false;
        boolean bReversed = false;
        if (Math.abs(vN.y) < epsilon) {

            originX = vec1_rotated.x;
            originY = vec1_rotated.y;
            originZ = vec1_rotated.z;
            originPointRotated = lonLatRad1Rotated;
            endX = vec2_rotated.x;
            endY = vec2_rotated.y;
            endZ = vec2_rotated.z;
            fPointRotated = lonLatRad2Rotated;
            arcInfo.set(strings[17], lonLatRad1);

            bApexCase = true;
        } else if (vN.y > 0) {
            originX = vec1_rotated.x;
            originY = vec1_rotated.y;
            originZ = vec1_rotated.z;
            originPointRotated = lonLatRad1Rotated;
            endX = vec2_rotated.x;
            endY = vec2_rotated.y;
            endZ = vec2_rotated.z;
            fPointRotated = lonLatRad2Rotated;
            arcInfo.set(strings[10], lonLatRad1);
        } else {
            bReversed = true;
            originX = vec2_rotated.x;
            originY = vec2_rotated.y;
            originZ = vec2_rotated.z;
            originPointRotated = lonLatRad2Rotated;
            endX = vec1_rotated.x;
            endY = vec1_rotated.y;
            endZ = vec1_rotated.z;
            fPointRotated = lonLatRad1Rotated;
            arcInfo.set(strings[10], lonLatRad2);
        }
        Vec3d vDirection = new Vec3d(endX - originX, endY - originY,
                endZ - originZ);

        double fDistance = vDirection.length();
        vDirection.normalize();
        double fT = 0.0;
        double fR = 0.0;
        double fD = 0.0;
        double fU = 0.0;
        double fV = 0.0;

        double fCosAlpha = cosOneDegree;
        double fCosAlphaSpr = fCosAlpha * fCosAlpha;

        ArrayList<PointD2> polyPointsDeg = new ArrayList<PointD2>();

        PointD3 pCurPoint = new PointD3();
        Vec3d vVecToMidPoint = new Vec3d();

        double dfMinLon = 0.0;
        double fLastLon = 0.0;
        boolean bFirstLonIteration = false;
        boolean bDone = false;
        if (!turing) {
            int counter = Counter.getCount();
            ++counter;
            Counter.setCount(counter);
        }
        double fRemainingLength = fDistance;
        pCurPoint.set(originPointRotated.x,
                originPointRotated.y, originPointRotated.z);
        vVecToMidPoint.set(pCurPoint);
        vVecToMidPoint.normalize();
        PointD2 pointDeg = new PointD2();

        ArrayUtils.toSpherical(-pCurPoint.x,
                pCurPoint.z, pCurPoint.y, pointDeg);
        double
                dfLeftEdge = pointDeg.x,
                dfRightEdge = pointDeg.x,
                dfTopEdge = pointDeg.y,
                dfBottomEdge = pointDeg.y;
        arcInfo.set(strings[16], pointDeg.x);
        fLastLon = pointDeg.x;
        polyPointsDeg.add(pointDeg);
        bFirstLonIteration = false;
        fT = 0.05;
        while (!bDone) {
            double fStep;
            dataBlock: {
                if (bApexCase) {
                    fStep = fRemainingLength;
                    if (turing) break dataBlock;
                }
                if (bFirstLonIteration) {
                    fStep = fDistance / 5;
                    if (turing) break dataBlock;
                }
                // Step along the chord so that the next point is about one degree further.
                double fAC = Geometry2.dot(vDirection.x, vDirection.y, vDirection.z, vVecToMidPoint.x,
                        vVecToMidPoint.y, vVecToMidPoint.z);
                double fBC = Geometry2.dot(pCurPoint.x, pCurPoint.y, pCurPoint.z, vDirection.x, vDirection.y,
                        vDirection.z);
                double fBE = Geometry2.dot(pCurPoint.x, pCurPoint.y, pCurPoint.z, vVecToMidPoint.x, vVecToMidPoint.y,
                        vVecToMidPoint.z);
                double fEE = Geometry2.dot(pCurPoint.x, pCurPoint.y, pCurPoint.z, pCurPoint.x, pCurPoint.y,
                        pCurPoint.z);

                double fA = fCosAlphaSpr
                        - fAC * fAC;
                double fB = fCosAlphaSpr * fBC
                        - fAC * fBE;
                double fC = fCosAlphaSpr * fEE
                        - fBE * fBE;
                fD = Math.sqrt(fB * fB - fA * fC);
                if (fA == 0.0) {
                    if (Math.abs(fB) > tinyEpsilon) {
                        fStep = -0.5 * fC / fB;
                        if (turing) break dataBlock;
                    }
                    fStep = fRemainingLength;
                    if (turing) break dataBlock;
                }
                fStep = Math.max((-fB + fD) / fA, (-fB - fD) / fA);
                if (fStep < 0) {
                    fStep = fT;
                }
                fStep = Math.min(fStep, fRemainingLength);
            }
            fRemainingLength -= fStep;
            pointDeg = new PointD2();

            ArrayUtils.toSpherical(-(pCurPoint.x + fStep * vDirection.x), (pCurPoint.z + fStep * vDirection.z),
                    (pCurPoint.y + fStep * vDirection.y), pointDeg);

            if (pointDeg.x - fLastLon < 0.0) {
                pointDeg.x += 2.0 * Math.PI;
            }

            if (pointDeg.x < dfLeftEdge) {
                dfLeftEdge = pointDeg.x;
            }
            if (pointDeg.x > dfRightEdge) {
                dfRightEdge = pointDeg.x;
            }
            if (pointDeg.y < dfTopEdge) {
                dfTopEdge = pointDeg.y;
            }
            if (pointDeg.y > dfBottomEdge) {
                dfBottomEdge = pointDeg.y;
            }

            polyPointsDeg.add(pointDeg);
            if (fRemainingLength <= 0.0) {
                bDone = true;

                arcInfo.set(strings[1], pointDeg.x);
                if (turing) continue;
            }
            pCurPoint.x += fStep * vDirection.x;
            pCurPoint.y += fStep * vDirection.y;
            pCurPoint.z += fStep * vDirection.z;

            vVecToMidPoint.set(pCurPoint);
            vVecToMidPoint.normalize();
            fLastLon = pointDeg.x;
        }

        if (bApexCase) {
            dfLeftEdge = dfRightEdge = ((Double) arcInfo.get(strings[2])).doubleValue();

            arcInfo.set(strings[14], Double.valueOf(dfLeftEdge));
        }

        PointD2 extents[] = new PointD2[2];

        extents[0] = new PointD2(dfLeftEdge, dfTopEdge);
        extents[1] = new PointD2(dfRightEdge, dfBottomEdge);

        arcInfo.set(strings[11], extents);
        if (bReversed) {
            Collections.reverse(polyPointsDeg);
        }
        arcInfo.set(strings[9], polyPointsDeg);

        return arcInfo;
    }

    public static ConfigStore renderMask(
            int width, int height,
            Matrix4Store originMatrixInv,
            Matrix4Store rotation,
            List<PointD3> pts,
            boolean fDebugImage,
            String pszDebugImageFileName) {
        PointD3 rotationCenter = new PointD3(0.0, 0.0, 0.0);

        List<PointD3> pointsRotated = pts;

        boolean turing = unnamed.TaskResult.primaryFlag();

        if (originMatrixInv != null) {
            pointsRotated = new ArrayList<PointD3>();

            for (PointD3 lonLatRad : pts) {
                PointD3 lonLatRadRotated = new PointD3(lonLatRad);
                if (rotation != null) {
                    rotation.transform(lonLatRadRotated);
                }
                pointsRotated.add(lonLatRadRotated);
            }
        }

        boolean fCenterOutside = false;
        List<PointD3> polyPoints = null;

        ExportProfile projector = new ExportProfile();
        projector.setAxes(new Vec3d(-1.0, 0.0, 0.0), new Vec3d(0.0, 0.0, 1.0), false, false);

        double arcCoef = 1000.0;

        Polygon polygon = new Polygon();
        for (PointD3 lonLatRadRotated : pointsRotated) {
            PointD3 xy = projector.projectPoint(lonLatRadRotated.x, lonLatRadRotated.y,
                    lonLatRadRotated.z);
            polygon.addPoint((int)(xy.x * arcCoef), (int)(xy.y * arcCoef));
        }
        if (polygon.contains(0, 0)) {
            fCenterOutside = true;

            Vec3d centroid = unnamed.Centroids.centroidOf(pointsRotated);

            PointD3 lonLatRadRotatedMostDist = unnamed.Centroids.mostDistantPoint(pointsRotated);

            PointD3 direction = Geometry2.intersectLinePlane(lonLatRadRotatedMostDist.x,
                    lonLatRadRotatedMostDist.y,
                    lonLatRadRotatedMostDist.z,
                    centroid.x,
                    centroid.y,
                    centroid.z,
                    0.0,
                    0.0,
                    0.0,
                    0.0, 1.0, 0.0);

            if (direction == null) {
                return null;
            }

            List<PointD3> vecPlane = new ArrayList<PointD3>();
            double fMinDist2FromCenter = Double.POSITIVE_INFINITY;

            for (PointD3 lonLatRadRotated : pointsRotated) {
                PointD3 lonLatRadRotatedIntersection = Geometry2.projectToPlane(
                        lonLatRadRotated,
                        lonLatRadRotatedMostDist,
                        centroid,
                        rotationCenter);
                vecPlane.add(lonLatRadRotatedIntersection);

                double fDist2FromCenter = lonLatRadRotatedIntersection.x * lonLatRadRotatedIntersection.x +
                        lonLatRadRotatedIntersection.z * lonLatRadRotatedIntersection.z;
                if (fDist2FromCenter < fMinDist2FromCenter) {
                    fMinDist2FromCenter = fDist2FromCenter;
                }
            }

            double fCircleStep = 0.2 * Math.sqrt(fMinDist2FromCenter);
            List<PointD3> circle = unnamed.Geometry4.circleOnPlane(direction, new Vec3d(
                    -centroid.x, -centroid.y, -centroid.z),
                    fCircleStep, 180);

            polyPoints = new ArrayList<PointD3>();
            polyPoints.addAll(vecPlane);
            polyPoints.add(vecPlane.get(0));

            PointD3 ptClosest = unnamed.GeometryMath.findClosestPoint(circle, vecPlane.get(0));
            int iCircleStartPosition = circle.indexOf(ptClosest);

            for (int i = 0; i < circle.size(); ++i) {
                polyPoints.add(circle.get((iCircleStartPosition + i) % circle.size()));
            }

            polyPoints.add(circle.get(iCircleStartPosition));

            PointD3 p = Geometry2.midpoint(vecPlane.get(0), circle.get(iCircleStartPosition));
            polyPoints.add(p);
        }

        ConfigStore maskInfo = new ConfigStore();

        PointD2[] extents = null;

        ArrayList<IntPoint> arcPointsDegNoWrap = new ArrayList<IntPoint>();

        ConfigStore polyInfo;
        if (!fCenterOutside) {
            polyInfo = unwrapPolygon(pointsRotated, width, height);
        } else {
            polyInfo = unwrapPolygon(polyPoints, width, height);
        }
        if (polyInfo != null) {
            extents = (PointD2[]) polyInfo.get(strings[11]);
            arcPointsDegNoWrap = (ArrayList<IntPoint>) polyInfo.get(strings[15]);
        }

        if (extents != null) {
            maskInfo.set(strings[11], extents);
        }
        maskInfo.set(strings[15], arcPointsDegNoWrap);

        IntPoint ptMin = SphereMap.toPixelNoWrap(
                extents[0], width, height);
        IntPoint ptMax = SphereMap.toPixelNoWrap(
                extents[1], width, height);

        int maskRectX = ptMax.x;
        int maskRectWidth = ptMin.x;
        dataBlock: {
            if (fCenterOutside) {
                maskRectWidth = maskRectX + width;
                if (turing) break dataBlock;
            }
            if (maskRectWidth < maskRectX) {
                maskRectWidth += width;
            }
        }
        int maskRectY = Math.min(ptMin.y, ptMax.y);
        int maskRectHeight = Math.max(ptMin.y, ptMax.y);
        int origMaskRectY = 0;

        if (fCenterOutside) {
            origMaskRectY = maskRectY;
            maskRectY = 0;
        }

        int tileMargin = 10;

        int[] xPoints = null;
        int[] yPoints = null;
        xPoints = new int[arcPointsDegNoWrap.size()];
        yPoints = new int[arcPointsDegNoWrap.size()];
        int i = 0;
        int count_x_negative = 0;

        boolean fDoShift = true;
        for (IntPoint pixel : arcPointsDegNoWrap) {
            xPoints[i] = pixel.x - maskRectX;

            xPoints[i] += tileMargin;
            if (xPoints[i] > 0) {
                if (!turing) {
                    ++count_x_negative;
                }
            } else {
                ++count_x_negative;
            }
            yPoints[i] = pixel.y - maskRectY;

            yPoints[i] += tileMargin;
            ++i;
        }
        if (count_x_negative > 0.5 * arcPointsDegNoWrap.size()) {
            for (i = 0; i < xPoints.length; ++i) {
                xPoints[i] += width;
            }
        }
        BufferedImage maskImage = new BufferedImage(
                tileMargin + maskRectWidth - maskRectX + 1 + tileMargin,
                tileMargin + maskRectHeight - maskRectY + 1 + tileMargin,
                BufferedImage.TYPE_INT_RGB);
        Graphics2D g = maskImage.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_INTERPOLATION,
                RenderingHints.VALUE_INTERPOLATION_BICUBIC);

        g.setColor(Color.ORANGE);

        g.setStroke(new BasicStroke(5.0f));
        if (fCenterOutside) {

            int xPoints2[] = new int[4];
            int yPoints2[] = new int[4];
            xPoints2[0] = 0;
            xPoints2[1] = tileMargin + width + tileMargin - 1;
            xPoints2[2] = tileMargin + width + tileMargin - 1;
            xPoints2[3] = 0;
            yPoints2[0] = origMaskRectY + tileMargin;
            yPoints2[1] = origMaskRectY + tileMargin;
            yPoints2[2] = 0;
            yPoints2[3] = 0;
            Polygon polyTmp2 = new Polygon(xPoints2, yPoints2, xPoints2.length);
            g.drawPolygon(polyTmp2);
            g.fillPolygon(polyTmp2);
        }

        Polygon polyTmp = new Polygon(xPoints, yPoints, xPoints.length);
        g.drawPolygon(polyTmp);
        g.fillPolygon(polyTmp);

        g.dispose();

        if (fDebugImage && pszDebugImageFileName != null) {
            ColorUtil.saveImage(maskImage,
                    pszDebugImageFileName + ImageFormat.JPG.extension(),
                    ImageFormat.JPG);
        }

        boolean[] imageMask = new boolean[maskImage.getWidth() * maskImage.getHeight()];

        int maskImagePixels[] = ((DataBufferInt)maskImage.getRaster().getDataBuffer()).getData();
        for (i = 0; i < maskImage.getWidth() * maskImage.getHeight(); ++i) {
            if (maskImagePixels[i] != 0) {
                imageMask[i] = true;
                if (!turing) {
                    imageMask[i] = false;
                }
            } else {
                imageMask[i] = false;
            }
        }

        maskInfo.set(strings[8], imageMask);
        maskInfo.set(strings[4], Integer.valueOf(maskImage.getWidth()));
        maskInfo.set(strings[5], Integer.valueOf(maskImage.getHeight()));
        maskInfo.set(strings[6], Integer.valueOf(tileMargin));
        maskInfo.set(strings[3], Integer.valueOf(maskRectX));
        maskInfo.set(strings[13], Integer.valueOf(maskRectY));

        return maskInfo;
    }

     private static ConfigStore unwrapPolygon(List<PointD3> pointsRotated,
                                              int width, int height) {
        boolean turing = unnamed.TaskResult.secondaryFlag();
        if (pointsRotated == null || pointsRotated.size() < 3) {
            return null;
        }

        ConfigStore[] PolyInfo = new ConfigStore[pointsRotated.size()];

        int i = 0;
        for (i = 0; i < pointsRotated.size(); ++i) {

            PolyInfo[i] = computeArc(width, height,
                    null, null,
                    pointsRotated.get(i),
                    pointsRotated.get((i + 1) % pointsRotated.size()));
        }
        ArrayList<IntPoint> arcPointsNoWrap = new ArrayList<IntPoint>();
        ConfigStore maskInfo = new ConfigStore();
        PointD2[] extents = new PointD2[2];

        extents[0] = new PointD2();
        extents[1] = new PointD2();

        double dfOffsetDeg = 0.0;

        int iVertexTo = 0;
        int iVertexTo2 = 0;
        int iVertexFrom = 0;
        int iVertexFrom2 = 0;

        double dfPrevOffsetDeg1 = 0.0;
        double dfPrevOffsetDeg2 = 0.0;

        double dfLeftEdge = 0.0;
        double dfRightEdge = 0.0;
        double dfTopEdge = 0.0;
        double dfBottomEdge = 0.0;
        for (i = 0; i < pointsRotated.size(); ++i) {
            PointD3 lonLatRadRotated = pointsRotated.get(i);

            ConfigStore polyInfo = PolyInfo[i];

            double arcX1 = ((Double) (polyInfo.get(strings[2]))).doubleValue();

            double arcX2 = ((Double) (polyInfo.get(strings[14]))).doubleValue();

            PointD2[] arcExtentsDeg = (PointD2[]) polyInfo.get(strings[11]);

            PointD3 lonLatRadRotatedArcStart = (PointD3) polyInfo.get(strings[10]);

            ArrayList<PointD2> arcPointsNoWrapArc = (ArrayList<PointD2>) (polyInfo.get(strings[7]));

            int iVertexFromArc = i;
            int iVertexToArc = (i + 1) % pointsRotated.size();
            arcBlock: {
                if (i == 0) {

                    dfLeftEdge = arcExtentsDeg[0].x;
                    dfRightEdge = arcExtentsDeg[1].x;
                    dfTopEdge = arcExtentsDeg[0].y;
                    dfBottomEdge = arcExtentsDeg[1].y;

                    if (lonLatRadRotatedArcStart == lonLatRadRotated) {
                        iVertexFromArc = 0;
                        iVertexToArc = 1;
                        if (!turing) break arcBlock;
                    }
                    iVertexFromArc = 1;
                    iVertexToArc = 0;
                    if (!turing) break arcBlock;
                }

                if (lonLatRadRotatedArcStart == lonLatRadRotated) {
                    iVertexFromArc = i;
                    iVertexToArc = (i + 1) % pointsRotated.size();
                    if (turing) {
                        iVertexFromArc = (i + 1) % pointsRotated.size();
                        iVertexToArc = i;
                    }
                } else {

                    iVertexFromArc = (i + 1) % pointsRotated.size();
                    iVertexToArc = i;
                }
                dfOffsetDeg = 0.0;

                // Shift the arc so that it continues from the longitude of the shared vertex.
                offsetBlock: {
                    if (iVertexFromArc == iVertexFrom) {
                        dfOffsetDeg = arcX1 - dfPrevOffsetDeg1;
                        if (!turing) break offsetBlock;
                    }
                    if (iVertexFromArc == iVertexFrom2) {
                        dfOffsetDeg = arcX1 - dfPrevOffsetDeg2;
                        if (!turing) break offsetBlock;
                    }
                    if (iVertexToArc == iVertexFrom) {
                        dfOffsetDeg = arcX2 - dfPrevOffsetDeg1;
                        if (!turing) break offsetBlock;
                    }
                    if (iVertexToArc == iVertexFrom2) {
                        dfOffsetDeg = arcX2 - dfPrevOffsetDeg2;
                    }
                }

                if (dfOffsetDeg != 0.0) {
                    arcX1 -= dfOffsetDeg;
                    arcX2 -= dfOffsetDeg;

                    (arcExtentsDeg[0]).x -= dfOffsetDeg;
                    (arcExtentsDeg[1]).x -= dfOffsetDeg;
                    if (arcPointsNoWrapArc != null) {
                        for (PointD2 sphereCoordsDeg : arcPointsNoWrapArc) {
                            sphereCoordsDeg.x -= dfOffsetDeg;
                        }
                    }
                }

                if (arcExtentsDeg[0].x < dfLeftEdge) {
                    dfLeftEdge = arcExtentsDeg[0].x;
                }
                if (arcExtentsDeg[1].x > dfRightEdge) {
                    dfRightEdge = arcExtentsDeg[1].x;
                }
                if (arcExtentsDeg[0].y < dfTopEdge) {
                    dfTopEdge = arcExtentsDeg[0].y;
                }
                if (arcExtentsDeg[1].y > dfBottomEdge) {
                    dfBottomEdge = arcExtentsDeg[1].y;
                }
            }

            iVertexFrom = iVertexFromArc;
            iVertexFrom2 = iVertexToArc;
            dfPrevOffsetDeg1 = arcX1;
            dfPrevOffsetDeg2 = arcX2;

            if (arcPointsNoWrapArc != null) {
                IntPoint pixelPrev = null;
                if (!arcPointsNoWrap.isEmpty()) {
                    pixelPrev = arcPointsNoWrap.get(arcPointsNoWrap.size() - 1);
                }
                for (PointD2 sphereCoordsDeg : arcPointsNoWrapArc) {
                    IntPoint pixelCur = SphereMap.toIntPixel(
                            sphereCoordsDeg, width, height);
                    if (pixelPrev != null) {
                        int k = 0;
                        if (Math.abs(pixelCur.x - pixelPrev.x) > width / 2) {
                            if (pixelCur.x > pixelPrev.x) {
                                k = -width;
                                if (turing) {
                                    k = width;
                                }
                            } else {
                                k = width;
                            }
                        }
                        pixelCur.x += k;
                    }
                    if (pixelPrev == null || pixelPrev.x != pixelCur.x
                            || pixelPrev.y != pixelCur.y) {
                        arcPointsNoWrap.add(pixelCur);
                    }
                    pixelPrev = pixelCur;
                }
            }
        }

        extents[0].x = dfLeftEdge;
        extents[0].y = dfTopEdge;
        extents[1].x = dfRightEdge;
        extents[1].y = dfBottomEdge;

        maskInfo = new ConfigStore();

        maskInfo.set(strings[11], extents);
        maskInfo.set(strings[0], arcPointsNoWrap);

        return maskInfo;
    }
}
