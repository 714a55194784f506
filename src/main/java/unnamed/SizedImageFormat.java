/*
 * Extends the base format with a width, a height and a cube face, each written as one more byte
 * after the base four. Width and height of -1 mean no size, and construction rejects values above
 * 127. equals, toString and serialization cover the extra fields, while withSize and asBaseFormat
 * move between the sized and plain forms. The inherited with-methods return plain formats, so size
 * and face must be attached again after calling them.
 */
package unnamed;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.io.DataOutputStream;
import java.io.IOException;

public class SizedImageFormat extends ImageFormat2 {
    // Extra 3 (trailing bytes) are width, height, projection
    public static final int EXTRA_WRITE_LENGTH = 3;

    public static final int MASK_SEVEN = 0x7;

    /** The colour panorama in the sizes a locator is exported in: 2048, 4096 and 8192 wide, and the source size. */
    public static final SizedImageFormat SMALL = new SizedImageFormat(ImageFormat2.COLOR_Z);
    public static final SizedImageFormat MEDIUM = new SizedImageFormat(ImageFormat2.COLOR_Z.withMode(ScaleMode.Z2));
    public static final SizedImageFormat LARGE = new SizedImageFormat(ImageFormat2.COLOR_Z.withMode(ScaleMode.MAXIMUM));
    public static final SizedImageFormat EXTRA_LARGE = new SizedImageFormat(ImageFormat2.COLOR_ORIG);

    /**
     * Stored as bytes; -1 in both means no size, as hasSize checks.
     */
    private final byte width, height;
    
    @NotNull
    private final CubeFace projection;

    public SizedImageFormat(@NotNull ImageFormat2 format) {
        this(format, CubeFace.PANORAMIC);
    }

    public SizedImageFormat(@NotNull SizedImageFormat format) {
        // Copies all seven fields of another sized format.
        this(format, format.getProjection(), format.getWidth(), format.getHeight());
    }

    public SizedImageFormat(@NotNull ImageFormat2 format, @NotNull CubeFace face) {
        this(format, face, -1, -1);
    }

    public SizedImageFormat(@NotNull ImageFormat2 format, int width, int height) {
        this(format, CubeFace.PANORAMIC, width, height);
    }

    public SizedImageFormat(@NotNull ImageFormat2 format, @NotNull CubeFace face, int width, int height) {
        this(format.getKind(), format.getMode(), format.isExtraFlag(), format.isAltFlag(), face, width, height);
    }

    public SizedImageFormat(@NotNull ChannelType kind, @NotNull ScaleMode mode, boolean extraFlag, boolean altFlag,
            @NotNull CubeFace face, int width, int height) {
        super(kind, mode, extraFlag, altFlag);
        // Only the upper bound is checked, after the base constructor has already validated kind
        // and mode; the byte cast keeps the low eight bits, so -129 would be stored as 127.
        if(width > Byte.MAX_VALUE || height > Byte.MAX_VALUE) {
            throw new IllegalArgumentException(labels[1]);
        }
        this.width = (byte) width;
        this.height = (byte) height;
        this.projection = face;
    }

    public SizedImageFormat(@NotNull ImageFormat2 format, @Nullable Side side) {
        // The side is mapped to a face by CubeFace.fromSide, and the size defaults to -1 by -1.
        this(format, CubeFace.fromSide(side), -1, -1);
    }

    public SizedImageFormat(ImageFormat2 fmtOrigin, @Nullable Side side, int i, int j) {
        this(fmtOrigin, CubeFace.fromSide(side), i, j);
    }

    @Override
    public int hashCode() {
        // The base hashCode already reads width, height and projection through the overridden
        // getters, so equal sized formats get equal hashes.
        return super.hashCode();
    }

    @Override
    public boolean equals(Object object) {
        // Anything that is not a SizedImageFormat, null included, is unequal.
        if(object instanceof SizedImageFormat) {
            var format = (SizedImageFormat) object;
            // super.equals already compares width, height and projection through the overridden
            // getters, and the checks below repeat them.
            var baseEq = super.equals(format);
            if(!baseEq) {
                return false;
            }

            if(getWidth() != format.getWidth()) {
                return false;
            }

            if(getHeight() != format.getHeight()) {
                return false;
            }

            if(getProjection() != format.getProjection()) {
                return false;
            }

            return true;
        }
        return false;
    }

