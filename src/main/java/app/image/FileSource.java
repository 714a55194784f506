/*
 * Serves an image asset backed by a file path. Existence is checked on the file system and cached
 * until invalidate clears it. loadValue opens a FileAssetStream only when the source is available
 * and otherwise falls back to an empty in-memory stream. Matching compares the locators built from
 * a fetcher and model, not the path field, so two sources match when their locators are equal.
 */
package app.image;

import org.jetbrains.annotations.NotNull;
import java.io.IOException;
import java.nio.file.Path;
import java.util.Objects;

import unnamed.AppResources;
import unnamed.FileExtension;

public class FileSource extends AbstractImageSource {

    @NotNull
    protected final Path path;

    private final ImageSource2<Path> pathSupplier;

    /**
     * Tri-state cache of whether the file exists: null means not yet checked or cleared by
     * invalidate, and toString reports each of the three states differently.
     */
    private Boolean cachedExists;

    protected FileSource(@NotNull Path fileName, @NotNull Fetcher<Path> fetcher, @NotNull Path model, ResourceCache resourceCache) {
        this(fileName, new ImageSource2<>(fetcher, model), resourceCache);
    }

    FileSource(@NotNull Path fileName, @NotNull ImageSource2<Path> pathGetter, ResourceCache context) {
        super(context);
        pathSupplier = Objects.requireNonNull(pathGetter, messages[0]);
        this.path = Objects.requireNonNull(fileName, messages[5]);
    }

    @Override
    public Type getType() {
        return Type.FILE;
    }

    @Override
    boolean isFile() {
        return true;
    }

    @Override
    public FileSource bindTo(Listener<? super AssetStream> listener) {
        return (FileSource) super.bindTo(listener);
    }

    public Path getPath() {
        return path;
    }

    @Override
    public long getSize(boolean approx) {
        // Reports -1 whatever approx is, while getLength gives the real byte count from the file.
        return -1;
    }

    @Override
    public long getLength() {
        return path.toFile().length();
    }

    @Override
    public FileExtension getFormat() {
        return AppResources.format(path);
    }

    @Override
    public ImageSource2<Path> getLocator() {
        return pathSupplier;
    }

    @Override
    public synchronized void invalidate(boolean loaded) {
        cachedExists = null;
        super.invalidate(loaded);
    }

    @Override
    public boolean exists(boolean force) {
        // A forced call or an empty cache reads the disk; otherwise the cached answer is returned,
        // so a file deleted after the first check still reads as existing until invalidate or a
        // forced call.
        if (force || cachedExists == null) {
            cachedExists = path.toFile().exists();
        }
        return cachedExists;
    }

    @Override
    protected synchronized AssetStream loadValue() throws IOException {
        if (isAvailable()) {
            return new FileAssetStream(this);
        }
        return MemorySource.newEmptyInput();
    }

    @Override
    protected <R> boolean matches(Buffer2<R> imageSource) {
        if (imageSource instanceof FileSource) {
            return pathSupplier.equals(((FileSource) imageSource).pathSupplier);
        }
        return false;
    }

    @Override
    public String getName() {
        return path.toString();
    }

    @Override
    public String toString() {
        String s = messages[4] + super.toString() + messages[1] + pathSupplier.toString();
        if (cachedExists == null) {
            return messages[3] + s;
        } else if (!cachedExists) {
            return messages[2] + s;
        }
        return s;
    }

    private static final String[] messages = {
            "",
            "",
            "",
            "",
            "",
            ""
    };

}
