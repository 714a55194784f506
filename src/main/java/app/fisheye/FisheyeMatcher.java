/*
 * Estimates a transform linking the poses in a calibration file to poses found by matching color
 * images against fisheye frames with SIFT features. alignImages parses the calibration into
 * entries keyed by id, then matches images in a seeded shuffled order and turns each consistent
 * match into a pose discrepancy. It stops once five or more discrepancies reach a consensus with
 * deviation under 0.6. From the consensus members it picks two, derives a uniform scale from their
 * pose distances and merges two transform estimates. A final pass re-matches every entry and logs
 * the distance and angle error of that transform.
 */
package app.fisheye;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import app.math.Matrix4Store;
import org.opencv.core.CvType;
import org.opencv.core.Mat;
import org.opencv.core.MatOfFloat;
import org.opencv.features2d.DescriptorMatcher;
import org.opencv.features2d.Feature2D;
import unnamed.CollectionUtils;
import unnamed.ColorUtil;
import unnamed.ImageFormat;
import unnamed.Item2;
import unnamed.Log;
import unnamed.MatrixUtil;

/**
 * Matches fisheye frames against color images using SIFT features.
 */
public class FisheyeMatcher {
  public static void alignImages() {
    // Initialization
    ColorUtil.prepare();

    // Load calibration
    Map<Integer, CalibrationEntry> entries = parseCalibrationFile(Paths.get(strings[27]));

    // Stops early when the calibration yields no entries to align.
    if (CollectionUtils.isEmpty(entries))
      return;

    // Get list of all keys and shuffle them for a more random selection
    List<Integer> keys = new ArrayList<>(entries.keySet());
    // The fixed seed gives the same order on every run, since the TreeMap always hands over its
    // keys sorted.
    Collections.shuffle(keys, new Random(0));

    Path fisheyeROOT = Paths.get(strings[21]);
    String fisheyeCamera = strings[5];

    Path colorROOT = Paths.get(strings[6]);
    String colorNameFormat = strings[1] + ImageFormat.JPG.extension();

    // Focal length 847 on both axes with the principal point at (959.5, 719.5); the four
    // distortion values go to CameraParams together with the fisheye model.
    CameraParams params;
    {
      // Load distortion coefficients
      MatOfFloat distortion = new MatOfFloat(0.054477718f, 0.023057126f, -0.021910382f, 0.0056422194f);
      // Load principal point & focal length
      Mat K = new Mat(3, 3, CvType.CV_32F);
      K.put(0, 0,
        847f, 0f, 959.5f,
        0f, 847f, 719.5f,
        0f, 0f, 1f);
      // Combine into camera parameters with the fisheye model
      params = new CameraParams(K, distortion, CameraModel.FISHEYE);
    }

    int[] colorLookup = new int[]{1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16, 17, 18};

    float[] scales = new float[]{1, 2, 4};
    FeatureType featureType = FeatureType.SIFT;
    Feature2D featureDetector = ImageUtils.createDetector(featureType);
    DescriptorMatcher matcher = ImageUtils.createMatcher(featureType);

    List<MatchResult> accepted = new ArrayList<>();
    List<MatchResult> predicted = new ArrayList<>();

    Set<Integer> filtered = null;
    int threshold = 5;
    // Each pass matches one key, so the loop stops at the first consensus and may leave later keys
    // unmatched.
    for (int key : keys) {
      // Match image
      MatchResult result = ImageUtils.match(fisheyeROOT, fisheyeCamera,
        colorLookup, featureDetector, matcher,
        ImageUtils.loadImage(colorROOT, String.format(colorNameFormat, key), key),
        params,
        scales);

      // Load the pose data of the matched frame
      Path item2Path = fisheyeROOT.resolve(String.format(strings[25], result.getIndex()));
      Item2 item2 = new Item2(item2Path);
      item2.load(null, null, null);

      // Only use results that have converged
      if (!result.isConsistent(threshold, -1.0)) {
        Log.LOGGER.info(strings[16] + key + strings[8]);
      } else {
        Matrix4Store transform = result.toMatrix();
        // Composes the stored pose of the matched fisheye frame with the inverse of the match
        // transform, giving the camera pose implied by the match.
        Matrix4Store transformSearch = MatrixUtil.multiply(item2.getTransform(), MatrixUtil.inverse(transform));

        // Compare the found MatchResult with the transform from the color image
        CalibrationEntry entry = entries.get(key);
        MatchResult other = new MatchResult(entry.toMatrix());
        Matrix4Store transform1 = other.toMatrix();

        // The gap between the matched pose and the calibrated pose; when the two frames agree,
        // these gaps come out alike for every key, which is what the consensus test below
        // measures.
        Matrix4Store b = MatrixUtil.multiply(transformSearch, MatrixUtil.inverse(transform1));

        Log.LOGGER.info(strings[29] + key + strings[2] + result.getIndex() + strings[15] + result.getScore()
          + strings[14] + b.toString());

        MatchResult actual = new MatchResult(b);
        actual.setId(key);
        actual.setScore(result.getScore());

        MatchResult actual2 = new MatchResult(transformSearch);
        actual2.setId(key);
        actual2.setScore(result.getScore());

        // accepted and predicted grow together, so position i in both lists refers to the same
        // key; the filtering step below depends on this.
        accepted.add(actual2);
        predicted.add(actual);
      }

      // Check for a consensus once enough results exist
      int directThreshold = 5;
      // Rechecked after every key once at least five discrepancies exist, so a consensus can be
      // reached with fewer keys than the map holds.
      if (predicted.size() >= directThreshold) {
        MatchScore consensus = ImageUtils.selectConsensus(predicted, directThreshold);
        Log.LOGGER.info(strings[12] + consensus.deviation);

        if (consensus.deviation < 0.6) {
          filtered = consensus.members;
          break;
        }
      }
    }

    // Without a consensus there is no cleaned-up set to align with
    if (filtered == null)
      return;

    // Use cleaned-up set in place of original
    List<MatchResult> original = accepted;
    List<MatchResult> predicted2 = new ArrayList<>();
    accepted = new ArrayList<>();
    for (int i = 0; i < predicted.size(); i++) {
      // Keeps only consensus members and copies the paired entries from both lists at once, so
      // their positions still line up.
      if (filtered.contains(predicted.get(i).getIndex())) {
        accepted.add(original.get(i));
        predicted2.add(predicted.get(i));
      }
    }

    predicted = predicted2;

    // pickTwo returns positions into predicted, and the same positions are valid in accepted.
    int[] picked = ImageUtils.pickTwo(predicted);
    int idA = predicted.get(picked[0]).getIndex();
    int idB = predicted.get(picked[1]).getIndex();
    MatchResult resultA = accepted.get(picked[0]);
    MatchResult resultB = accepted.get(picked[1]);

    // Entries are keyed by the second id from the calibration file, and the index of each
    // predicted result is used to look them up here.
    MatchResult x1 = new MatchResult(entries.get(idA).toMatrix());
    MatchResult x2 = new MatchResult(entries.get(idB).toMatrix());

    // Distance between calibrated poses, distance between matched poses, and their ratio
    double sim = ImageUtils.distance(x1, x2, -1);
    double r = ImageUtils.distance(resultA, resultB, -1);
    // Ratio of matched to calibrated separation; for example, matched poses 2.0 apart with
    // calibrated poses 0.5 apart give scale 4.
    double scale = r / sim;

    // Uniform scale on the three axes, with the homogeneous corner left at 1 so translation is not
    // touched.
    Matrix4Store scaleM = new Matrix4Store(new double[]{
      scale, 0, 0, 0,
      0, scale, 0, 0,
      0, 0, scale, 0,
      0, 0, 0, 1
    });

    Matrix4Store i1 = x1.toMatrix();
    Matrix4Store i2 = x2.toMatrix();

    // Each estimate maps a calibrated pose through the scale into the matched frame; one is built
    // from each of the two chosen results.
    Matrix4Store transform = MatrixUtil.multiply(resultA.toMatrix(), scaleM, MatrixUtil.inverse(i1));
    Matrix4Store transform2 = MatrixUtil.multiply(resultB.toMatrix(), scaleM, MatrixUtil.inverse(i2));

    // Combine both estimates
    Matrix4Store transformFinal = MatchResult.combine(transform, transform2);

    {
      MatchResult m1 = new MatchResult(transform);
      MatchResult m2 = new MatchResult(transform2);
      MatchResult mf = new MatchResult(transformFinal);

      Log.LOGGER.info(strings[10] + idA + strings[18] + m1.describe());
      Log.LOGGER.info(strings[0] + idB + strings[19] + m2.describe());
      Log.LOGGER.info(strings[17] + mf.describe());

      // Iterates every entry in sorted key order, including keys already matched in the first
      // loop.
      for (int key : entries.keySet()) {
        MatchResult result = ImageUtils.match(fisheyeROOT, fisheyeCamera,
          colorLookup, featureDetector, matcher,
          ImageUtils.loadImage(colorROOT, String.format(colorNameFormat, key), key),
          params,
          scales);

        Path item2Path = fisheyeROOT.resolve(String.format(strings[26], result.getIndex()));
        Item2 item2 = new Item2(item2Path);
        item2.load(null, null, null);

        if (result.isConsistent(threshold, -1.0)) {

          Matrix4Store transformSearch = result.toMatrix();
          Matrix4Store transPredicted = MatrixUtil.multiply(item2.getTransform(), MatrixUtil.inverse(transformSearch));

          // Compare the found MatchResult with the transform from the color image
          CalibrationEntry entry = entries.get(key);
          MatchResult other = new MatchResult(entry.toMatrix());
          Matrix4Store transformActual = other.toMatrix();
          // Prediction from the calibration alone; inverse(scaleM) undoes the scale applied when
          // transformFinal was built, so it can be compared with the match-derived pose.
          Matrix4Store transPredicted2 = MatrixUtil.multiply(transformFinal, transformActual, MatrixUtil.inverse(scaleM));

          double distance = ImageUtils.distance(transPredicted, transPredicted2);
          double angle = ImageUtils.angle(transPredicted, transPredicted2);
          Log.LOGGER.info(strings[28] + key + strings[22] + result.getIndex() + strings[7] + result.getScore()
            + strings[11] + distance + strings[4] + angle);
        } else {
          // 999999 marks an invalid distance and angle
          Log.LOGGER.info(strings[30] + key + strings[22] + result.getIndex() + strings[7] + result.getScore()
            + strings[3] + 999999 + strings[23] + 999999);
        }
      }
    }
  }

