package app.fisheye;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.jogamp.vecmath.Matrix3d;
import org.jogamp.vecmath.Vector3d;
import org.opencv.calib3d.Calib3d;
import org.opencv.core.Core;
import org.opencv.core.Mat;
import org.opencv.core.MatOfDMatch;
import org.opencv.core.MatOfKeyPoint;
import org.opencv.core.CvType;
import org.opencv.core.MatOfDouble;
import org.opencv.core.MatOfPoint2f;
import org.opencv.core.MatOfPoint3f;
import org.opencv.core.Point3;
import org.opencv.core.Point;
import org.opencv.core.Size;
import org.opencv.features2d.DescriptorMatcher;
import org.opencv.features2d.Feature2D;
import org.opencv.features2d.SIFT;
import org.opencv.core.DMatch;
import org.opencv.core.KeyPoint;
import org.opencv.imgcodecs.Imgcodecs;
import org.opencv.imgproc.Imgproc;

import app.image.Bitmap;
import app.math.Matrix4Store;
import unnamed.ImageFormat;
import unnamed.Log;

/**
 * The image work of the fisheye matcher: feature detection and matching, the relative pose of
 * a fisheye frame and a colour image (from the essential matrix of their matched features),
 * and the comparison of poses.
 */
public final class ImageUtils {

  /** Lowe's ratio: a match counts when it is clearly better than the second best. */
  private static final double RATIO = 0.75;

  private ImageUtils() {
  }

  public static Feature2D createDetector(FeatureType type) {
    // SIFT is the only feature type; its float descriptors are what the FLANN matcher below needs.
    return SIFT.create();
  }

  public static DescriptorMatcher createMatcher(FeatureType type) {
    // A FLANN-based matcher works on float descriptors such as SIFT's.
    return DescriptorMatcher.create(DescriptorMatcher.FLANNBASED);
  }

  /** Reads the image (in grey) of the given name under the folder; an empty image when it can't be read. */
  public static Mat loadImage(Path root, String name, int key) {
    Path file = root.resolve(name);
    if (!Files.isReadable(file)) {
      Log.LOGGER.warn("image " + key + " not found: " + file);
      return new Mat();
    }
    // imread also gives an empty image when the file can't be decoded, so callers check for empty
    // in either case.
    return Imgcodecs.imread(file.toString(), Imgcodecs.IMREAD_GRAYSCALE);
  }

  /**
   * Reads the image file {@code prefix + name + extension} under the folder with the given
   * {@link Imgcodecs} read flags; with 8 bits asked, a deeper image is scaled down to 8 bits.
   * An empty image when it can't be read.
   */
  public static Mat load(Path root, String name, int bits, String prefix, int flags, String extension) {
    Path file = root.resolve(prefix + name + extension);
    if (!Files.isReadable(file)) {
      Log.LOGGER.warn("image not found: " + file);
      return new Mat();
    }
    Mat image = Imgcodecs.imread(file.toString(), flags);
    // NORM_MINMAX stretches the image's own range to 0..255: a 16-bit image holding 1000..3000
    // maps 1000 to 0 and 3000 to 255.
    if (bits == 8 && !image.empty() && image.depth() != CvType.CV_8U) {
      Mat scaled = new Mat();
      Core.normalize(image, scaled, 0, 255, Core.NORM_MINMAX, CvType.CV_8U);
      return scaled;
    }
    return image;
  }

