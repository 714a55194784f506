package app.image;

import java.awt.image.BufferedImage;

/**
 * The cache that image sources are kept in and share their backing images
 * through (see {@link ImageCache}).
 */
public interface BackupPathKeyListener {

    /** The image source for a request, made and cached when needed; tells the listener when loaded. */
    ImageSource getOrCreate(ImageRequest request, Listener<? super BufferedImage> listener);

    /** The image source for a request, made and cached when needed. */
    default ImageSource get(ImageRequest request) {
        // A null listener asks for no notification.
        return getOrCreate(request, null);
    }
}
