package unnamed;

import annotations.NotNull2;
import annotations.Nullable2;

import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Date;
import java.util.Objects;

/** A node holding a point in time (creation, survey or change date), stored in milliseconds. */
public class DateData extends FileNode {
    @NotNull2
    private final NodeType type;
    @Nullable2
    private final BindingFactory store;
    private long millis;

    public DateData(@NotNull2 NodeType type, @Nullable2 BindingFactory store, long start, long end) {
        super(start, end);
        this.type = Objects.requireNonNull(type);
        this.store = store;
    }

    public DateData(@NotNull2 DateData source) {
        super(source);
        this.type = source.type;
        this.store = source.store;
        this.millis = source.millis;
    }

    @Override
    public DateData copy() {
        return new DateData(this);
    }

    @Override
    public @NotNull2 NodeType getType() {
        return type;
    }

    @Override
    public BindingFactory getStore() {
        return store;
    }

    public Date getDate() {
        return new Date(millis);
    }

    public void setDate(@NotNull2 Date date) {
        this.millis = date.getTime();
    }

    @Override
    public boolean writeData(DataOutputStream out) throws IOException {
        out.writeLong(millis);
        return true;
    }

    @Override
    public boolean shouldWrite(ByteReader in) throws IOException {
        millis = in.readLong();
        return true;
    }

    @Override
    public String toString() {
        return super.toString() + " " + getDate();
    }
}