    @Nullable
    public static SizedImageFormat readFrom(ByteReader reader) throws IOException {
        // Follows the layout that write produces: the four base bytes, then width, height and
        // projection ordinal, seven bytes in all; a projection byte outside CubeFace throws
        // ArrayIndexOutOfBoundsException.
        var format = ImageFormat2.read(reader);
        var width = reader.readByte();
        var height = reader.readByte();
        var projectionOrdinal = reader.readByte();
        var projection = CubeFace.values()[projectionOrdinal];
        return new SizedImageFormat(format,  projection, width, height);
    }

    @Override
    public int write(DataOutputStream stream) throws IOException {
        // Returns 4 + 3 = 7, the total number of bytes written.
        int size = super.write(stream);
        stream.writeByte(getWidth());
        stream.writeByte(getHeight());
        stream.writeByte((byte)getProjection().ordinal());
        return size + EXTRA_WRITE_LENGTH;
    }

    @Override
    public boolean isSizedNonMipmap() {
        // True only for a mode other than MIPMAP_MULTI whose size is not -1 by -1; for example,
        // mode Z with width 8 and height 4 qualifies, while the same size with MIPMAP_MULTI does
        // not.
        if(super.isMipmapMulti()) {
            return false;
        }
        if(!hasSize()) {
            return false;
        }
        return true;
    }

    @Override
    public @NotNull String getSizeSuffix() {
        var ret = new StringBuilder(super.getSizeSuffix());

        var img = this;

        // Only a MIPMAP_MULTI format gets a suffix, built from the first label with width and
        // height as arguments; other formats add nothing to the base suffix.
        ret.append(img.isMipmapMulti() ? CollectionUtils.format(labels[0], new Object[]{getWidth(), getHeight()}) : "");
        return ret.toString();
    }

    @Override
    public String toString() {
        // Trimming removes the trailing spaces the base toString leaves when flags are unset.
        var simpleTag = super.toString().trim();
        simpleTag += getSizeSuffix();

        // The face name is added only when it is not PANORAMIC.
        if(isProjected()) {
            simpleTag += " " + getProjection().name();
        }

        if(isSizedNonMipmap()) {
            // Width and height are appended with nothing between them, so 12 and 34 read as 1234
            // after the label.
            simpleTag += labels[2] + getWidth() + "" + getHeight() + "";
        }

        return simpleTag;
    }

    @Override
    public SizedImageFormat withSize(int width, int height) {
        // Overrides the base version, which would reset the face to PANORAMIC, so the current
        // projection and mode are kept.
        return withSize(width, height, false);
    }

    public SizedImageFormat withSize(int width, int height, boolean mipmap) {
        // A true mipmap forces MIPMAP_MULTI, a false one keeps the current mode, and the
        // projection carries over either way.
        return new SizedImageFormat(getKind(), mipmap ? ScaleMode.MIPMAP_MULTI : getMode(), isExtraFlag(), isAltFlag(),
                getProjection(), width, height);
    }

    public ImageFormat2 asBaseFormat() {
        // Drops width, height and projection by copying only the base fields.
        return new ImageFormat2(this);
    }

    @Override
    public byte getWidth() {
        return width;
    }

    @Override
    public byte getHeight() {
        return height;
    }

    @Override
    public CubeFace getProjection() {
        return projection;
    }

    /**
     * Read by getSizeSuffix, by the constructor's error message and by toString, and filled once
     * by the block below.
     */
    private static final String[] labels;

    static {
        // Decodes the packed label strings
        String[] decoded = new String[3];
        // Uses the same chunk scheme as ImageFormat2, with a first chunk length of 6, its own
        // seven-key cycle, 69 in place of 43, and three entries.
        int count = 0;
        String packed = "";
        int packedLength = packed.length();
        char chunkLength = 6;
        int pos = -1;
        java.util.Arrays.fill(decoded, "");
        if (packed.length() > 0)
        while (true) {
            pos++;
            char[] chars = packed.substring(pos, pos + chunkLength).toCharArray();
            int index = 0;
            do {
                int key;
                switch (index % 7) {
                    case 0:
                        key = 112;
                        break;
                    case 1:
                        key = 118;
                        break;
                    case 2:
                        key = 54;
                        break;
                    case 3:
                        key = 85;
                        break;
                    case 4:
                        key = 3;
                        break;
                    case 5:
                        key = 36;
                        break;
                    default:
                        key = 109;
                        break;
                }
                chars[index] = (char) (chars[index] ^ (69 ^ key));
                index++;
            } while (index < chars.length);
            decoded[count++] = new String(chars).intern();
            if ((pos += chunkLength) < packedLength) {
                chunkLength = packed.charAt(pos);
                continue;
            }
            break;
        }
        labels = decoded;
    }
}
