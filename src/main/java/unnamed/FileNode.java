/*
 * Base type for nodes that cover a byte range of a file, kept in a mutable Span, and that reach
 * the file itself through the owning HierarchyNode's linked node. A node can be paired with a
 * counterpart through split and attach, or through ensureLinked and findNext. The counterpart is
 * picked because it differs in whether a heavy-data ancestor exists, and that answer is cached in
 * cacheFlag. Output goes through writeTo or serialize, and each one brackets the bytes it emits
 * with the range's beginTransfer and endTransfer calls. Subclasses supply the type and copy, and
 * may override writeData, shouldWrite, canSplit, getNext and attach.
 */
package unnamed;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.nio.channels.Channels;

import org.apache.commons.io.IOUtils;

public abstract class FileNode implements Copyable {

    @Deprecated
    @Nullable protected HierarchyNode owner;
    /**
     * Null means the answer has not been worked out yet; hasNoHeavyData fills it on first use once
     * an owner exists, and setCacheFlag overwrites it directly.
     */
    @Nullable protected Boolean cacheFlag;
    /**
     * The reference is final but its bounds change through updateRange, replaceRange, extendBy and
     * the transfer calls; getRange returns this same object, so a caller that changes it changes
     * this node.
     */
    @NotNull protected final Span range;

    //--//

    public FileNode(long start, long end) {
        this.range = new Span(start, end);
    }

    public FileNode() {
        this(0, 0);
    }

    public FileNode(@NotNull Span r) {
        this(r.getStart(), r.getEnd());
    }

    public FileNode(@NotNull FileNode fn) {
        this(fn.getRange());
    }

    @Override
    public abstract FileNode copy();

    @Deprecated
    public boolean setOwner(@Nullable HierarchyNode o) {
        if (o != null && !(o instanceof HierarchyNode)) return false;

        // The previous owner is released only when it differs from the new one, so setting the
        // same owner again does not release it.
        if (this.owner != null && this.owner != o) this.owner.release();
        this.owner = o;

        return true;
    }

    @Deprecated
    @Nullable
    public HierarchyNode getOwner() {
        return this.owner;
    }

    @Deprecated
    public boolean hasOwner() {
        return this.owner != null;
    }

    @Deprecated
    @Nullable
    public HierarchyNode getOwnerNode() {
        // Returns the owner's parent rather than the owner; findNext starts its search from this
        // node.
        return this.hasOwner() ? this.getOwner().getParent() : null;
    }

    public boolean detachOwner(HierarchyNode owner) {
        // Only the exact current owner, compared by reference, can detach; the owner's link back
        // to this node is cleared before the field is nulled.
        if (owner != null && this.owner != null && this.owner == owner) {
            this.owner.setNode(null);
            this.owner = null;
            return true;
        }

        return false;
    }

    @NotNull
    public abstract NodeType getType();

    public String getTypeName() {
        return this.getType().name();
    }

    /** Whether the other node stands for the same data: same type and same range. */
    public boolean isSameAs(@Nullable FileNode node) {
        return node != null && node.getType() == this.getType() && node.getStart() == this.getStart() && node.getEnd() == this.getEnd();
    }

    @Override
    public String toString() {
        // The format string receives the type, start, end and size, in that order.
        return String.format(sz[6], this.getType().toString(), this.getRange().getStart(), this.getRange().getEnd(), this.getRange().getSize());
    }

    public final boolean updateRange(long start, long end) {
        this.range.set(start, end);
        return true;
    }

    public final boolean replaceRange(@NotNull Span r) {
        this.range.set(r);
        return true;
    }

    @NotNull
    public final Span getShiftedRange() {
        // Starts the header size before the range start; for example, a range of 100..200 with a
        // header size of 8 gives 92..200.
        return new Span(
            this.getDataStart(),
            this.range.getEnd()
        );
    }

    public final long getDataStart() {
        return this.range.getStart() - this.getType().getHeaderSize();
    }

    public final boolean updateDataRange(long start, long end) {
        // Subtracts the header size from the given start before storing it; with a header size of
        // 8, updateDataRange(100, 200) stores 92..200.
        this.range.set(start - this.getType().getHeaderSize(), end);
        return true;
    }

    @NotNull
    public final Span getRange() {
        return this.range;
    }

    public final long getStart() {
        return range.getStart();
    }

    public final long getEnd() {
        return range.getEnd();
    }

    public long getSize() {
        return range.getSize();
    }

    public boolean isEmpty() {
        return range.getSize() == 0;
    }

    protected void extendBy(long size) {
        // Keeps the start and moves the end to start plus size; start 40 with size 10 gives
        // 40..50.
        this.range.set(this.getStart(), this.getStart() + size);
    }

    public File getFile() {
        // Goes through the owner to its linked node, so both must be present.
        return this.getOwner().getLinkedNode().getFile();
    }

    public File getRawFile() {
        return this.getOwner().getLinkedNode().getRawFile();
    }

