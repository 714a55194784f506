package unnamed;

import annotations.Exported;
import org.jetbrains.annotations.NotNull;
import app.math.Direction3;
import app.math.Matrix4Store;
import app.math.PointD2;
import app.math.PointD3;
import app.math.PointF3;
import app.math.Vec3d;
import app.math.Vec3f;
import app.image.PointQuality;
import app.image.ImageSource;

import java.awt.Color;
import java.awt.Composite;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.DataInputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;

import javafx.util.Pair;

import org.jogamp.java3d.BranchGroup;
import org.jogamp.vecmath.Tuple3d;
import org.jogamp.vecmath.Tuple3f;

public class GridPlane extends Board {
   public static final int TYPE_ID = 3501;
   private static final float SNAP_RATIO = 0.15F;
   private boolean useDefaultName = true;
   private int sideCount = 1;
   private List<PointF3> offsetPoints = new ArrayList();
   private List<PointF3> copiedPoints = new ArrayList();
   private List<PointF3> cornerPoints = null;
   private PlaneSurface surface;
   private String cachedName = null;
   private double angleA = 0.0D;
   private double angleB = 0.0D;
   private List<PointD3> specPoints = null;
   private ExportProfile workPlane = null;
   private static final String[] STRINGS;

   // Decodes the string table used by this class.
   static {
      String[] table = new String[118];
      int count = 0;
      String data = "";
      int dataLength = "".length();
      char chunkLength = '\r';
      int pos = -1;
      java.util.Arrays.fill(table, "");
      outer:
      while (true) {
         if (data.length() == 0) { STRINGS = table; break; }
         int seed = 9;
         pos++;
         String chunk = data.substring(pos, pos + chunkLength);
         int pass = -1;
         while (true) {
            int mode = pass;
            char[] buffer = chunk.toCharArray();
            int charCount = buffer.length;
            int index = 0;
            int limit = charCount;
            int key = seed;
            int state;
            if (charCount <= 1) {
               state = 0;
            } else {
               state = 1;
            }
            while (true) {
               if (state != 0) {
                  if (limit <= index) {
                     String decoded = new String(buffer).intern();
                     switch (mode) {
                        case 0:
                           table[count++] = decoded;
                           if ((pos += chunkLength) < dataLength) {
                              chunkLength = data.charAt(pos);
                              break;
                           }
                           STRINGS = table;
                           break outer;
                        default:
                           table[count++] = decoded;
                           if ((pos += chunkLength) < dataLength) {
                              chunkLength = data.charAt(pos);
                              continue outer;
                           }
                           data = "";
                           dataLength = "".length();
                           chunkLength = '\u000b';
                           pos = -1;
                           break;
                     }
                     seed = 41;
                     pos++;
                     chunk = data.substring(pos, pos + chunkLength);
                     pass = 0;
                     break;
                  }
                  state = 0;
                  continue;
               }
               int xorKey = key;
               char[] target = buffer;
               int at = index;
               while (true) {
                  char c = target[at];
                  int salt;
                  switch (index % 7) {
                     case 0:
                        salt = 95;
                        break;
                     case 1:
                        salt = 118;
                        break;
                     case 2:
                        salt = 36;
                        break;
                     case 3:
                        salt = 31;
                        break;
                     case 4:
                        salt = 75;
                        break;
                     case 5:
                        salt = 35;
                        break;
                     default:
                        salt = 112;
                        break;
                  }
                  target[at] = (char) (c ^ (xorKey ^ salt));
                  index++;
                  if (key != 0) {
                     state = 1;
                     break;
                  }
                  xorKey = key;
                  target = buffer;
                  at = key;
               }
            }
         }
      }
   }

   public GridPlane() {
   }

   public GridPlane(AppContext3 c, Settings w) {
      super(c, w);
   }

   @Override
   public void init(AppContext3 c, Settings w) {
      super.init(c, w);
   }

   @Override
   public void applyConfig(StringListStore a) {
      super.applyConfig(a);
      if (this.config != null) {
         String name = (String)this.config.get(STRINGS[79]);
         if (this.getName() == null || "".equals(this.getName())) {
            this.setName(name, false);
         }

         this.cachedName = name;
         if (this.frame != null) {
            this.cornerPoints = this.frame.corners(0.0D, 0.0D, 0.0D, this.width, this.height);
            this.surface = new PlaneSurface(this.cornerPoints.get(0), this.cornerPoints.get(1), this.cornerPoints.get(2));
         }

      }
   }

   @Override
   public void updateSpecPoints() {
      super.updateSpecPoints();
      this.angleA = 0.0D;
      this.angleB = 0.0D;
      this.specPoints = null;
      this.workPlane = null;
      if (this.hasSpec()) {
         String dataString = (String)this.props.get(STRINGS[15]);
         this.specPoints = new ArrayList();
         String[] parts = dataString.trim().split(" ");
         int pos = 0;
         this.specPoints.add(new PointD3(-Double.parseDouble(parts[pos].trim()), Double.parseDouble(parts[pos + 2].trim()), Double.parseDouble(parts[pos + 1].trim())));
         pos += 3;
         this.specPoints.add(new PointD3(-Double.parseDouble(parts[pos].trim()), Double.parseDouble(parts[pos + 2].trim()), Double.parseDouble(parts[pos + 1].trim())));
         pos += 3;
         this.specPoints.add(new PointD3(-Double.parseDouble(parts[pos].trim()), Double.parseDouble(parts[pos + 2].trim()), Double.parseDouble(parts[pos + 1].trim())));
         pos += 3;
         this.specPoints.add(new PointD3(-Double.parseDouble(parts[pos].trim()), Double.parseDouble(parts[pos + 2].trim()), Double.parseDouble(parts[pos + 1].trim())));
         pos += 3;
         this.angleA = Geometry2.distance(this.specPoints.get(0), this.specPoints.get(1));
         this.angleB = Geometry2.distance(this.specPoints.get(1), this.specPoints.get(2));
         this.workPlane = new ExportProfile();
         Vec3d p0 = new Vec3d(this.specPoints.get(1).x - this.specPoints.get(0).x, this.specPoints.get(1).y - this.specPoints.get(0).y, this.specPoints.get(1).z - this.specPoints.get(0).z);
         p0.normalize();
         Vec3d p1 = new Vec3d(this.specPoints.get(2).x - this.specPoints.get(1).x, this.specPoints.get(2).y - this.specPoints.get(1).y, this.specPoints.get(2).z - this.specPoints.get(1).z);
         p1.normalize();
         Vec3d p2 = Geometry2.cross(Geometry2.cross(p0, p1), p0);
         this.workPlane.setAxes(p0, p2, false, false);
         this.workPlane.setOrigin((Tuple3d)Geometry2.midpoint(new PointD3(this.specPoints.get(0)), new PointD3(this.specPoints.get(2))));
      }
   }

