package app.image;

/** Holds the texture used where no image is at hand, made when it is first asked for. */
final class DefaultTextureHolder {

    /**
     * Never instantiated; the field is made when the class is first used.
     */
    private DefaultTextureHolder() {
    }

    /** The texture of the blank image. */
    static final TextureResource instance = TextureResource.getDefaultInstance();
}
