/*
 * Wraps one path and hands each Path call to it, so the wrapper can stand wherever a Path is
 * expected. Path arguments are unwrapped before they reach the wrapped path, and the paths handed
 * back are the wrapped path's own results, never new wrappers. The URI and string constructors
 * build their path through Paths.get, so they resolve on the default file system.
 */
package unnamed;

import java.io.IOException;
import java.net.URI;
import java.nio.file.FileSystem;
import java.nio.file.LinkOption;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.WatchEvent;
import java.nio.file.WatchKey;
import java.nio.file.WatchService;

/**
 * A path that hands every operation to the path of the default file system it was made from; the
 * paths it gives back are plain ones. Pass {@link #unwrap()} to the {@code Files} methods.
 */
public final class ForwardingPath implements Path {

    private final Path delegate;

    public ForwardingPath(Path path) {
        // A wrapper of a wrapper is flattened, so the wrapped path is never itself a
        // ForwardingPath and each call goes through one level only.
        this.delegate = path instanceof ForwardingPath ? ((ForwardingPath) path).delegate : path;
        FileFactory.logFormatted("path %s", delegate);
    }

    public ForwardingPath(URI uri) {
        this(Paths.get(uri));
    }

    public ForwardingPath(String name) {
        this(Paths.get(name));
    }

    /** The path operations are handed to. */
    public Path unwrap() {
        return delegate;
    }

    /**
     * The default file system rejects Path objects of other classes with
     * ProviderMismatchException, so any argument that is a wrapper is swapped for the path inside
     * it before the call.
     */
    private static Path plain(Path other) {
        return other instanceof ForwardingPath ? ((ForwardingPath) other).delegate : other;
    }

    @Override
    public FileSystem getFileSystem() {
        return delegate.getFileSystem();
    }

    @Override
    public boolean isAbsolute() {
        return delegate.isAbsolute();
    }

    @Override
    public Path getRoot() {
        return delegate.getRoot();
    }

    @Override
    public Path getFileName() {
        return delegate.getFileName();
    }

    @Override
    public Path getParent() {
        return delegate.getParent();
    }

    @Override
    public int getNameCount() {
        return delegate.getNameCount();
    }

    @Override
    public Path getName(int index) {
        return delegate.getName(index);
    }

    @Override
    public Path subpath(int beginIndex, int endIndex) {
        return delegate.subpath(beginIndex, endIndex);
    }

    @Override
    public boolean startsWith(Path other) {
        return delegate.startsWith(plain(other));
    }

    @Override
    public boolean endsWith(Path other) {
        return delegate.endsWith(plain(other));
    }

    @Override
    public Path normalize() {
        return delegate.normalize();
    }

    /**
     * Because of plain, resolving a wrapper against a wrapper behaves as resolving the two inner
     * paths, and the result is a plain path.
     */
    @Override
    public Path resolve(Path other) {
        return delegate.resolve(plain(other));
    }

    @Override
    public Path relativize(Path other) {
        return delegate.relativize(plain(other));
    }

    @Override
    public URI toUri() {
        return delegate.toUri();
    }

    @Override
    public Path toAbsolutePath() {
        return delegate.toAbsolutePath();
    }

    @Override
    public Path toRealPath(LinkOption... options) throws IOException {
        return delegate.toRealPath(options);
    }

    @Override
    public WatchKey register(WatchService watcher, WatchEvent.Kind<?>[] events, WatchEvent.Modifier... modifiers) throws IOException {
        return delegate.register(watcher, events, modifiers);
    }

    @Override
    public int compareTo(Path other) {
        return delegate.compareTo(plain(other));
    }

    /**
     * A wrapper equals any Path, wrapped or not, whose inner path equals its own inner path; for
     * example, a wrapper of "a/b" equals Paths.get("a/b").
     */
    @Override
    public boolean equals(Object other) {
        return other instanceof Path && delegate.equals(plain((Path) other));
    }

    /**
     * Uses the inner path's hash, so two objects that equals counts as equal also hash alike.
     */
    @Override
    public int hashCode() {
        return delegate.hashCode();
    }

    @Override
    public String toString() {
        return delegate.toString();
    }
}