  /**
   * How well the image (with its depth, a value per pixel, 0 where none is known) registers to
   * the reference image: features matched between them, the image's points lifted to 3D by the
   * depth, and the reference camera's pose found from them (RANSAC). The score is the number of
   * matches that agree with the pose, the error their mean reprojection error in pixels; both
   * images' intrinsics are taken as a focal length of the image's size, centred.
   */
  public static MatchResult evaluate(Mat image, Mat reference, Bitmap depth) {
    // The result when nothing can be registered: the identity pose, no frame id, score 0 and an
    // unknown error.
    MatchResult none = new MatchResult(new Matrix4Store(identity()), -1, 0, Double.NaN);
    if (image.empty() || reference.empty()) {
      return none;
    }
    Feature2D detector = createDetector(FeatureType.SIFT);
    MatOfKeyPoint points = new MatOfKeyPoint();
    MatOfKeyPoint refPoints = new MatOfKeyPoint();
    Mat descriptors = new Mat();
    Mat refDescriptors = new Mat();
    // Both images are turned grey first, since features are detected on one channel.
    detector.detectAndCompute(grey(image), new Mat(), points, descriptors);
    detector.detectAndCompute(grey(reference), new Mat(), refPoints, refDescriptors);
    if (descriptors.empty() || refDescriptors.empty()) {
      return none;
    }
    List<MatOfDMatch> pairs = new ArrayList<>();
    // Two nearest neighbours per feature, so the ratio test can compare the best with the second
    // best.
    createMatcher(FeatureType.SIFT).knnMatch(descriptors, refDescriptors, pairs, 2);
    KeyPoint[] ik = points.toArray();
    KeyPoint[] rk = refPoints.toArray();
    double focal = Math.max(image.cols(), image.rows());
    // The depth map may differ in size from the image: a 640-wide depth map for a 1280-wide image
    // gives sx = 0.5.
    double sx = (double) depth.width() / image.cols();
    double sy = (double) depth.height() / image.rows();
    List<Point3> object = new ArrayList<>();
    List<Point> seen = new ArrayList<>();
    for (MatOfDMatch pair : pairs) {
      DMatch[] m = pair.toArray();
      // Ratio test: a best distance of 60 against a second of 100 is kept, 80 against 100 is
      // dropped.
      if (m.length < 2 || m[0].distance >= RATIO * m[1].distance) {
        continue;
      }
      Point p = ik[m[0].queryIdx].pt;
      // Clamped to the last column and row, so a key point near the edge never reads past the
      // depth map.
      int dx = (int) Math.min(depth.width() - 1, p.x * sx);
      int dy = (int) Math.min(depth.height() - 1, p.y * sy);
      // The raw stored value is in millimetres, so the 3D points and the pose's translation are in
      // millimetres too.
      double z = depth.valueAt(dx, dy);
      // Matches without a depth sample give no 3D point.
      if (z > 0) {
        // Back-projection through the assumed pinhole: x = (u - cx) * z / f, with f the larger
        // side and c the centre.
        object.add(new Point3((p.x - image.cols() / 2.0) * z / focal, (p.y - image.rows() / 2.0) * z / focal, z));
        seen.add(rk[m[0].trainIdx].pt);
      }
    }
    // At least four correspondences are needed to solve for a pose.
    if (object.size() < 4) {
      return none;
    }
    Mat k = Mat.eye(3, 3, CvType.CV_64F);
    double refFocal = Math.max(reference.cols(), reference.rows());
    // Filled by rows from (0, 0): fx, 0, cx, then 0, fy, cy; the last row stays 0, 0, 1 from eye.
    k.put(0, 0, refFocal, 0, reference.cols() / 2.0, 0, refFocal, reference.rows() / 2.0);
    MatOfPoint3f objectPoints = new MatOfPoint3f(object.toArray(new Point3[0]));
    MatOfPoint2f imagePoints = new MatOfPoint2f(seen.toArray(new Point[0]));
    MatOfDouble distortion = new MatOfDouble();
    Mat rvec = new Mat();
    Mat tvec = new Mat();
    Mat inliers = new Mat();
    // 200 RANSAC iterations, an inlier threshold of 2 pixels and 0.99 confidence; the empty
    // distortion means none.
    if (!Calib3d.solvePnPRansac(objectPoints, imagePoints, k, distortion, rvec, tvec, false, 200, 2f, 0.99, inliers)
        || inliers.empty()) {
      return none;
    }
    MatOfPoint2f projected = new MatOfPoint2f();
    Calib3d.projectPoints(objectPoints, rvec, tvec, k, distortion, projected);
    Point[] proj = projected.toArray();
    double sum = 0;
    // Only the inliers enter the error; each inlier row holds an index into the point lists.
    for (int i = 0; i < inliers.rows(); i++) {
      int n = (int) inliers.get(i, 0)[0];
      sum += Math.hypot(proj[n].x - seen.get(n).x, proj[n].y - seen.get(n).y);
    }
    Mat r = new Mat();
    Calib3d.Rodrigues(rvec, r);
    // The frame id is -1, since evaluate is given no frame.
    return new MatchResult(pose(r, tvec), -1, inliers.rows(), sum / inliers.rows());
  }

