package unnamed;

import annotations.NotNull2;
import annotations.Nullable2;

import java.util.Objects;

/** A file node whose payload has a fixed node type and is bound to a store (DateData, StringData, BlobData). */
public abstract class TypedData extends FileNode {
    @NotNull2
    private final NodeType type;
    @Nullable2
    private final BindingFactory store;

    protected TypedData(@NotNull2 NodeType type, @Nullable2 BindingFactory store, long start, long end) {
        super(start, end);
        this.type = Objects.requireNonNull(type);
        this.store = store;
    }

    protected TypedData(@NotNull2 TypedData source) {
        super(source);
        this.type = source.type;
        this.store = source.store;
    }

    @Override
    public @NotNull2 NodeType getType() {
        return type;
    }

    @Override
    public BindingFactory getStore() {
        return store;
    }
}
