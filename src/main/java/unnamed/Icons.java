package unnamed;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.image.BufferedImage;
import java.nio.file.Path;
import java.util.function.BooleanSupplier;
import java.util.function.Supplier;

import javax.swing.ImageIcon;

/** Loads the icons of the view buttons and binds the buttons' paints to rules. */
public final class Icons {

    private Icons() {
    }

    /**
     * The icon in the file, scaled to the size; an empty (transparent) icon when the file can't be read.
     *
     * @param owner what asks for the icon (a view or a button group), named in the log when it is missing
     */
    public static Icon load(Path path, int size, Object owner) {
        // The image is made first at full size, so a missing file still gives an icon of the
        // requested size, fully transparent.
        BufferedImage image = new BufferedImage(size, size, BufferedImage.TYPE_INT_ARGB);
        ImageIcon icon = IconLoader.loadIconFromPath(path, size);
        // ImageIcon reports a width of -1 when its image failed to load, so a width of 0 or less
        // counts as missing.
        if (icon == null || icon.getIconWidth() <= 0) {
            Log.LOGGER.warn("Icon " + path + " of " + owner + " not found");
            return new Icon(image);
        }
        Graphics2D g = image.createGraphics();
        // The image is stretched to the square, so an image that is not square loses its
        // proportions.
        g.drawImage(icon.getImage(), 0, 0, size, size, null);
        g.dispose();
        return new Icon(image);
    }

    public static void applyColor(ColorStyle style, Color color) {
        style.setColor(color);
    }

    /** A rule giving the first paint while the condition holds, else the second. */
    public static Supplier<Paint> createPaintRule(Paint whenTrue, Paint whenFalse, BooleanSupplier condition) {
        // The condition is asked each time the paint is fetched, so the paint follows the view's
        // state as it changes.
        return () -> condition.getAsBoolean() ? whenTrue : whenFalse;
    }

    /** Makes the rule give the paint of the button while it is pressed. */
    public static void applyOnRule(IconButton button, Supplier<Paint> rule) {
        button.setOnPaint(rule);
    }

    /** Makes the rule give the paint of the button while it is up. */
    public static void applyOffRule(IconButton button, Supplier<Paint> rule) {
        button.setOffPaint(rule);
    }
}