  /**
   * Returns null when the file can't be read; otherwise a TreeMap keyed by the second id, so a
   * repeated id keeps only its last entry.
   */
  private static Map<Integer, CalibrationEntry> parseCalibrationFile(Path synthFile) {
    // Read the calibration file
    String calibrationText;
    try {
      // The bytes are decoded with the platform default charset.
      calibrationText = new String(Files.readAllBytes(synthFile));
    } catch (IOException e) {
      Log.LOGGER.error(Log.stackTraceOf(e));
      return null;
    }

    // Replace with newlines to simplify parsing
    calibrationText = calibrationText.replace(strings[20], "\n");

    Map<Integer, CalibrationEntry> entries = new TreeMap<>();
    {
      Matcher matcher = Pattern.compile(strings[9]).matcher(calibrationText);

      while (matcher.find()) {
        // Group 1 holds the first id, groups 2 to 10 the nine matrix values, and groups 11 to 13
        // the three pose values.
        int id1 = Integer.parseInt(matcher.group(1));

        double[] mat = new double[9];
        for (int i = 0; i < 9; i++)
          mat[i] = Double.parseDouble(matcher.group(2 + i));
        double[] pose = new double[3];
        for (int i = 0; i < 3; i++)
          pose[i] = Double.parseDouble(matcher.group(11 + i));

        int id2;
        {
          // id1 is placed into the regex as it stands, so the second lookup finds the line that
          // carries this id and reads the second id from group 2.
          Pattern idPattern = Pattern.compile(strings[24] + id1 + strings[13]);
          Matcher idMatcher = idPattern.matcher(calibrationText);
          // If nothing matches, the group call that follows throws IllegalStateException and the
          // whole parse fails.
          idMatcher.find();

          id2 = Integer.parseInt(idMatcher.group(2));
        }

        entries.put(id2, new CalibrationEntry(id1, id2, mat, pose));
      }
    }

    return entries;
  }

