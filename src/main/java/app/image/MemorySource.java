/*
 * Represents an in-memory image source that never exists and loads an empty stream, with zero size
 * and length, no format, and a shared locator over an empty byte array. It matches only itself,
 * and its static newEmptyInput also serves other sources as a fallback stream.
 */
package app.image;

import org.jetbrains.annotations.NotNull;

import unnamed.FileExtension;

public class MemorySource extends AbstractImageSource {

    static final byte[] EMPTY_BYTES;

    protected static final ImageSource2<Object> EMPTY_SUPPLIER;

    static {
        EMPTY_BYTES = new byte[0];
        EMPTY_SUPPLIER = new ByteArrayLocator(EMPTY_BYTES);
    }

    @NotNull
    private Object[] values;

    protected MemorySource(ResourceCache ctx, Object... values) {
        super(ctx);
        this.values = values;
    }

    @Override
    protected AssetStream loadValue() {
        return newEmptyInput();
    }

    protected static AssetStream newEmptyInput() {
        return new AncestorWatcher();
    }

    @Override
    public boolean exists(boolean force) {
        return false;
    }

    @Override
    protected <G> boolean matches(Buffer2<G> imageSource) {
        // Identity comparison only, so two memory sources holding the same values still do not
        // match.
        if (imageSource == this) return true;
        return false;
    }

    @Override
    public long getSize(boolean approx) {
        return 0;
    }

    @Override
    public long getLength() {
        return 0L;
    }

    @Override
    public String toString() {
        return label + values;
    }

    private static final String label = "";

    @Override
    public Type getType() {
        return Type.RAM;
    }

    @Override
    public FileExtension getFormat() {
        return FileExtension.NONE;
    }

    @Override
    public String getName() {
        return "";
    }

    @Override
    public ImageSource2 getLocator() {
        return EMPTY_SUPPLIER;
    }

}
