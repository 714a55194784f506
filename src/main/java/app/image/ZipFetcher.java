package app.image;

import java.io.IOException;
import java.nio.file.Path;
import java.util.Objects;
import java.util.zip.ZipFile;

/** Reads the entries of one zip archive; the model of its locators is the entry's path inside the archive. */
public final class ZipFetcher implements Fetcher<Path> {

    private final Path archive;

    public ZipFetcher(final Path archive) {
        this.archive = Objects.requireNonNull(archive);
    }

    public Path getArchive() {
        return archive;
    }

    /** Opens the archive; the caller closes it. */
    public ZipFile openZipFile() throws IOException {
        // Every call opens a new handle; nothing here caches or closes it.
        return new ZipFile(archive.toFile());
    }

    @Override
    public AbstractImageSource fetch(final ResourceCache cache, final ImageSource2<Path> locator, final Object... options) {
        // The locator's model is the entry path, passed on unchanged.
        return new ZipStreamSource(locator.getModel(), this, cache);
    }

    @Override
    public boolean equals(final Object other) {
        // Equal by archive path, so all fetchers of one archive compare equal; hashCode matches.
        return other instanceof ZipFetcher && archive.equals(((ZipFetcher) other).archive);
    }

    @Override
    public int hashCode() {
        return archive.hashCode();
    }

    @Override
    public String toString() {
        return "zip:" + archive;
    }
}
