/*
 * Stores one byte as a typed tree value: it reads the byte from a ByteReader into the value
 * storage, hands it to NodeType.writeByte on output, and reports zero when nothing is stored. It
 * shares its label through a string built once per class load, and it copies itself by delegating
 * to the ValueNode copy constructor.
 */
package unnamed;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.io.DataOutputStream;
import java.io.IOException;

public class ByteNode
    extends ValueNode<Byte>
{
    private static final String label;

    static
    {
        char[] charArray = "".toCharArray();
        int charArrayLength = charArray.length;
        int key = 124;
        int i = 0;
        // each char is XORed with the key and a seven-entry pattern
        if (charArray.length > 0)
        do
        {
            char c = charArray[i];
            char xorValue;
            switch (i % 7)
            {
            case 0:
                xorValue = (char) (c ^ key ^ '\033');
                break;

            case 1:
                xorValue = (char) (c ^ key ^ 's');
                break;

            case 2:
                xorValue = (char) (c ^ key ^ '\036');
                break;

            case 3:
                xorValue = (char) (c ^ key ^ '7');
                break;

            case 4:
                xorValue = (char) (c ^ key ^ '^');
                break;

            case 5:
                xorValue = (char) (c ^ key ^ 'X');
                break;

            default:
                xorValue = (char) (c ^ key ^ 's');
            }
            charArray[i] = xorValue;
            i++;
        }
        while (i < charArrayLength);

        // Interning means every ByteNode returns the same String instance from getLabel.
        label = new String(charArray).intern();
    }

    public ByteNode(@Nullable NodeType type, @NotNull BindingFactory store)
    {
        this(type, store, 0L, 0L);
    }

    public ByteNode(@Nullable NodeType type, @NotNull BindingFactory byteStore, long offset, long size)
    {
        // A null store is swapped for a new EmptySource, so the superclass always receives a
        // store, even though the parameter is marked NotNull.
        super(type, byteStore == null ? new EmptySource() : byteStore, offset, size);
    }

    public ByteNode(@NotNull ByteNode node)
    {
        super(node);
    }

    @Override
    public ByteNode copy()
    {
        return new ByteNode(this);
    }

    @Override
    public int getByteSize()
    {
        return 8;
    }

    @Override
    public Byte getValue()
    {
        // A value that fetchValue reports as absent is read as (byte) 0, so writeData can unbox
        // the result.
        return ColorUtils.orDefault(fetchValue(), (byte) 0);
    }

    @Override
    public boolean writeData(DataOutputStream stream)
        throws IOException
    {
        // The size passed is whatever getByteSize returns, and the call counts as a success only
        // when writeByte returns a positive number.
        return NodeType.writeByte(stream, getValue().byteValue(), getByteSize()) > 0;
    }

    @Override
    public boolean readValue(ByteReader stream)
        throws IOException
    {
        // The read value is narrowed to a byte before boxing and is stored with the flag set to
        // false.
        return storeValue(Byte.valueOf((byte) NodeType.readByte(stream, getByteSize())), false);
    }

    @Override
    public String getLabel()
    {
        return label;
    }
}