   @Override
   public DataRecord measure() {
      DataRecord result = new DataRecord();
      this.addMeasurements(result, -1, this.getType(), this.frame, this.width, this.height, this.plane, this.getCoordinates());
      if (this.plane != null) {
         this.plane.xAxis();
         this.plane.yAxis();
         Vec3d u = this.plane.toWorldVector(this.width, 0.0D, 0.0D);
         Vec3d v = this.plane.toWorldVector(0.0D, this.height, 0.0D);
         double boxWidth = this.frame.measure(u.x, u.y, u.z);
         double boxHeight = this.frame.measure(v.x, v.y, v.z);
         result.put(LookupKey.create(STRINGS[96], -1, -1, false, false, false, false, false), boxWidth);
         result.put(LookupKey.create(STRINGS[58], -1, -1, false, false, false, false, false), boxHeight);
      }

      if (STRINGS[66].equals(this.getType())) {
         Item master = Settings3.findPair(this);
         if (master != null && master instanceof GridPlane && STRINGS[66].equals(master.getType())) {
            GridPlane masterPlane = (GridPlane)master;
            ConfigStore rel = AngleDifferences.computeDifferences(this.frame, masterPlane.getBasePlane(), this.plane, masterPlane.getPlane(1), this.width, this.height, masterPlane.getWidth(), masterPlane.getHeight(), this.getCoordinates());
            if (rel != null) {
               result.putAll(rel);
            }
         }
      }

      return result;
   }

   @Override
   public int getStatus() {
      if (this.hasSpecSize()) {
         return SizeValidator.isValid(this.width, this.height, this.angleA, this.angleB, Settings3.sizeTolerance, null) ? 1 : 0;
      } else {
         return this.getSpecState() == 0 ? 1 : -1;
      }
   }

   @Override
   public void snapToPlane(ExportProfile workPlane, double u, double v) {
      if (this.cornerPoints.size() == 4) {
         double w = this.getWidth();
         double h = this.getHeight();
         List<PointF3> workPoints = workPlane.corners(0.0D, 0.0D, 0.0D, w, h);
         int frontIdx;
         if (w == h) {
            double[] errors = new double[4];
            for (int rot = 0; rot < 4; rot++) {
               errors[rot] = 0.0D;
               for (int j = 0; j < 4; j++) {
                  double d = Geometry2.distance(workPoints.get((j + rot) % 4), this.cornerPoints.get(j));
                  errors[rot] += d * d;
               }
               errors[rot] /= 4.0D;
            }

            frontIdx = 0;
            double test = errors[frontIdx];
            for (int j = 1; j < 4; j++) {
               if (errors[j] < test) {
                  frontIdx = j;
                  test = errors[j];
               }
            }
         } else {
            double[] errorsx = new double[2];
            for (int rot = 0; rot < 2; rot++) {
               errorsx[rot] = 0.0D;
               for (int j = 0; j < 4; j++) {
                  double d = Geometry2.distance(workPoints.get((j + 2 * rot) % 4), this.cornerPoints.get(j));
                  errorsx[rot] += d * d;
               }
               errorsx[rot] /= 4.0D;
            }

            frontIdx = 0;
            if (errorsx[1] < errorsx[0]) {
               frontIdx = 2;
            }
         }

         this.vertices = new ArrayList();
         for (int j = 0; j < 4; j++) {
            this.vertices.add(workPoints.get((j + frontIdx) % 4));
         }

         this.sideCount = 1;
         this.rebuild();
         this.cachedPlane = this.defaultPlane;
         this.closed = true;
         this.setDirty(true);
      }
   }

   @Override
   public List<PointF3> getCornerPoints() {
      return this.cornerPoints;
   }

   @Override
   public List<PointF3> getVertices() {
      return this.vertices;
   }

   @Override
   public boolean canEdit(Layer curLayer, Picture imgRes) {
      return this.isLocked() ? false : true;
   }

   @Override
   public boolean drag(Layer curLayer, Picture imgRes, ItemSelection selX0, int x, int y, PointD3 prevViewPt, boolean constrained, Item2 userInput) {
      boolean digChanged = false;
      AlignmentCalculator digRes = new AlignmentCalculator(imgRes);
      int mode = digRes.primaryAxis;
      ExportProfile workPlane = digRes.hasSettings() ? digRes.computeTransform(this) : this.plane;
      Projection proj = new Projection(imgRes, new PointD2(x, y), new PointD2(selX0.startX, selX0.startY), this.getCoordinates());
      PointD3 p0 = proj.startWorld;
      PointD3 p1 = proj.endWorld;
      List<PointF3> points = this.vertices;
      if ((curLayer != null ? curLayer.getItem() : null) == null) {
         return digChanged;
      } else {
         PointD3 pUser = workPlane.toLocal(p0);
         PointD3 pReal = workPlane.toLocal(p1);
         workPlane.toWorldVector(pReal.x - pUser.x, pReal.y - pUser.y, 0.0D);
         switch(mode) {
         case 2:
            digChanged = this.dragTo(curLayer, workPlane, p0, p1, false);
            break;
         default:
            digChanged = this.dragTo(curLayer, workPlane, p0, p1, curLayer.options != null && curLayer.options.keepRatio);
         }

         if (digChanged) {
            this.markModified();
            this.invalidate();
            this.rebuild();
         }

         return digChanged;
      }
   }

   private void resetPlane() {
      this.plane = new ExportProfile();
   }

