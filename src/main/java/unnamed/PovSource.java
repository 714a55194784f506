package unnamed;

import java.awt.AWTException;
import java.awt.Component;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Robot;
import java.awt.image.BufferedImage;
import java.util.function.DoubleConsumer;

/**
 * A point-of-view window seen as a source of screenshots: its locator is the session the capture
 * runs in, and the images are taken from its canvas as shown on screen.
 */
class PovSource implements Source {

    private final PovWindow window;

    PovSource(PovWindow window) {
        this.window = window;
    }

    /** The window's locator; the window itself stays as it is while the capture runs. */
    @Override
    public Item2 openSession(boolean connect, boolean lockView, boolean hideOverlays) {
        // The connect, lockView and hideOverlays flags make no difference here.
        return window.getLocator();
    }

    @Override
    public BufferedImage captureImage(int width, int height) {
        // A width or height below 1 makes BufferedImage throw. The image has no alpha channel.
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        processImage(image, progress -> { });
        return image;
    }

    /** Grabs the canvas from the screen and draws it scaled into the image. */
    @Override
    public void processImage(BufferedImage image, DoubleConsumer progress) {
        // Falls back to the whole window when there is no separate view.
        Component view = window.getView() != null ? window.getView() : window;
        // getLocationOnScreen throws for a component that is not shown. This return leaves the
        // image untouched and reports no progress.
        if (!view.isShowing()) {
            Log.LOGGER.error("the view is not shown, nothing to capture");
            return;
        }
        try {
            Rectangle area = new Rectangle(view.getLocationOnScreen(), view.getSize());
            // Robot copies whatever is on screen in that area, including any window lying over the
            // view.
            BufferedImage shot = new Robot().createScreenCapture(area);
            progress.accept(0.5);
            Graphics2D g = image.createGraphics();
            g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
            // The capture is stretched to fill the image without keeping its aspect ratio. For
            // example, an 800x600 view drawn into a 400x400 image is scaled by 0.5 across and
            // about 0.67 down.
            g.drawImage(shot, 0, 0, image.getWidth(), image.getHeight(), null);
            g.dispose();
        } catch (AWTException | RuntimeException e) {
            // After a failure the image keeps its old pixels, and progress still reaches 1.0.
            Log.LOGGER.error(Log.describe(e));
        }
        progress.accept(1.0);
    }

    @Override
    public String getName() {
        return window.getName();
    }

    @Override
    public void setName(String name, boolean unique) {
        // A null or empty name leaves the current name in place.
        if (name != null && !name.isEmpty())
            window.setName(name);
    }

    @Override
    public void close(boolean force, boolean release) {
        window.onClose();
        // The renderer is disposed only when release is set, and only after onClose.
        if (release)
            window.disposeRenderer();
    }
}