    public boolean isAvailable() {
        return this.getOwner().getLinkedNode().isAvailable();
    }

    public boolean canSplit() {
        return false;
    }

    public boolean hasNext() {
        return this.getNext() != null;
    }

    public final void setCacheFlag(boolean f) {
        this.cacheFlag = f;
    }

    @Nullable
    public FileNode getNext() {
        return null;
    }

    protected boolean attach(@Nullable FileNode fn) {
        return false;
    }

    @Nullable
    protected FileNode split() {
        // The base canSplit is false, so split returns null unless a subclass allows splitting.
        if (this.canSplit() == false) return null;

        FileNode fn = this.copy();
        // The copy gets the opposite heavy-data answer from this node, which puts it on the other
        // side of hasDifferentWritable.
        fn.setCacheFlag(this.hasNoHeavyData() == false);
        // The copy links back to this node before its range is normalized.
        fn.attach(this);
        fn.getRange().normalize();
        return fn;
    }

    @Nullable
    public FileNode ensureNext() {
        if (this.hasNext() == false) {
            // When split returns null, attach receives null; with the base split and attach this
            // leaves no next node, and null is returned.
            this.attach(this.split());
        }

        return this.getNext();
    }

    public RandomAccessFile openRandomAccess() throws FileNotFoundException {
        return new RandomAccessFile(this.getFile(), "r");
    }

    public boolean hasNoHeavyData() {
        if (this.cacheFlag == null) {
            // With no owner the method answers true without caching it, so a lookup still happens
            // once an owner is set later.
            if (this.hasOwner() == false) {
                return true;
            }

            this.cacheFlag = this.getOwner().findAncestorOfType(NodeType.ALLNODE_HEAVY_DATA) == null;
        }

        return this.cacheFlag;
    }

    @Nullable
    public BindingFactory getStore() {
        return null;
    }

    protected final boolean writeTo(ByteReader out) throws IOException {

        // The transfer opens at the reader's current position and closes at its position after
        // shouldWrite; a false result is only logged, and the transfer is still closed and
        // onAfterWrite still runs.
        this.range.beginTransfer(out.position());
        if (this.shouldWrite(out) == false) {
            Log.LOGGER.error(new StringBuilder(sz[1]).append(this.toString()).toString());
        }
        this.range.endTransfer(out.position());
        this.onAfterWrite();
        return true;
    }


    protected void onAfterWrite() {
    }

    public boolean writeData(DataOutputStream out) throws IOException {
        return true;
    }

    public boolean shouldWrite(ByteReader out) throws IOException {
        return true;
    }

    public final boolean serialize(DataOutputStream out) throws IOException {
        // writeData fills an in-memory buffer first so that its length is known before anything
        // reaches out; 2400 is only the starting capacity.
        ByteArrayOutputStream buf = new ByteArrayOutputStream(2400);
        DataOutputStream tmp = new DataOutputStream(buf);

        //  pre serialization the file data

        if (this.writeData(tmp) == false) return false;

        //  write the length of the recorded content to the output stream
        out.writeInt(tmp.size());

        //  finishes with writing the recorded content
        this.range.beginTransfer(out.size());
        // The transfer covers only the content and not the 4-byte length prefix; with 10 content
        // bytes and out at size 0, the prefix takes 0..4 and the transfer runs from 4 to 14.
        buf.writeTo(out);
        this.range.endTransfer(out.size());

        return true;
    }

    //--//

    @Nullable
    protected InputStream openInputStream(boolean setOffset) throws IOException {
        // Returns null instead of throwing when there is no file.
        if (CollectionUtils.isNullOrEmpty(this.getFile()))
            return null;

        FileInputStream fs = new FileInputStream(this.getFile());
        if (setOffset) {
            long ofs = this.getStart();
            // Returns null when fewer than getStart bytes could be skipped, for example when the
            // file is shorter than the range start.
            if (fs.skip(ofs) != ofs) return null;
        }
        return fs;
    }

    @NotNull
    protected InputStream openStream(@NotNull RandomAccessFile fs) throws IOException {
        // The channel is positioned at the range start, so reading begins at this node's first
        // byte.
        return Channels.newInputStream(fs.getChannel().position(this.getStart()));
    }

    public InputStream openContentStream() throws IOException {
        return openStream(this.openRandomAccess());
    }

    //--//

    public boolean copyFileTo(@NotNull DataOutputStream tmp, long fileSize, @Nullable File ibFile) {

        //  copy the given file's content into the stream

        if (CollectionUtils.isNullOrEmpty(ibFile) || new File("").equals(ibFile)) {
            // Reached for a null or empty file, or for a File with an empty path.
            Log.LOGGER.error(sz[5] + ibFile);
            return false;
        }

        try ( FileInputStream ibFileStream = new FileInputStream(ibFile)) {

            // Copies at most fileSize bytes starting at offset 0; a shorter file gives a smaller
            // count, which is logged and reported as false.
            long copied = IOUtils.copyLarge(ibFileStream, tmp, 0, fileSize);
            if (copied != fileSize) {
                Log.LOGGER.error(new StringBuilder(sz[0]).append(fileSize).append(
                    sz[7]).append(copied).append(sz[8]).append(ibFile).toString());
                return false;
            }

        } catch (Exception e) {
            // Any exception, including one from opening the file, is logged and turned into false
            // instead of being thrown.
            Log.LOGGER.error(Log.traceOf(e));
            return false;
        }

        return true;
    }