   @Override
   public void rebuild() {
      super.rebuild();
      this.offsetPoints.clear();
      this.copiedPoints.clear();
      double offset = this.getOffset();
      if (this.vertices != null && this.vertices.size() > 3) {
         List<PointF3> digInputList = new ArrayList();
         digInputList.add(this.getPoint(0));
         digInputList.add(this.getPoint(1));
         digInputList.add(this.getPoint(2));
         Vec3d fitRes = Centroids.normalOf(digInputList);
         Vec3f offDir = fitRes != null ? new Vec3f(fitRes) : null;
         if (Geometry2.dot(offDir, this.frame.zAxis()) < 0.0F) {
            offDir.negate();
         }

         Vec3f p0 = Geometry2.direction(this.getPoint(0), this.getPoint(1));
         Vec3f p1 = Geometry2.direction(this.getPoint(1), this.getPoint(2));
         double offX = offset * this.sideCount;
         for (int i = 0; i < 4; i++) {
            this.offsetPoints.add(new PointF3((float)(this.getPoint(i).x - offX * offDir.x), (float)(this.getPoint(i).y - offX * offDir.y), (float)(this.getPoint(i).z - offX * offDir.z)));
         }

         for (int i = 0; i < 4; i++) {
            this.copiedPoints.add(new PointF3(this.getPoint(i).x, this.getPoint(i).y, this.getPoint(i).z));
         }

         if (p0 != null && p1 != null) {
            Vec3f xDir = this.frame.getXAxisF();
            Vec3f yDir = this.frame.getYAxisF();
            if (Geometry2.dot(p0, xDir) < 0.0F || Geometry2.dot(p1, yDir) < 0.0F) {
               p0.negate();
               p1.negate();
            }

            this.resetPlane();
            this.plane.setAxes(p0, p1, false, false);
            this.plane.setOrigin((Tuple3f)Geometry2.center(this.getPoint(0), this.getPoint(2)));
         }

         double minX = Double.POSITIVE_INFINITY;
         double minY = Double.POSITIVE_INFINITY;
         double minZ = Double.POSITIVE_INFINITY;
         double maxX = Double.NEGATIVE_INFINITY;
         double maxY = Double.NEGATIVE_INFINITY;
         double maxZ = Double.NEGATIVE_INFINITY;
         for (PointF3 vertex : this.vertices) {
            PointF3 p = this.plane.toLocal(vertex);
            if (p.x < minX) {
               minX = p.x;
            }

            if (p.y < minY) {
               minY = p.y;
            }

            if (p.z < minZ) {
               minZ = p.z;
            }

            if (p.x > maxX) {
               maxX = p.x;
            }

            if (p.y > maxY) {
               maxY = p.y;
            }

            if (p.z > maxZ) {
               maxZ = p.z;
            }
         }

         this.pickRadius = SNAP_RATIO * (float)Math.max(maxX - minX, Math.max(maxY - minY, maxZ - minZ));
         this.updateBounds();
      }
   }

   @Override
   public void build3D(BranchGroup parentNode, Picture oX, ValueListener evListener) {
      this.build3DGeometry(parentNode, oX, Settings3.showGuides, true, true, true, false, false, true);
      this.addLabels(parentNode, oX);
   }

   private boolean build3DGeometry(BranchGroup verts, Picture oX, boolean doFaces, boolean doVerts, boolean doNormals, boolean doUV, boolean noWrap, boolean noAlign, boolean Y) {
      boolean XWrap = noWrap ? false : this.isSelected();
      boolean YWrap = noWrap ? false : this.isHighlighted();
      String filePath = !noAlign && oX != null ? this.resolveTexture(oX.getId()) : "";
      return buildGeometry(verts, this.frame, this.plane, this.width, this.height, this.thickness, this.width, this.height, this.thickness, oX, doFaces, doVerts, doNormals, doUV, this.getSurfaceStyle(), filePath, Y, XWrap, YWrap, this.getRenderMode(true), this.getStyle(), this.getSelectedIndex(), this.getType(), this.sideCount);
   }

   @Override
   public void buildOverlay(BranchGroup parentNode, Picture oX, int digNumSides, int digMaxPts) {
      super.buildOverlay(parentNode, oX, digNumSides, digMaxPts);
      if (oX != null) {
         String digType = STRINGS[25];
         if (this.getRenderMode(true) == 1) {
            digType = STRINGS[13];
         }

         boolean digWrapX = this.isSelected();
         boolean digWrapY = this.isHighlighted();
         String digAlign = this.resolveTexture(oX.getId());
         LineRenderer.draw(parentNode, this.vertices, this.getStyle(), digType, true, false, 0.0F, false, oX, digWrapX, digWrapY, digAlign);
         if (this.cornerPoints != null && Settings3.showGuides) {
            String digType2 = STRINGS[47];
            boolean digSmooth = false;
            if (digWrapX || digWrapY) {
               digType2 = STRINGS[105];
               digSmooth = true;
            }

            LineRenderer.draw(parentNode, this.cornerPoints, this.getStyle(), digType2, true, false, 0.0F, digSmooth, oX, digWrapX, digWrapY, digAlign);
            double digScalar = 0.3D * Math.min(this.getWidth(), this.getHeight());
            this.addAxes(parentNode, oX, this.frame, digScalar, this.sideCount, STRINGS[32], this.getStyle(), digWrapX, digWrapY, this.resolveTexture(oX.getId()));
         }

         this.addLabels(parentNode, oX);
      }
   }

   private PointD3 getCorner(int idx) {
      if (this.plane == null) {
         return null;
      } else if (idx == 0) {
         return this.plane.toWorld(-0.5D * this.width, -0.5D * this.height, 0.0D);
      } else if (idx == 1) {
         return this.plane.toWorld(0.5D * this.width, -0.5D * this.height, 0.0D);
      } else if (idx == 2) {
         return this.plane.toWorld(0.5D * this.width, 0.5D * this.height, 0.0D);
      } else {
         return idx == 3 ? this.plane.toWorld(-0.5D * this.width, 0.5D * this.height, 0.0D) : null;
      }
   }

