/*
 * Describes an image layer as an immutable value made of a channel kind, a scale mode and two
 * boolean flags, and offers shared constants for the layers the program asks for. Every
 * with-method builds a new plain instance instead of changing this one, so any size and projection
 * held by a subclass are dropped. The four fields go out and come back as four bytes through write
 * and read, and packedKey folds them into one int. Width, height and projection are fixed here at
 * -1, -1 and PANORAMIC. SizedImageFormat overrides those getters, so equals and hashCode cover
 * them as well.
 */
package unnamed;

import annotations.CheckResult;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import app.image.AccessMode;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Objects;
import java.util.stream.Stream;

import lombok.Getter;
import lombok.val;

public class ImageFormat2 {
    // 4 = 1 ChannelType + 1 ScaleMode + 1 extra boolean + 1 trailing flag boolean
    public static final int SERIAL_LENGTH = 4;

    /**
     * Two-argument constants leave both flags false; the four-argument ones among them set altFlag
     * only.
     */
    public static final ImageFormat2 DEPTH_Z = new ImageFormat2(ChannelType.DEPTH, ScaleMode.Z);
    public static final ImageFormat2 DEPTH_Z2 = new ImageFormat2(ChannelType.DEPTH, ScaleMode.Z2);
    public static final ImageFormat2 DEPTH_Z2_Y = new ImageFormat2(ChannelType.DEPTH, ScaleMode.Z2, false, true);
    public static final ImageFormat2 DEPTH_Z_Y = new ImageFormat2(ChannelType.DEPTH, ScaleMode.Z, false, true);
    public static final ImageFormat2 DEPTH_ORIG_Y = new ImageFormat2(ChannelType.DEPTH, ScaleMode.ORIG, false, true);
    public static final ImageFormat2 DEPTH_ORIG = new ImageFormat2(ChannelType.DEPTH, ScaleMode.ORIG);
    public static final ImageFormat2 COLOR_Z = new ImageFormat2(ChannelType.COLOR, ScaleMode.Z);
    public static final ImageFormat2 COLOR_TB = new ImageFormat2(ChannelType.COLOR, ScaleMode.TB);
    public static final ImageFormat2 COLOR_Z_Y = new ImageFormat2(ChannelType.COLOR, ScaleMode.Z, false, true);
    public static final ImageFormat2 GRAY_Z_Y = new ImageFormat2(ChannelType.GRAY, ScaleMode.Z, false, true);
    public static final ImageFormat2 COLOR_ORIG_Y = new ImageFormat2(ChannelType.COLOR, ScaleMode.ORIG, false, true);
    public static final ImageFormat2 GRAY_ORIG_Y = new ImageFormat2(ChannelType.GRAY, ScaleMode.ORIG, false, true);
    public static final ImageFormat2 GRAY_Z = new ImageFormat2(ChannelType.GRAY, ScaleMode.Z);
    public static final ImageFormat2 COLOR_ORIG = new ImageFormat2(ChannelType.COLOR, ScaleMode.ORIG);
    public static final ImageFormat2 GRAY_ORIG = new ImageFormat2(ChannelType.GRAY, ScaleMode.ORIG);

    /**
     * The three-argument form sets extraFlag and leaves altFlag false.
     */
    public static final ImageFormat2 COLOR_Z_X = new ImageFormat2(ChannelType.COLOR, ScaleMode.Z, true);
    public static final ImageFormat2 GRAY_Z_X = new ImageFormat2(ChannelType.GRAY, ScaleMode.Z, true);
    
    public static final ImageFormat2 COLOR_ORIG_X = new ImageFormat2(ChannelType.COLOR, ScaleMode.ORIG, true);
    public static final ImageFormat2 GRAY_ORIG_X = new ImageFormat2(ChannelType.GRAY, ScaleMode.ORIG, true);

    /**
     * Built by withMode, so it is a plain format that matches COLOR_ORIG apart from the
     * MIPMAP_MULTI mode.
     */
    public static final ImageFormat2 COLOR_MIPMAP = COLOR_ORIG.withMode(ScaleMode.MIPMAP_MULTI);

    /**
     * DEFAULT, PREVIEW and primary refer to the same instance, as FALLBACK and flagged do to
     * COLOR_Z_X.
     */
    public static final ImageFormat2 DEFAULT = COLOR_Z;
    /** The color layer a panorama's preview image is written at. */
    public static final ImageFormat2 PREVIEW = COLOR_Z;
    /** The layer the tiles of a panorama are cut from. */
    public static final ImageFormat2 TILE = COLOR_ORIG;
    /** The legacy color layer, read when a panorama has none of the usual ones. */
    public static final ImageFormat2 FALLBACK = COLOR_Z_X;

