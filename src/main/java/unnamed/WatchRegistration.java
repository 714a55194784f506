package unnamed;

import annotations.NotNull2;

import java.nio.file.Path;
import java.nio.file.WatchKey;
import java.util.Objects;

import annotations.NotNull;

public record WatchRegistration(@NotNull @NotNull2 WatchKey key, @NotNull @NotNull2 Path directory)
{
    public WatchRegistration
    {
        Objects.requireNonNull(key);
        Objects.requireNonNull(directory);
    }

    public @NotNull2 WatchKey key()
    {
        return key;
    }

    public @NotNull2 Path directory()
    {
        return directory;
    }
}
