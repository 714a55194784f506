/*
 * A file section that holds a raw image: a SizedImageFormat tile, an offset and size within a
 * file, and optionally an ImageSource handler. Writing puts the tile, checked at 7 units, ahead of
 * the parent's data. Reading fills the tile before the parent's step runs. loadImage builds the
 * image on first call: it reads from the file at the offset when the section is available, and
 * otherwise asks the owning ViewLayer to resolve the tile. The result is kept in handler for later
 * calls.
 */
package unnamed;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import app.image.Buffer2;
import app.image.ImageSource;
import app.image.ResourceCache;

import java.awt.image.BufferedImage;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Objects;

public class RawImageLayer extends LabeledFileSection {

    /**
     * Null only after the no-argument constructor, until readTile assigns it; every other
     * constructor requires a non-null tile.
     */
    @Nullable
    SizedImageFormat tile;

    @Override
    public @NotNull NodeType getType() {
        return NodeType.RAW_IMAGE;
    }

    public RawImageLayer() {
        // EMPTY_FILE with zero offset and size stands for a layer with no file behind it.
        super(FileConstants.EMPTY_FILE, 0L, 0L);
    }

    public RawImageLayer(@NotNull SizedImageFormat tile, @Nullable ImageSource handler, long offset, long size) {
        // Without a handler the section points at EMPTY_FILE; with one, it points at the file of
        // the handler's path.
        super(
            handler == null
            ? FileConstants.EMPTY_FILE
            : handler.getPath().toFile(),
            offset, size
        );
        this.tile = Objects.requireNonNull(tile);
        // A null handler fails the instanceof test in setHandler, so handler stays unset and the
        // file chosen above is kept.
        setHandler(handler);
    }

    public RawImageLayer(@NotNull SizedImageFormat tile, long offset, long size) {
        this(tile, (ImageSource) null, offset, size);
    }

    public RawImageLayer(@NotNull SizedImageFormat tile) {
        this(tile, 0, 0);
    }

    public RawImageLayer(@NotNull RawImageLayer source) {
        super(source);
        // The new layer gets a new SizedImageFormat built from the source's tile, not the same
        // instance.
        tile = new SizedImageFormat(source.tile);
    }

    @Override
    public RawImageLayer copy() {
        return new RawImageLayer(this);
    }

    @Override
    public String toString() {
        // strings[0] is the format, filled with the parent's text and the tile.
        return String.format(strings[0], super.toString(), tile);
    }

    @Override
    public boolean writeData(DataOutputStream stream) throws IOException {
        // The tile is written first; if it does not report exactly 7, the parent's data is never
        // written and false is returned after logging.
        if (!writeTile(stream)) {
            Log.LOGGER.error(strings[3]);
            return false;
        }
        return super.writeData(stream);
    }

    @Override
    public int getHeaderSize() {
        // The 7 extra header units match the count that writeTile requires.
        return super.getHeaderSize() + 7;
    }

    @Override
    public boolean shouldWrite(ByteReader stream) throws IOException {
        // readTile's result is ignored: a null tile from readFrom is stored, and the outcome is
        // left to super.shouldWrite.
        readTile(stream);
        return super.shouldWrite(stream);
    }

    protected boolean writeTile(DataOutputStream stream) throws IOException {
        // Succeeds only when write reports exactly 7. A null tile, as after the no-argument
        // constructor, throws NullPointerException here.
        return tile.write(stream) == 7;
    }

    protected boolean readTile(ByteReader stream) throws IOException {
        tile = SizedImageFormat.readFrom(stream);
        return tile != null;
    }

    @Override
    protected @Nullable ImageSource getHandler() {
        // The cast depends on handler holding an ImageSource or null.
        return (ImageSource) this.handler;
    }

    @Override
    protected final boolean setHandler(Buffer2<?> handler) {
        // Any other Buffer2 type, including null, returns false and leaves both handler and file
        // unchanged; an accepted handler also moves file to the handler's path.
        if (handler instanceof ImageSource) {
            this.handler = handler;
            file = ((ImageSource) handler).getPath()
                                          .toFile();
            return true;
        }
        return false;
    }

    public @NotNull SizedImageFormat getTile() {
        return tile;
    }

