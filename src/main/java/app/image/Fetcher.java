package app.image;

/**
 * Makes the source that a locator's model (a path, a name...) is read from; each kind of
 * location has its own fetcher.
 *
 * @param <K> the type of the model
 */
@FunctionalInterface
public interface Fetcher<K> {

    /** The source for the locator, held by the given cache. */
    AbstractImageSource fetch(ResourceCache cache, ImageSource2<K> locator, Object... options);

    /** Gives an empty source for any model, e.g. for a locator that could not be made. */
    Fetcher<Object> DEFAULT = (cache, locator, options) -> new MemorySource(cache, locator.getModel());

    /** Makes named placeholder sources. */
    Placeholders instance = new Placeholders();

    /** Empty sources standing in for resources that are missing. */
    final class Placeholders {

        /**
         * Package-private; the shared instance is the one used.
         */
        Placeholders() {
        }

        /** An empty source under the given name. */
        public AbstractImageSource fetch(final ResourceCache cache, final String name) {
            // Wraps the name in a locator under DEFAULT, so the result is an empty MemorySource
            // with that name as its model.
            return DEFAULT.fetch(cache, new ImageSource2<>(DEFAULT, name));
        }
    }
}
