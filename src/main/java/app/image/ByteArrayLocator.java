package app.image;

/** A locator of bytes held in memory; it has no fetcher, the bytes travel as its attachment. */
final class ByteArrayLocator extends ImageSource2<Object> {

    ByteArrayLocator(final byte[] bytes) {
        // Copied in and out, so changes to either array never reach the held bytes.
        super(NO_FETCHER, null, bytes.clone());
    }

    /** The bytes. */
    byte[] getBytes() {
        return ((byte[]) attachment).clone();
    }
}
