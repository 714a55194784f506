package unnamed;

/**
 * The part of a panorama the view covers, as angles: its width, its height and its radius (the
 * diagonal, the angle beyond which a tile cannot be seen).
 */
public final class Footprint
{
    public final double width;
    public final double height;
    public final double radius;

    /**
     * Stored as given; nothing ties radius to width and height.
     */
    public Footprint(double width, double height, double radius)
    {
        this.width = width;
        this.height = height;
        this.radius = radius;
    }

    @Override
    public String toString()
    {
        return "Footprint[" + width + " x " + height + ", r=" + radius + "]";
    }
}
