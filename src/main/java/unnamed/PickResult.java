package unnamed;

import app.math.PointD3;

/** Where a pick in a view hit: the point in the scene, and the item hit there (null for none). */
public class PickResult {
  /** The point hit, in scene coordinates; null when nothing was hit. */
  public final PointD3 point;
  public final Item2 item;

  public PickResult(PointD3 point, Item2 item) {
    this.point = point;
    this.item = item;
  }

  /**
   * A hit is judged by the point alone. A result with an item but no point is not a hit.
   */
  public boolean isHit() {
    return point != null;
  }
}
