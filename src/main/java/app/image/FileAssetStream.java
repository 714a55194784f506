package app.image;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;

import unnamed.FileExtension;

/** The bytes of a file, read from the file each time. */
final class FileAssetStream implements AssetStream {

    private final FileSource source;

    FileAssetStream(final FileSource source) {
        this.source = source;
    }

    @Override
    public InputStream openStream() throws IOException {
        // Opens a new stream on each call; the caller must close it.
        return Files.newInputStream(source.getPath());
    }

    @Override
    public FileExtension getDescriptor() {
        return source.getFormat();
    }
}
