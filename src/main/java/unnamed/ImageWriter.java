package unnamed;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.File;

/** Writes images to files, e.g. the diagnostic images of the image tools. */
public final class ImageWriter {

    private ImageWriter() {
    }

    /** Writes the image in the format; returns whether it was written. */
    public static boolean write(BufferedImage image, File file, ImageFormat format) {
        return ColorUtil.writeImage(image, file, format);
    }

    /** Writes the image as a PNG file of the given name (without extension) in the working directory. */
    public static boolean save(BufferedImage image, String name) {
        // A bare relative name, so the file lands in the working directory of the process.
        File file = new File(ImageFormat.PNG.toFileName(name));
        Log.LOGGER.debug("writing " + file.getAbsolutePath());
        return write(image, file, ImageFormat.PNG);
    }

    /** A heat colour for a value: blue at 0, through green at 1 to red at 2 and above. */
    public static Color toColor(float value) {
        // NaN counts as 0. The value is clamped to 0..2 and then halved to 0..1.
        float v = Float.isNaN(value) ? 0f : Math.max(0f, Math.min(2f, value)) / 2f;
        // Hue 2/3 is blue, 1/3 is green and 0 is red. Example: value 0.5 gives hue 0.5, a cyan.
        float hue = (1f - v) * 2f / 3f;
        return Color.getHSBColor(hue, 1f, 1f);
    }
}
