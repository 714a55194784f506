package app.fisheye;

import org.jogamp.vecmath.Matrix3d;
import org.jogamp.vecmath.Quat4d;
import org.jogamp.vecmath.Vector3d;

import app.math.Matrix4Store;

/**
 * A pose found by matching a frame: the transform, the id of the matched frame, a score (the
 * number of matches that agree with the pose) and the mean reprojection error (NaN if not known).
 */
public class MatchResult {
  private final Matrix4Store pose;
  /**
   * -1 while no frame id is known.
   */
  private int index = -1;
  private double score;
  private double error = Double.NaN;

  public MatchResult(Matrix4Store pose) {
    this.pose = new Matrix4Store(pose);
  }

  public MatchResult(Matrix4Store pose, int index, double score, double error) {
    this(pose);
    this.index = index;
    this.score = score;
    this.error = error;
  }

  /** The id of the matched frame. */
  public int getIndex() {
    return index;
  }

  public void setId(int id) {
    this.index = id;
  }

  public double getScore() {
    return score;
  }

  public void setScore(double score) {
    this.score = score;
  }

  public double getError() {
    return error;
  }

  /** Whether at least {@code minScore} matches agree and the error is at most {@code maxError} (any when negative). */
  public boolean isConsistent(int minScore, double maxError) {
    // With a negative maxError any error passes, NaN included; otherwise NaN fails: score 25 and
    // error 1.5 pass (20, 2.0), but a NaN error does not.
    return score >= minScore && (maxError < 0 || (!Double.isNaN(error) && error <= maxError));
  }

  /** A copy of the transform. */
  public Matrix4Store toMatrix() {
    return new Matrix4Store(pose);
  }

  /** The position and the rotation (as axis angles in degrees) of the pose. */
  public String describe() {
    Vector3d t = new Vector3d();
    pose.get(t);
    Quat4d q = new Quat4d();
    pose.get(q);
    // The rotation angle is 2 acos(w), clamped against rounding; the printed axis is the
    // quaternion's x, y, z, scaled by sin(angle / 2).
    double angle = Math.toDegrees(2 * Math.acos(Math.max(-1, Math.min(1, q.w))));
    // Locale.ROOT keeps the decimal point a '.' whatever the default locale.
    return String.format(java.util.Locale.ROOT, "id %d score %.1f position (%.4f, %.4f, %.4f) rotation %.3f deg about (%.4f, %.4f, %.4f)",
      index, score, t.x, t.y, t.z, angle, q.x, q.y, q.z);
  }

  /** The mean of two transforms: the rotations halfway (by quaternions), the mean translation and scale. */
  public static Matrix4Store combine(Matrix4Store a, Matrix4Store b) {
    Matrix3d ra = new Matrix3d();
    Matrix3d rb = new Matrix3d();
    Vector3d ta = new Vector3d();
    Vector3d tb = new Vector3d();
    double sa = a.get(ra, ta);
    double sb = b.get(rb, tb);
    Quat4d qa = new Quat4d();
    Quat4d qb = new Quat4d();
    qa.set(ra);
    qb.set(rb);
    Quat4d q = new Quat4d();
    q.interpolate(qa, qb, 0.5);
    // Normalized so that the result is a unit quaternion, a pure rotation.
    q.normalize();
    ta.add(tb);
    ta.scale(0.5);
    Matrix4Store result = new Matrix4Store();
    // Scales are averaged too: 1 and 2 give 1.5.
    result.set(q, ta, 0.5 * (sa + sb));
    return result;
  }
}
