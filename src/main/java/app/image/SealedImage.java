package app.image;

import java.awt.image.BufferedImage;

import org.jetbrains.annotations.NotNull;

/**
 * A bitmap that is marked as sealed on creation.
 */
public class SealedImage extends Bitmap {

    public SealedImage(@NotNull final BufferedImage image, @NotNull final ColorSpace colorSpace) {
        this(Bitmap.create(image, colorSpace));
    }

    public SealedImage(@NotNull final Bitmap bitmap) {
        super(bitmap);
        sealed = true;
    }

}
