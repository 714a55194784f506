package app.image;

import java.io.IOException;
import java.io.InputStream;

import unnamed.FileExtension;

/** The bytes of an entry of a zip archive, read from the archive each time. */
final class ZipAssetStream implements AssetStream {

    private final ZipStreamSource source;

    ZipAssetStream(final ZipStreamSource source) {
        this.source = source;
    }

    @Override
    public InputStream openStream() throws IOException {
        // Every call opens the archive anew and hands the open ZipFile to the entry stream.
        return new ZipEntryStream(source.getPath(), source.zipSource.openZipFile());
    }

    @Override
    public FileExtension getDescriptor() {
        return source.getFormat();
    }
}