  /** The 4x4 pose of a 3x3 rotation and a 3x1 translation. */
  private static Matrix4Store pose(Mat rotation, Mat translation) {
    // Row by row, with the translation in the last column and a bottom row of 0, 0, 0, 1.
    double[] pose = new double[16];
    for (int row = 0; row < 3; row++) {
      for (int col = 0; col < 3; col++) {
        pose[row * 4 + col] = rotation.get(row, col)[0];
      }
      pose[row * 4 + 3] = translation.get(row, 0)[0];
    }
    pose[15] = 1;
    return new Matrix4Store(pose);
  }

  private static Mat grey(Mat image) {
    // A one-channel image is returned as it is, not copied.
    if (image.channels() == 1) {
      return image;
    }
    Mat grey = new Mat();
    // Four channels are read as BGRA, any other count as BGR.
    Imgproc.cvtColor(image, grey, image.channels() == 4 ? Imgproc.COLOR_BGRA2GRAY : Imgproc.COLOR_BGR2GRAY);
    return grey;
  }

  /**
   * Matches the colour image against each of the fisheye frames (files "frame.jpg" in the
   * camera's folder), each at the given scales (1 = full size, 2 = half...), and returns the
   * best pose found: the colour camera relative to the fisheye frame, its score being the
   * number of matches that agree with it. An empty result (score 0) when nothing matched.
   */
  public static MatchResult match(Path fisheyeRoot, String camera, int[] frames, Feature2D detector,
      DescriptorMatcher matcher, Mat colour, CameraParams params, float[] scales) {
    // The score starts at 0, so a result must have at least one agreeing match to be taken.
    MatchResult best = new MatchResult(new Matrix4Store(identity()), -1, 0, Double.NaN);
    if (colour == null || colour.empty()) {
      return best;
    }
    MatOfKeyPoint colourPoints = new MatOfKeyPoint();
    Mat colourDescriptors = new Mat();
    // The colour image's features are found once and reused for every frame and scale.
    detector.detectAndCompute(colour, new Mat(), colourPoints, colourDescriptors);
    // the colour camera's intrinsics aren't known: a focal length of the image's size, centred
    double colourFocal = Math.max(colour.cols(), colour.rows());
    Point colourCentre = new Point(colour.cols() / 2.0, colour.rows() / 2.0);
    for (int frame : frames) {
      Mat fisheye = Imgcodecs.imread(fisheyeRoot.resolve(camera).resolve(frame + ImageFormat.JPG.extension()).toString(),
        Imgcodecs.IMREAD_GRAYSCALE);
      if (fisheye.empty()) {
        continue;
      }
      for (float scale : scales) {
        MatchResult result = matchFrame(fisheye, scale, params, detector, matcher, colourPoints, colourDescriptors,
          colourFocal, colourCentre, frame);
        // Strictly greater: on a tie the earlier frame and scale are kept; null means that frame
        // and scale gave no pose.
        if (result != null && result.getScore() > best.getScore()) {
          best = result;
        }
      }
    }
    return best;
  }

