package app.image;

import annotations.NotNull2;

public abstract class Key {
    @NotNull2
    public abstract Class<?> getType();

    @Override
    public abstract boolean equals(Object other);

    @Override
    public abstract int hashCode();
}
