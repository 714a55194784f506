/*
 * Treats an entry inside a zip archive as a file source, using the entry path both as the name and
 * as the locator's model. Existence is checked afresh by reopening the archive on every call,
 * ignoring force and the cached value, and any IOException counts as absent.
 */
package app.image;

import org.jetbrains.annotations.NotNull;
import java.io.IOException;
import java.nio.file.Path;
import java.util.zip.ZipFile;

import unnamed.ZipUtils;

class ZipStreamSource extends FileSource {

    public final ZipFetcher zipSource;

    protected ZipStreamSource(@NotNull Path fileName, @NotNull ZipFetcher zipSource, @NotNull ResourceCache context) {
        super(fileName, zipSource, fileName, context);
        this.zipSource = zipSource;
    }

    @Override
    public Type getType() {
        return Type.ZIP_STREAM;
    }

    @Override
    protected synchronized AssetStream loadValue() throws IOException {
        return new ZipAssetStream(this);
    }

    @Override
    public boolean exists(boolean force) {
        try (ZipFile zipFile = zipSource.openZipFile()) {
            return ZipUtils.findEntry(path, zipFile) != null;
        } catch (IOException e) {
            return false;
        }
    }

}