   @Override
   public void paint(Picture oX, Graphics2D gU) {
      HandleMetrics handleset = HandleMetrics.getInstance();
      Color gridColor = Picture.colorFor(HandleStyle.SELECTED_VERTEX, "", this.getStyle(), null, oX);
      Layer curLayer = Layer.current();
      List<PointD3> sourceVertices = this.toView(this.vertices);
      if (!CollectionUtils.isEmpty((Collection)sourceVertices) && this.frame != null) {
         AlignmentCalculator digRes = new AlignmentCalculator(oX);
         int mode = digRes.primaryAxis;
         int digFlipX = digRes.secondaryAxis;
         int digFlipY = digRes.tertiaryAxis;
         if (digRes.hasSettings()) {
            for (int i = 0; i < sourceVertices.size(); i++) {
               int handleSize = i != this.getSelectedIndex() ? 6 : 12;
               Composite composite = i != this.getSelectedIndex() ? Composites.NORMAL : Composites.HIGHLIGHT;
               Painter.drawHandle(sourceVertices.get(i), handleSize, oX, gU, this.getStyle(), gridColor, true, true, composite);
            }

            switch(mode) {
            case 1:
               if (!curLayer.simplified) {
                  if (STRINGS[66].equals(this.getType())) {
                     Painter.drawLine(sourceVertices.get(0), sourceVertices.get(1), 0.01D, Color.white, oX, gU);
                  } else {
                     for (int i = 0; i < sourceVertices.size(); i++) {
                        if (i < sourceVertices.size() - 1 || sourceVertices.size() == 4) {
                           Painter.drawLine(sourceVertices.get(i), sourceVertices.get((i + 1) % this.vertices.size()), 0.01D, Color.white, oX, gU);
                        }
                     }
                  }

                  if (this.getActiveIndex() != -1) {
                     Painter.drawLine(this.getViewPoint(this.getActiveIndex()), null, handleset.handleSize(), this.getColor(HandleStyle.SELECTED), oX, gU);
                  }

                  if (this.frame != null && Settings3.showGuides) {
                     for (int i = 0; i < this.vertices.size(); i++) {
                        if (!STRINGS[66].equals(this.getType()) || i == 0 || i == 1) {
                           PointD3 cornerV = this.getCorner(i);
                           PointF3 cornerW = this.cornerPoints.get(i);
                           PointD3 sphereV = this.frame.toLocal(cornerV);
                           PointD3 sphereW = this.frame.toWorld(sphereV.x, sphereV.y, 0.0D);
                           this.paintProjection(new PointF3(sphereW), cornerW, this.frame, oX, gU, Color.cyan);
                        }
                     }

                     if (this.cornerPoints != null && this.closed && this.vertices.size() > 2 && !STRINGS[66].equals(this.getType())) {
                        PointF3 srcCenter = Geometry2.center(this.vertices.get(0), this.vertices.get(2));
                        PointF3 projCenter = Geometry2.center(this.cornerPoints.get(0), this.cornerPoints.get(2));
                        PointD3 projCenterV = this.frame.toLocal(new PointD3(srcCenter));
                        PointD3 projCenterW = this.frame.toWorld(projCenterV.x, projCenterV.y, 0.0D);
                        this.paintProjection(new PointF3(projCenterW), projCenter, this.frame, oX, gU, Color.cyan);
                     }
                  }
               }

               this.paintLabels(oX, gU);
               return;
            case 2:
               if (!curLayer.simplified && this.frame != null && Settings3.showGuides) {
                  BoundingBox2 box = BoundingBox2.of(this.plane, this.frame, this.width, this.height);
                  if (BoundingBox2.isValid(box)) {
                     double x1 = box.getMin().x;
                     double y1 = box.getMin().y;
                     double z1 = box.getMin().z;
                     double x2 = box.getMax().x;
                     double y2 = box.getMax().y;
                     double z2 = box.getMax().z;
                     if (!STRINGS[66].equals(this.getType())) {
                        PointD3 bottom1 = this.frame.toWorld(x1, y1, z1);
                        PointD3 top1 = this.frame.toWorld(x1, y1, z2);
                        this.paintProjection(new PointF3(bottom1), new PointF3(top1), this.frame, oX, gU, Color.cyan);
                        PointD3 bottom2 = this.frame.toWorld(x1, y2, z1);
                        PointD3 top2 = this.frame.toWorld(x1, y2, z2);
                        this.paintProjection(new PointF3(bottom2), new PointF3(top2), this.frame, oX, gU, Color.cyan);
                        PointD3 bottom3 = this.frame.toWorld(x2, y2, z1);
                        PointD3 top3 = this.frame.toWorld(x2, y2, z2);
                        this.paintProjection(new PointF3(bottom3), new PointF3(top3), this.frame, oX, gU, Color.cyan);
                        PointD3 bottom4 = this.frame.toWorld(x2, y1, z1);
                        PointD3 top4 = this.frame.toWorld(x2, y1, z2);
                        this.paintProjection(new PointF3(bottom4), new PointF3(top4), this.frame, oX, gU, Color.cyan);
                        this.paintLabels(oX, gU);
                        return;
                     }

                     PointD3 bottom1 = this.frame.toWorld(x1, y1, z1);
                     PointD3 top1 = this.frame.toWorld(x1, y1, z2);
                     this.paintProjection(new PointF3(bottom1), new PointF3(top1), this.frame, oX, gU, Color.cyan);
                     PointD3 bottom2 = this.frame.toWorld(x2, y2, z1);
                     PointD3 top2 = this.frame.toWorld(x2, y2, z2);
                     this.paintProjection(new PointF3(bottom2), new PointF3(top2), this.frame, oX, gU, Color.cyan);
                  }
               }

               this.paintLabels(oX, gU);
               return;
            default:
               this.paintLabels(oX, gU);
               return;
            }
         }

         if (this.isSelected() && this.getPointCount() > 1) {
            for (int i = 0; i < sourceVertices.size(); i++) {
               int handleSize = i != this.getSelectedIndex() ? 6 : 12;
               Composite composite = i != this.getSelectedIndex() ? Composites.NORMAL : Composites.HIGHLIGHT;
               Painter.drawHandle(sourceVertices.get(i), handleSize, oX, gU, this.getStyle(), gridColor, true, true, composite);
               if (!curLayer.simplified && (i < sourceVertices.size() - 1 || sourceVertices.size() == 4)) {
                  Painter.drawLine(sourceVertices.get(i), sourceVertices.get((i + 1) % this.vertices.size()), 0.01D, Color.white, oX, gU);
               }
            }

            if (!curLayer.simplified && this.getActiveIndex() != -1) {
               Painter.drawLine(this.getViewPoint(this.getActiveIndex()), null, handleset.handleSize(), this.getColor(HandleStyle.SELECTED), oX, gU);
            }
         }

         this.paintLabels(oX, gU);
      } else {
         this.paintLabels(oX, gU);
      }
   }

