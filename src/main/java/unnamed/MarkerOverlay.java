package unnamed;

import app.math.PointF2;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Line2D;
import java.awt.geom.Point2D;
import java.awt.image.BufferedImage;

/**
 * A cross-hair marker placed on an image, at an anchor in the image's pixel coordinates.
 * It is drawn by the panel that shows the image and can be hovered, activated and dragged.
 */
public class MarkerOverlay {

    private static final Color COLOR = Color.RED;
    private static final Color HOVER_COLOR = Color.ORANGE;
    private static final Color ACTIVE_COLOR = Color.YELLOW;

    private BufferedImage image;
    private PointF2 anchor = new PointF2();
    private boolean hovered;
    private boolean active;

    public MarkerOverlay(BufferedImage image) {
        this.image = image;
    }

    public void setImage(BufferedImage image) {
        this.image = image;
    }

    /** The size of the image the marker is placed on; empty without image. */
    public Dimension getImageSize() {
        return image == null ? new Dimension() : new Dimension(image.getWidth(), image.getHeight());
    }

    public PointF2 getAnchor() {
        return anchor;
    }

    public void setAnchor(PointF2 anchor) {
        this.anchor = new PointF2(anchor);
    }

    public boolean isHovered() {
        return hovered;
    }

    public void setHovered(boolean hovered) {
        this.hovered = hovered;
    }

    public boolean isActive() {
        return active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    /**
     * Draws the marker, or tells whether a point hits it.
     *
     * @param draw      true to draw the marker with the given size; false to test the point
     * @param point     the point tested, in image coordinates (unused when drawing)
     * @param g         where the marker is drawn
     * @param size      the half size of the marker when drawing, the distance that counts as a hit when testing
     * @param transform from image to screen coordinates
     * @return whether the point lies within {@code size} of the anchor; true after drawing
     */
    public boolean paintMarker(boolean draw, PointF2 point, Graphics2D g, float size, AffineTransform transform) {
        if (!draw) {
            // The test is in image coordinates and ignores the transform, e.g. anchor (10,10) and
            // point (13,14) are 5 apart and hit when size is 5 or more. A null point never hits.
            return point != null && Math.hypot(point.x - anchor.x, point.y - anchor.y) <= size;
        }
        if (g == null) {
            return false;
        }
        // The transform must not be null when drawing.
        Point2D center = transform.transform(new Point2D.Double(anchor.x, anchor.y), null);
        AffineTransform saved = g.getTransform();
        // The marker is drawn in screen pixels with the identity transform, so its size doesn't
        // change with zoom; the saved transform is put back after.
        g.setTransform(new AffineTransform());
        // Active wins over hovered; a hovered marker also gets a 2-pixel stroke.
        g.setColor(active ? ACTIVE_COLOR : hovered ? HOVER_COLOR : COLOR);
        g.setStroke(new BasicStroke(hovered ? 2f : 1f));
        double x = center.getX();
        double y = center.getY();
        g.draw(new Line2D.Double(x - size, y, x + size, y));
        g.draw(new Line2D.Double(x, y - size, x, y + size));
        // The circle's diameter is size, half the arms' length; e.g. size 8 gives arms 16 across
        // and a circle 8 wide.
        g.draw(new Ellipse2D.Double(x - size / 2, y - size / 2, size, size));
        g.setTransform(saved);
        return true;
    }
}