  private static MatchResult matchFrame(Mat fisheye, float scale, CameraParams params, Feature2D detector,
      DescriptorMatcher matcher, MatOfKeyPoint colourPoints, Mat colourDescriptors, double colourFocal,
      Point colourCentre, int frame) {
    Mat image = fisheye;
    // Cloned so that scaling never changes the camera matrix shared through params.
    Mat k = params.getCameraMatrix().clone();
    // A scale of 1 or less uses the full-size frame unchanged.
    if (scale > 1f) {
      image = new Mat();
      Imgproc.resize(fisheye, image, new Size(fisheye.cols() / scale, fisheye.rows() / scale), 0, 0, Imgproc.INTER_AREA);
      // Shrinking by s divides fx, fy, cx and cy by s: at scale 2 an fx of 800 and cx of 640
      // become 400 and 320.
      Core.multiply(k, new org.opencv.core.Scalar(1.0 / scale), k);
      // The multiplication scaled the bottom-right 1 as well, so it is set back.
      k.put(2, 2, 1.0);
    }
    MatOfKeyPoint points = new MatOfKeyPoint();
    Mat descriptors = new Mat();
    detector.detectAndCompute(image, new Mat(), points, descriptors);
    if (descriptors.empty() || colourDescriptors.empty()) {
      return null;
    }
    List<MatOfDMatch> pairs = new ArrayList<>();
    matcher.knnMatch(descriptors, colourDescriptors, pairs, 2);
    KeyPoint[] fk = points.toArray();
    KeyPoint[] ck = colourPoints.toArray();
    List<Point> fisheyeMatched = new ArrayList<>();
    List<Point> colourMatched = new ArrayList<>();
    for (MatOfDMatch pair : pairs) {
      DMatch[] m = pair.toArray();
      // The same ratio test as in evaluate; colour points are normalized with the assumed focal
      // length and centre.
      if (m.length == 2 && m[0].distance < RATIO * m[1].distance) {
        fisheyeMatched.add(fk[m[0].queryIdx].pt);
        Point c = ck[m[0].trainIdx].pt;
        colourMatched.add(new Point((c.x - colourCentre.x) / colourFocal, (c.y - colourCentre.y) / colourFocal));
      }
    }
    // Five correspondences are the least an essential matrix can be found from.
    if (fisheyeMatched.size() < 5) {
      return null;
    }
    // fisheye points to normalized image coordinates, as the colour points already are
    MatOfPoint2f fisheyeNormal = new MatOfPoint2f();
    Calib3d.fisheye_undistortPoints(new MatOfPoint2f(fisheyeMatched.toArray(new Point[0])), fisheyeNormal, k,
      params.getDistortion());
    MatOfPoint2f colourNormal = new MatOfPoint2f(colourMatched.toArray(new Point[0]));
    Mat mask = new Mat();
    // Focal 1 and principal point (0, 0) because both point sets are already normalized; the 1e-3
    // threshold is then about a pixel at a focal length of 1000.
    Mat e = Calib3d.findEssentialMat(fisheyeNormal, colourNormal, 1.0, new Point(0, 0), Calib3d.RANSAC, 0.999,
      1e-3, 1000, mask);
    // Several solutions can come back stacked; only a single 3 x 3 one is used.
    if (e.empty() || e.rows() != 3) {
      return null;
    }
    Mat r = new Mat();
    Mat t = new Mat();
    // The score is the number of matches that pass the pose check; the translation is known only
    // up to scale.
    int inliers = Calib3d.recoverPose(e, fisheyeNormal, colourNormal, r, t, 1.0, new Point(0, 0), mask);
    return new MatchResult(pose(r, t), frame, inliers, Double.NaN);
  }

