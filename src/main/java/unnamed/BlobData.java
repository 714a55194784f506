/*
 * Holds a node's raw bytes and moves them through a binary stream as an int count followed by the
 * bytes. The constructor copy, getter and setter each clone the array, so no caller shares the
 * node's array.
 */
package unnamed;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.io.DataOutputStream;
import java.io.IOException;

/** A node holding raw bytes, such as a checksum, stored with their count in front. */
public class BlobData extends TypedData {
    @NotNull
    private byte[] bytes = new byte[0];

    public BlobData(@NotNull NodeType type, @Nullable BindingFactory store, long start, long end) {
        super(type, store, start, end);
    }

    public BlobData(@NotNull BlobData source) {
        super(source);
        this.bytes = source.bytes.clone();
    }

    @Override
    public BlobData copy() {
        return new BlobData(this);
    }

    public byte[] getBytes() {
        return bytes.clone();
    }

    public void setBytes(@NotNull byte[] bytes) {
        this.bytes = bytes.clone();
    }

    @Override
    public boolean writeData(DataOutputStream out) throws IOException {
        out.writeInt(bytes.length);
        out.write(bytes);
        return true;
    }

    @Override
    public boolean shouldWrite(ByteReader in) throws IOException {
        int length = in.readInt();
        if (length < 0) throw new IOException("negative blob length " + length);
        bytes = new byte[length];
        in.readFully(bytes);
        return true;
    }
}
