/*
 * Caches a ClBuffers value built from an OctreeNode2 reference under the default cache policy.
 * loadValue makes the value from that reference, and identity and source also come from it. Memory
 * size is asked of the value, and closing releases the value before the base class closes.
 */
package app.image;

import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import unnamed.OctreeNode2;

public class FileImage extends Buffer2<ClBuffers> {

    /**
     * Never reassigned; equality, the source key and each loaded value all derive from it.
     */
    @NotNull
    private final OctreeNode2 fileRef;

    protected FileImage(OctreeNode2 ref) {
        this(ClBuffers.class, ref);
    }

    protected FileImage(Class<ClBuffers> cl, OctreeNode2 ref) {
        super(cl, ResourceCache.defaultPolicy);
        fileRef = ref;
    }

    protected static FileImage create(OctreeNode2 ref) {
        return new FileImage(ref);
    }

    @Override
    protected ClBuffers loadValue() {
        // A fresh ClBuffers is built from the reference on each load.
        return new ClBuffers(fileRef);
    }

    @Override
    protected <G> boolean isSameAs(Buffer2<G> buffer) {
        boolean matches = false;

        // Only another FileImage with an equal reference is the same resource.
        if (buffer instanceof FileImage) {
            FileImage b = (FileImage) buffer;
            matches = fileRef.equals(b.fileRef);
        }
        return matches;
    }

    @Override
    public long getMemorySize(boolean peak) {
        // Zero until loaded; after that the value reports its own size, with peak passed through.
        if (getValue() == null) return 0;
        return getValue().getMemorySize(peak);
    }

    @Override
    public String toString() {
        return str[0] +
                super.toString() +
                str[1] +
                fileRef.createRequest().toString();
    }

    @Override
    public boolean discard(boolean force) {
        return fileRef.getFile().toFile().exists();
    }

    @Override
    public Type getType() {
        return Type.FILE;
    }

    @Override
    public ClContextKey getSource() {
        // Each call builds a new request from the reference.
        return fileRef.createRequest();
    }

    @Override
    void closeDelegate() {
        ClBuffers cl = getValue();
        // Releases the buffers before the base close runs, and skips them when none were loaded.
        if (Objects.nonNull(cl)) cl.release();
        super.closeDelegate();
    }

    private static final String[] str;

    // decodes the string table from its packed form
    static {
        String[] strings = new String[2];
        int count = 0;
        String packed = "";
        int packedLength = "".length();
        char partLength = '\u0011';
        int pos = -1;
        java.util.Arrays.fill(strings, "");
        if (packed.length() > 0)
        while (true) {
            pos++;
            char[] chars = packed.substring(pos, pos + partLength).toCharArray();
            int index = 0;
            do {
                int mask;
                switch (index % 7) {
                    case 0:
                        mask = 127;
                        break;
                    case 1:
                        mask = 41;
                        break;
                    case 2:
                        mask = 80;
                        break;
                    case 3:
                        mask = 101;
                        break;
                    case 4:
                        mask = 119;
                        break;
                    case 5:
                        mask = 53;
                        break;
                    default:
                        mask = 54;
                        break;
                }
                chars[index] = (char) (chars[index] ^ (26 ^ mask));
                index++;
            } while (index < chars.length);
            strings[count++] = new String(chars).intern();
            if ((pos += partLength) >= packedLength) {
                break;
            }
            partLength = packed.charAt(pos);
        }
        str = strings;
    }
}
