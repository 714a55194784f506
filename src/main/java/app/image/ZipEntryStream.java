/*
 * Streams a single entry of a zip file and closes the whole ZipFile when the stream is closed, so
 * the caller hands ownership of the ZipFile to this stream.
 */
package app.image;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Path;
import java.util.zip.ZipFile;

import unnamed.ZipUtils;

public final class ZipEntryStream extends FilterInputStream {

    private final ZipFile zipFile;

    ZipEntryStream(Path fileName, ZipFile zipFile) throws IOException {
        super(openEntry(fileName, zipFile));
        this.zipFile = zipFile;
    }

    private static InputStream openEntry(Path fileName, ZipFile zipFile) throws IOException {
        return zipFile.getInputStream(ZipUtils.findEntry(fileName, zipFile));
    }

    @Override
    public void close() throws IOException {
        // The entry stream is closed before the archive that produced it.
        super.close();
        zipFile.close();
    }

}
