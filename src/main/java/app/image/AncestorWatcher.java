package app.image;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

import unnamed.FileExtension;

/** The content of a source that has no bytes: every stream is empty. */
final class AncestorWatcher implements AssetStream {

    @Override
    public InputStream openStream() {
        // A new stream on every call, so each reader starts at the first byte.
        return new ByteArrayInputStream(MemorySource.EMPTY_BYTES);
    }

    @Override
    public FileExtension getDescriptor() {
        // No bytes, so no format.
        return FileExtension.NONE;
    }
}
