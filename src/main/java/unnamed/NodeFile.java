/*
 * Base class for a binary file format made of typed, length-prefixed nodes, which it reads from
 * and writes to. The file starts with a magic value and a node count; each node is a short type
 * code, an int size and a payload. Reading and writing share one running position, `bytesRead`.
 * While reading or writing, each node's type and byte span is recorded as a child of the `root`
 * tree, and offset and checksum checks later look nodes up there. `readFrom` picks a reading path
 * from `layoutMode`, and `seekNodes` walks nodes until it reaches `endOffset`. Files split into
 * several blocks are handled with `blockIndex`, `blockCount` and the `offsets` list, and each
 * block is checked with a CRC32 over the bytes between the checksum begin and end nodes.
 */
package unnamed;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import app.math.Matrix4Store;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.function.Consumer;
import java.util.zip.CRC32;
import java.util.zip.Checksum;

/**
 * Subclasses supply the payload of type T, the block files, the body reader and the heavy-data
 * writer. This class owns the node framing, block bookkeeping and checksum handling around them.
 */
public abstract class NodeFile<T>
{
   private static final String[] STR;

   /**
    * Fills the 52-slot table `STR` that every log message and format string indexes into. Each
    * slot starts as an empty string and is replaced only when a packed data string is present.
    */
   static
   {
      String[] strings = new String[52];
      int count = 0;
      String data = "";
      int dataLength = "".length();
      int partLength = 38;
      int index = -1;
      int key = 122;
      boolean lastData = false;
      Arrays.fill(strings, "");
      // The decoding loop runs only when the packed data is non-empty. Each pass cuts out one part
      // of `partLength` chars, decodes it and interns the result into the next slot.
      if (data.length() > 0)
      while(true)
      {
         index++;
         char[] chars = data.substring(index, index + partLength).toCharArray();
         int pos = 0;
         // each char is xored with the key and a mask cycling over seven values
         do
         {
            int mask;
            switch(pos % 7)
            {
               case 0:
                  mask = 45;
                  break;
               case 1:
                  mask = 103;
                  break;
               case 2:
                  mask = 112;
                  break;
               case 3:
                  mask = 109;
                  break;
               case 4:
                  mask = 19;
                  break;
               case 5:
                  mask = 84;
                  break;
               default:
                  mask = 99;
                  break;
            }
            chars[pos] = (char)(chars[pos] ^ (key ^ mask));
            pos++;
         }
         while(pos < chars.length);
         strings[count++] = new String(chars).intern();
         // After a part, the char that follows gives the length of the next part. When the first
         // data string runs out, the loop switches once to a second string with its own key and
         // starting length, and `lastData` ends the loop after that string.
         if((index += partLength) < dataLength)
         {
            partLength = data.charAt(index);
            continue;
         }
         if(lastData)
         {
            break;
         }
         data = "";
         dataLength = "".length();
         partLength = 25;
         index = -1;
         key = 116;
         lastData = true;
      }
      STR = strings;
   }

   /**
    * 2 GiB, or 2147483648 bytes. The `L` suffixes keep the product in long arithmetic, because the
    * same product in int would overflow.
    */
   public static final long LIMIT_2G = 2 * 1024L * 1024L * 1024L;
   public long getFileLimit()
   {
      return  LIMIT_2G;
   }

   public static final int MAGIC = 0x4D534F01;
   public static int getMagic()
   {
      return MAGIC;
   }
   public static final float RESOLUTION = .002f;
   public float getResolution()
   {
      return RESOLUTION;
   }
   /**
    * Keeps only the lowest 8 bits of the magic value.
    */
   public byte getMagicByte()
   {
      return (byte)(getMagic() & 0xff);
   }
   /**
    * Fills the `STR[10]` format with the magic byte and the resolution, and `getSignature`
    * prefixes the result.
    */
   public String describe()
   {
      return String.format(
         STR[10], getMagicByte(), getResolution());
   }
   public String getSignature()
   {
      return STR[2] + describe();
   }

   /**
    * Set once by the constructor. The `isActive` and `isInactive` pair read it.
    */
   protected boolean active = true;

   public boolean isActive()
   {
      return active;
   }

   public boolean isInactive()
   {
      return !isActive();
   }

   @NotNull
   public final Class<T> dataType;
   private Path currentPath;
   public Path getCurrentPath()
   {
      return currentPath;
   }
   protected File currentFile;
   /**
    * Index of the block being read or written. Kept as a short because it is written to and read
    * from the file as a 2-byte field in the `FILE_IND_COUNT` node.
    */
   public short blockIndex;
   /**
    * Total number of blocks. `readBlockHeader` adopts the stored value only while this is still
    * zero or negative.
    */
   public int blockCount;
   public int headerSize;
   /**
    * Payload size of the node most recently reached by `seekNodes`. `readNodeValue` relies on it
    * to know how many bytes to read or skip.
    */
   public int nodeSize;
   @Deprecated
   public long bytesRead;
   public long heavyDataSize;
   /**
    * Position just past the last node recorded. `seekNodes` stops once `bytesRead` reaches it.
    */
   public long endOffset;
   /**
    * Bytes accumulated in the current block. `isDirty` appends this to `offsets` and then resets
    * it.
    */
   public long blockLength = 0;
   protected int blockType = 0;
   public long firstOffset = 0;
   public long lastOffset = 0;
   public DataInputStream input;
   public File blockFile;
   /**
    * Starts with a single 0, then takes one (length, type) pair per closed block. The list
    * therefore reads 0, len0, type0, len1, type1 and so on.
    */
   protected List<Long> offsets;