   @Override
   @Deprecated
   public void paint(Picture oX, Graphics2D gU, int srcW, int srcH) {
   }

   @Override
   public List<String> saveLines() {
      List<String> out = super.saveLines();
      out.add(STRINGS[80] + this.sideCount);
      out.add(STRINGS[107] + (this.useDefaultName ? "" : ""));
      return out;
   }

   @Override
   public void loadLines(List<String> data, Map<String, String> stringMap) {
      super.loadLines(data, stringMap);
      this.useDefaultName = true;

      for (String line : data) {
         String[] parts = line.split(STRINGS[39]);
         String key = parts[0];
         String value;
         if (parts.length == 2) {
            value = parts[1];
         } else {
            value = "";
         }

         switch(key.hashCode()) {
         case -1852620283:
            if (key.equals(STRINGS[99])) {
               this.sideCount = Integer.parseInt(value.trim());
            }
            break;
         case 520412328:
            if (key.equals(STRINGS[83])) {
               if (value.trim().equals("")) {
                  this.useDefaultName = true;
               } else {
                  this.useDefaultName = false;
               }
            }
            break;
         default:
            break;
         }
      }

      this.applyConfig((StringListStore)null);
      this.rebuild();
      this.updateSpecPoints();
   }

   @Override
   public int getTypeId() {
      return TYPE_ID;
   }

   @Override
   public double distanceTo(double nPx, double nPy, double nPz) {
      if (this.closed) {
         return super.distanceTo(nPx, nPy, nPz);
      } else {
         return this.surface != null && this.surface.isValid() ? this.surface.distanceTo(nPx, nPy, nPz) : Double.POSITIVE_INFINITY;
      }
   }

   @Override
   public BoundingBox2 getBounds() {
      return this.closed && !CollectionUtils.isEmpty((Collection)this.vertices) ? BoundingBox2.of(this.vertices) : BoundingBox2.of(this.cornerPoints);
   }

   @Override
   public List<PointD3> getPoints(PointD3 viewS) {
      if (this.closed) {
         return super.getPoints(viewS);
      } else {
         List<PointD3> out = new ArrayList();
         for (PointF3 cornerF : this.cornerPoints) {
            out.add(new PointD3(cornerF));
         }

         return out;
      }
   }

   @Override
   public boolean intersects(BoundingBox2 rect) {
      if (this.closed) {
         return super.intersects(rect);
      } else {
         return this.surface != null && this.surface.isValid() ? this.surface.intersects(rect) : false;
      }
   }

   @Override
   public String getName() {
      return CollectionUtils.isEmpty((Collection)this.names) ? (this.cachedName != null ? this.cachedName : "") : this.names.get(0);
   }

   @Override
   public int checkProperties() {
      int sResult = this.checkProperty(LookupKey.of(STRINGS[87]));
      if (sResult != 1) {
         return sResult;
      } else {
         sResult = this.checkProperty(LookupKey.of(STRINGS[88]));
         if (sResult != 1) {
            return sResult;
         } else {
            sResult = this.checkProperty(LookupKey.of(STRINGS[43]));
            if (sResult != 1) {
               return sResult;
            } else {
               sResult = this.checkProperty(LookupKey.of(STRINGS[90]));
               if (sResult != 1) {
                  return sResult;
               } else {
                  sResult = this.checkProperty(LookupKey.of(STRINGS[94]));
                  if (sResult != 1) {
                     return sResult;
                  } else {
                     sResult = this.checkProperty(LookupKey.of(STRINGS[51]));
                     if (sResult != 1) {
                        return sResult;
                     } else {
                        sResult = this.checkProperty(LookupKey.of(STRINGS[20]));
                        if (sResult != 1) {
                           return sResult;
                        } else {
                           sResult = this.checkProperty(LookupKey.of(STRINGS[111]));
                           if (sResult != 1) {
                              return sResult;
                           } else {
                              sResult = this.checkProperty(LookupKey.of(STRINGS[46]));
                              if (sResult != 1) {
                                 return sResult;
                              } else {
                                 sResult = this.checkProperty(LookupKey.of(STRINGS[62]));
                                 return sResult != 1 ? sResult : 1;
                              }
                           }
                        }
                     }
                  }
               }
            }
         }
      }
   }

   @Override
   @Exported
   public String getDisplayType() {
      String digType;
      switch((digType = this.getType()).hashCode()) {
      case 2507666:
         if (!digType.equals(STRINGS[66])) {
            break;
         }

         return STRINGS[67];
      case 93087508:
         if (!digType.equals(STRINGS[31])) {
            break;
         }

         return STRINGS[21];
      default:
         break;
      }

      return super.getDisplayType();
   }

   @Override
   @Exported
   public String getDisplayName() {
      String digType;
      switch((digType = this.getType()).hashCode()) {
      case 2507666:
         if (!digType.equals(STRINGS[66])) {
            break;
         }

         return LocalizedText.format(STRINGS[76], new Object[0]);
      case 93087508:
         if (!digType.equals(STRINGS[31])) {
            break;
         }

         return LocalizedText.format(STRINGS[49], new Object[0]);
      default:
         break;
      }

      return LocalizedText.format(STRINGS[92], new Object[0]);
   }

