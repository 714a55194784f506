package unnamed;

import app.math.Vec3f;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Objects;

/**
 * A named track (or group) of a document: numbered rows, each a position with a rotation, a duration and
 * a label ({@link ItemProperty}). The rows are reachable as {@code properties} and as {@code items}.
 */
public class DataItem {

    /** Guard tables of the obfuscated lookups (see ProfilePanel.getGuard); null unless set. */
    private static String[] keys;
    private static String[] extensions;

    public final ArrayList<ItemProperty> properties = new ArrayList<>();
    /** The same rows as {@link #properties}. */
    public final ArrayList<ItemProperty> items = properties;

    private final Document3 document;
    private final int index;
    private String name;
    private boolean modified;

    public DataItem(Document3 document, int index, String name) {
        this.document = document;
        this.index = index;
        this.name = name;
    }

    public static String[] defaultKeys() {
        // Null until set.
        return keys;
    }

    public static void setDefaultKeys(String[] value) {
        keys = value;
    }

    public static String[] getFileExtensions() {
        return extensions;
    }

    public static void setFileExtensions(String[] value) {
        extensions = value;
    }

    public Document3 getDocument() {
        return document;
    }

    public int getIndex() {
        return index;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        // Marked modified only when the name really changes, null included.
        if (!Objects.equals(this.name, name)) {
            this.name = name;
            modified = true;
        }
    }

    public ArrayList<ItemProperty> getProperties() {
        return properties;
    }

    public ArrayList<ItemProperty> getItems() {
        return properties;
    }

    /**
     * The row keeps whatever index it had; refresh renumbers.
     */
    public void addItem(ItemProperty row) {
        properties.add(row);
        modified = true;
    }

    public boolean removeProperty(ItemProperty row) {
        boolean removed = properties.remove(row);
        // A row not in the track leaves the modified flag as it was.
        modified |= removed;
        return removed;
    }

    /** Numbers the rows again in their order. */
    public void refresh() {
        for (int i = 0; i < properties.size(); i++) {
            properties.get(i).setIndex(i);
        }
    }

    /** Renumbers the rows and marks the track as saved. */
    public void save() {
        refresh();
        modified = false;
    }

    public boolean isModified() {
        return modified;
    }

    /**
     * Writes the track in the export format: header and version, the name, then each row's number,
     * position, rotation and its unit, duration and label.
     */
    public void export(DataOutputStream out, String header, String version, Object options, boolean append,
            Object filter) throws IOException {
        // Nulls are written as empty strings; writeUTF throws for a string over 65535 encoded
        // bytes.
        out.writeUTF(header == null ? "" : header);
        out.writeUTF(version == null ? "" : version);
        out.writeUTF(name == null ? "" : name);
        out.writeInt(index);
        // The row count comes before the rows so a reader knows how many follow.
        out.writeInt(properties.size());
        for (ItemProperty row : properties) {
            Vec3f p = row.getPosition();
            // The row's id is written, not its place in the list.
            out.writeInt(row.getId());
            out.writeFloat(p.getXf());
            out.writeFloat(p.getYf());
            out.writeFloat(p.getZf());
            out.writeDouble(row.getAngle());
            out.writeUTF(row.getUnit() == null ? "" : row.getUnit());
            out.writeLong(row.getDuration());
            out.writeUTF(row.getLabel() == null ? "" : row.getLabel());
        }
        // Flushed but not closed; the caller owns the stream.
        out.flush();
    }

    @Override
    public String toString() {
        // Null for a track without a name.
        return name;
    }
}
