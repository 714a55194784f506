/*
 * Holds one text value in a typed node and keeps it non-null. The copy constructor carries the
 * text over along with the node's own state. writeData writes the text to a data stream with
 * writeUTF, and shouldWrite reads it back with readUTF.
 */
package unnamed;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.io.DataOutputStream;
import java.io.IOException;

/** A node holding one text, such as a name, a version or the name of the program that wrote the file. */
public class StringData extends TypedData {
    @NotNull
    private String value = "";

    public StringData(@NotNull NodeType type, @Nullable BindingFactory store, long start, long end) {
        super(type, store, start, end);
    }

    public StringData(@NotNull StringData source) {
        super(source);
        this.value = source.value;
    }

    @Override
    public StringData copy() {
        return new StringData(this);
    }

    public String getValue() {
        return value;
    }

    public void setValue(@Nullable String value) {
        // A null value is stored as the empty string, so getValue, writeData and toString never
        // see null.
        this.value = value == null ? "" : value;
    }

    @Override
    public boolean writeData(DataOutputStream out) throws IOException {
        // DataOutputStream.writeUTF puts a two-byte length before the modified UTF-8 bytes, and it
        // fails with an IOException when the encoding runs past 65535 bytes.
        out.writeUTF(value);
        return true;
    }

    @Override
    public boolean shouldWrite(ByteReader in) throws IOException {
        // Replaces the current text with the text read from the input.
        value = in.readUTF();
        return true;
    }

    @Override
    public String toString() {
        return super.toString() + " \"" + value + "\"";
    }
}
