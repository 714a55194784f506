package app.image;

import java.awt.image.BufferedImage;

import annotations.NotNull2;

/**
 * A bitmap that is marked as sealed on creation.
 */
public class SealedImage extends Bitmap {

    public SealedImage(@NotNull2 final BufferedImage image, @NotNull2 final ColorSpace colorSpace) {
        this(Bitmap.create(image, colorSpace));
    }

    public SealedImage(@NotNull2 final Bitmap bitmap) {
        super(bitmap);
        sealed = true;
    }

}