    /** The image file type of the layer, from its file's extension (JPEG for a layer without a file of its own). */
    public ImageFormat getFileType() {
        // Both a missing file and an extension that forPath reports as UNKNOWN end up as JPG, so
        // this never returns UNKNOWN.
        ImageFormat type = file == null || file == FileConstants.EMPTY_FILE ? ImageFormat.UNKNOWN : ImageFormat.forPath(file.toPath());
        return type == ImageFormat.UNKNOWN ? ImageFormat.JPG : type;
    }

    /** Points the layer at the file its image is kept in from now on. */
    public void setFile(@NotNull java.io.File target) {
        // Only file changes; any handler already set stays as it is.
        this.file = Objects.requireNonNull(target);
    }

    public @Nullable ImageSource loadImage() throws IOException {
        // Once handler is set, it is returned with no further reading.
        if (this.handler == null) {
            if (this.isAvailable()) {
                // Try-with-resources closes the stream on every path, including the early null
                // return after a short skip.
                try (InputStream is = openInputStream(false)) {
                    // InputStream.skip may skip fewer bytes than asked. In that case null is
                    // returned and handler stays unset, so a later call tries again.
                    if (is.skip(getOffset()) != getOffset()) {
                        return null;
                    }

                    BufferedImage bi = ColorUtil.readImage(is);
                    this.handler = ResourceCache.registry.loadImage(bi);
                } catch (Exception ex) {
                    Log.LOGGER.error(Log.formatException(ex));
                }
            } else {
                Log.LOGGER.debug(strings[1]);
                // With no ViewLayer found through the owner, an error is logged and null is
                // returned; otherwise the owner's resolution of this tile becomes the handler.
                ViewLayer ownerLayer = getOwner()
                                             .find(ViewLayer.class);
                if (ownerLayer != null) {
                    handler = ownerLayer.resolve(getTile());
                } else {
                    Log.LOGGER.error(strings[2]);
                }
            }
        }
        return (ImageSource) handler;
    }

    /**
     * Four texts used as the toString format and as log messages, assigned in the static block
     * below.
     */
    private static final String[] strings;

    // Decodes the string table when the class is loaded.
    static {
        String[] decoded = new String[4];
        int count = 0;
        String encoded = "";
        int encodedLength = ""
                .length();
        char chunkLength = '\f';
        int position = -1;
        java.util.Arrays.fill(decoded, "");
        outer: while (true) {
            if (encoded.length() == 0) { strings = decoded; break outer; }
            int key = 120;
            position++;
            String chunk = encoded.substring(position, position + chunkLength);
            int mode = -1;
            while (true) {
                int currentMode = mode;
                char[] buffer = chunk.toCharArray();
                int remaining = buffer.length;
                int charIndex = 0;
                int currentKey = key;
                int checkNext;
                if (remaining <= 1) {
                    checkNext = 0;
                } else {
                    checkNext = 1;
                }
                while (true) {
                    if (checkNext != 0) {
                        if (remaining <= charIndex) {
                            String value = new String(buffer).intern();
                            switch (currentMode) {
                                case 0:
                                    decoded[count++] = value;
                                    if ((position += chunkLength) < encodedLength) {
                                        chunkLength = encoded.charAt(position);
                                        break;
                                    }
                                    strings = decoded;
                                    break outer;
                                default:
                                    decoded[count++] = value;
                                    if ((position += chunkLength) < encodedLength) {
                                        chunkLength = encoded.charAt(position);
                                        continue outer;
                                    }
                                    encoded = "";
                                    encodedLength = ""
                                            .length();
                                    chunkLength = ';';
                                    position = -1;
                                    break;
                            }
                            key = 51;
                            position++;
                            chunk = encoded.substring(position, position + chunkLength);
                            mode = 0;
                            break;
                        }
                        checkNext = 0;
                        continue;
                    }
                    int xorKey = currentKey;
                    int targetIndex = charIndex;
                    while (true) {
                        char original = buffer[targetIndex];
                        int mask;
                        switch (charIndex % 7) {
                            case 0:
                                mask = 90;
                                break;
                            case 1:
                                mask = 14;
                                break;
                            case 2:
                                mask = 115;
                                break;
                            case 3:
                                mask = 3;
                                break;
                            case 4:
                                mask = 46;
                                break;
                            case 5:
                                mask = 10;
                                break;
                            default:
                                mask = 88;
                                break;
                        }
                        buffer[targetIndex] = (char) (original ^ (xorKey ^ mask));
                        charIndex++;
                        if (currentKey != 0) {
                            checkNext = 1;
                            break;
                        }
                        xorKey = currentKey;
                        targetIndex = currentKey;
                    }
                }
            }
        }
    }
}
