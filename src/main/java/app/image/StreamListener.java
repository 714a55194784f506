package app.image;

/** Keeps a stream resource in use for as long as the resource is enabled and not expired. */
final class StreamListener implements Listener<AssetStream> {

    @Override
    public boolean matches(final Buffer2<? extends AssetStream> resource) {
        // A null resource never matches.
        return resource != null && resource.isActive();
    }
}