  /**
   * The largest group of results (at least {@code minCount}) that agree: around the result whose
   * {@code minCount - 1} nearest others are nearest on average, with every result within that
   * reach. The deviation is that mean distance.
   */
  public static MatchScore selectConsensus(List<MatchResult> results, int minCount) {
    // The nearest others counted per candidate: minCount 3 with five results gives 2; with a
    // single result no centre is found, giving infinite deviation and no members.
    int need = Math.max(1, Math.min(minCount, results.size()) - 1);
    double bestDeviation = Double.POSITIVE_INFINITY;
    int centre = -1;
    double reach = 0;
    for (int i = 0; i < results.size(); i++) {
      List<Double> distances = new ArrayList<>();
      for (int j = 0; j < results.size(); j++) {
        if (j != i) {
          distances.add(distance(results.get(i), results.get(j), -1));
        }
      }
      distances.sort(null);
      if (distances.size() < need) {
        continue;
      }
      double sum = 0;
      for (int n = 0; n < need; n++) {
        sum += distances.get(n);
      }
      // Strictly smaller, so on a tie the earlier centre is kept.
      if (sum / need < bestDeviation) {
        bestDeviation = sum / need;
        centre = i;
        // The reach is the distance to the farthest of those nearest ones; every result within it
        // joins, so there can be more than minCount members.
        reach = distances.get(need - 1);
      }
    }
    Set<Integer> members = new HashSet<>();
    if (centre >= 0) {
      for (MatchResult result : results) {
        if (distance(results.get(centre), result, -1) <= reach) {
          // Members are frame ids, not list positions; results with the same id count once.
          members.add(result.getIndex());
        }
      }
    }
    return new MatchScore(bestDeviation, members);
  }

  /** The positions of the two results with the highest scores. */
  public static int[] pickTwo(List<MatchResult> results) {
    // A position stays -1 when there are fewer results; on equal scores the earlier position comes
    // first.
    int first = -1;
    int second = -1;
    for (int i = 0; i < results.size(); i++) {
      double score = results.get(i).getScore();
      if (first < 0 || score > results.get(first).getScore()) {
        second = first;
        first = i;
      } else if (second < 0 || score > results.get(second).getScore()) {
        second = i;
      }
    }
    return new int[] { first, second };
  }

  /** The distance of the two poses' positions; along one axis (0 to 2) or in space (a negative axis). */
  public static double distance(MatchResult a, MatchResult b, int axis) {
    Vector3d ta = new Vector3d();
    Vector3d tb = new Vector3d();
    a.toMatrix().get(ta);
    b.toMatrix().get(tb);
    // Any axis outside 0 to 2, not only a negative one, gives the distance in space.
    if (axis >= 0 && axis < 3) {
      double[] da = { ta.x, ta.y, ta.z };
      double[] db = { tb.x, tb.y, tb.z };
      return Math.abs(da[axis] - db[axis]);
    }
    ta.sub(tb);
    return ta.length();
  }

  /** The distance of the two transforms' positions. */
  public static double distance(Matrix4Store a, Matrix4Store b) {
    return distance(new MatchResult(a), new MatchResult(b), -1);
  }

  /** The angle (in degrees) of the rotation that leads from the first transform's rotation to the second's. */
  public static double angle(Matrix4Store a, Matrix4Store b) {
    Matrix3d ra = new Matrix3d();
    Matrix3d rb = new Matrix3d();
    a.getRotationScale(ra);
    b.getRotationScale(rb);
    // Normalizing removes scale, so only the rotations are compared.
    ra.normalize();
    rb.normalize();
    ra.transpose();
    ra.mul(rb);
    // For a rotation by t, the trace is 1 + 2 cos t: the identity's trace of 3 gives 0 degrees.
    double cos = (ra.m00 + ra.m11 + ra.m22 - 1) / 2;
    // Clamped so that rounding just beyond 1 or -1 can't give NaN.
    return Math.toDegrees(Math.acos(Math.max(-1, Math.min(1, cos))));
  }

  private static double[] identity() {
    return new double[] { 1, 0, 0, 0, 0, 1, 0, 0, 0, 0, 1, 0, 0, 0, 0, 1 };
  }
}