   protected int currentIndex = -1;
   protected NodeInfo settings;
   protected LayoutMode layoutMode = LayoutMode.UNDEFINED;
   public int counter = 0;

   /**
    * When true, `saveToFile` goes on to the checksum checks; when false it returns right after
    * reading the nodes. `readBlock` sets it when a checksummed index node is present.
    */
   public boolean dirty = false;
   /**
    * `refreshLoadedTime` holds the saved time, despite its name. `getSavedTime` and `setSavedTime`
    * read and write it.
    */
   protected long startTime = 0,
      loadedTime = 0,
      refreshLoadedTime = 0;

   protected String title = STR[12];

   protected long elapsed = 0;
   /**
    * Never null: `setProgressListener` puts a no-op in place of null, so `setProgress` can always
    * call it.
    */
   protected Consumer<Float> progressListener = f -> {};
   private float progress = 0;
   public long getFirstOffset()
   {
      return firstOffset;
   }
   public long getLastOffset()
   {
      return lastOffset;
   }
   public List<Long> getOffsets()
   {
      return offsets;
   }
   @NotNull
   protected final HierarchyNode root;

   protected NodeFile(Class<T> dataType, boolean active, NodeInfo settings)
   {
      this.dataType = dataType;
      this.active = active;
      this.settings = settings;
      // The root payload is a `RootData`, and `getRootData`, `getEmptyData` and `getLayerContext`
      // all cast or navigate from it.
      root = new HierarchyNode(null, new RootData());
      bytesRead = 0;
      heavyDataSize = 0;
      blockIndex = 0;
      input = null;
   }
   public void resetStartTime()
   {
      startTime = System.currentTimeMillis();
   }
   /**
    * Leaves exactly one 0 in the list so that block pairs can be appended after it, and moves back
    * to block 0.
    */
   public void resetOffsets()
   {
      if(offsets == null)
      {
         offsets = new ArrayList<>();
      }
      else
      {
         offsets.clear();
      }
      offsets.add(0L);
      blockIndex = 0;
   }
   /**
    * Reads the entries at indices 2i and 2i+2 of `offsets`. For block 1, for example, that is
    * entries 2 and 4. Both values are narrowed to int.
    */
   public Encoding getCurrentRange()
   {
      int start = getOffsets().get(2 * blockIndex).intValue(),
         end = getOffsets().get(2 * blockIndex + 2).intValue();
      return new Encoding(start, end);
   }
   /**
    * Returns the entry at index 2i+1. Given how `isDirty` appends pairs, that is the length
    * recorded for block i.
    */
   public long getEntryOffset(int index)
   {
      return getOffsets().get(2 * index + 1);
   }
   public File getFile()
   {
      return currentFile;
   }
   /**
    * When `load` is true, the file's parent folder is opened, and that sets `currentPath`. The
    * file itself is not parsed here.
    */
   public void setFile(@NotNull File file, boolean load)
   {
      currentFile = file;
      if(load)
      {
         open(file.toPath().getParent(), false);
      }
   }
   public NodeInfo getSettings()
   {
      return settings;
   }
   public void setSettings(NodeInfo settings)
   {
      this.settings = settings;
   }
   public LayoutMode getLayoutMode()
   {
      return layoutMode;
   }
   public void setLayoutMode(LayoutMode layoutMode)
   {
      this.layoutMode = layoutMode;
   }
   public String getTitle()
   {
      return title;
   }
   public void setTitle(String title)
   {
      this.title = title;
   }
   public float getProgress()
   {
      return progress;
   }
   public void setProgress(float p)
   {
      progress = p;
      progressListener.accept(p);
   }
   public void setStartTime(long startTime)
   {
      this.startTime = startTime;
   }
   public long computeElapsed()
   {
      elapsed = System.currentTimeMillis() - startTime;
      return elapsed;
   }
   /**
    * Stores `startTime` after rounding by `DateUtils`, and returns the stored value.
    */
   public long refreshLoadedTime()
   {
      setLoadedTime(DateUtils.roundMillis(startTime));
      return loadedTime;
   }
   public long refreshSavedTime()
   {
      setSavedTime(DateUtils.roundMillis(startTime));
      // Returns the field that `setSavedTime` has just written.
      return refreshLoadedTime;
   }
   public long getLoadedTime()
   {
      return loadedTime;
   }
   public void setLoadedTime(long loadedTime)
   {
      this.loadedTime = loadedTime;
   }
   public long getSavedTime()
   {
      return refreshLoadedTime;
   }
   public void setSavedTime(long savedTime)
   {
      this.refreshLoadedTime = savedTime;
   }
   /**
    * Copies offsets, elapsed time, load time, layout and modified date from another file, and sets
    * the other file's root payload on this root. A null argument is ignored.
    */
   protected void copyFrom(NodeFile<T> nodeFile)
   {
      if(nodeFile != null)
      {
         firstOffset = nodeFile.firstOffset;
         lastOffset = nodeFile.lastOffset;
         setElapsed(nodeFile.getElapsedCreated());
         getRoot().setPayload(nodeFile.getRoot().getPayload());
         loadedTime = nodeFile.loadedTime;
         layoutMode = nodeFile.layoutMode;
         setModifiedDate(nodeFile.getModifiedDate());
      }
   }
   public abstract T getData();
   public abstract void setData(T data);
   protected boolean isDataEmpty()
   {
      return getData() == null;
   }
   @NotNull
   public EmptyData getEmptyData()
   {
      return RootData.emptyData(getRoot());
   }
   @NotNull
   public LayerContext getLayerContext()
   {
      return (LayerContext)RootData.layerNode(getRoot()).getPayload();
   }
   @NotNull
   public HierarchyNode getRoot()
   {
      return root;
   }
   @Nullable
   public HierarchyNode findTocNode()
   {
      return getRoot().findChild(NodeType.TOC, SearchMode.CHILD_DIRECT);
   }
   @NotNull
   public final RootData getRootData()
   {
      return (RootData)root.getPayload();
   }
   /**
    * Counts the 8 header bytes in `bytesRead` so that the running position matches `out.size()`
    * when `writeNode` checks it.
    */
   protected void writeHeader(DataOutputStream out, int nodeCount)
      throws IOException
   {
      out.writeInt(getMagic());
      out.writeInt(nodeCount);
      bytesRead += 2 * Integer.BYTES;
   }
   /**
    * Rejects a stream whose first int is not this class's magic value, then returns the node count
    * that follows it.
    */
   protected int readHeader(DataInputStream in)
      throws IOException
   {
      int magic = in.readInt();
      if(magic != getMagic())
      {
         throw new IOException(STR[20] + getMagic() + STR[40] + magic);
      }
      int nodeCount = in.readInt();
      bytesRead += 2 * Integer.BYTES;
      return nodeCount;
   }
   public static void writeNodeType(DataOutputStream out, @NotNull NodeType type)
      throws IOException
   {
      out.writeShort(type.getCode());
   }
   public static NodeType readNodeType(DataInputStream in)
      throws IOException
   {
      return NodeType.fromCode(in.readShort());
   }
   /**
    * Records the node's span, starting just after its 6-byte type and size prefix. When
    * `skipContent` is true, the payload is skipped and `bytesRead` moves to the node's end.
    * Otherwise `bytesRead` stays at the payload start so the caller can read it. An undefined type
    * is logged but still recorded.
    */
   protected boolean readNode(DataInputStream in, boolean skipContent)
      throws IOException
   {
      NodeType type = readNodeType(in);
      if(type == NodeType.UNDEFINED)
      {
         Log.LOGGER.error(STR[32]);
         Log.LOGGER.error(STR[30] + getRoot());
      }
      int length = in.readInt();
      //end of type & length
      bytesRead += Short.BYTES + Integer.BYTES;
      long end = bytesRead + length;
      getRoot().addPayload(new TypedFileNode(type, bytesRead, end));
      if(skipContent)
      {
         skipBytes(in, length);
         bytesRead = end;
      }
      endOffset = end;
      return true;
   }
   protected NodeType seekNode(ByteReader in, NodeType goal)
      throws IOException
   {
      return seekNodes(in, false, goal);
   }
   protected NodeType seekAnyNode(ByteReader in, NodeType... goals)
      throws IOException
   {
      return seekNodes(in, true, goals);
   }
   /**
    * Walks nodes from `bytesRead` to `endOffset`. With `anyValue` false, it returns on the first
    * match with `bytesRead` at the payload start and the payload unread. With `anyValue` true,
    * each match is decoded through `readNodeValue`, and the walk goes on to the end. It then
    * returns the type of the last node read, which may not be a goal. It throws if no goal was
    * found, or if a matched payload cannot be decoded.
    */
   protected NodeType seekNodes(ByteReader in, boolean anyValue, NodeType... goals)
      throws IOException
   {
      List<NodeType> read = new ArrayList<>(goals.length);
      NodeType value = null;
      // A null `input` ends the walk at once. For a non-null input, `endOffset` must already cover
      // the nodes to be scanned.
      while(input != null && bytesRead < endOffset)
      {
         value = readNodeType(in);
         nodeSize = NodeType.readSize(in);
         bytesRead += Short.BYTES + Integer.BYTES;
         boolean read1 = false;
         for(NodeType goal : goals)
         {
            if(value == goal)
            {
               read.add(value);
               read1 = true;
               if(!anyValue)
               {
                  return value;
               }
               if(!readNodeValue(in, goal))
               {
                  throw new IOException(STR[47] + goal);
               }
               break;
            }
         }
         if(!read1)
         {
            skipBytes(in, nodeSize);
         }
         // Every node, matched or skipped, moves the position by its payload size. The position
         // then stays in step with the skip or the decode done just before.
         bytesRead += nodeSize;
      }
      if(read.isEmpty())
      {
         throw new IOException(STR[34] + Arrays.toString(goals));
      }
      if(read.size() > goals.length)
      {
         Log.LOGGER.error(String.format(STR[29], read.toString(), Arrays.toString(goals)));
      }
      return value;
   }
   /**
    * Loops because `skip` may skip fewer bytes than asked for. A negative result is logged and
    * ends the loop.
    */
   public static void skipBytes(DataInputStream in, int bytes)
      throws IOException
   {
      while(bytes > 0)
      {
         int skipped = (int)in.skip(bytes);
         if(skipped < 0)
         {
            Log.LOGGER.error(STR[36]);
            break;
         }
         bytes -= skipped;
      }
   }
   protected void writeNodeTypes(DataOutputStream out, NodeType... types)
      throws IOException
   {
      for(NodeType type: types)
      {
         writeNode(out, type);
      }
   }
   /**
    * Writes the type code, then counts it together with the int size that `writeNodeData` writes,
    * which is 6 bytes. The span recorded in the tree runs from the payload start to the payload
    * start plus the returned payload length. A mismatch with `out.size()` is logged but does not
    * stop the write.
    */
   protected void writeNode(DataOutputStream out, NodeType type)
      throws IOException
   {
      writeNodeType(out, type);
      long lengthStart = bytesRead += Short.BYTES + Integer.BYTES;
      long offsetEnd = lengthStart + writeNodeData(out, type);
      bytesRead = offsetEnd;
      if(bytesRead != out.size())
      {
         Log.LOGGER.error(type + STR[50] + bytesRead + STR[3] + out.size());
      }
      getRoot().addPayload(new TypedFileNode(type, lengthStart, offsetEnd));
      endOffset = bytesRead;
   }
   /**
    * Writes the size field and payload for each handled type and returns the payload length.
    * `CHECKSUM_BEGIN` writes only a zero size. `FILE_IND_COUNT` writes 4 bytes: the block index,
    * then the block count. Types without a case write nothing here and return 0.
    */
   protected long writeNodeData(DataOutputStream out, NodeType nodeType)
      throws IOException
   {
      long nodeLength = 0;
      switch(nodeType)
      {
         case CHECKSUM_BEGIN:
            NodeType.writeSize(out, 0L);
            break;
         case CHECKSUM_END:
            nodeLength = writeLong(out, counter, Integer.BYTES);
            break;
         case NUM_POINTS_GLOBAL:
            nodeLength = writeLong(out, getLastOffset(), Long.BYTES);
            break;
         case FILE_IND_COUNT:
            long length = 2 * Short.BYTES;
            NodeType.writeSize(out, length);
            out.writeShort(blockIndex);
            out.writeShort(blockCount);
            nodeLength = length;
            break;
         case NUM_NODES_GLOBAL:
            nodeLength = writeLong(out, getFirstOffset(), Integer.BYTES);
            break;
         case NAME:
            nodeLength = writeStringNoLimit(out, getTitle());
            break;
         case DATE_CREATED:
            nodeLength = writeLong(out, getCreatedDate().getTime(), Long.BYTES);
            break;
         case ELAPSED_CREATED:
            nodeLength = writeLong(out, getElapsedCreated(), Long.BYTES);
            break;
         case DATE_SURVEY:
            nodeLength = writeLong(out, getModifiedDate().getTime(), Long.BYTES);
            break;
         case TRANSFORMATION:
            nodeLength = writeDate(out, getSourceDate());
            break;
         case ALLNODE_HEAVY_DATA:
            nodeLength = writeBlock(out);
            break;
         case ALLNODE_INDEX:
            nodeLength = writeData(out, false);
            break;
         case ALLNODE_INDEX_CHECKSUM:
            nodeLength = writeData(out, true);
            break;
         default:
            break;
      }
      return nodeLength;
   }
   protected abstract Matrix4Store getSourceDate();
   protected abstract void setSourceDate(Matrix4Store dateValue);
   public long getElapsedCreated()
   {
      return elapsed;
   }
   @NotNull
   public Date getCreatedDate()
   {
      return createdDate;
   }
   @NotNull
   protected Date createdDate = new Date(0);
   public abstract Date getModifiedDate();
   public abstract boolean setModifiedDate(Date date);
   protected void setCreatedDate(Date date)
   {
      if(date != null)
      {
         createdDate = date;
      }
   }
   /**
    * Used both when reading the `ELAPSED_CREATED` node and by `copyFrom`, so the elapsed value can
    * come from a file instead of the clock.
    */
   protected void setElapsed(long millis)
   {
      elapsed = millis;
   }
   /**
    * Must run right after `seekNodes` has set `nodeSize` for this node. Returns false only for
    * types it does not handle, and `seekNodes` turns that into an `IOException`. The three index
    * types are passed to the subclass's `readNodeData`.
    */
   protected boolean readNodeValue(ByteReader in, NodeType type)
      throws IOException
   {
      headerSize = 0;
      switch(type)
      {
         case UNDEFINED:
         case IGNORE:
            skipBytes(in, nodeSize);
            Log.LOGGER.warn(STR[19]);
            return true;

         case CHECKSUM_BEGIN:
            return true;

         case CHECKSUM_END:
            // The int-sized payload is written from `counter` by `writeNodeData`, so it is read
            // back into the same field.
            counter = (int)NodeType.readValue(in, nodeSize);
            return true;

         case NUM_POINTS_GLOBAL:
            lastOffset = (int)NodeType.readValue(in, nodeSize);
            return true;

         case FILE_IND_COUNT:
            readBlockHeader(in);
            return true;

         case NUM_NODES_GLOBAL:
            firstOffset = (int)NodeType.readValue(in, nodeSize);
            return true;

         case NAME:
            setTitle(NodeType.readString(in));
            return true;

         case DATE_CREATED:
            setCreatedDate(new Date(NodeType.readValue(in, nodeSize)));
            return true;

         case ELAPSED_CREATED:
            setElapsed(NodeType.readValue(in, nodeSize));
            return true;

         case DATE_SURVEY:
            // Always reads 8 bytes, whatever `nodeSize` says, which matches the fixed `Long.BYTES`
            // used when writing.
            setModifiedDate(new Date(NodeType.readValue(in, Long.BYTES)));
            return true;

         case TRANSFORMATION:
            setSourceDate(ExtendedRecord.readMatrix(in));
            return true;

         case ALLNODE_HEAVY_DATA:
         case SMALLNODE_DATA:
            Log.LOGGER.error(type + STR[18]);
            skipBytes(in, nodeSize);
            return true;

         case ALLNODE_INDEX:
         case SMALLNODE_INDEX:
         case ALLNODE_INDEX_CHECKSUM:
            return readNodeData(in, type, nodeSize);

         default:
            return false;
      }
   }
   protected abstract boolean readNodeData(ByteReader in, NodeType type, int size)
      throws IOException;
   protected int getExtraSize()
   {
      return 0;
   }
   public abstract File getBlockFile(int index)
      throws IOException;
   protected abstract long readStoredChecksum(boolean readNode, RandomAccessFile randomAccessFile)
      throws IOException;
   protected abstract int getNodeCount();
   protected static long getMaxSize()
   {
      return LIMIT_2G;
   }
   /**
    * A negative offset is taken to mean the node is missing. If both checksum nodes are missing,
    * the check passes with a warning. If only one is missing, it fails. The CRC covers the bytes
    * from the begin offset up to the end offset. After that the file pointer sits at the end
    * offset, so the stored int is written or read right there. With `update` true, the computed
    * value is written and the check passes.
    */
   protected boolean verifyChecksum(boolean update, RandomAccessFile raf)
      throws IOException
   {
      long start = getNodeOffset(NodeType.CHECKSUM_BEGIN);
      long end = getNodeOffset(NodeType.CHECKSUM_END);
      if(start < 0 && end < 0)
      {
         Log.LOGGER.warn(STR[4]);
         return true;
      }
      if(start < 0 || end < 0)
      {
         return false;
      }
      int computedValue = computeChecksum(raf, start, end - start);
      if(update)
      {
         raf.writeInt(computedValue);
         return true;
      }
      int storedValue = raf.readInt();
      if(storedValue != computedValue)
      {
         Log.LOGGER.error(STR[43] + start + "" + end + STR[5] + storedValue + STR[31] + computedValue + STR[39]);
         return false;
      }
      return true;
   }
   /**
    * Reads the range in 2048-byte chunks and shrinks the last chunk to fit. For a size of 5000,
    * for example, it reads 2048, then 2048, then 904 bytes. The CRC32 value is narrowed to int.
    */
   protected int computeChecksum(RandomAccessFile raf, long offset, long size)
      throws IOException
   {
      Checksum cks = new CRC32();
      int diff = (int)size, bufferSize = 2048;
      bufferSize = Math.min(bufferSize, diff);
      byte[] buffer = new byte[bufferSize];
      raf.seek(offset);
      while(diff > 0)
      {
         raf.read(buffer, 0, bufferSize);
         cks.update(buffer, 0, bufferSize);
         diff -= bufferSize;
         if(diff < bufferSize)
         {
            bufferSize = diff;
         }
      }
      return (int)cks.getValue();
   }
   /**
    * Always reads the block file's nodes first, so that the checksum offsets come from that file.
    * It returns true at once if `dirty` is false. With `skipChecksum`, a stored checksum that is
    * zero or more makes the call fail. That check runs before verification when updating, and
    * after it otherwise. Every exception is logged and turned into false.
    */
   public boolean saveToFile(boolean update, boolean skipChecksum)
   {
      try {
         readNodesFromFile(blockFile);
      }
      catch(IOException e) {
         Log.LOGGER.error(Log.stackTrace(e));
         return false;
      }
      if(!dirty)
      {
         return true;
      }
      try(RandomAccessFile raf = new RandomAccessFile(blockFile, update ? STR[16] : ""))
      {
         if(update && skipChecksum)
         {
            long cks = readStoredChecksum(update, raf);
            if(cks >= 0)
            {
               return false;
            }
         }

         if(!verifyChecksum(update, raf))
         {
            return false;
         }
         if(!update && skipChecksum)
         {
            long cks = readStoredChecksum(update, raf);
            if(cks >= 0)
            {
               return false;
            }
         }
      }
      catch(Exception e) {
         Log.LOGGER.error(Log.stackTrace(e));
         return false;
      }
      return true;
   }