    /** The formats a point-of-view window opens first: the scaled image (level 0) or the original. */
    public static final ImageFormat2 primary = DEFAULT, secondary = COLOR_ORIG;

    /** The format the image of a flagged locator is shown in. */
    public static final ImageFormat2 flagged = COLOR_Z_X;

    /** The channel of the format, as {@code getKind()}. */
    public ChannelType getChannel() {
        return kind;
    }

    public static final ImageFormat2 getDepthForDisplay() {
        // Only the channel and the two false flags of DEPTH_Z2 survive, because its mode is
        // replaced by the scale mode of the current setting level; this and getDepthZForDisplay
        // therefore return equal formats.
        var orig = ImageFormat2.DEPTH_Z2;
        ScaleMode mode = AppSettings.getLevel().getScaleMode();
        return orig.withMode(mode);
    }

    public static final ImageFormat2 getDepthZForDisplay() {
        var orig = ImageFormat2.DEPTH_Z;
        ScaleMode mode = AppSettings.getLevel().getScaleMode();
        return orig.withMode(mode);
    }

    @Deprecated
    public static final ImageFormat2 legacyColor() {
        return COLOR_Z_X;
    }

    @Deprecated
    public static final ImageFormat2 legacyGray() {
        return GRAY_Z_X;
    }

    /**
     * Kind and mode are checked against null in the main constructor, so every instance holds
     * both.
     */
    @Getter
    @NotNull
    private final ChannelType kind;
    
    /**
     * Set by the third constructor argument and written as the third serialized byte.
     */
    @Getter
    private final boolean extraFlag;
    
    /**
     * Set by the fourth constructor argument and written as the fourth serialized byte.
     */
    @Getter
    private final boolean altFlag;

    @Getter
    @NotNull
    private final ScaleMode mode;

    // Written out, as lombok does not run while parts of the tree fail to compile.
    public ChannelType getKind() {
        return kind;
    }

    public ScaleMode getMode() {
        return mode;
    }

    public boolean isExtraFlag() {
        return extraFlag;
    }

    public boolean isAltFlag() {
        return altFlag;
    }

    @Override
    public int hashCode() {
        // Width, height and projection ordinal are read through the getters, so a subclass's
        // overridden values feed in just as they do in equals.
        return Objects.hash(packedKey(), getWidth(), getHeight(), getProjection().ordinal());
    }

    @Override
    public boolean equals(Object obj) {
        // Every field is compared through its getter, so the overridden size and projection of a
        // subclass take part; enums are compared by identity.
        if(obj == this) {
            return true;
        }

        if(!(obj instanceof ImageFormat2)) {
            return false;
        }

        var o = (ImageFormat2) obj;

        if(o.getKind() != this.getKind()) {
            return false;
        }

        if(o.getMode() != this.getMode()) {
            return false;
        }

        if(o.getHeight() != this.getHeight()) {
            return false;
        }

        if(o.getWidth() != this.getWidth()) {
            return false;
        }

        if(o.getProjection() != this.getProjection()) {
            return false;
        }

        if(o.isExtraFlag() != this.isExtraFlag()) {
            return false;
        }

        if(o.isAltFlag() != this.isAltFlag()) {
            return false;
        }

        return true;
    }

    /**
     * -1 for both width and height marks a format with no size, and hasSize tests for exactly that
     * pair.
     */
    public byte getWidth() {
        return -1;
    }

    public byte getHeight() {
        return -1;
    }

    public CubeFace getProjection() {
        return CubeFace.PANORAMIC;
    }

    /**
     * Returns ANY for every argument, null included; getCategory passes this.
     */
    public static AccessMode categoryOf(@Nullable ImageFormat2 format) {
        return AccessMode.ANY;
    }

    public AccessMode getCategory() {
        return categoryOf(this);
    }

    /**
     * Each with-method calls the plain constructor, so on a SizedImageFormat the result loses
     * width, height and projection.
     */
    public ImageFormat2 withKind(@NotNull ChannelType kind) {
        return new ImageFormat2(kind, getMode(), isExtraFlag(), isAltFlag());
    }

    public ImageFormat2 withSwappedKind() {
        // GRAY becomes COLOR, and any other kind, DEPTH included, becomes GRAY.
        return new ImageFormat2(getKind() == ChannelType.GRAY ? ChannelType.COLOR : ChannelType.GRAY, getMode(), isExtraFlag(), isAltFlag());
    }

