/*
 * Immutable pairing of a WatchKey with the directory it watches; the compact constructor throws
 * NullPointerException if either part is null.
 */
package unnamed;

import org.jetbrains.annotations.NotNull;

import java.nio.file.Path;
import java.nio.file.WatchKey;
import java.util.Objects;


public record WatchRegistration(@NotNull WatchKey key, @NotNull Path directory)
{
    public WatchRegistration
    {
        Objects.requireNonNull(key);
        Objects.requireNonNull(directory);
    }

    public @NotNull WatchKey key()
    {
        return key;
    }

    public @NotNull Path directory()
    {
        return directory;
    }
}
