package unnamed;

import java.awt.Rectangle;
import java.awt.TexturePaint;
import java.awt.image.BufferedImage;

/** An image of a view's button, usable as the paint that fills the button. */
public class Icon extends TexturePaint {

    public Icon(BufferedImage image) {
        // The image must not be null. The anchor is the image at its own size at the origin, so
        // the texture repeats every width by height pixels.
        super(image, new Rectangle(0, 0, image.getWidth(), image.getHeight()));
    }

    public int getWidth() {
        return getImage().getWidth();
    }

    public int getHeight() {
        return getImage().getHeight();
    }
}
