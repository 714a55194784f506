package app.fisheye;

import org.opencv.core.Mat;
import org.opencv.core.MatOfFloat;

/** The intrinsics of a camera: its 3 x 3 camera matrix, its distortion coefficients and its lens model. */
public class CameraParams {
  private final Mat cameraMatrix;
  private final MatOfFloat distortion;
  private final CameraModel model;

  public CameraParams(Mat cameraMatrix, MatOfFloat distortion, CameraModel model) {
    // The matrix and coefficients are kept as given and shared with the caller, so callers that
    // scale the matrix clone it first.
    this.cameraMatrix = cameraMatrix;
    this.distortion = distortion;
    this.model = model;
  }

  public Mat getCameraMatrix() {
    return cameraMatrix;
  }

  public MatOfFloat getDistortion() {
    return distortion;
  }

  public CameraModel getModel() {
    return model;
  }
}
