package unnamed;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;

/**
 * Takes the heading of a panorama from the marker placed on its preview: the marker's horizontal position
 * across the image is the heading, a full turn over the image's width.
 */
class PreviewMouseHandler extends MouseAdapter {

    final ImageImportDialog dialog;
    final BufferedImage image;

    PreviewMouseHandler(ImageImportDialog dialog, BufferedImage image) {
        this.dialog = dialog;
        this.image = image;
    }

    @Override
    public void mouseReleased(MouseEvent event) {
        MarkerOverlay marker = dialog.overlay;
        // Without a marker there is no heading. A zero width would divide by zero.
        if (marker == null || image.getWidth() <= 0) {
            return;
        }
        dialog.rotationRadians = marker.getAnchor().x / image.getWidth() * 2 * Math.PI;
        // The inputs are checked again, because the heading has changed.
        dialog.validateInputs();
    }
}
