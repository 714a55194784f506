/*
 * Plain mutable holder with public fields for an entry, payload, three matrices, items and two
 * scene nodes.
 */
package unnamed;

import app.math.Matrix4Store;

import java.util.List;

public class Snapshot
{
  public Item4 entry;
  public Object payload;
  public Matrix4Store start;
  public Matrix4Store end;
  public Matrix4Store anchor;
  public List<Item4> items;
  public SceneNode2 target;
  public SceneNode2 source;
}
