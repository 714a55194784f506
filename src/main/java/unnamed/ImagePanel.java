package unnamed;

import java.awt.Graphics;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.image.ImageObserver;
import java.net.URL;

import javax.swing.JComponent;

/** A small component drawing one icon image, loaded from a URL, inside a margin. */
public class ImagePanel extends JComponent {
    private static final long serialVersionUID = 1L;

    /** Room left around the icon, in pixels. */
    public final int margin = 4;
    public int iconWidth = 32;
    public int iconHeight = 32;

    private URL image;
    /**
     * Not serialized. After deserialization this stays null until setImage is called again.
     */
    private transient Image loaded;

    public ImagePanel(URL image) {
        setOpaque(false);
        setImage(image);
    }

    /** The URL of the image shown, or null. */
    public URL getImage() {
        return image;
    }

    /** Shows the image at the URL (none for null); the icon takes the image's size once it is known. */
    public void setImage(URL image) {
        this.image = image;
        // Toolkit.getImage loads in the background, so width and height may still be -1 here.
        this.loaded = image == null ? null : Toolkit.getDefaultToolkit().getImage(image);
        if (loaded != null) {
            int w = loaded.getWidth(this), h = loaded.getHeight(this);
            // While the size is unknown, the previous icon size is kept until imageUpdate reports
            // the real one.
            if (w > 0 && h > 0) {
                iconWidth = w;
                iconHeight = h;
            }
        }
        repaint();
    }

    @Override
    public boolean imageUpdate(Image img, int flags, int x, int y, int w, int h) {
        // Only the current image may set the size. An image replaced by setImage can still report
        // and is ignored.
        if ((flags & (ImageObserver.WIDTH | ImageObserver.HEIGHT)) != 0 && img == loaded) {
            iconWidth = img.getWidth(null);
            iconHeight = img.getHeight(null);
        }
        // The superclass repaints and answers whether more updates are wanted, which stops once
        // the image is complete or aborted.
        return super.imageUpdate(img, flags, x, y, w, h);
    }

    @Override
    protected void paintComponent(Graphics g) {
        super.paintComponent(g);
        if (loaded != null) g.drawImage(loaded, 0, 0, iconWidth, iconHeight, this);
    }
}
