package unnamed;

import app.math.PointD3;

/**
 * Plain data holder for a node, its appearance, position and weight.
 */
public class RenderRecord
{
    public Item2 node;
    public Project2 appearance;
    public PointD3 position;
    public Double weight;
}
