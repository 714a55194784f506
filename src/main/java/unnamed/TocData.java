/*
 * Holds a file's named text values in insertion order. writeData stores them as a count followed
 * by name and value pairs, and shouldWrite reads that same layout back, replacing the current
 * entries. The copy constructor and copy duplicate the map, so a copy can change without touching
 * its source.
 */
package unnamed;

import org.jetbrains.annotations.NotNull;

import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/** The meta data of a file: named texts, stored as a count followed by name and value pairs. */
public class TocData extends FileNode {
    /**
     * Insertion order sets the order of writing; putting an existing name again keeps its first
     * place.
     */
    private final Map<String, String> entries = new LinkedHashMap<>();

    public TocData() {
        super();
    }

    public TocData(@NotNull TocData source) {
        super(source);
        // The strings themselves are shared, but the map is a separate one.
        entries.putAll(source.entries);
    }

    @Override
    public TocData copy() {
        return new TocData(this);
    }

    @Override
    public @NotNull NodeType getType() {
        return NodeType.META_DATA;
    }

    public String get(String name) {
        return entries.get(name);
    }

    public void put(String name, String value) {
        entries.put(name, value);
    }

    public Map<String, String> getEntries() {
        return Collections.unmodifiableMap(entries);
    }

    @Override
    public boolean writeData(DataOutputStream out) throws IOException {
        out.writeInt(entries.size());
        for (Map.Entry<String, String> entry : entries.entrySet()) {
            out.writeUTF(entry.getKey());
            // writeUTF throws UTFDataFormatException when the encoded text exceeds 65535 bytes.
            out.writeUTF(entry.getValue());
        }
        return true;
    }

    @Override
    public boolean shouldWrite(ByteReader in) throws IOException {
        // Clearing the map first makes a read replace the current entries, not add to them.
        entries.clear();
        int count = in.readInt();
        for (int i = 0; i < count; i++) entries.put(in.readUTF(), in.readUTF());
        return true;
    }
}