  // Decoded string table
  private final static String[] strings;

  static {
    // All 31 slots are set to empty strings first, so any slot the loop never fills is still
    // non-null.
    final String[] decoded = new String[31];
    final int[] masks = {110, 35, 53, 78, 121, 98, 74};
    int count = 0;
    String blob = "";
    int key = 9;
    boolean lastBlob = false;
    char length = 63;
    int pos = -1;
    java.util.Arrays.fill(decoded, "");
    if (blob.length() > 0)
    while (true) {
      pos++;
      char[] chars = blob.substring(pos, pos + length).toCharArray();
      int k = 0;
      do {
        // Each char is XORed with the current key combined with one of seven masks, which repeat
        // every seven chars.
        chars[k] = (char) (chars[k] ^ (key ^ masks[k % 7]));
        k++;
      } while (k < chars.length);
      // Fills the slots in order; count only ever grows.
      decoded[count++] = new String(chars).intern();
      pos += length;
      if (pos < blob.length()) {
        // Each segment is followed by the length of the next one
        length = blob.charAt(pos);
        continue;
      }
      // The second block is processed once, with its own key and first length, and the loop ends
      // after it runs out.
      if (lastBlob)
        break;
      // Switch to the second encoded block
      blob = "";
      key = 30;
      length = 16;
      pos = -1;
      lastBlob = true;
    }
    strings = decoded;
  }
}