    public ImageFormat2 withToggledMode() {
        // ORIG becomes Z and every other mode becomes ORIG, so toggling twice from Z2 gives Z, not
        // Z2.
        return new ImageFormat2(getKind(), getMode() == ScaleMode.ORIG ? ScaleMode.Z : ScaleMode.ORIG, isExtraFlag(), isAltFlag());
    }

    public ImageFormat2 withMode(@NotNull ScaleMode mode) {
        return new ImageFormat2(getKind(), mode, isExtraFlag(), isAltFlag());
    }

    public ImageFormat2 withExtraFlagToggled() {
        return new ImageFormat2(getKind(), getMode(), !isExtraFlag(), isAltFlag());
    }

    public ImageFormat2 withExtraFlag(boolean flag) {
        return new ImageFormat2(getKind(), getMode(), flag, isAltFlag());
    }

    public ImageFormat2 withAltFlagToggled() {
        return new ImageFormat2(getKind(), getMode(), isExtraFlag(), !isAltFlag());
    }

    public ImageFormat2 withAltFlag(boolean flag) {
        return new ImageFormat2(getKind(), getMode(), isExtraFlag(), flag);
    }

    public ImageFormat2(@NotNull ImageFormat2 format) {
        // Copies only the four base fields, which is how variant and asBaseFormat strip size and
        // projection.
        this(format.getKind(), format.getMode(), format.isExtraFlag(), format.isAltFlag());
    }

    public ImageFormat2(@NotNull ChannelType kind) {
        this(kind, ScaleMode.ORIG);
    }

    public ImageFormat2(@NotNull ChannelType kind, @NotNull ScaleMode mode) {
        this(kind, mode, false);
    }

    public ImageFormat2(@NotNull ChannelType kind, @NotNull ScaleMode mode, boolean flag) {
        this(kind, mode, flag, false);
    }

    public ImageFormat2(@NotNull ChannelType kind, @NotNull ScaleMode mode, boolean flag, boolean flag2) {
        // All other constructors chain here; a null kind or mode throws NullPointerException
        // before any field is set.
        this.kind = Objects.requireNonNull(kind);
        this.mode = Objects.requireNonNull(mode);
        this.extraFlag = flag;
        this.altFlag = flag2;
    }

    @Override
    public String toString() {
        // A flag adds its label only when set, but the separating spaces are always written, so a
        // format with neither flag ends in two spaces; SizedImageFormat trims them.
        return kind + " " + mode + " " + (extraFlag ? labels[0] : "") + " " + (altFlag ? labels[1] : "");
    }

    public int packedKey() {
        // The result equals kind << 6 + mode << 3 + extraFlag << 1 + altFlag; bit 2 stays clear,
        // and the fields stay apart only while the mode ordinal is below 8. Example: kind 1, mode
        // 2 and both flags set give 8, then (8 + 2) << 2 = 40, then (40 + 1) << 1 = 82, then 83.
        int key = 0;
        key = (key + kind.ordinal()) << 3;
        key = (key + mode.ordinal()) << 2;
        key = (key + (extraFlag ? 1 : 0)) << 1;
        key += (altFlag ? 1 : 0);
        return key;
    }

    /**
     * Writes the four bytes that {@link #read} reads back, in the same order.
     * 
     * @param stream The output stream.
     * @return 4 bytes written
     * @throws IOException if writing fails
     */
    public int write(DataOutputStream stream) throws IOException {
        // Ordinals are cast to single bytes and read back signed, so a format round-trips only
        // while each enum keeps its order and its ordinals stay at or below 127.
        stream.writeByte((byte) kind.ordinal());
        stream.writeByte((byte) mode.ordinal());
        stream.writeByte(extraFlag ? ((byte) 1) : 0);
        stream.writeByte(altFlag ? ((byte) 1) : 0);
        return SERIAL_LENGTH;
    }

    @CheckResult
    public static ImageFormat2 read(DataInputStream data) throws IOException {
        // Bytes are used directly as ordinals, so a value outside the enum, negative ones
        // included, throws ArrayIndexOutOfBoundsException, and a stream that ends early throws
        // EOFException; a flag counts as true only when its byte is exactly 1.
        var kind = ChannelType.values()[data.readByte()];
        var mode = ScaleMode.values()[data.readByte()];
        var extraFlag = data.readByte() == 1;
        var altFlag = data.readByte() == 1;
        return new ImageFormat2(kind, mode, extraFlag, altFlag);
    }

