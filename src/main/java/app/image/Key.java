package app.image;

import org.jetbrains.annotations.NotNull;

public abstract class Key {
    @NotNull
    public abstract Class<?> getType();

    @Override
    public abstract boolean equals(Object other);

    @Override
    public abstract int hashCode();
}
