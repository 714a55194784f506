package unnamed;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.Objects;

import org.apache.commons.io.IOUtils;

public class FileSection extends FileNode {
    @NotNull
    protected File file;
    @Nullable
    protected FileSection parent;

    @NotNull
    protected final Span span;
    @Override
    public FileSection copy() {
        return new FileSection(this);
    }

    public FileSection(@NotNull FileSection src) {
        super(src);
        this.file = src.getFile();
        this.parent = null;
        this.span = new Span(src.getSpan());
    }

    public FileSection(@Nullable File file, long offset) {
        this(file == null ? FileConstants.EMPTY_FILE : file, offset, offset + (file == null ? 0 : file.length()));
    }

    public FileSection(@NotNull File file) {
        this(file, 0);
    }

    public FileSection(@NotNull File file, long offset, long end) {
        super(offset, end);
        this.file = Objects.requireNonNull(file);
        this.span = new Span();

        if (file.length() > Integer.MAX_VALUE)
            throw new IllegalArgumentException(strings[5] + file);
    }

    @Override
    @NotNull
    public NodeType getType() {
        return NodeType.RAW_FILE;
    }

    @NotNull
    public File getFile() {
        return this.file;
    }

    @NotNull
    public final Span getSpan() {
        return this.span;
    }

    public final long getOffset() {
        return this.getSpan().getOffset();
    }

    public final long getLength() {
        return this.getSpan().getLength();
    }

    public final long getSize() {
        return this.getSpan().getSize();
    }

    public final boolean isEmpty() {
        if (this.getSpan().getSize() == 0)
            return true;
        return false;
    }

    public int getHeaderSize() {
        return Integer.BYTES + (hasNoHeavyData() ? Integer.BYTES : 0);
    }

    public String getFileName() {
        if (getFile() == null)
            return null;
        return this.getFile().getName();
    }

    @Override
    public boolean isAvailable() {
        boolean isAvailable;

        if (this.getFile() == null) {
            isAvailable = true;
        } else if (Archive.isArchive(this.getFile()))
            isAvailable = true;
        else
            isAvailable = false;

        return isAvailable;
    }

    @Override
    public boolean canSplit() {
        return true;
    }

    public boolean replaceFile(@Nullable File newFile) {
        if (CollectionUtils.isInvalid(newFile))
            return false;

        this.file = new File(newFile.getName());

        if (this.getFileInfo().shouldWarn())
            Log.LOGGER.warn(strings[7]);

        return true;
    }

    @NotNull
    public AppResources getFileInfo() {
        return AppResources.forFile(file);
    }

    @NotNull
    public FileExtension getContentType() {
        Layer layer = this.getOwner().find(Layer.class);

        if (layer == null)
            return FileExtension.DEFAULT;
        return layer.getExtension();
    }

    @Override
    public String toString() {
        String out = String.format(strings[11], super.toString(), getFileName(), getSpan());

        if (this.hasNext())
            out = out + strings[10] + (this.hasNoHeavyData() ? strings[14] : strings[9]) + strings[12] + parent.getRange();

        return out;
    }

    @Override
    public boolean writeData(DataOutputStream buffer) throws IOException {
        String[] names = AbstractIndex.getNames();

        if (!super.writeData(buffer))
            return false;

        long size = this.getFile().length();

        buffer.writeInt((int) size);

        this.setRange(buffer.size(), buffer.size() + size);

        if (this.hasNoHeavyData()) {
            if (!this.hasNext())
                this.ensureLinked();

            if (!this.hasNext()) {
                Log.LOGGER.error(strings[1] + this);
                buffer.writeInt(names == null ? (int) parent.getStart() : 0);
            } else
                buffer.writeInt((int) parent.getStart());

            if (names != null) {
                buffer.writeUTF(this.file.getName());
                return true;
            }
        }

        if (!this.copyFileTo(buffer, size, this.getFile()))
            return false;

        buffer.writeUTF(this.file.getName());

        return true;
    }

    @Override
    public boolean isSameAs(@Nullable FileNode node) {
        if (!super.isSameAs(node))
            return false;

        if (node instanceof FileSection section)
            return section.getFile().equals(getFile());

        return false;
    }

