package app.fisheye;

import app.math.Matrix4Store;

/**
 * One entry of a calibration file: a frame of the colour camera (id1) and the fisheye frame
 * taken with it (id2), with the colour camera's rotation (3 x 3, by rows) and position.
 */
public class CalibrationEntry {
  public final int id1;
  public final int id2;
  private final double[] rotation;
  private final double[] position;

  public CalibrationEntry(int id1, int id2, double[] rotation, double[] position) {
    this.id1 = id1;
    this.id2 = id2;
    // Both arrays are cloned, so later changes to the caller's arrays don't alter the entry.
    this.rotation = rotation.clone();
    this.position = position.clone();
  }

  /** The pose as a 4 x 4 transform: the rotation with the position as translation. */
  public Matrix4Store toMatrix() {
    // The rotation needs nine values and the position three; shorter arrays throw here.
    return new Matrix4Store(new double[] {
      rotation[0], rotation[1], rotation[2], position[0],
      rotation[3], rotation[4], rotation[5], position[1],
      rotation[6], rotation[7], rotation[8], position[2],
      0, 0, 0, 1
    });
  }
}
