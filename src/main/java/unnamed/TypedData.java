package unnamed;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.Objects;

/** A file node whose payload has a fixed node type and is bound to a store (DateData, StringData, BlobData). */
public abstract class TypedData extends FileNode {
    @NotNull
    private final NodeType type;
    /**
     * May be null; getStore then returns null.
     */
    @Nullable
    private final BindingFactory store;

    protected TypedData(@NotNull NodeType type, @Nullable BindingFactory store, long start, long end) {
        super(start, end);
        // The annotation is not checked at run time; requireNonNull rejects a null type at once.
        this.type = Objects.requireNonNull(type);
        this.store = store;
    }

    /**
     * The copy shares the source's type and store objects.
     */
    protected TypedData(@NotNull TypedData source) {
        super(source);
        this.type = source.type;
        this.store = source.store;
    }

    @Override
    public @NotNull NodeType getType() {
        return type;
    }

    @Override
    public BindingFactory getStore() {
        return store;
    }
}
