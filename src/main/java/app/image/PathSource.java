package app.image;

import java.nio.file.Path;
import java.util.Objects;

/**
 * Reads the image of one file, whatever the model of the locator: the model only keys the image in the
 * cache (e.g. the settings file the image is opened with), so one file opened with two settings files
 * gives two cached images.
 */
public class PathSource implements Fetcher<Path> {
    private final Path path;

    public PathSource(final Path path) {
        this.path = Objects.requireNonNull(path);
    }

    @Override
    public AbstractImageSource fetch(final ResourceCache cache, final ImageSource2<Path> locator, final Object... options) {
        // The locator's model is ignored; the fixed path is read, made absolute against the
        // working directory.
        return new FileSource(path.toAbsolutePath(), locator, cache);
    }

    @Override
    public boolean equals(final Object other) {
        // Equal by path alone, matching hashCode.
        return other instanceof PathSource && path.equals(((PathSource) other).path);
    }

    @Override
    public int hashCode() {
        return path.hashCode();
    }
}
