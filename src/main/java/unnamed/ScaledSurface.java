/*
 * Pairs a track with settings and a width reduced by a fixed factor. The centre is read once, when
 * the object is built.
 */
package unnamed;

import app.math.Vec3d;

public class ScaledSurface {
    private static final boolean ENABLED = true;
    private static final boolean DISABLED = false;

    private static final double SCALE_FACTOR = 2.5;

    public final Track surface;
    public final double scaledWidth;
    public final Encoding settings;
    private Vec3d centre;

    public ScaledSurface(Track surface, double scaledWidth,
                         Encoding settings) {
        this.surface = surface;
        // Divides by 2.5, so a width of 10 is stored as 4.
        this.scaledWidth = scaledWidth / SCALE_FACTOR;
        this.settings = settings;
        this.centre = surface.getCentre();
    }
}