   @Override
   public DataRecord getSettings(String jsonString, DataRecord relative) {
      DataRecord result = super.getSettings(jsonString, relative);
      OverlayOptions pEffect = (OverlayOptions)result.get(STRINGS[65]);
      if (this.getType().equals(STRINGS[3])) {
         pEffect.setScaleX(Settings3.lineScaleX);
         pEffect.setScaleY(Settings3.lineScaleY);
         pEffect.setOffsetX(Settings3.lineOffsetX);
         pEffect.setOffsetY(Settings3.lineOffsetY);
         pEffect.lineMode = true;
         pEffect.gridMode = false;
         pEffect.axisCount = 2;
         pEffect.appearance = PointQuality.STANDARD;
         pEffect.endpointsVisible = true;
         pEffect.snapEnabled = this.isDisplayed() ? Settings3.lineSnap : false;
         pEffect.labelStyle = Settings3.lineLabelStyle;
         pEffect.axisStyle = Settings3.lineAxisStyle;
         pEffect.tickStyle = Settings3.lineTickStyle;
         return result;
      }

      pEffect.setOffsetX(Settings3.gridOffsetX);
      pEffect.setOffsetY(Settings3.gridOffsetY);
      pEffect.setScaleX(Settings3.gridScaleX);
      pEffect.setScaleY(Settings3.gridScaleY);
      String sLinkBoards = (String)this.getValue(STRINGS[70]);
      if (sLinkBoards != null) {
         List<Item> bList = Settings3.findByName(sLinkBoards);
         if (bList != null) {
            boolean bScaleX = true;
            ExportProfile wp = this.frame;
            BoundingBox2 bBox = new BoundingBox2(wp);
            for (Item b : bList) {
               if (!(b instanceof GridPlane)) {
                  bScaleX = false;
                  break;
               }

               if (b == this || ((GridPlane)b).getBasePlane().isCoplanar(wp, Settings3.planeAngleTolerance, 0.05D)) {
                  bBox.add(((GridPlane)b).getCornerPoints());
                  continue;
               }

               bScaleX = false;
               break;
            }

            if (bScaleX && bBox.hasPoints()) {
               double minX = 2.0D * bBox.getExtentX();
               double minY = 2.0D * bBox.getExtentY();
               pEffect.setScaleX(Math.max(minX / this.width, Settings3.gridScaleX));
               pEffect.setScaleY(Math.max(minY / this.height, Settings3.gridScaleY));
            }
         }
      }

      pEffect.rotation = 0.0D;
      pEffect.lineMode = false;
      pEffect.gridMode = true;
      pEffect.axisCount = 3;
      pEffect.appearance = PointQuality.STANDARD;
      pEffect.snapEnabled = this.isDisplayed() ? Settings3.gridSnap : false;
      pEffect.labelStyle = Settings3.gridLabelStyle;
      pEffect.axisStyle = Settings3.gridAxisStyle;
      pEffect.tickStyle = Settings3.gridTickStyle;
      return result;
   }

   @Override
   public boolean snapToReference() {
      if (this.cornerPoints.size() != 4) {
         return false;
      } else {
         ExportProfile workPlane = this.getReferencePlane();
         if (workPlane == null) {
            return false;
         } else {
            double w = this.getWidth();
            double h = this.getHeight();
            List<PointF3> workPoints = workPlane.corners(0.0D, 0.0D, 0.0D, this.getWidth(), this.getHeight());
            int frontIdx;
            if (w == h) {
               double[] errors = new double[4];
               for (int rot = 0; rot < 4; rot++) {
                  errors[rot] = 0.0D;
                  for (int i = 0; i < 4; i++) {
                     double d = Geometry2.distance(workPoints.get((i + rot) % 4), this.cornerPoints.get(i));
                     errors[rot] += d * d;
                  }
                  errors[rot] /= 4.0D;
               }

               frontIdx = 0;
               double best = errors[frontIdx];
               for (int i = 1; i < 4; i++) {
                  if (errors[i] < best) {
                     frontIdx = i;
                     best = errors[i];
                  }
               }
            } else {
               double[] errorsx = new double[2];
               for (int rot = 0; rot < 2; rot++) {
                  errorsx[rot] = 0.0D;
                  for (int i = 0; i < 4; i++) {
                     double d = Geometry2.distance(workPoints.get((i + 2 * rot) % 4), this.cornerPoints.get(i));
                     errorsx[rot] += d * d;
                  }
                  errorsx[rot] /= 4.0D;
               }

               frontIdx = 0;
               if (errorsx[1] < errorsx[0]) {
                  frontIdx = 2;
               }
            }

            this.vertices = new ArrayList();
            for (int i = 0; i < 4; i++) {
               this.vertices.add(workPoints.get((i + frontIdx) % 4));
            }

            this.sideCount = 1;
            this.closed = true;
            this.rebuild();
            this.cachedPlane = this.defaultPlane;
            this.setDirty(true);
            return true;
         }
      }
   }

   @Override
   public int findVertex(int x, int y, Picture oX, PointD3 viewPt, double tolD2) {
      return CollectionUtils.isEmpty((Collection)this.vertices) ? -1 : SnapSupport.nearestPointIndex(x, y, this.toView(this.vertices), null, oX, tolD2);
   }

   @Override
   public int findEdge(int x, int y, Picture oX, PointD3 viewPt, double tolD2) {
      return CollectionUtils.isEmpty((Collection)this.vertices) ? -1 : SnapSupport.nearestSegmentIndex(x, y, this.toView(this.vertices), null, true, oX, tolD2);
   }

   @Override
   public DataRecord saveState() {
      DataRecord subResult = super.saveState();
      if (this.vertices == null) {
         return subResult;
      } else {
         List<PointF3> bList = new ArrayList();
         for (int i = 0; i < this.vertices.size(); i++) {
            bList.add(new PointF3(this.getPoint(i)));
         }

         subResult.put(STRINGS[68], bList);
         return subResult;
      }
   }

   @Override
   public void applyTransform(ConfigStore selX0, Matrix4Store matX0) {
      if (matX0 != null && selX0 != null) {
         List<PointF3> vOld = (List)selX0.get(STRINGS[6]);
         if (vOld != null) {
            for (int i = 0; i < this.vertices.size(); i++) {
               PointF3 vert1 = vOld.get(i);
               PointF3 pEffect = new PointF3(vert1);
               matX0.transform(pEffect);
               this.vertices.get(i).set(pEffect);
            }

            this.invalidate();
            this.rebuild();
            this.markModified();
         }
      }
   }

   @Override
   public boolean hasFrame() {
      return this.frame != null;
   }

   @Override
   public ExportProfile getFrame() {
      return this.frame;
   }

   @Override
   public void write(@NotNull WriterOptions api) {
      super.write(api);

      try {
         api.getOutput().writeInt(this.sideCount);
         api.getOutput().writeBoolean(this.useDefaultName);
      } catch (Exception e) {
         Log.LOGGER.error(Log.format(e));
      }

   }

   @Override
   public boolean read(DataInputStream dIn, String sDesc, String oldDir) {
      super.read(dIn, sDesc, oldDir);
      if (sDesc != null) {
         sDesc.trim().toLowerCase();
      } else {
         STRINGS[101].trim().toLowerCase();
      }

      try {
         this.sideCount = dIn.readInt();
         this.useDefaultName = dIn.readBoolean();
         this.applyConfig((StringListStore)null);
         this.rebuild();
         this.updateSpecPoints();
         return true;
      } catch (Exception e) {
         Log.LOGGER.debug(Log.format(e));
         return false;
      }
   }

