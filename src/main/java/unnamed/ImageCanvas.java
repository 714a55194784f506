/*
 * Paints the MainFrame owner's items over a zoomable image and sends mouse input to them, sharing
 * state through the owner's fields transform, items, current, active and view. On each update it
 * stores the panel's current transform in the owner, maps the cursor back into image coordinates
 * for each Selectable item's hover, and paints every item. A click either activates the first
 * enabled and ready item, deselects, or selects and presses the current item.
 */
package unnamed;

import java.awt.Graphics;
import java.awt.Point;
import java.awt.event.MouseEvent;
import java.awt.geom.AffineTransform;
import java.awt.geom.NoninvertibleTransformException;
import java.awt.geom.Point2D;
import java.awt.image.BufferedImage;
import java.util.Iterator;

final class ImageCanvas extends ZoomablePanel {
    final MainFrame owner;

    ImageCanvas(MainFrame frame, BufferedImage image, String title,
                String tip) {
        super(image, title, tip);
        owner = frame;
    }

    @Override
    public void update(Graphics graphics) {
        super.update(graphics);
        // This is null when the cursor is outside the panel, and then hover positions are left as
        // they were.
        Point cursor = getMousePosition();
        // The transform is published on every paint, so owner code reading owner.transform sees
        // the last painted view.
        owner.transform = getTransform();
        for (final Iterator itemIterator = owner.items.iterator(); itemIterator
                .hasNext();) {
            Item item = (Item) itemIterator.next();
            if ((item instanceof Selectable) && cursor != null) {
                Point2D.Double in = new Point2D.Double(cursor.getX(), cursor.getY());
                Point2D out = new Point2D.Double();
                try {
                    // If inversion fails the error is logged and out stays at the origin, so hover
                    // is set to (0,0).
                    out = owner.transform.inverseTransform(in, null);
                } catch (NoninvertibleTransformException e) {
                    Log.LOGGER.error(e);
                }
                ((Selectable) item).setHover(out);
            }
            // Only the current item is highlighted, and only while it is enabled.
            boolean selected = owner.current == item && item.isEnabled();
            item.paint(graphics, owner.transform, selected);
        }

    }

    @Override
    public void mouseMoved(MouseEvent event) {
        super.mouseMoved(event);
        if (owner.current != null) {
            owner.current.refresh();
        }
        revalidate();
        repaint();
    }

    @Override
    public void mouseClicked(MouseEvent event) {
        super.mouseClicked(event);
        // Uses owner.view's transform rather than owner.transform. If inversion fails, point keeps
        // its screen coordinates.
        AffineTransform transform = owner.view.getTransform();
        if (owner.current == null) {
            selectReadyItem();
        } else if (owner.active) {
            if (!selectReadyItem()) {
                owner.deselect();
            }
        } else {
            owner.select(owner.current.getKey());
            owner.current.refresh();
            if (owner.current instanceof Selectable) {
                Point2D point = new Point2D.Double(event.getX(), event.getY());
                try {
                    point = transform.inverseTransform(point, null);
                } catch (NoninvertibleTransformException e) {
                    Log.LOGGER.error(e);
                }
                ((Selectable) owner.current).press(point);
            }
        }
        owner.repaintCanvas();
    }

    /**
     * The first item in iteration order that is both enabled and ready becomes current and active.
     * If there is none, it returns false and leaves the owner's state unchanged.
     */
    private boolean selectReadyItem() {
        for (Iterator itemIterator = owner.items.iterator(); itemIterator
                .hasNext();) {
            Item item = (Item) itemIterator.next();
            if (item.isEnabled() && item.isReady()) {
                owner.current = item;
                owner.active = true;
                item.activate();
                return true;
            }
        }

        return false;
    }
}