    //--//

    public boolean hasDifferentWritable(@Nullable FileNode other) {
        if (other == null) return false;
        // The XOR is true only when exactly one of the two nodes lies under a heavy-data ancestor.
        return other.hasNoHeavyData() ^ this.hasNoHeavyData();
    }

    public FileNode findChild(@NotNull HierarchyNode owner, SearchMode mode) {
        // Returns the first node, in the given search order, whose heavy-data answer differs from
        // this node's.
        return owner.findFirst((other) -> {
            return this.hasDifferentWritable(other.getNode());
        }, mode);
    }

    public FileNode ensureLinked() {
        // A node that is already linked is returned without a new search.
        if (this.hasNext()) return this.getNext();

        this.attach(this.findNext());
        // Attaching back from the found node makes the link two-way; if this node's attach does
        // not set a next node, null is returned.
        if (this.hasNext()) this.getNext().attach(this);
        return this.getNext();
    }

    @Nullable
    public FileNode findNext() {
        HierarchyNode owner = this.getOwnerNode();
        if (owner == null) {
            return null;
        }

        // A direct heavy-data child of the owner's parent is required; without one, an error is
        // logged and null is returned.
        HierarchyNode heavy = owner.findOfType(NodeType.ALLNODE_HEAVY_DATA, SearchMode.CHILD_DIRECT);
        if (heavy == null) {
            Log.LOGGER.error(sz[4]);
            return null;
        }

        HierarchyNode group = heavy;
        // Nodes without a heavy-data ancestor search inside the heavy-data group, and nodes with
        // one search under the first LOCATOR found depth-first, so the counterpart comes from the
        // other side.
        if (this.hasNoHeavyData() == false) {
            group = owner.findOfType(NodeType.LOCATOR, SearchMode.DFS);
            if (group == null) {
                Log.LOGGER.error(new StringBuilder(sz[3]).append(this).toString());
                return null;
            }
        }

        FileNode slave = this.findChild(group, SearchMode.DFS);
        if (slave == null) {
            Log.LOGGER.error(new StringBuilder(sz[2]).append(this.getTypeName()).toString());
            return null;
        }

        return slave;
    }

    //--//

    private final static String sz[] = new String[9];
    static {
        // Every slot is first set to the empty string, so entries the loop does not reach are
        // still non-null; each segment's length comes from the character after the previous
        // segment, and its characters are XORed with key ^ mask, with mask cycling by position mod
        // 7.
        String[] buf = sz;
        int count = 0;
        String data = "";
        int len = data.length();
        char step = 31;
        setKeyTable(null);
        int bi = -1;
        java.util.Arrays.fill(sz, "");
        if (data.length() > 0)
        outer:
        while (true) {
            int key = 92;
            String sub = data.substring(++bi, bi + step);
            int phase = -1;
            while (true) {
                char[] arr = sub.toCharArray();
                int pos = 0;
                do {
                    int mask;
                    switch (pos % 7) {
                        case 0:
                            mask = 22;
                            break;
                        case 1:
                            mask = 41;
                            break;
                        case 2:
                            mask = 92;
                            break;
                        case 3:
                            mask = 73;
                            break;
                        case 4:
                            mask = 111;
                            break;
                        case 5:
                            mask = 31;
                            break;
                        default:
                            mask = 92;
                    }
                    arr[pos] = (char) (arr[pos] ^ (key ^ mask));
                    pos++;
                } while (arr.length > pos);
                String text = new String(arr).intern();
                switch (phase) {
                    case 0:
                        buf[count++] = text;
                        if ((bi += step) < len) {
                            step = data.charAt(bi);
                            break;
                        }
                        break outer;
                    default:
                        buf[count++] = text;
                        if ((bi += step) < len) {
                            step = data.charAt(bi);
                            continue outer;
                        }
                        data = "";
                        len = data.length();
                        step = 7;
                        bi = -1;
                        break;
                }
                // After the first source is used up, the loop moves to a second source with key 36
                // and an initial step of 7.
                key = 36;
                sub = data.substring(++bi, bi + step);
                phase = 0;
            }
        }
    }

    /**
     * Static, so it is shared by all nodes; the static block sets it to null through setKeyTable.
     */
    private static int[] keyTable;
    public static void setKeyTable(int[] data) { keyTable = data; }
    public static int[] getKeyTable() { return keyTable; }
}
