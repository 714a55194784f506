package unnamed;

import java.awt.geom.Point2D;

/** An item drawn over an image that follows the mouse: it knows where the mouse hovers and where it was pressed (image coordinates). */
public interface Selectable {

    /** The mouse is over the image at the point (null when it left). */
    void setHover(Point2D point);

    /** The mouse was pressed at the point. */
    void press(Point2D point);
}
