/*
 * An abstract node that pairs a typed file range with a value kept in a BindingFactory store,
 * under a Key mapped from the node type and that store. storeValue and fetchValue both go through
 * this key. Subclasses supply the value, its byte size, the read step and a label. A copy shares
 * the same store and key, so it reads and writes the same stored value. toString adds the label
 * and the value to the base text through the format string sz.
 */
package unnamed;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.Objects;

public abstract class ValueNode<P> extends TypedFileNode {

    @NotNull protected final BindingFactory storage;
    @NotNull protected final Key handle;

    //--//

    @Override
    public BindingFactory getStore() {
        return this.storage;
    }

    public Key getHandle() {
        return this.handle;
    }

    /**
     * The type must be non-null here despite its annotation: requireNonNull throws
     * NullPointerException for a null type or store, after the super constructor has already run.
     */
    ValueNode(@Nullable NodeType type, @NotNull BindingFactory storage, long start, long end) {
        super(type, start, end);

        //  Assign the store without change
        this.storage = Objects.requireNonNull(storage);

        //  Map the handle from the node type and the store
        this.handle = EnumPropertyMapper.mapProperty(Objects.requireNonNull(type), this.storage);
    }

    public ValueNode(@NotNull ValueNode<?> vn) {
        super(vn);

        this.storage = vn.storage;
        this.handle = vn.handle;
    }

    public boolean storeValue(Object value, boolean block) {
        // The block flag is passed to the store unchanged, and the store's result is returned.
        return this.storage.store(this.handle, value, block);
    }

    public abstract P getValue();

    /** The number of bytes the value takes in the file. */
    public abstract int getByteSize();

    /** Reads the value from the stream into the store. */
    public abstract boolean readValue(ByteReader stream) throws java.io.IOException;

    protected Object fetchValue() {
        return this.storage.fetch(this.handle);
    }

    public abstract String getLabel();

    @Override
    public String toString() {
        // Calls getValue, so subclasses need getValue to work whenever the node is printed.
        return String.format(sz, super.toString(), this.getLabel(), this.getValue());
    }

    public static final Placeholder2 placeholder;
    private final static String sz;
    static {
        // Each character is XORed with 4 ^ mask, with mask cycling by position mod 7; placeholder
        // is created after sz is set.
        char[] arr = "".toCharArray();
        int pos = 0;
        if (arr.length > 0)
        do {
            int mask;
            switch (pos % 7) {
                case 0:
                    mask = 122;
                    break;
                case 1:
                    mask = 84;
                    break;
                case 2:
                    mask = 81;
                    break;
                case 3:
                    mask = 33;
                    break;
                case 4:
                    mask = 91;
                    break;
                case 5:
                    mask = 41;
                    break;
                default:
                    mask = 76;
            }
            arr[pos] = (char) (arr[pos] ^ (4 ^ mask));
            pos++;
        } while (arr.length > pos);
        sz = new String(arr).intern();
        placeholder = new Placeholder2();
    }
}