   @Override
   public Map<Key, String> getPropertyNames() {
      Map<Key, String> map = super.getPropertyNames();
      map.put(AxisKey.CENTER_X, STRINGS[11]);
      map.put(AxisKey.CENTER_Y, STRINGS[45]);
      map.put(AxisKey.CENTER_Z, STRINGS[117]);
      map.put(PlaneProperty.DIR_X_X, STRINGS[84]);
      map.put(PlaneProperty.DIR_X_Y, STRINGS[74]);
      map.put(PlaneProperty.DIR_X_Z, STRINGS[41]);
      map.put(PlaneProperty.DIR_Y_X, STRINGS[93]);
      map.put(PlaneProperty.DIR_Y_Y, STRINGS[60]);
      map.put(PlaneProperty.DIR_Y_Z, STRINGS[56]);
      map.put(PlaneProperty.DIR_Z_X, STRINGS[19]);
      map.put(PlaneProperty.DIR_Z_Y, STRINGS[86]);
      map.put(PlaneProperty.DIR_Z_Z, STRINGS[17]);
      map.put(PlaneProperty.WIDTH, STRINGS[14]);
      map.put(PlaneProperty.DEPTH, STRINGS[115]);
      map.put(PlaneProperty.HEIGHT, STRINGS[24]);
      return map;
   }

   @Override
   public Map<Key, String> getPropertyValues() {
      Map<Key, String> map = super.getPropertyValues();
      ExportProfile wp = this.getPlane(1);
      if (wp != null) {
         PointD3 pTemp = wp.getOrigin();
         PointD3 pView = this.getCoordinates().toPoint(pTemp, true);
         Vec3d vTemp0 = wp.xAxis();
         Vec3d vTemp1 = wp.yAxis();
         Vec3d vTemp2 = wp.zAxis();
         Vec3d vView0 = this.getCoordinates().transformVector(vTemp0, false);
         Vec3d vView1 = this.getCoordinates().transformVector(vTemp1, false);
         Vec3d vView2 = this.getCoordinates().transformVector(vTemp2, false);
         PropertyMap.put(AxisKey.CENTER_X, pView.x, map);
         PropertyMap.put(AxisKey.CENTER_Y, pView.y, map);
         PropertyMap.put(AxisKey.CENTER_Z, pView.z, map);
         PropertyMap.put(PlaneProperty.DIR_X_X, vView0.x, map);
         PropertyMap.put(PlaneProperty.DIR_X_Y, vView0.y, map);
         PropertyMap.put(PlaneProperty.DIR_X_Z, vView0.z, map);
         PropertyMap.put(PlaneProperty.DIR_Y_X, vView1.x, map);
         PropertyMap.put(PlaneProperty.DIR_Y_Y, vView1.y, map);
         PropertyMap.put(PlaneProperty.DIR_Y_Z, vView1.z, map);
         PropertyMap.put(PlaneProperty.DIR_Z_X, vView2.x, map);
         PropertyMap.put(PlaneProperty.DIR_Z_Y, vView2.y, map);
         PropertyMap.put(PlaneProperty.DIR_Z_Z, vView2.z, map);
         PropertyMap.put(PlaneProperty.WIDTH, this.width, map);
         PropertyMap.put(PlaneProperty.HEIGHT, this.height, map);
         PropertyMap.put(PlaneProperty.DEPTH, this.depth, map);
      }

      return map;
   }

   @Override
   public boolean alignToImage() {
      String type = this.getType();
      if (!STRINGS[72].equals(type) && !STRINGS[66].equals(type)) {
         return false;
      } else if (!this.hasImage()) {
         return false;
      } else if (this.plane == null) {
         return false;
      } else {
         ViewCamera curPose = this.getCameraInfo();
         if (curPose == null) {
            return false;
         } else {
            ExportProfile oldPlane = this.getReferencePlane();
            ImageSource sM = this.getImage(0);
            BufferedImage biM0 = sM == null ? null : sM.toBufferedImage();
            if (biM0 == null) {
               return false;
            } else {
               int texSize = biM0.getWidth();
               if (!fitImage(biM0, curPose.extent / texSize, oldPlane, this.plane, this.vertices, this.width, this.height, type)) {
                  return false;
               } else {
                  if (this.specPoints != null && this.props != null && this.getSpecState() == 1) {
                     PointD3 pFrom = this.plane.getOrigin();
                     Vec3d vFrom = this.plane.normal();
                     Vec3d vTo = oldPlane.normal();
                     List<PointF3> newPoints = new ArrayList();
                     for (PointD3 p0 : this.specPoints) {
                        newPoints.add(new PointF3(p0));
                     }

                     remap(vFrom, pFrom, vTo, newPoints, this.angleA, this.angleB);
                     this.specPoints.clear();
                     for (PointF3 pE : newPoints) {
                        this.specPoints.add(new PointD3(pE));
                     }

                     double decMult = 1000.0D;
                     String outSpec = "";
                     for (PointD3 pG : this.specPoints) {
                        double nX = Math.round(pG.x * decMult) / decMult;
                        double nY = Math.round(pG.y * decMult) / decMult;
                        double nZ = Math.round(pG.z * decMult) / decMult;
                        String pNext = -nX + " " + nZ + " " + nY;
                        if (outSpec.equals("")) {
                           outSpec = pNext;
                        } else {
                           outSpec = outSpec + " " + pNext;
                        }
                     }

                     this.props.put((Object)STRINGS[48], (Object)outSpec);
                     this.updateSpecPoints();
                  }

                  this.invalidate();
                  this.rebuild();
                  return true;
               }
            }
         }
      }
   }

   private static boolean fitImage(BufferedImage biM0, double rX, ExportProfile oldPlane, ExportProfile wp, List<PointF3> vertexF3List, double width, double height, String type) {
      if (wp != null && oldPlane != null && vertexF3List != null && biM0 != null) {
         PointD2 pTo;
         PointD2 pMid;
         if (STRINGS[66].equals(type)) {
            pTo = new PointD2(0.5D * width + Settings3.tagMargin + Settings3.tagBorder, 0.5D * height + Settings3.tagMargin + Settings3.tagBorder);
            pMid = new PointD2(0.5D * width + Settings3.tagMargin, 0.5D * height + Settings3.tagMargin);
         } else {
            if (width < 2.0D * Settings3.gridMargin) {
               return false;
            }

            if (height < 2.0D * Settings3.gridMargin) {
               return false;
            }

            pTo = new PointD2(0.5D * width - Settings3.gridMargin, 0.5D * height - Settings3.gridMargin);
            pMid = null;
         }

         return fitToImage(biM0, rX, oldPlane, Settings3.imageThreshold, wp, vertexF3List, width, height, pTo, pMid);
      } else {
         return false;
      }
   }