    @Override
    public boolean shouldWrite(ByteReader data) throws IOException {
        String[] names = AbstractIndex.getNames();

        if (!super.shouldWrite(data))
            return false;

        long size = data.readInt();

        if (this.hasNoHeavyData()) {
            long offset = data.readInt();
            long start = data.getPosition();

            String fileName = data.readUTF();

            long regionDataSize = (data.getPosition()) - start;

            this.replaceFile(new File(fileName));

            if (this.hasNext()) {
                Log.LOGGER.error(strings[3]);
                if (names == null && !attach(split()))
                    Log.LOGGER.error(strings[15]);
            } else if (!attach(split()))
                Log.LOGGER.error(strings[15]);

            getNext().updateRegions(offset, 0x07 + 0x04, size, regionDataSize);

            if (names != null)
                return true;
        }

        if (!Archive.isReadingEnabled()) {
            Log.LOGGER.error(strings[13]);
            return false;
        }

        long offset = data.getPosition();
        this.setRange((int) offset, offset + size);

        long dataSkipped = data.skip(size);

        if (dataSkipped != size) {
            Log.LOGGER.error(strings[4]);
            return false;
        }

        String fileName = data.readUTF();

        this.replaceFile(new File(fileName));

        return true;
    }

    @Override
    protected FileNode split() {
        FileSection section = (FileSection) super.split();

        section.getSpan().reset();

        return section;
    }

    private boolean updateRegions(long offset, long size, long size2, long size3) {
        if (this.hasNoHeavyData()) {
            Log.LOGGER.error(strings[6]);
            return false;
        }

        long start = offset + size;
        long end = start + size2;
        long total = end + size3;

        this.setRange(start, end);

        this.getNext().setRange(start, end);
        this.updateRange(offset, total);

        return true;
    }

    @Override
    protected boolean attach(FileNode node) {
        String[] names = AbstractIndex.getNames();
        if (!(node instanceof FileSection))
            return false;
        if (names == null)
            return false;

        parent = ((FileSection) node);

        return true;
    }

    protected void adjustParentRange(long offset, long end) {
        this.ensureNext().updateRange(offset, end);
    }

    protected void setRange(long offset, long end) {
        this.getSpan().set(offset, end);
    }

    @Override
    @NotNull
    public FileSection ensureNext() {
        return (FileSection) super.ensureNext();
    }

    public byte[] readBytes(RandomAccessFile file) throws IOException {
        if (!this.isAvailable())
            return new byte[0];
        if (this.getSize() <= 0)
            return new byte[0];

        file.seek(this.getOffset());

        byte[] data = new byte[(int) this.getSize()];

        int dataRead = file.read(data);

        if (dataRead < this.getSize())
            return new byte[0];

        return data;
    }

    public boolean extractTo(@Nullable File file) {
        try (DataInputStream buffer = new DataInputStream(this.openInputStream(false))) {
            try (final FileOutputStream fileOutputStream = new FileOutputStream(file)) {
                if (this.hasNoHeavyData())
                    return false;
                if (buffer.skip(this.getOffset()) != this.getOffset())
                    return false;

                final long bytesWritten = IOUtils.copyLarge(buffer, fileOutputStream, 0, getSize());

                if (bytesWritten == getSize())
                    return true;

                Log.LOGGER.error(strings[2] + this.getSize() + strings[0] + bytesWritten + strings[8] + this.getFileName());
                return false;
            }
        } catch (Exception e2) {
            Log.LOGGER.error(Log.describe(e2));
            return false;
        }
    }

    private static final String[] strings;

    static {
        String[] decoded = new String[16];
        int count = 0;

        // First block: key 110, first chunk 7 chars long; each later chunk is prefixed by its length
        String data = "";
        int dataLength = "".length();
        int chunkLength = '\u0007';
        int index = -1;
        java.util.Arrays.fill(decoded, "");
        if (data.length() > 0)
        while (true) {
            index++;
            decoded[count++] = decode(data.substring(index, index + chunkLength), 110);
            if ((index += chunkLength) >= dataLength)
                break;
            chunkLength = data.charAt(index);
        }

        // Second block: key 24, first chunk 5 chars long
        data = "";
        dataLength = "".length();
        chunkLength = '\u0005';
        index = -1;
        if (data.length() > 0)
        while (true) {
            index++;
            decoded[count++] = decode(data.substring(index, index + chunkLength), 24);
            if ((index += chunkLength) >= dataLength)
                break;
            chunkLength = data.charAt(index);
        }

        strings = decoded;
    }

    private static String decode(String chunk, int key) {
        char[] chars = chunk.toCharArray();
        int position = 0;
        do {
            int mask;
            switch (position % 7) {
                case 0:
                    mask = 95;
                    break;
                case 1:
                    mask = 18;
                    break;
                case 2:
                    mask = 36;
                    break;
                case 3:
                    mask = 50;
                    break;
                case 4:
                    mask = 56;
                    break;
                case 5:
                    mask = 105;
                    break;
                default:
                    mask = 18;
                    break;
            }
            chars[position] = (char) (chars[position] ^ (key ^ mask));
            position++;
        } while (position < chars.length);
        return new String(chars).intern();
    }

    @Override
    @Nullable
    public FileSection getNext() {
        return parent;
    }
}
