package app.image;

import unnamed.Log;

/**
 * A {@link Fetcher} that can also make the source for a bare model (an image format, a path...),
 * locating it by itself.
 *
 * @param <K> the type of the model
 */
public interface SourceProvider<K> extends Fetcher<K> {

    /** The source for the given model, located by this provider. */
    default AbstractImageSource renderType(final ResourceCache cache, final K model, final Object... options) {
        // Wraps the model in a locator whose fetcher is this provider, then fetches through it.
        return fetch(cache, new ImageSource2<>(this, model), options);
    }

    /** A provider that gives an empty source for every model. */
    static <K> SourceProvider<K> defaultProvider() {
        // Options are ignored; the source gets only the cache and the bare model.
        return (cache, locator, options) -> new MemorySource(cache, locator.getModel());
    }

    /**
     * A provider of files of the owner: the path of a locator is taken under the owner's path (an
     * absolute one as it is) and the file is read through the given fetcher.
     */
    static <T> SourceProvider<java.nio.file.Path> sourceOf(final T owner,
            final java.util.function.Function<? super T, java.nio.file.Path> base, final Fetcher<java.nio.file.Path> fetcher) {
        return (cache, locator, options) -> {
            java.nio.file.Path root = base.apply(owner), model = locator.getModel();
            // A null root or an absolute model keeps the model, and a null model gives the root;
            // otherwise root /data and model img/a.png give /data/img/a.png.
            java.nio.file.Path path = root == null || (model != null && model.isAbsolute()) ? model
                    : model == null ? root : root.resolve(model);
            // The new locator names the inner fetcher, not this provider.
            return fetcher.fetch(cache, new ImageSource2<>(fetcher, path), options);
        };
    }

    /** Sources standing in for ones that could not be made. */
    final class Failure {

        private Failure() {
        }

        /** An empty source named after the reason the real one could not be made. */
        public static AbstractImageSource of(final ResourceCache cache, final String reason) {
            Log.LOGGER.warn("No source: " + reason);
            // The reason text itself becomes the model that is fetched.
            return Fetcher.instance.fetch(cache, reason);
        }
    }
}