   @Override
   @Deprecated
   public String getSubtype() {
      String type = this.getType();
      if (STRINGS[66].equals(type) && Settings3.findPair(this) != null) {
         type = STRINGS[112];
      }

      return type;
   }

   @Override
   public String getSizeCode() {
      String digResult = this.getSubtype();
      switch(digResult.hashCode()) {
      case 2507666:
         if (digResult.equals(STRINGS[66])) {
            return STRINGS[52];
         }
         break;
      case 93087508:
         if (digResult.equals(STRINGS[31])) {
            if (this.width == this.height) {
               int iResult = (int)Math.max(this.width * 1000.0D, this.height * 1000.0D);
               return "" + iResult;
            }

            return STRINGS[7] + (int)Math.min(this.width * 1000.0D, this.height * 1000.0D);
         }
         break;
      case 933019634:
         if (digResult.equals(STRINGS[5])) {
            return STRINGS[54];
         }
         break;
      default:
         break;
      }

      return "";
   }

   @Override
   public String getOrientation() {
      Vec3d normDir = this.getNormal();
      if (normDir == null) {
         return "";
      } else {
         return normDir.y > 0.9999 ? STRINGS[30] : (normDir.y < -0.9999 ? STRINGS[64] : STRINGS[82]);
      }
   }

   @Override
   public Stream<Key> properties() {
      return Stream.concat(super.properties(), Stream.of(PlaneProperty.values()));
   }

   @Override
   public Object getProperty(Key digKey) {
      PlaneProperty key = digKey.as(PlaneProperty.class);
      if (key == null) {
         return super.getProperty(digKey);
      } else {
         switch(key) {
         default:
            Log.LOGGER.error(STRINGS[109] + this.getClass().getSimpleName() + STRINGS[61] + digKey + "");
            return null;
         }
      }
   }

   @Override
   public boolean setProperty(Key digKey, Object value, boolean isFinal) {
      PlaneProperty key = digKey.as(PlaneProperty.class);
      if (key == null) {
         return super.setProperty(digKey, value, isFinal);
      } else {
         switch(key) {
         default:
            Log.LOGGER.error(STRINGS[16] + this.getClass().getSimpleName() + STRINGS[81] + digKey + "");
            return false;
         }
      }
   }

   @Override
   public List<Pair<String, String>> getReportRows(String unitName) {
      List<Pair<String, String>> cells = new ArrayList();
      cells.add(new Pair(STRINGS[97], this.getLabel()));
      List<String> langStringList = new ArrayList();
      langStringList.add(STRINGS[9]);
      langStringList.add(STRINGS[40]);
      for (String key : langStringList) {
         String tmpVal = this.getAttribute(key);
         cells.add(new Pair(key, tmpVal != null ? tmpVal : ""));
      }

      cells.add(new Pair(STRINGS[85], this.getDescription()));
      cells.add(new Pair(STRINGS[102], this.getComment()));
      String dims = "";
      String val;
      switch((val = this.getType()).hashCode()) {
      case 2507666:
         if (val.equals(STRINGS[66])) {
            dims = (int)(1000.0D * this.width) + "" + (int)(1000.0D * this.height) + "" + (int)(1000.0D * this.thickness);
         }
         break;
      case 93087508:
         if (val.equals(STRINGS[31])) {
            dims = (int)(1000.0D * this.width) + "" + (int)(1000.0D * this.height);
         }
         break;
      default:
         break;
      }

      cells.add(new Pair(STRINGS[28], dims));
      cells.add(new Pair(STRINGS[116], this.formatValue(STRINGS[53])));
      switch((val = this.getType()).hashCode()) {
      case 2507666:
         if (!val.equals(STRINGS[66])) {
            return cells;
         }
         break;
      case 93087508:
         if (!val.equals(STRINGS[31])) {
            return cells;
         }

         cells.add(new Pair(STRINGS[95], this.formatValue(STRINGS[114])));
         cells.add(new Pair(STRINGS[55], this.formatValue(STRINGS[23])));
         cells.add(new Pair(STRINGS[18], this.formatValue(STRINGS[110])));
         cells.add(new Pair(STRINGS[1], this.formatValue(STRINGS[75])));
         cells.add(new Pair(STRINGS[91], this.formatValue(STRINGS[10])));
         cells.add(new Pair(STRINGS[12], this.formatValue(STRINGS[33])));
         cells.add(new Pair(STRINGS[35], this.formatValue(STRINGS[27])));
         cells.add(new Pair(STRINGS[26], this.formatValue(STRINGS[106])));
         cells.add(new Pair(STRINGS[8], this.formatValue(STRINGS[113])));
         return cells;
      default:
         return cells;
      }

      cells.add(new Pair(STRINGS[36], this.formatValue(STRINGS[69])));
      cells.add(new Pair(STRINGS[59], this.formatValue(STRINGS[37])));
      cells.add(new Pair(STRINGS[2], this.formatValue(STRINGS[0])));
      cells.add(new Pair(STRINGS[100], this.formatValue(STRINGS[38])));
      cells.add(new Pair(STRINGS[44], this.formatValue(STRINGS[22])));
      cells.add(new Pair(STRINGS[50], this.formatValue(STRINGS[78])));
      cells.add(new Pair(STRINGS[34], this.formatValue(STRINGS[4])));
      cells.add(new Pair(STRINGS[98], this.formatValue(STRINGS[71])));
      cells.add(new Pair(STRINGS[108], this.formatValue(STRINGS[29])));
      cells.add(new Pair(STRINGS[89], this.formatValue(STRINGS[63])));
      cells.add(new Pair(STRINGS[73], this.formatValue(STRINGS[104])));
      cells.add(new Pair(STRINGS[103], this.formatValue(STRINGS[77])));
      cells.add(new Pair(STRINGS[57], this.formatValue(STRINGS[42])));
      return cells;
   }
}
