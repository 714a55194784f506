/*
 * Value object naming a placement by layer, name, style and mirrored flag, with equality and
 * hashing for use in hashed collections.
 */
package unnamed;

import java.util.Objects;

public class PlacementKey
{
    final Item2 layer;
    final String name;
    final ImageFormat2 style;
    final boolean mirrored;

    public PlacementKey(Item2 layer, String name, ImageFormat2 style, boolean mirrored)
    {
        this.layer = layer;
        this.name = name;
        this.style = style;
        this.mirrored = mirrored;
    }

    @Override
    public boolean equals(Object o)
    {
        if (!(o instanceof PlacementKey)) return false;
        PlacementKey other = (PlacementKey) o;
        // Equal only when neither key is mirrored and style, name, layer sameness per isSameAs and
        // pinned state all match; a null style, name or layer in this key throws
        // NullPointerException.
        if (!mirrored && !other.mirrored && style.equals(other.style) && name.equals(other.name) && layer.isSameAs(other.layer) && layer.isPinned() == other.layer.isPinned())
            return true;
        return false;
    }

    @Override
    public int hashCode()
    {
        return Objects.hash(layer, name, style);
    }
}
