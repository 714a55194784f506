package app.fisheye;

/** The lens model of a camera: how its image is distorted. */
public enum CameraModel {
  /** A plain lens: radial and tangential distortion. */
  PINHOLE,
  /** A fisheye lens: the equidistant model with four coefficients. */
  FISHEYE
}
