/*
 * Pairs a Java 3D geometry with an Appearance2 for one shape; the setters store the given
 * references as they are, and the getters return them, or null until set.
 */
package unnamed;

import org.jogamp.java3d.Geometry;

public class ShapeNode
{

private Geometry geometry;
private Appearance2 appearance;

private boolean changed = false;

public void setGeometry(Geometry g)
{
    geometry = g;
}

public Geometry getGeometry()
{
    return geometry;
}


public void setAppearance(Appearance2 a)
{
    appearance = a;
}

public Appearance2 getAppearance()
{
    return appearance;
}


} // end class ShapeNode
