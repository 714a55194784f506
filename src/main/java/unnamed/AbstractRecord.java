/*
 * Base for records that serialize to data streams. Each subclass implements write and read for its
 * own layout. The static helpers here encode strings, fixed-width integers, floats and 4x4
 * matrices, and each returns the byte count it produced so that write can total its size. The
 * instance helpers readValue, readUnsignedValue, writeValue and writeDoubleValue take their width
 * in bytes from number, so number must be a width their switches accept. The messages table, built
 * once in the static block, supplies default names and the prefixes of exception and log texts.
 */
package unnamed;

import app.math.Matrix4Store;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public abstract class AbstractRecord {

    static final int VERSION = 2;

    protected DataType type = DataType.UNDEFINED;

    public DataType getType() {
        return type;
    }

    /**
     * Also serves as a byte width for the value helpers below: at the default 0, writeValue writes
     * nothing and readValue throws.
     */
    protected int number = 0;

    public int getNumber() {
        return number;
    }

    protected String name;

    public String getName() {
        // Falls back to a messages entry when no name is set, so callers never receive null here.
        return name != null ? name : messages[6];
    }

    protected AbstractRecord() {
        name = messages[3];
    }

    /**
     * Calls the abstract read from the constructor, so a subclass's read runs before that
     * subclass's own field initializers and constructor body.
     */
    public AbstractRecord(DataInputStream dis) throws IOException {
        this.name = messages[6];
        read(dis);
    }

    public abstract int write(DataOutputStream dos) throws IOException;

    protected abstract void read(DataInputStream dis) throws IOException;

    @Deprecated
    public static String readCharString(DataInputStream dis) throws IOException {
        // The count is one unsigned byte (0 to 255), followed by that many two-byte chars,
        // matching the layout writeCharString produces.
        int len = dis.read() & 0xFF;
        char[] chars = new char[len];
        for (int i = 0; i < len; i++) {
            chars[i] = dis.readChar();
        }
        return new String(chars);
    }

    public static String readUTF(DataInputStream dis) throws IOException {
        return dis.readUTF();
    }

    @Deprecated
    public static int writeCharString(DataOutputStream dos, String s) throws IOException {
        int len = s.length();
        // The limit is 255 chars, the most one length byte can hold. Longer text is cut and
        // logged: 300 chars are written as 255, and the call returns 1 + 255 * 2 = 511.
        if (len > Byte.MAX_VALUE * 2 + 1) {
            len = Byte.MAX_VALUE * 2 + 1;
            s = s.substring(0, len);
            Log.LOGGER.error(messages[7] + s);
        }
        dos.write((byte) len);
        dos.writeChars(s);
        return 1 + len * 2;
    }

    public static int writeUTF2(DataOutputStream dos, String s, boolean writeLength) throws IOException {
        // Encodes into a buffer first so the size is known before anything is written. writeUTF
        // adds its own two-byte length, so "abc" gives 5 bytes, or 9 when the extra int length is
        // written.
        ByteArrayOutputStream baos = new ByteArrayOutputStream(s.length() * 2);
        new DataOutputStream(baos).writeUTF(s);
        int bytes = baos.size();
        if (writeLength) dos.writeInt(bytes);
        baos.writeTo(dos);
        return writeLength ? 4 + bytes : bytes;
    }

    public static int writeInteger(DataOutputStream dos, long value, int number) throws IOException {
        // Narrowing casts keep only the low-order bytes, so 300 at width 1 writes 44. The returned
        // width equals the number of bytes written.
        switch (number) {
            case 8:
                dos.writeLong(value);
                break;
            case 4:
                dos.writeInt((int) value);
                break;
            case 2:
                dos.writeShort((short) value);
                break;
            case 1:
                dos.write((byte) value);
                break;
            case 0:
                // zero width: nothing is written
                break;
            default:
                throw new IOException(messages[1] + number);
        }
        return number;
    }

    /**
     * Sign-extends to long, so a single byte 0xFF reads back as -1.
     */
    public static long readSigned(DataInputStream dis, int number) throws IOException {
        switch (number) {
            case 8:
                return dis.readLong();
            case 4:
                return dis.readInt();
            case 2:
                return dis.readShort();
            case 1:
                return dis.readByte();
            default:
                throw new IOException(messages[0] + number);
        }
    }

    /**
     * Masks off sign extension, so a byte 0xFF reads as 255; only widths 4, 2 and 1 are accepted.
     */
    public static long readUnsigned(DataInputStream dis, int number) throws IOException {
        switch (number) {
            case 4:
                return dis.readInt() & 0xFFFFFFFFL;
            case 2:
                return dis.readShort() & 0xFFFF;
            case 1:
                return dis.readByte() & 0xFF;
            default:
                throw new IOException(messages[5] + number);
        }
    }

    public long readValue(DataInputStream dis) throws IOException {
        return readSigned(dis, getNumber());
    }

    public long readUnsignedValue(DataInputStream dis) throws IOException {
        return readUnsigned(dis, getNumber());
    }

    public int writeValue(DataOutputStream dos, long value) throws IOException {
        return writeInteger(dos, value, getNumber());
    }

    /**
     * Width 4 reads a float and widens it to double.
     */
    public static double readFloating(DataInputStream dis, int number) throws IOException {
        switch (number) {
            case 8:
                return dis.readDouble();
            case 4:
                return dis.readFloat();
            default:
                throw new IOException(messages[4] + number);
        }
    }

    /**
     * Width 4 narrows the double to float, so precision beyond float is lost.
     */
    public static int writeFloating(DataOutputStream dos, double value, int number) throws IOException {
        switch (number) {
            case 4:
                dos.writeFloat((float) value);
                break;
            case 8:
                dos.writeDouble(value);
                break;
            default:
                throw new IOException(messages[2] + number);
        }
        return number;
    }

    public int writeDoubleValue(DataOutputStream dos, double value) throws IOException {
        return writeFloating(dos, value, getNumber());
    }

    /**
     * Fills row by row, (0,0), (0,1) and onward, the same order writeMatrix uses.
     */
    public static Matrix4Store readMatrix(DataInputStream dis) throws IOException {
        Matrix4Store matrix = new Matrix4Store();
        for (int i = 0; i < 4; i++) {
            for (int j = 0; j < 4; j++) {
                matrix.setElement(i, j, dis.readDouble());
            }
        }
        return matrix;
    }

    public static int writeMatrix(DataOutputStream dos, Matrix4Store matrix) throws IOException {
        // A null matrix is written as the default matrix, so a reader always finds 16 values.
        if (matrix == null) matrix = ArrayUtils.defaultMatrix();
        for (int i = 0; i < 4; i++) {
            for (int j = 0; j < 4; j++) {
                dos.writeDouble(matrix.getElement(i, j));
            }
        }
        // 16 doubles at 8 bytes each.
        return 128;
    }

    private static final String[] messages;

    // XOR-decoded at class load from two blocks, each with its own key;
    // every chunk after the first of a block is preceded by its length
    static {
        // Filled up front so that any slot the decoding never reaches is still non-null.
        String[] temp = new String[8];
        int next = 0;
        int[] mask = {117, 99, 118, 25, 11, 105, 116};
        String encrypted = "";
        int len = encrypted.length();
        int size = '5';
        int key = 92;
        boolean secondBlock = false;
        int index = -1;
        java.util.Arrays.fill(temp, "");
        // When the first block's text is empty, the loop is skipped entirely, second block
        // included.
        if (encrypted.length() > 0)
        while (true) {
            index++;
            char[] array = encrypted.substring(index, index + size).toCharArray();
            for (int j = 0, length = array.length; j < length; j++) {
                // Each char is XORed with the block's key and with a mask entry that cycles every
                // seven positions.
                array[j] = (char) (array[j] ^ key ^ mask[j % 7]);
            }
            temp[next++] = new String(array).intern();
            // index now sits on the next chunk's length char, and the index++ at the loop top
            // steps past it.
            index += size;
            if (index < len) {
                size = encrypted.charAt(index);
            } else if (!secondBlock) {
                secondBlock = true;
                encrypted = "";
                len = encrypted.length();
                size = '\b';
                key = 79;
                index = -1;
            } else {
                break;
            }
        }
        messages = temp;
    }
}