    public static Stream<ImageFormat2> allFormats() {
        // Yields each kind with each scale mode except UNKNOWN and all four flag pairs, kinds
        // outermost, which gives kinds × (modes − 1) × 4 plain, unsized formats.
        return Stream.of(ChannelType.values())
                .flatMap(k -> Stream.of(ScaleMode.values()).filter(m -> m != ScaleMode.UNKNOWN)
                .flatMap(m -> Stream.of(
                        new ImageFormat2(k, m, false, false),
                        new ImageFormat2(k, m, false, true),
                        new ImageFormat2(k, m, true, false),
                        new ImageFormat2(k, m, true, true))));
    }

    public boolean isProjected() {
        return getProjection() != CubeFace.PANORAMIC;
    }

    public boolean isUnsized() {
        // isUnsized accepts any pair at or below zero, while hasSize is false only for exactly -1
        // and -1, so width 0 and height 0 count both as unsized and as having a size.
        return getWidth() <= 0 && getHeight() <= 0;
    }

    public String getSizeSuffix() {
        return "";
    }

    public boolean isMipmapMulti() {
        return getMode() == ScaleMode.MIPMAP_MULTI;
    }

    public boolean isSizedNonMipmap() {
        // Always false for a plain format; SizedImageFormat overrides it.
        return false;
    }

    public boolean hasSize() {
        if(getWidth() == -1 && getHeight() == -1) {
            return false;
        }
        return true;
    }

    public SizedImageFormat withSize(int width, int height) {
        // Attaches the size with the PANORAMIC face; SizedImageFormat overrides this to keep its
        // own projection.
        return withSize(CubeFace.PANORAMIC, width, height);
    }

    public SizedImageFormat withSize(@NotNull CubeFace face, int width, int length) {
        // Builds a SizedImageFormat from this format's four base fields plus the given face and
        // size; a width or height above 127 is rejected there.
        return new SizedImageFormat(this, face, width, length);
    }

    /** This format with its size and projection (keepSize) or as the plain format without them. */
    public ImageFormat2 variant(boolean keepSize) {
        // A plain ImageFormat2 is returned unchanged for either argument; only a subclass instance
        // with keepSize false is copied down to its base fields.
        return keepSize || getClass() == ImageFormat2.class ? this : new ImageFormat2(this);
    }

    public boolean isPlainColor() {
        return isColor() && !isAltFlag() && !isExtraFlag();
    }

    public boolean isColor() {
        return getKind() == ChannelType.COLOR;
    }

    public boolean isDepth() {
        return getKind() == ChannelType.DEPTH;
    }

    public static ImageFormat2 fromBytes(byte type, byte mode) {
       // The two bytes become the width and height of a sized copy of COLOR_MIPMAP with the
       // PANORAMIC face, so negative bytes stay negative, and -1 with -1 gives a mipmap format
       // with no size.
       return COLOR_MIPMAP.withSize((int) type, (int) mode);
    }

    /**
     * Filled once by the static block below, and read by toString for the flag labels.
     */
    private static final String[] labels;

    static {
        // Decodes the packed label strings
        String[] decoded = new String[2];
        // The block walks packed in chunks: the first chunk is chunkLength characters long, and
        // each later chunk's length is the character just before it. Every character is XORed with
        // 43 XOR a key that cycles through seven values by position within the chunk, and each
        // chunk becomes the next interned entry.
        int count = 0;
        String packed = "";
        int packedLength = packed.length();
        char chunkLength = 4;
        int pos = -1;
        java.util.Arrays.fill(decoded, "");
        // The loop runs only when packed has characters; otherwise every entry keeps the value set
        // by Arrays.fill.
        if (packed.length() > 0)
        while (true) {
            pos++;
            // substring throws if a chunk length runs past the end of packed.
            char[] chars = packed.substring(pos, pos + chunkLength).toCharArray();
            int index = 0;
            do {
                int key;
                switch (index % 7) {
                    case 0:
                        key = 57;
                        break;
                    case 1:
                        key = 70;
                        break;
                    case 2:
                        key = 92;
                        break;
                    case 3:
                        key = 24;
                        break;
                    case 4:
                        key = 124;
                        break;
                    case 5:
                        key = 52;
                        break;
                    default:
                        key = 17;
                        break;
                }
                chars[index] = (char) (chars[index] ^ (43 ^ key));
                index++;
            } while (index < chars.length);
            // count is not checked against the array size, so packed must hold no more chunks than
            // decoded has entries.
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
