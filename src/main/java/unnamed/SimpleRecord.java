/*
 * Deprecated record holding only a category, type, number and name. write emits two short codes
 * and an int, then the name via writeUTF2 with its int length. read takes the same fields back in
 * order, using readUTF for the name.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

@Deprecated
public class SimpleRecord extends AbstractRecord {
    public Category getCategory() {
        return category;
    }

    protected Category category = Category.UNDEFINED;

    @Override
    public String toString() {
        return String.format(TO_STRING_FORMAT, getName(), getNumber(), getType(), getCategory());
    }

    public SimpleRecord(DataInputStream dis) throws IOException {
        super(dis);
    }

    /**
     * Runs the inherited no-arg constructor first, whose default name init then replaces.
     */
    public SimpleRecord(Category category, int number, DataType type, String name) {
        init(category, number, type, name);
    }

    /**
     * Leaves the name null, so getName returns the fallback from messages.
     */
    public SimpleRecord(Category category, int number, DataType type) {
        this(category, number, type, null);
    }

    private void init(Category category, int number, DataType type, String name) {
        this.category = category;
        this.number = number;
        this.type = type;
        this.name = name;
    }

    @Override
    public int write(DataOutputStream dos) throws IOException {
        dos.writeShort(category.getCode());
        dos.writeShort(type.getCode());
        dos.writeInt(number);
        // 8 bytes cover the two codes and the number; writeUTF2 adds 4 for its int length plus the
        // writeUTF bytes.
        return 8 + writeUTF2(dos, name, true);
    }

    @Override
    protected void read(DataInputStream dis) throws IOException {
        category = Category.fromCode(dis.readShort());
        type = DataType.fromCode(dis.readShort());
        number = dis.readInt();
        name = readUTF(dis);
    }

    private static final String TO_STRING_FORMAT;
    // XOR-decoded at class load
    static {
        char[] chars = "".toCharArray();
        int f = 63;
        for (int index = 0, length = chars.length; index < length; index++) {
            chars[index] = (char) ((chars[index] ^ f) ^ (new int[] {69, 100, 85, 81, 53, 126, 96})[index % 7]);
        }
        TO_STRING_FORMAT = new String(chars).intern();
    }
}
