/*
 * Gives the bytes of the file span that a FileResource's metadata marks, opening the file anew on
 * each call and starting at the span's start.
 */
package app.image;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;

import org.apache.commons.io.input.BoundedInputStream;

import unnamed.FileExtension;

/** The bytes of a span of a file, read from the file each time. */
final class FileAsset implements AssetStream {

    private final FileResource source;

    FileAsset(final FileResource source) {
        this.source = source;
    }

    @Override
    public InputStream openStream() throws IOException {
        final InputStream in = Files.newInputStream(source.file.toPath());
        // skipNBytes throws when the file ends before the start, so the stream is closed before
        // rethrowing rather than left open.
        try {
            in.skipNBytes(source.metadata.getStart());
        } catch (IOException e) {
            in.close();
            throw e;
        }
        // Reads stop at the span's length, so the caller sees end of stream where the span ends.
        return new BoundedInputStream(in, source.metadata.getLength());
    }

    @Override
    public FileExtension getDescriptor() {
        return source.getFormat();
    }
}