   /**
    * Closes the current block. It logs the block state and rejects an unknown block type or a
    * negative length. Otherwise it appends the (length, type) pair to `offsets`, resets
    * `blockLength` and moves to the next block index. `resetOffsets` must have created the list
    * first.
    */
   public boolean isDirty()
   {
      String str = STR[24];
      Log.LOGGER.info(String.format(str, blockIndex, blockType, blockLength));
      if(!CommonUtils.isKnownType(blockType))
      {
         Log.LOGGER.error(STR[22] + blockType);
         return false;
      }
      if(blockLength < 0)
      {
         Log.LOGGER.error(STR[48] + blockLength);
         return false;
      }
      offsets.add(blockLength);
      offsets.add((long)blockType);
      blockLength = 0;
      blockIndex++;
      return true;
   }
   public long getMaxFileSize()
   {
      return getMaxSize();
   }
   public long getMinFreeSpace()
   {
      return 5 * 1048576;
   }
   public boolean hasSpaceFor(long length)
   {
      return canFit(blockLength, length);
   }
   /**
    * Leaves 5 MiB of headroom under the 2 GiB cap. For example, 2,000,000,000 plus 200,000,000 is
    * more than 2,142,240,768, so the answer is false.
    */
   public boolean canFit(long size, long length)
   {
      return size + length <= getMaxFileSize() - getMinFreeSpace();
   }

