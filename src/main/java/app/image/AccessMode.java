package app.image;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;

/** Pixel layout that a cached image is kept in. ANY keeps whatever layout the image has. */
public enum AccessMode {
    /**
     * ANY never converts; its type is only what images drawn for it are made in.
     */
    ANY(BufferedImage.TYPE_INT_ARGB),
    RGB(BufferedImage.TYPE_INT_RGB),
    ARGB(BufferedImage.TYPE_INT_ARGB),
    GRAY(BufferedImage.TYPE_BYTE_GRAY);

    private final int imageType;

    AccessMode(int imageType) {
        this.imageType = imageType;
    }

    /** The BufferedImage type used for images drawn into this layout. */
    public int getImageType() {
        return imageType;
    }

    /** Returns the image in this layout, converting it when its type differs. */
    public BufferedImage convert(BufferedImage image) {
        // An image already in the layout is returned itself, so the caller shares it.
        if (this == ANY || image.getType() == imageType) {
            return image;
        }
        BufferedImage result = new BufferedImage(image.getWidth(), image.getHeight(), imageType);
        Graphics2D g = result.createGraphics();
        // Drawing into RGB drops alpha, and into GRAY reduces colour to grey.
        g.drawImage(image, 0, 0, null);
        g.dispose();
        return result;
    }
}
