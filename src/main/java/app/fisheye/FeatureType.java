package app.fisheye;

/** The kind of image features matched between frames. */
public enum FeatureType {
  /** Scale-invariant features, matched by the distance of their float descriptors. */
  SIFT
}