   public String getFileName()
   {
      return ExportUtils.FileNames.toFileName(STR[15], true);
   }
   /**
    * Writes a plain-text summary into `currentPath`, which must already have been set by opening a
    * folder. Otherwise `resolve` is called on null.
    */
   public boolean saveFile()
   {
      String nextName = getFileName();
      File output = getCurrentPath().resolve(nextName).toFile();
      Log.LOGGER.info(STR[21] + output);
      boolean saved = true;
      try(PrintWriter pw = new PrintWriter(output))
      {
         Log.LOGGER.info(STR[1]);
         int c = 0;
         saved &= writeSummary(pw, c++);
      } catch(Exception ne)
      {
         Log.LOGGER.error(Log.stackTrace(ne));
         saved = false;
      }
      if(!saved)
      {
         Log.LOGGER.error(STR[13] + output);
      }
      else
      {
         Log.LOGGER.info(STR[42]);
      }
      return saved;
   }
   /**
    * Times are multiplied by 1000 before formatting. Locators are reported as enabled, remaining
    * and total. With 5 locators of which 3 are enabled, for example, that prints 3, 2 and 5.
    */
   public boolean writeSummary(PrintWriter pw, int c)
   {
      pw.println(STR[27] + CommonUtils.javaVersion());
      pw.println(STR[11] + DateUtils.formatMillis(getLoadedTime() * 1000));
      pw.println(STR[28] + DateUtils.formatMillis(getSavedTime() * 1000));
      int count = (int)getRoot().countNodes(NodeType.LOCATOR, false);
      if(count > 0)
      {
         long trahlConfs = getRoot().countMatching(node -> {
            Locator loc = node.findPayload(Locator.class);
            return loc == null ? false : loc.getConfig().isEnabled();
         }, false);
         pw.println(STR[35] + trahlConfs + STR[38] + (count - trahlConfs) + STR[6] + count);
      }
      pw.println(STR[45] + blockCount);
      pw.println(STR[9] + firstOffset);
      pw.println(STR[37] + lastOffset);
      return true;
   }
   /**
    * Rejects every texture in this class, so `loadNodesChecked` fails for any non-empty list
    * unless a subclass overrides this.
    */
   public boolean accept(BaseTexture texture)
   {
      return false;
   }
   /**
    * An empty path is ignored. A folder path becomes `currentPath`, and with `detectChildren` the
    * template file inside it is assigned without being loaded. Any other path is set as the file,
    * which reopens its parent folder.
    */
   public void open(Path path, boolean detectChildren)
   {
      if(CommonUtils.isEmptyPath(path))
      {
         Log.LOGGER.debug(STR[14]);
         return;
      }
      File file = path.toFile();
      if(AppResources.FOLDER.equals(AppResources.detectType(file)))
      {
         currentPath = path;
         if(detectChildren && settings != null)
         {
            String templateName = getTemplateName();
            if(!CommonUtils.isEmpty(templateName))
            {
               File child = path.resolve(templateName).toFile();
               setFile(child, false);
            }
         }
      }
      else
      {
         setFile(file, true);
      }
   }
   public List<Item> getNodes()
   {
      List<Item> nodes = new ArrayList<>();
      getEmptyData().getRoot().forEachChild(child -> {
         if(child.getPayload() instanceof Locator)
         {
            nodes.add(((Locator) child.getPayload()).getConfig());
         }
      });
      return nodes;
   }
   public void loadNodes(List<Item> configs)
   {
      loadNodesChecked(configs, true);
   }
   /**
    * Clears the locators when asked, then checks each config's texture with `accept` and stops at
    * the first one rejected. Nothing is added. An empty list returns true.
    */
   public boolean loadNodesChecked(List<Item> configs, boolean clear)
   {
      if(clear)
      {
         clearLocators();
      }
      for(Item config: configs)
      {
         if(!accept(config.getCubeTexture()))
         {
            return false;
         }
      }
      return true;
   }
   /**
    * Removes `LOCATOR` nodes from both the empty-data tree and the layer-context tree.
    */
   public void clearLocators()
   {
      getEmptyData().getRoot().removeType(NodeType.LOCATOR);
      getLayerContext().getRoot().removeType(NodeType.LOCATOR);
   }
   public abstract boolean isValidFormat();
   public String getStringAt(int i)
   {
      return settings.getStringAt(i);
   }
   public AppResources getCodec()
   {
      return settings.getCodec();
   }
   public long getNodeOffset(NodeType type)
   {
      return getRoot().getOffset(type);
   }
   public Span getNodeData(NodeType type)
   {
      return getRoot().getSpan(type);
   }
   /**
    * Resets the position and takes the reader as input, then reads it according to `layoutMode`.
    * Any mode other than `SIZE_LIMIT` or `FLAT` reads nothing and only logs.
    */
   public void readFrom(ByteReader reader)
      throws IOException
   {
      input = reader;
      bytesRead = 0;
      switch(layoutMode)
      {
         case SIZE_LIMIT:
            readBlock(reader);
            break;
         case FLAT:
            readBody(reader);
            break;
         default:
            Log.LOGGER.error(STR[33]);
            break;
      }
   }
   public void readFile(File file)
      throws IOException
   {
      readFrom(CommonUtils.fileReader(file));
   }
   /**
    * A node count of zero or less is rejected. With no data loaded, it seeks only the `HEADER`
    * node and closes the input. Otherwise it looks for the checksummed index node if the tree
    * already holds one, and marks the file dirty so that a later save verifies it.
    */
   protected void readBlock(ByteReader reader)
      throws IOException
   {
      int nodeCount = readHeader(reader);
      if(nodeCount <= 0)
      {
         throw new IOException(STR[44] + nodeCount);
      }
      if(isDataEmpty())
      {
         seekNode(reader, NodeType.HEADER);
         closeInput();
         return;
      }
      NodeType anyType = NodeType.ALLNODE_INDEX;
      if(getRoot().contains(NodeType.ALLNODE_INDEX_CHECKSUM, SearchMode.DFS))
      {
         anyType = NodeType.ALLNODE_INDEX_CHECKSUM;
         dirty = true;
      }
      NodeType result = seekNode(reader, anyType);
      if(result == null)
      {
         throw new IOException(STR[8] + anyType);
      }
   }
   protected abstract void readBody(ByteReader reader)
      throws IOException;
   public abstract <C extends Codec> Class<C> getNodeClass();
   public String getTemplateName()
   {
      return settings.getTemplateName();
   }
   public abstract boolean parse(DataInputStream reader)
      throws IOException;
   public boolean parseBytes(byte[] data)
      throws IOException
   {
      return parse(CommonUtils.bytesInput(data));
   }
   public boolean parseBuffer(ByteBuffer buffer)
      throws IOException
   {
      return parse(CommonUtils.bufferInput(buffer));
   }
   /**
    * Clears the tree and counters, reads the header, then records every node. The payload is
    * skipped for every node except the last. With 3 nodes, for example, nodes 0 and 1 are skipped,
    * and node 2 is left with `bytesRead` at its payload start. The input is closed only when all
    * nodes were read.
    */
   protected boolean readNodes(DataInputStream in)
      throws IOException
   {
      setInput(in);
      int nodeCount = readHeader(in);
      for(int i = 0; i < nodeCount; i++)
      {
         if(!readNode(in, i != nodeCount - 1))
         {
            return false;
         }
      }
      closeInput();
      return true;
   }
   protected boolean readNodesFromBuffer(ByteBuffer buffer)
      throws IOException
   {
      return readNodes(CommonUtils.bufferInput(buffer));
   }
   protected boolean readNodesFromBytes(byte[] data)
      throws IOException
   {
      return readNodes(CommonUtils.bytesInput(data));
   }
   protected boolean readNodesFromStream(InputStream stream)
      throws IOException
   {
      return readNodes(CommonUtils.streamInput(stream));
   }
   protected boolean readNodesFromFileStream(FileInputStream stream)
      throws IOException
   {
      return readNodes(CommonUtils.fileStreamInput(stream));
   }
   public boolean readNodesFromFile(File file)
      throws IOException
   {
      return readNodes(CommonUtils.fileReader(file));
   }
   /**
    * Reads nodes only if the full offset could be skipped in the block file. A short skip is
    * logged and returns false.
    */
   protected boolean readNodesAt(long offset)
      throws IOException
   {
      try(FileInputStream stream = new FileInputStream(blockFile))
      {
         if(stream.skip(offset) == offset)
         {
            return readNodesFromStream(new BufferedInputStream(stream));
         }
         Log.LOGGER.error(STR[0] + getFile() + STR[49] + offset);
         return false;
      }
   }
   /**
    * Resets every position counter and empties the root tree, so that recorded node spans are
    * relative to the new input.
    */
   public void setInput(DataInputStream input)
   {
      this.input = input;
      clearNodes();
      endOffset = 0;
      headerSize = 0;
      nodeSize = 0;
      bytesRead = 0;
      heavyDataSize = 0;
   }
   public void clearNodes()
   {
      getRoot().clear();
   }
   protected boolean isBlockValid()
   {
      return true;
   }
   /**
    * Closes the current input before moving on, because `seekBlock` opens the next block's file.
    */
   public boolean nextBlock()
      throws IOException
   {
      closeInput();
      blockIndex++;
      return seekBlock(blockIndex);
   }
   /**
    * Index 0 is always allowed, even before `blockCount` is known. Other indices must be below
    * `blockCount`. The block file's nodes and checksum go through `saveToFile` before the file is
    * read in full.
    */
   public boolean seekBlock(short index)
      throws IOException
   {
      blockIndex = index;
      blockFile = getBlockFile(index);
      if(blockIndex != 0 && blockIndex >= blockCount)
      {
         Log.LOGGER.error(String.format(STR[17], blockFile, blockIndex + 1, blockCount));
         return false;
      }
      if(!saveToFile(false, false))
      {
         Log.LOGGER.error(STR[26] + blockFile);
         return false;
      }
      heavyDataSize = getHeavyDataSize();
      if(!isBlockValid())
      {
         return false;
      }
      readFile(blockFile);
      return true;
   }
   public void closeInput()
      throws IOException
   {
      if(input != null)
      {
         input.close();
         input = null;
      }
   }
   public long getHeavyDataSize()
   {
      return getNodeOffset(NodeType.ALLNODE_HEAVY_DATA);
   }
   /**
    * Checks every block in turn and keeps going after a failure. The result is true only if each
    * block passed.
    */
   public boolean readAllBlocks(boolean update)
   {
      boolean read = true;
      for(int i = 0; i < blockCount; i++)
      {
         try
         {
            blockFile = getBlockFile(i);
         }
         catch(IOException ie)
         {
            Log.LOGGER.error(Log.stackTrace(ie));
         }
         read &= saveToFile(false, update);
      }
      return read;
   }
   public abstract long writeTo(DataOutputStream output, Consumer<Float> progressListener)
      throws IOException;

