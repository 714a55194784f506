package unnamed;

import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;

/** Something a panel paints under its image, in the image's coordinates. */
@FunctionalInterface
public interface PaintStep {

    /**
     * Paints.
     *
     * @param g         the graphics to paint on
     * @param transform from image to panel coordinates
     */
    void paint(Graphics2D g, AffineTransform transform);
}
