/*
 * Builds the file's node tree, where each node may hold one FileNode payload and takes its
 * NodeType from that payload, or UNDEFINED when it has none. Lookups by type or payload class walk
 * ancestors or descendants according to a SearchMode, and findOrCreateOfType adds a missing child
 * built by createData. createData turns a NodeType into a payload by switching on the number
 * ordinalMap assigns to it, so the two must agree. Serialization writes the type and then the
 * payload, and readPayload reads the type and an int size, builds a payload and rejects it when
 * the size it read differs.
 */
package unnamed;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.file.Path;
import java.util.List;

public class HierarchyNode
    extends ListTreeNode<FileNode, HierarchyNode>
{
    /**
     * Ten message texts, built by the static block and used by toString and the log and exception
     * messages.
     */
    private static final String[] messages;
    /**
     * Cache for ordinalMap; it is volatile so that an array filled by one thread is seen in full
     * by others.
     */
    private static volatile int[] ordinalMap;

    /**
     * The encoded text is a run of chunks, each preceded by a character holding its length, and
     * every decoded chunk fills the next slot of the ten.
     */
    static
    {
        String[] decrypted = new String[10];
        int msgSlot = 0;
        String encoded = "";
        int encodedLength = "".length();
        char chunkLength = '9';
        int offset = -1;

        // the encoded text holds length-prefixed chunks, each XORed with a key and a seven-entry pattern
        java.util.Arrays.fill(decrypted, "");
        chunks:
        while (true)
        {
            // With no encoded characters the loop ends at once, and every slot keeps the value
            // Arrays.fill gave it.
            if (encoded.length() == 0) { messages = decrypted; break; }
            int key = 122;
            offset++;
            String chunk = encoded.substring(offset, offset + chunkLength);
            int pass = -1;
            while (true)
            {
                char[] charArray = chunk.toCharArray();
                int charArrayLength = charArray.length;
                int j = 0;
                do
                {
                    char c = charArray[j];
                    char decryptedChar;
                    switch (j % 7)
                    {
                    case 0:
                        decryptedChar = (char) (c ^ key ^ 'd');
                        break;

                    case 1:
                        decryptedChar = (char) (c ^ key ^ '\023');
                        break;

                    case 2:
                        decryptedChar = (char) (c ^ key ^ '\030');
                        break;

                    case 3:
                        decryptedChar = (char) (c ^ key ^ ';');
                        break;

                    case 4:
                        decryptedChar = (char) (c ^ key ^ '\002');
                        break;

                    case 5:
                        decryptedChar = (char) (c ^ key ^ 'I');
                        break;

                    default:
                        decryptedChar = (char) (c ^ key ^ 'N');
                    }
                    charArray[j] = decryptedChar;
                    j++;
                }
                while (j < charArrayLength);

                String decryptedString = new String(charArray).intern();

                // pass is -1 for chunks decoded with the first key and 0 after the switch to the
                // second. Each branch stores the string, moves offset past the chunk and reads the
                // next chunk length from the character found there.
                switch (pass)
                {
                case 0:
                    decrypted[msgSlot++] = decryptedString;
                    offset += chunkLength;
                    if (offset < encodedLength)
                    {
                        chunkLength = encoded.charAt(offset);
                        break;
                    }
                    messages = decrypted;
                    break chunks;

                default:
                    decrypted[msgSlot++] = decryptedString;
                    offset += chunkLength;
                    if (offset < encodedLength)
                    {
                        chunkLength = encoded.charAt(offset);
                        continue chunks;
                    }
                    encoded = "";
                    encodedLength = "".length();
                    chunkLength = '9';
                    offset = -1;
                    break;
                }
                // Later chunks in this inner loop use the second key, starting one character after
                // the length character.
                key = 121;
                offset++;
                chunk = encoded.substring(offset, offset + chunkLength);
                pass = 0;
            }
        }
    }

    /**
     * The parent is linked before setPayload runs, so setPayload can mark this node as the owner
     * of the payload.
     */
    public HierarchyNode(@Nullable HierarchyNode parent, @Nullable FileNode data)
    {
        super(parent);
        setPayload(data);
    }

    public HierarchyNode(@Nullable HierarchyNode parent)
    {
        this(parent, null);
    }

    public HierarchyNode()
    {
        this(null, null);
    }

    @NotNull
    public NodeType getType()
    {
        // For example, a node holding a Locator payload reports whatever type that payload
        // reports, and an empty node reports UNDEFINED.
        return hasData() ? getPayload().getType() : NodeType.UNDEFINED;
    }

    public boolean hasData()
    {
        return getPayload() != null;
    }

    @Nullable
    @Override
    public FileNode getPayload()
    {
        return payload;
    }

    @Override
    public final boolean setPayload(@Nullable FileNode newData)
    {
        if (super.setPayload(newData))
        {
            // The owner is set only when the superclass reports that it accepted the payload; a
            // rejected payload keeps its old owner.
            newData.setOwner(this);
            return true;
        }
        return false;
    }

    @Nullable
    @Override
    public RootData getRootPayload()
    {
        // A root payload that is not a RootData is reported as null rather than cast.
        return super.getRootPayload() instanceof RootData root ? root : null;
    }

    @Override
    public String getLabel()
    {
        // The label is the enum constant's name, so a LOCATOR node is labelled "LOCATOR".
        return getType().name();
    }

    public boolean containsType(NodeType type, SearchMode mode)
    {
        return findOfType(type, mode) != null;
    }

    public long getSizeByType(NodeType type, boolean recursive)
    {
        // With recursive false only direct children are counted; with true the whole subtree below
        // is counted.
        return countMatching(target -> target.getType() == type, recursive);
    }

    @Override
    public String toString()
    {
        // A node without a payload prints the fixed text in slot 9 after the prefix in slot 4.
        return new StringBuilder( messages[4] ).append( hasData() ? getPayload().toString() : messages[9] ).toString();
    }

    @Override
    public HierarchyNode getParent()
    {
        return super.getParent();
    }

    /**
     * The search starts at the parent, so this node itself is never returned even when its type
     * matches.
     */
    @Nullable
    public HierarchyNode findAncestorOfType(@Nullable NodeType type)
    {
        int[] ref = FileNode.getKeyTable();
        if (type == null)
        {
            return null;
        }

        HierarchyNode current = getParent();
        // with a key table present the first parent is not null-checked
        boolean checkNull = ref == null;
        while (true)
        {
            if (checkNull && current == null)
            {
                return null;
            }
            if (current.getType() == type)
            {
                return current;
            }
            current = current.getParent();
            checkNull = true;
        }
    }

    @Nullable
    public FileNode getDataOfType(@Nullable NodeType type)
    {
        HierarchyNode ancestor = findAncestorOfType(type);
        return ancestor == null ? null : ancestor.getPayload();
    }

    @Nullable
    public HierarchyNode findOfType(@NotNull NodeType type, @NotNull SearchMode mode)
    {
        return findDescendant(target -> target.getType() == type, mode);
    }

    @NotNull
    public HierarchyNode findOrCreateOfType(@NotNull NodeType type, @NotNull SearchMode mode)
    {
        // An existing match is returned as is, so repeated calls do not create duplicates.
        HierarchyNode ret = findOfType(type, mode);
        if (ret != null)
            return ret;

        // The new payload comes from createData, so its class follows the same type mapping.
        return addPayload(createData(type));
    }

    public FileNode findDataOfType(@NotNull NodeType type, @NotNull SearchMode mode)
    {
        HierarchyNode ret = findDescendant(n -> n.getType() == type, mode);
        return ret == null ? null : ret.getPayload();
    }

    @NotNull
    public List<HierarchyNode> findAllOfType(NodeType type, boolean fetchRanges)
    {
        return findAll(node -> node.getType() == type, fetchRanges);
    }

    public void removeOfType(NodeType type)
    {
        removeMatching(target -> target.getType() == type);
    }

    public long sizeOfType(NodeType type)
    {
        Span dataof = getInfoOfType(type);
        // -1 marks a missing node, so a node found with a zero-length range gives 0 rather than
        // -1.
        return dataof == null ? -1L : dataof.getLength();
    }

    public Span getInfoOfType(NodeType type)
    {
        // The lookup is always depth-first below this node, and a miss is logged as a warning
        // before returning null.
        HierarchyNode child = findOfType(type, SearchMode.DFS);
        if (child == null)
        {
            Log.LOGGER.warn(new StringBuilder( messages[5] )
                .append(type)
                .append( messages[6] )
                .toString());

            return null;
        }
        final FileNode hierarchyData = child.getPayload();
        return hierarchyData.getRange();
    }

    /**
     * Picks the payload class for a type by the number ordinalMap gives it, not by the raw enum
     * ordinal. For example, DATE_CREATED maps to 16 and yields a DateData, while CHECKSUM_BEGIN
     * maps to 4, matches no case, logs an error and returns null, as does a null type.
     */
    @Nullable
    public FileNode createData(@Nullable NodeType type)
    {
        BindingFactory byteStore = null;
        if (type != null)
        {
            FileNode data
                = getPayload();
            // The store comes from this node's own payload and goes only to the Date, Blob and
            // String payloads and to createLocator; other payloads are built without it.
            byteStore = data == null ? null : data.getStore();
            switch ( ordinalMap()[type.ordinal()])
            {
            case 13:
                return new VersionData();

            case 38:
                return new RawImageLayer();

            case 9:
                return new TocData();

            case 37:
                return new FileSection(null, 0L);

            case 28:
                return new LayerContext();

            case 35:
                return new ViewLayer(null, null);

            case 36:
                return new CubemapLayer(null, null);

            case 3:
                // The new RootData is given the current root payload, which is null when the tree
                // has no RootData root.
                return new RootData( getRootPayload() );

            case 6:
                return new EmptyData();

            case 33:
                return createLocator(byteStore);

            case 16:
            case 18:
            case 19:
                return new DateData(type, byteStore, 0L, 0L);

            case 5:
                return new BlobData(type, byteStore, 0L, 0L);

            case 7:
            case 8:
            case 14:
            case 39:
            case 40:
            case 41:
                return new StringData(type, byteStore, 0L, 0L);
            }
        }
        Log.LOGGER.error(new StringBuilder( messages[3] ).append(type).append( messages[1] ).toString());
        return null;
    }

    @NotNull
    public Locator createLocator(@Nullable BindingFactory bytes)
    {
        // The texture is chosen in order: the first BaseTexture found in the store, then the
        // root's texture, then a new FileHandler over the root's file path, which stays null when
        // there is no RootData root.
        BaseTexture baseTexture = CollectionUtils.firstOfType(bytes, BaseTexture.class);

        if (baseTexture == null)
        {
            RootData root = getRootPayload();
            Path path = null;
            if (root != null)
            {
                baseTexture = root.getTexture();
                path = root.getFile().toPath();
            }
            if (baseTexture == null)
            {
                Log.LOGGER.warn( messages[7] );
                baseTexture = new FileHandler(new Item(), path, false);
            }
        }

        Locator locator = new Locator(baseTexture);
        // The locator's own root is attached to the tree's RootData, so the locator is reachable
        // from it.
        getRootPayload().attach(locator.getRoot());
        return locator;
    }

    @NotNull
    public static Locator findLocator(@NotNull HierarchyNode node, SearchMode mode)
    {
        // ANCESTOR mode walks the parents and never looks below this node; every other mode goes
        // through findOfType.
        if (mode == SearchMode.ANCESTOR)
        {
            return (Locator) node.getDataOfType(NodeType.LOCATOR);
        }

        HierarchyNode locatorNode  = node.findOfType(NodeType.LOCATOR, mode);
        // The payload is cast to Locator, so a LOCATOR node holding any other payload class makes
        // the cast fail.
        return locatorNode == null ? null : (Locator)locatorNode.getPayload();
    }

    /** Same as {@link #findLocator(HierarchyNode, SearchMode)}. */
    @Nullable
    public static Locator find(@NotNull HierarchyNode node, SearchMode mode)
    {
        return findLocator(node, mode);
    }

    /** The payload of this node. */
    @Nullable
    public FileNode getNode()
    {
        return getPayload();
    }

    /** Same as {@link #getNode()}. */
    @Nullable
    public FileNode getData()
    {
        return getPayload();
    }

    /** Sets the payload; null only takes the current one away. */
    public void setNode(@Nullable FileNode data)
    {
        if (data == null)
            takePayload();
        else
            setPayload(data);
    }

    /** Lets go of the payload, which has moved to another node. */
    public void release()
    {
        takePayload();
    }

    /** Removes the payloads and the child nodes. */
    public void clear()
    {
        takePayload();
        clearChildren();
    }

    /** The payload of the first node below this one that passes the test. */
    @Nullable
    public FileNode findFirst(@Nullable java.util.function.Predicate<HierarchyNode> test, SearchMode mode)
    {
        return findDescendantPayload(test, mode);
    }

    /** The payload of the first node of the type below this one. */
    @Nullable
    public FileNode findFirst(@NotNull NodeType type, SearchMode mode)
    {
        return findDataOfType(type, mode);
    }

    /** Same as {@link #findOfType(NodeType, SearchMode)}. */
    @Nullable
    public HierarchyNode findChild(@NotNull NodeType type, SearchMode mode)
    {
        return findOfType(type, mode);
    }

    /** Whether a node of the type is below this one. */
    public boolean contains(@NotNull NodeType type, SearchMode mode)
    {
        return findOfType(type, mode) != null;
    }

    /** Number of nodes of the type among the children, or among all nodes below when recursing. */
    public long countNodes(@NotNull NodeType type, boolean recursive)
    {
        return countMatching(node -> node.getType() == type, recursive);
    }

    /** Same as {@link #removeOfType(NodeType)}. */
    public void removeType(NodeType type)
    {
        removeOfType(type);
    }

    /** The payload of this node when it is of the class, else null. */
    @Nullable
    public <C> C findPayload(@NotNull Class<C> type)
    {
        FileNode data = getPayload();
        // Only this node's payload is tested; ancestors and children are not searched.
        return type.isInstance(data) ? type.cast(data) : null;
    }

    /** The nearest payload of the class: this node's, an ancestor's, or else the first one below. */
    @Nullable
    public <C> C find(@NotNull Class<C> type)
    {
        // The walk checks this node first and then each parent, so a payload of the class above
        // this node wins over any below it.
        for (HierarchyNode node = this; node != null; node = node.getParent())
        {
            if (type.isInstance(node.getPayload()))
                return type.cast(node.getPayload());
        }
        FileNode below = findDescendantPayload(node -> type.isInstance(node.getPayload()), SearchMode.DFS);
        // The search below is depth-first, and the class is tested again because
        // findDescendantPayload returns a FileNode.
        return type.isInstance(below) ? type.cast(below) : null;
    }

    /** Where the data of the first node of the type starts in the file; -1 when there is none. */
    public long getOffset(NodeType type)
    {
        Span span = getSpan(type);
        // -1 stands for no node of the type, matching sizeOfType's convention.
        return span == null ? -1L : span.getOffset();
    }

    /** The range in the file of the first node of the type, or null. */
    @Nullable
    public Span getSpan(NodeType type)
    {
        FileNode data = findDataOfType(type, SearchMode.DFS);
        return data == null ? null : data.getRange();
    }

    /**
     * The node whose file holds this node's data: the nearest file section at or above this node, or else
     * the root, which knows the file the tree was read from.
     */
    @Nullable
    public FileNode getLinkedNode()
    {
        for (HierarchyNode node = this; node != null; node = node.getParent())
        {
            if (node.getPayload() instanceof FileSection section)
                return section;
        }
        return getRootPayload();
    }

    /** Calls the action on this node and every node below it. */
    public void visit(@NotNull java.util.function.Consumer<HierarchyNode> action)
    {
        forEachNode(action, true);
    }

    /** The tree below this node as text, one node a line, for logging. */
    public String dump()
    {
        return toTreeString();
    }

    public static HierarchyNode create()
    {
        return new HierarchyNode();
    }

    @Override
    public HierarchyNode createNode()
    {
        // The base tree calls this factory when it needs a new child, so children are always
        // HierarchyNodes.
        return HierarchyNode.create();
    }

    @Override
    public boolean writePayload(DataOutputStream stream)
        throws IOException
    {
        // The type is written before the payload, which is the order readPayload expects: type
        // first, then an int size.
        NodeFile.writeNodeType(stream, getType());
        return getPayload().serialize(stream);
    }

    @Nullable
    @Override
    public FileNode readPayload(ByteReader stream)
        throws IOException
    {
        // The cast requires the reader passed in to be a DataInputStream.
        NodeType type = NodeFile.readNodeType((DataInputStream) stream);
        int dataSize = stream.readInt();
        if (type == NodeType.UNDEFINED)
        {
            // An UNDEFINED entry is skipped by its declared size and yields no payload; a short
            // skip is logged with the size but still returns null.
            if (stream.skip(dataSize) == dataSize)
            {
                return null;
            }
            Log.LOGGER.error( messages[8] + dataSize );
            return null;
        }

        FileNode data = createData(type);
        if (data == null)
        {
            Log.LOGGER.error(messages[2]);
            return null;
        }

        // The payload is attached before it is given the stream, so it already has this node as
        // its owner while it reads.
        setPayload(data);
        data.writeTo(stream);
        //eager check
        if (data.getRange().getSize() != dataSize)
        {
            throw new IOException(String.format( messages[0], type, data.getRange().getSize(), Integer.valueOf(dataSize) ));
        }

        return data;
    }

    @Override
    public boolean acceptsPayload(@Nullable FileNode data)
    {
        // Rejects null and any payload that already has an owner.
        return (data != null) && (data.getOwner() == null);
    }

    /**
     * The array is built lazily and indexed by ordinal. Each listed constant gets the number
     * createData switches on, constants left out keep 0, which matches no case, and a constant
     * absent at run time raises NoSuchFieldError, which is caught so its slot stays 0. Two threads
     * may both build the array, but they build identical contents, so either result serves.
     */
    static int[] ordinalMap()
    {
        if (ordinalMap != null)
            return ordinalMap;

        int[] ordinals = new int[NodeType.values().length];
        try { ordinals[NodeType.ROOT.ordinal()]                 = 3;  } catch (NoSuchFieldError ignore) { }
        try { ordinals[NodeType.CHECKSUM_BEGIN.ordinal()]       = 4;  } catch (NoSuchFieldError ignore) { }
        try { ordinals[NodeType.CHECKSUM_END.ordinal()]         = 5;  } catch (NoSuchFieldError ignore) { }
        try { ordinals[NodeType.TOC.ordinal()]                   = 6;  } catch (NoSuchFieldError ignore) { }
        try { ordinals[NodeType.VERSION.ordinal()]               = 7;  } catch (NoSuchFieldError ignore) { }
        try { ordinals[NodeType.VERSION_SOFTWARE.ordinal()]     = 8;  } catch (NoSuchFieldError ignore) { }
        try { ordinals[NodeType.META_DATA.ordinal()]            = 9;  } catch (NoSuchFieldError ignore) { }
        try { ordinals[NodeType.NUM_POINTS_GLOBAL.ordinal()]    = 10; } catch (NoSuchFieldError ignore) { }
        try { ordinals[NodeType.FILE_IND_COUNT.ordinal()]       = 11; } catch (NoSuchFieldError ignore) { }
        try { ordinals[NodeType.NUM_NODES_GLOBAL.ordinal()]     = 12; } catch (NoSuchFieldError ignore) { }
        try { ordinals[NodeType.POINTER.ordinal()]              = 13; } catch (NoSuchFieldError ignore) { }
        try { ordinals[NodeType.NAME.ordinal()]                 = 14; } catch (NoSuchFieldError ignore) { }
        try { ordinals[NodeType.SOURCE_TYPE.ordinal()]          = 15; } catch (NoSuchFieldError ignore) { }
        try { ordinals[NodeType.DATE_CREATED.ordinal()]         = 16; } catch (NoSuchFieldError ignore) { }
        try { ordinals[NodeType.ELAPSED_CREATED.ordinal()]      = 17; } catch (NoSuchFieldError ignore) { }
        try { ordinals[NodeType.DATE_SURVEY.ordinal()]          = 18; } catch (NoSuchFieldError ignore) { }
        try { ordinals[NodeType.DATE_MODIFIED.ordinal()]        = 19; } catch (NoSuchFieldError ignore) { }
        try { ordinals[NodeType.GRID_SIZE.ordinal()]            = 20; } catch (NoSuchFieldError ignore) { }
        try { ordinals[NodeType.MAX_GRANULARITY.ordinal()]      = 21; } catch (NoSuchFieldError ignore) { }
        try { ordinals[NodeType.COORD_PRECISION.ordinal()]      = 22; } catch (NoSuchFieldError ignore) { }
        try { ordinals[NodeType.BB_32F_XYZ.ordinal()]           = 23; } catch (NoSuchFieldError ignore) { }
        try { ordinals[NodeType.RANGED_META.ordinal()]          = 24; } catch (NoSuchFieldError ignore) { }
        try { ordinals[NodeType.TRANSFORMATION.ordinal()]       = 25; } catch (NoSuchFieldError ignore) { }
        try { ordinals[NodeType.MAX_STATIONS.ordinal()]         = 26; } catch (NoSuchFieldError ignore) { }
        try { ordinals[NodeType.MAX_DISTANCE.ordinal()]         = 27; } catch (NoSuchFieldError ignore) { }
        try { ordinals[NodeType.ALLNODE_HEAVY_DATA.ordinal()]   = 28; } catch (NoSuchFieldError ignore) { }
        try { ordinals[NodeType.SMALLNODE_DATA.ordinal()]       = 29; } catch (NoSuchFieldError ignore) { }
        try { ordinals[NodeType.ALLNODE_INDEX.ordinal()]        = 30; } catch (NoSuchFieldError ignore) { }
        try { ordinals[NodeType.SMALLNODE_INDEX.ordinal()]      = 31; } catch (NoSuchFieldError ignore) { }
        try { ordinals[NodeType.ALLNODE_INDEX_CHECKSUM.ordinal()] = 32; }catch (NoSuchFieldError ignore) { }
        try { ordinals[NodeType.LOCATOR.ordinal()]              = 33; } catch (NoSuchFieldError ignore) { }
        try { ordinals[NodeType.NAME_PREFIX.ordinal()]          = 34; } catch (NoSuchFieldError ignore) { }
        try { ordinals[NodeType.VIEW.ordinal()]                 = 35; } catch (NoSuchFieldError ignore) { }
        try { ordinals[NodeType.VIEW_CUBEMAP.ordinal()]         = 36; } catch (NoSuchFieldError ignore) { }
        try { ordinals[NodeType.RAW_FILE.ordinal()]             = 37; } catch (NoSuchFieldError ignore) { }
        try { ordinals[NodeType.RAW_IMAGE.ordinal()]            = 38; } catch (NoSuchFieldError ignore) { }
        try { ordinals[NodeType.LOC_TYPE.ordinal()]             = 39; } catch (NoSuchFieldError ignore) { }
        try { ordinals[NodeType.LOC_SOURCE.ordinal()]           = 40; } catch (NoSuchFieldError ignore) { }
        try { ordinals[NodeType.PRODUCER_NAME.ordinal()]        = 41; } catch (NoSuchFieldError ignore) { }
        try { ordinals[NodeType.END.ordinal()]                  = 42; } catch (NoSuchFieldError ignore) { }
        try { ordinals[NodeType.UNDEFINED.ordinal()]            = 1;  } catch (NoSuchFieldError ignore) { }
        try { ordinals[NodeType.IGNORE.ordinal()]               = 2;  } catch (NoSuchFieldError ignore) { }
        return ordinalMap = ordinals;
    }
}