   protected abstract long writeBlock(DataOutputStream output)
      throws IOException;
   public long writeToFile(RandomAccessFile output, Consumer<Float> progressListener)
      throws IOException
   {
      return writeTo(CommonUtils.fileOutput(output), progressListener);
   }
   public long writeToStream(OutputStream output, Consumer<Float> progressListener)
      throws IOException
   {
      return writeTo(CommonUtils.streamOutput(output), progressListener);
   }

   public long writeToBuffer(ByteBuffer buffer, Consumer<Float> progressListener)
      throws IOException
   {
      return writeTo(CommonUtils.bufferOutput(buffer), progressListener);
   }
   public long writeToBytes(byte[] data, Consumer<Float> progressListener)
      throws IOException
   {
      return writeTo(CommonUtils.bytesOutput(data), progressListener);
   }
   protected abstract long writeData(DataOutputStream out, boolean checksum)
      throws IOException;
   /**
    * Writes the size field, then the value in `byteSize` bytes. It returns whatever
    * `writeLongValue` reports, which `writeNodeData` uses as the payload length.
    */
   protected static int writeLong(DataOutputStream out, long value, int byteSize)
      throws IOException
   {
      NodeType.writeSize(out, byteSize);
      return NodeType.writeLongValue(out, value, byteSize);
   }
   protected static int writeDouble(DataOutputStream out, double value, int byteSize)
      throws IOException
   {
      NodeType.writeSize(out, byteSize);
      return NodeType.writeDoubleValue(out, value, byteSize);
   }
   /**
    * Declares a fixed 128-byte size before writing the matrix.
    */
   protected static int writeDate(DataOutputStream out, Matrix4Store date)
      throws IOException
   {
      NodeType.writeSize(out, 128L);
      return ExtendedRecord.writeMatrix(out, date);
   }
   /**
    * The declared size uses at most 255 chars at 2 bytes each, plus 1. A 300-char string, for
    * example, declares 255 * 2 + 1 = 511.
    */
   @Deprecated
   protected static int writeString(DataOutputStream out, String string)
      throws IOException
   {
      int limit = 255;
      int length = string.length() > limit ? limit : string.length();
      NodeType.writeSize(out, length * Character.BYTES + 1L);
      return NodeType.writeString(out, string);
   }
   protected static int writeStringNoLimit(DataOutputStream out, String string)
      throws IOException
   {
      return NodeType.writeStringValue(out, string, true);
   }
   /**
    * Reads the two shorts written for `FILE_IND_COUNT`. An index that differs from the current one
    * is only logged. The stored count is adopted only if none is set yet. In `SIZE_LIMIT` mode, an
    * index at or past the count throws. With a count of 3, for example, index 3 fails.
    */
   protected void readBlockHeader(DataInputStream in)
      throws IOException
   {
      short previousIndex = in.readShort();
      short nextBlockCount = in.readShort();
      if(blockIndex != previousIndex)
      {
         Log.LOGGER.error(STR[46] + blockIndex + STR[41] + previousIndex);
      }
      if(blockCount <= 0)
      {
         Log.LOGGER.info(STR[23] + nextBlockCount + STR[51]);
         blockCount = nextBlockCount;
      }
      if(layoutMode == LayoutMode.SIZE_LIMIT && blockIndex >= blockCount)
      {
         String message = STR[7] + blockIndex + "" + (blockCount - 1) + STR[25];
         Log.LOGGER.error(message);
         throw new IOException(message);
      }
   }
   public void setProgressListener(@Nullable Consumer<Float> listener)
   {
      if(listener == null)
      {
         progressListener = f -> {};
      }
      else
      {
         progressListener = listener;
      }
   }
}
