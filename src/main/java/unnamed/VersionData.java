package unnamed;

import org.jetbrains.annotations.NotNull;

import java.io.DataOutputStream;
import java.io.IOException;

/** A pointer node: the position in the file of the data block it refers to. */
public class VersionData extends FileNode {
    /**
     * -1 stands for no target.
     */
    private long target = -1L;

    public VersionData() {
        super();
    }

    public VersionData(@NotNull VersionData source) {
        super(source);
        this.target = source.target;
    }

    @Override
    public VersionData copy() {
        return new VersionData(this);
    }

    @Override
    public @NotNull NodeType getType() {
        return NodeType.POINTER;
    }

    /** Position the pointer refers to; -1 when it is not set. */
    public long getTarget() {
        return target;
    }

    public void setTarget(long target) {
        this.target = target;
    }

    @Override
    public boolean writeData(DataOutputStream out) throws IOException {
        // Eight bytes, big-endian, as DataOutputStream writes a long.
        out.writeLong(target);
        return true;
    }

    @Override
    public boolean shouldWrite(ByteReader in) throws IOException {
        // Reads back the single long that writeData writes; the two must stay in step.
        target = in.readLong();
        return true;
    }
}
