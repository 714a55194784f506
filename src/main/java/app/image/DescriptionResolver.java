package app.image;

/**
 * Makes the source of a locator that describes an image rather than naming a file, e.g. a
 * projection of a viewport; a fetcher that hands every locator to {@link #resolve}.
 */
public interface DescriptionResolver extends Fetcher<Object> {

    /** The source of the image the locator describes. */
    AbstractImageSource resolve(ResourceCache cache, ImageSource2 source, Object... args);

    @Override
    default AbstractImageSource fetch(final ResourceCache cache, final ImageSource2<Object> locator, final Object... options) {
        // The cache and locator are passed on unchanged, and the options become resolve's args.
        return resolve(cache, locator, options);
    }
}
