/*
 * Record with a category, a flags byte, an integer range and a map of integer-keyed labels. write
 * emits a fixed 17-byte header, then the name as a char string, then a counted label list, and
 * read consumes the same layout in the same order. Flags count only for the FLAG category: every
 * constructor except the stream one passes them through trySetFlags via init, which forces -1
 * otherwise.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class ExtendedRecord extends AbstractRecord {
    public byte getFlags() {
        return flags;
    }

    public AttributeKind getCategory() {
        return category;
    }

    protected AttributeKind category = AttributeKind.UNDEFINED;

    /**
     * -1 marks the flags as unset; trySetFlags restores it for any category other than FLAG.
     */
    protected byte flags = -1;

    public Map<Integer, String> getLabels() {
        return labels;
    }

    public String getLabel(int i) {
        return labels.get(i);
    }

    protected Map<Integer, String> labels = new HashMap<Integer, String>();

    private Encoding range = new Encoding();
    public Encoding getRange() {
        return range;
    }

    @Override
    public String toString() {
        return String.format(TO_STRING_FORMAT, getName(), getNumber(), getType(), getCategory(), getFlags(), getRange());
    }

    /**
     * The inherited no-arg constructor runs first, then the field initializers, then read replaces
     * every field from the stream.
     */
    public ExtendedRecord(DataInputStream dis) throws IOException {
        read(dis);
    }

    public ExtendedRecord(AttributeKind category, int number, DataType type, Encoding range, String name) {
        init(category, number, type, (byte) -1, range, name, null);
    }

    public ExtendedRecord(AttributeKind category, int number, DataType type, Encoding range) {
        init(category, number, type, (byte) -1, range, null, null);
    }

    public ExtendedRecord(AttributeKind category, int number, DataType type) {
        init(category, number, type, (byte) -1, Encoding.DEFAULT, null, null);
    }

    /**
     * The only constructor that can keep flags, since it alone sets the category to FLAG.
     */
    public ExtendedRecord(byte flags, int number, DataType type, Encoding range, String name, Map<Integer, String> labels) {
        init(AttributeKind.FLAG, number, type, flags, range, name, labels);
    }

    private void init(AttributeKind category, int number, DataType type, byte flags, Encoding range,
               String name, Map<Integer, String> labels) {
        this.category = category;
        this.number = number;
        this.type = type;
        trySetFlags(flags);
        this.name = name;
        this.labels = labels;
        this.range = range;
    }

    public boolean trySetFlags(byte flags) {
        // Negative values are rejected, so usable flags run from 0 to 127.
        if (getCategory() != AttributeKind.FLAG || flags < 0) {
            this.flags = -1;
            return false;
        } else this.flags = flags;
        return true;
    }

    public void setLabels(Map<Integer, String> labels) {
        this.labels = labels;
    }

    @Override
    public int write(DataOutputStream dos) throws IOException {
        // The header is 2 + 2 + 4 + 4 + 4 + 1 = 17 bytes, the constant added in the return below.
        dos.writeShort(category.getCode());
        dos.writeShort(type.getCode());
        dos.writeInt(number);
        dos.writeInt(range.getFirst());
        dos.writeInt(range.getSecond());
        dos.write(flags);
        return 17 + writeCharString(dos, getName()) + writeLabels(dos);
    }

    @Override
    public void read(DataInputStream dis) throws IOException {
        category = AttributeKind.fromCode(dis.readShort());
        type = DataType.fromCode(dis.readShort());
        number = dis.readInt();
        range = new Encoding(dis.readInt(), dis.readInt());
        // read() returns -1 at end of stream, and the cast turns that into the unset flag value
        // instead of an exception.
        flags = (byte) dis.read();
        name = readCharString(dis);
        readLabels(dis);
    }

    private void readLabels(DataInputStream dis) throws IOException {
        // Always leaves a non-null map, empty when the stored count is zero or negative.
        labels = null;
        short count = dis.readShort();
        labels = new HashMap<Integer, String>();
        if (count <= 0) return;
        for (int i = 0; i < count; i++) {
            labels.put((int) dis.readShort(), readCharString(dis));
        }
    }

    private int writeLabels(DataOutputStream dos) throws IOException {
        // A null map is written as count 0; more than 32767 entries would wrap when cast to short.
        short size = (short) (labels == null ? 0 : labels.values().size());
        dos.writeShort(size);
        // Starts with the 2 bytes of the count. Each entry adds 2 for its key plus the char
        // string, so key 1 with "on" adds 2 + (1 + 2 * 2) = 7, for a total of 9.
        int count = 2;
        if (size <= 0) return count;
        Set<Map.Entry<Integer, String>> entries = labels.entrySet();
        for (Map.Entry<Integer, String> entry : entries) {
            dos.writeShort(entry.getKey());
            count += 2 + writeCharString(dos, entry.getValue());
        }
        return count;
    }

    private static final String TO_STRING_FORMAT;
    // XOR-decoded at class load
    static {
        char[] chars = "".toCharArray();
        int f = 67;
        for (int index = 0, length = chars.length; index < length; index++) {
            chars[index] = (char) ((chars[index] ^ f) ^ (new int[] {86, 68, 33, 72, 110, 97, 113})[index % 7]);
        }
        TO_STRING_FORMAT = new String(chars).intern();
    }
}
