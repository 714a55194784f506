package unnamed;

import org.jogamp.java3d.Canvas3D;

/**
 * User data attached to an appearance, linking it to the factory that
 * created it and the 3D canvas it was created for.
 */
class AppearanceUserData {
  public AppearanceBase owner;
  public Canvas3D canvas;

  public AppearanceUserData(AppearanceBase owner, Canvas3D canvas) {
    this.owner = owner;
    this.canvas = canvas;
  }
}
