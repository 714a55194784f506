package unnamed;

import annotations.NotNull2;
import annotations.Nullable2;

import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Objects;

/** A node holding one text, such as a name, a version or the name of the program that wrote the file. */
public class StringData extends FileNode {
    @NotNull2
    private final NodeType type;
    @Nullable2
    private final BindingFactory store;
    @NotNull2
    private String value = "";

    public StringData(@NotNull2 NodeType type, @Nullable2 BindingFactory store, long start, long end) {
        super(start, end);
        this.type = Objects.requireNonNull(type);
        this.store = store;
    }

    public StringData(@NotNull2 StringData source) {
        super(source);
        this.type = source.type;
        this.store = source.store;
        this.value = source.value;
    }

    @Override
    public StringData copy() {
        return new StringData(this);
    }

    @Override
    public @NotNull2 NodeType getType() {
        return type;
    }

    @Override
    public BindingFactory getStore() {
        return store;
    }

    public String getValue() {
        return value;
    }

    public void setValue(@Nullable2 String value) {
        this.value = value == null ? "" : value;
    }

    @Override
    public boolean writeData(DataOutputStream out) throws IOException {
        out.writeUTF(value);
        return true;
    }

    @Override
    public boolean shouldWrite(ByteReader in) throws IOException {
        value = in.readUTF();
        return true;
    }

    @Override
    public String toString() {
        return super.toString() + " \"" + value + "\"";
    }
}
