/*
 * Loads a scene archive from a byte stream: a header selects the format and options, then either a
 * folder tree plus a run of entries is read, or the stream is handed to the legacy archive reader.
 * In the tree path, folders are read and linked into Node3 parents under rootNode,
 * buildArchiveTree turns that tree into archives, and readEntry reads each entry and files it into
 * its folder's archive or an importer. processedCount, skippedCount, the per-type counts and the
 * timing array are shared by parseScene and readEntry. A report is set up afterwards when a source
 * file is known, and zip contents can be indexed by table name for importers.
 */
package unnamed;

import org.apache.commons.lang3.mutable.MutableInt;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import app.math.Matrix4Store;

import java.awt.Color;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class ArchiveLoader extends AbstractSceneLoader {
    /**
     * Reset to zero at the start of each parseScene and passed into readEntry, which increments it
     * once per entry that reaches the add or import step; skippedCount counts only entries read as
     * null or invalid.
     */
    private AtomicInteger processedCount = new AtomicInteger(0);
    private AtomicInteger skippedCount = new AtomicInteger(0);
    public int[] slotCounts = new int[12];
    public int pendingCount = 0;

    public static final String KEY_ONE;
    public static final String KEY_TWO;
    public static final String KEY_THREE;
    public static final String KEY_FOUR;
    public static final String KEY_FIVE;
    private AppContext3 owner;
    private Settings settings;
    /**
     * Filled once by the static initializer with 59 entries and used for every attribute key and
     * log text in this class, so code indexes into it by position.
     */
    private static final String[] strings;

    private boolean settingsMissing;
    private String rootName;
    private List<ConfigStore> entries;
    protected Node3 rootNode = new Node3();
    /**
     * Static, so it is shared by every loader; the static initializer sets it to true.
     */
    private static boolean testMode;

    /** The format the stream declares (name and option), the progress read and the report on it. */
    protected String formatName;
    protected String formatOption;
    protected final MutableInt progress = new MutableInt();
    protected ReportWriter report;

    /** Marks where the next entry starts and reports how far the stream is read. */
    protected void prepareEntry(ByteReader reader, MutableInt dataOffset, String source, ParserContext context) {
        // The offset is taken before the entry is read, so dataOffset holds where the entry about
        // to be read begins, not where the last one ended.
        dataOffset.setValue(reader.position());
        reportStreamProgress(reader, progress, progressCallback, context);
    }

    public int getProcessedCount() { return processedCount.get(); }
    public int getSkippedCount() { return skippedCount.get(); }
    public List<ConfigStore> getEntries() { return entries; }
    public Node3 getRoot() {
        return rootNode;
    }

    @Override
    public Node3 createScene() {
        return rootNode;
    }

    /**
     * The root name is stored for naming the root node and comparing it with the name the stream
     * declares. settingsMissing is true when there are no settings or they have no importer.
     */
    public ArchiveLoader(AppContext3 owner, Settings settings, String rootName, ParserContext context) {
        super(context);
        this.rootName = "";
        this.entries = new ArrayList<>();
        this.rootName = rootName;
        progress.setValue(0);
        int cnt;
        for (cnt = 0; cnt < slotCounts.length; cnt++) {
            slotCounts[cnt] = 0;
        }
        this.owner = owner;
        this.settings = settings;
        this.settingsMissing = settings == null || settings.getImporter() == null;
    }

    public ArchiveLoader(AppContext3 owner, Settings settings) {
        this.rootName = "";
        this.entries = new ArrayList<>();
        for (int cnt = 0; cnt < slotCounts.length; cnt++) {
            slotCounts[cnt] = 0;
        }
        this.owner = owner;
        this.settings = settings;
    }

    @Override
    public void parseStream(InputStreamReader reader) throws Exception {
    }

    @Override
    public Archive parseScene(ByteReader reader) throws Exception {
        Document2 document = options.document;
        if (document == null) {
            getContext().warn(strings[17]);
            return null;
        }

        if (!Session2.isCompatible(document, settings)) {
            getContext().warn(strings[12]);
            return null;
        }
        long lt = System.currentTimeMillis();

        long iLen = reader.available();

        Daf daf = null;
        // Entries and both counters are cleared here, so a second parse on the same loader starts
        // its counts from zero.
        entries = new ArrayList<>();

        processedCount.set(0);
        skippedCount.set(0);

        ConfigStore typeCounts = new ConfigStore();

        long timingData[] = new long[10];
        ConfigStore meta = HeaderReader.read(reader, getContext());
        if(meta==null){
            return null;
        }

        formatName = meta.getString(strings[2],null);
        boolean isInterleaved = false;
        boolean useRootName = false;
        boolean stripArt = false;
        // The import option string is split into fields, and each field is split again into an
        // option name and an optional value. The option name is trimmed and lower-cased before it
        // is compared, and unknown option names are ignored.
        String imp =(String) meta.get(strings[28]);
        if(imp!=null){
            String[] fields = imp.split("");
            for(String f : fields) {
                String[] parts = f.trim().split("");
                String option = parts[0].trim().toLowerCase();
                if (option.equals(strings[19])) {
                    isInterleaved =true;
                } else if (option.equals(strings[41])) {
                    if(parts.length==2) {
                        formatOption = parts[1].trim();
                    }
                } else if (option.equals(strings[37])) {
                    useRootName =true;
                } else if (option.equals(strings[18])) {
                    stripArt =true;
                    getContext().info(strings[14]);
                }
            }
        }


        Archive targetArchive = options.archive;
        boolean releaseArt = options.releaseArt;
        Color ccValue = options.color;
        ExportOptions exportOptions = options.exportOptions;
        File references = options.referencesPath!=null ? options.referencesPath.toFile():null;
        int entryLimit = options.entryLimit;

        boolean forceLocalSeq = options.forceLocalSeq;

        File sourceF = options.sourceFile;
        Path sourcePath = sourceF!=null ? sourceF.toPath():null;

        MutableInt dataOffset = new MutableInt();
        boolean bLegacy = false;
        String gzipName = (String) meta.get(strings[51]);
        // The stream is treated as legacy only when it is not interleaved and its stored name
        // differs from rootName after trimming and lower-casing both. The root node later records
        // the opposite of this flag.
        if(!isInterleaved&&!gzipName.toLowerCase().trim().equals(rootName.toLowerCase().trim())) {
            bLegacy =true;
        }

        Archive result;
        if(!stripArt) {
            // Root attributes hold the whole header, a folder-meta store with one header value,
            // and the non-legacy flag; readEntry later checks only whether that flag key is
            // present.
            rootNode.setAttributes(new ConfigStore());
            rootNode.setName(rootName);
            ConfigStore rootStore = rootNode.getAttributes();
            rootStore.put(strings[7], meta);
            ConfigStore extra = new ConfigStore();
            extra.put(strings[57],meta.get(strings[50]));
            rootStore.put(strings[9], extra);
            rootStore.put(strings[43],Boolean.valueOf(!bLegacy));
            List<Node3> folderList  = new ArrayList<>();
            List<Node3> rootLevelList  = new ArrayList<>();
            Map<Integer,Node3> folders   = new HashMap<>();

            // First pass over the folders: a node is created for each one and stored in folders
            // under the key read from its meta. If two folders share a key, the later one replaces
            // the earlier one in the map, but both stay in folderList.
            int totalFolders = reader.readInt();
            for(int fCnt =0;fCnt<totalFolders;fCnt++){
                ConfigStore folderMeta = Archive.readFolderMeta(reader,formatName,formatOption);
                //get the parent from the meta data and the config data
                if(folderMeta!=null) {
                    int grandParent = (int)folderMeta.get(strings[53]);
                    String name = (String)folderMeta.get(strings[13]);
                    int splitInt = Integer.MIN_VALUE;
                    // Integer.MIN_VALUE marks a folder with no parent reference. Such folders are
                    // logged and collected as root-level folders.
                    if(folderMeta.contains(strings[27])) splitInt = (int)folderMeta.get(strings[10]);

                    Node3 node = new Node3();
                    folderList.add(node);
                    node.setAttributes(new ConfigStore())     ;
                    ConfigStore nodeStore =node.getAttributes();
                    nodeStore.put(strings[9], folderMeta);
                    String folderName =useRootName? this.rootName : name;
                    node.setName(folderName);
                    folders.put(grandParent,node);

                    if(splitInt == Integer.MIN_VALUE) {
                        getContext().info(new StringBuilder(strings[55]).append(node.getName()).append(strings[23]).append(grandParent ).toString());
                        rootLevelList.add(node);
                    }
                }
            }
            Iterator<Node3> itr;
            boolean processed = false;

            // Second pass: every folder is attached to the folder its reference names. When there
            // is no reference, or the reference matches no key, it is attached to rootNode, so
            // every folder ends up in the tree.
            itr = folderList.iterator();
            while(itr.hasNext()) {
                Node3 childNode = itr.next();
                ConfigStore config = childNode.getAttributes();
                ConfigStore info = (ConfigStore) config.get(strings[9]);
                int trackIdx = (int) info.get(strings[30]);
                int ref = Integer.MIN_VALUE;
                if(info.contains(strings[10])) ref = (int) info.get(strings[10]);

                Node3 parentNode = null;
                if(ref!=Integer.MIN_VALUE) {
                    parentNode = folders.get(ref);
                }

                if(parentNode!=null) {
                    parentNode.addChild(childNode);
                }else{
                    rootNode.addChild(childNode);
                }
            }

            getContext().info(strings[1]);

            ConfigStore counterData1 = new ConfigStore();
            // counterData1 is filled by buildArchiveTree with each node mapped to its archive and
            // document; readEntry uses it to find where an entry belongs.
            result = buildArchiveTree(targetArchive, rootNode, owner,document,ccValue,forceLocalSeq, releaseArt,getContext(),counterData1);
            if(result!=null) result.setLoader(this);
            registry.put(strings[4],result);
            rootNode.setLoaded(true);
            getContext().info(strings[24]);
            boolean hasCount = reader.readBoolean();
            // A leading boolean tells whether an entry count follows. Without a count, entries are
            // read until the reader has no bytes left.
            int entryCount = hasCount ? reader.readInt() : 0;

            if(hasCount) getContext().log(StringListStore.debugKey,new LocalizedText(strings[56],entryCount));

            processed = false;
            while(!processed) {
                if(hasCount) {
                    // Post-decrement: with entryCount 3, the checks see 3, 2, 1 and 0, so three
                    // entries are read before the loop ends.
                    processed = (entryCount--) <= 0;
                }else{
                    processed = reader.available() <= 0;
                }
                if(!processed ) {
                    // stop once the configured limit has been passed
                    if(processedCount.get() > entryLimit) {
                        break;
                    }
                    // The limit is checked before each read. With entryLimit 2, reads still happen
                    // while the count is 0, 1 and 2, so three entries can be counted before the
                    // break. Skipped entries do not raise the count.
                    prepareEntry(reader, dataOffset, this.sourceName,getContext());
                    daf = readEntry(reader,formatName, formatOption,sourcePath,sceneListener,exportOptions,references,options.zipIndex,forceLocalSeq, releaseArt, null,settings,folders,rootNode,counterData1,getContext(), timingData,typeCounts,processedCount,skippedCount);

                    // readEntry returns null only when reading throws or yields nothing, so
                    // invalid or filtered entries let the loop go on.
                    if(daf==null) {
                        break;
                    }
                }
            }
            getContext().log(StringListStore.debugKey,new LocalizedText(strings[25],processedCount));

            // Logs one line per entry type with how many entries of that type were added.
            Iterator<?> slotItr = typeCounts.entries().iterator();
            processed = false;
            while(!processed) {
                if(slotItr.hasNext()){
                    Map.Entry<?, ?> entry = (Map.Entry<?, ?>) slotItr.next();
                    int grpSlot = (Integer) entry.getKey();
                    int grpSlotVal = (Integer) entry.getValue();
                    getContext().log(StringListStore.debugKey,new LocalizedText(strings[11],Daf.typeName(grpSlot),grpSlotVal));
                }else{
                    break;
                }
            }
            getContext().log(StringListStore.debugKey,new LocalizedText(strings[44],getSkippedCount()));
            // Elapsed milliseconds become whole seconds, then minutes and remaining seconds: 125 s
            // gives 2 minutes and 5 seconds. The six timing slots are nanoseconds, so they are
            // divided by 1E9 to give whole seconds per phase.
            lt = (System.currentTimeMillis() - lt) / 1000;
            long mins = lt / 60;
            long secs = (lt - (mins * 60));
            String msg =
                   new StringBuilder(strings[20]).append((int)(timingData[0]/1E9))
                    .append(strings[8]).append((int)(timingData[1]/1E9)).append(strings[0]).append((int)(timingData[2]/1E9)).append(strings[31]).append((int)(timingData[3]/1E9))
                    .append(strings[35]).append((int)(timingData[4]/1E9)).append(strings[15]).append((int)(timingData[5]/1E9))
                    .toString();

            getContext().log(LogLevel.INFO, LocalizedText.format(strings[16], mins, secs, msg));
        }else{


            // Legacy path: two UTF strings must match the expected values, ignoring case, or null
            // is returned before anything is read. The rest of the stream is then read by
            // Archive.readLegacy.
            String sequenceType = reader.readUTF();
            if(!strings[49].equalsIgnoreCase(sequenceType)) return  null;
            String ackValue = reader.readUTF();
            if(!strings[42].equalsIgnoreCase(ackValue)) return  null;

            if(targetArchive!=null) targetArchive.setLoader(this);
            result = Archive.readLegacy(reader, formatName, formatOption, targetArchive, useRootName ? rootName : null,rootNode.getQualifiedName(),ccValue,document,forceLocalSeq, releaseArt,isInterleaved,sourcePath,sceneListener,exportOptions,references,options.zipIndex,getContext(),
                    sourceName,timingData,typeCounts,processedCount,skippedCount,dataOffset);
            registry.put(strings[36],result);
        }


        // The report is only created when the options name a source file. It records the format,
        // the option and whether the legacy path was taken.
        Category2 pUtil = Category2.forArchive(document.getArchive());

        Settings archiveSettings = result.getContext();
        if(sourceF != null) {
            this.report = ReportWriter.create(sourceF.toPath(), pUtil, archiveSettings);
            this.report.format = DataFormat.MSZ.toString();
            this.report.formatName = formatName;
            this.report.formatOption = formatOption;
            this.report.alternate = stripArt;
        }
        return result;
    }

    /**
     * Reads one entry and files it. It returns null when reading throws or yields nothing, and
     * returns the entry unfiled when it is invalid or its type is not enabled. timingData slots 0
     * to 5 collect nanoseconds spent reading, transforming, finding the parent, looking up the
     * archive, prefixing and adding.
     */
    @Nullable
    public static Daf readEntry(ByteReader reader, String formatName, String formatOption, @Nullable Path path, Matrix4Store tmpLists, ExportOptions exportOptions, File references,
                        @Nullable Map<String, List<ZipEntryPath>> zippedFilesCache, boolean isEmbd, boolean sRlsArt,
                        Document2 document,Settings archiveSettings,Map<Integer, Node3> folders, Node3 folderParent, ConfigStore counterData, @NotNull ParserContext context1, long[] timingData, ConfigStore typeCounts, @NotNull AtomicInteger processedCount, @NotNull AtomicInteger skippedCount) {

        long lt = System.nanoTime();
        int logInterval = 1000;
        Daf dafo = null;

        try {
            dafo = EntryReader.read(reader, archiveSettings, formatName, formatOption,path);
        } catch (Exception ioe) {
            context1.log(ioe);
            return null;
        }

        // A null read counts as skipped and returns null, which ends the read loop in parseScene.
        if(dafo == null){
            context1.log(LogLevel.ERROR, strings[3]);
            skippedCount.incrementAndGet();
            return dafo;
        }

        if(!dafo.isValid()){
            context1.log(new LocalizedText(strings[5], dafo.toString()));
            skippedCount.incrementAndGet();
            return dafo;
        }

        // An entry of a type not in enabledTypes is returned without being counted as processed or
        // skipped. A null enabledTypes lets every type through.
        if(AppContext3.enabledTypes != null && !AppContext3.enabledTypes.contains(dafo.getType())) {
            context1.log(new LocalizedText(strings[32],(dafo.getType()), dafo));
            return dafo;
        }
        if(timingData!=null) {
            timingData[0]+=(System.nanoTime()-lt);
            lt = System.nanoTime();
        }
        if(tmpLists!=null) {
            dafo.applyTransform(tmpLists);
        }
        if(timingData!=null) {
            timingData[1]+=(System.nanoTime()-lt);
            lt = System.nanoTime();
        }
        Node3 parent = null;
        Archive archive = null;
        // Given a document, the entry goes straight into that document's archive. Without one, the
        // archive is found through the entry's folder.
        if(document!=null){
            archive = document.getArchive();
        }else{
            // The folder id is cast to int to match the keys stored when folders were read. An
            // unknown id falls back to folderParent.
            parent = folders.get((int)dafo.getFolderId());

            if(parent == null){
                parent = folderParent;
                ConfigStore config = parent.getAttributes();
                if(config!=null) {
                    // Only the presence of this key is tested, not its value. The root node always
                    // carries it from parseScene, so entries that fall back to the root go to its
                    // first child when it has one.
                    if (config.contains(strings[43])) {
                        if(parent.hasChildren()) parent = parent.getChild(0);
                    }
                }

            }
            if(timingData!=null) {
                timingData[2]+=(System.nanoTime()-lt);
                lt = System.nanoTime();
            }

            // These lookups depend on buildArchiveTree having registered this node in counterData
            // beforehand.
            archive = (Archive) counterData.get(parent);
            document = (Document2) counterData.getExtra(parent);
            if(timingData!=null) {
                timingData[3]+=(System.nanoTime()-lt);
                lt = System.nanoTime();
            }

                String titlePrefix = parent.getAttributes().getString(strings[38],"");
                String pref1x = parent.getAttributes().getString(strings[22],"");


            // A folder title prefix is joined before the entry's own title, and a second folder
            // prefix is copied as its own attribute; empty values leave the entry unchanged.
            if(!CollectionUtils.isEmpty(titlePrefix)) {
                dafo.setAttribute(strings[26],titlePrefix + "" + dafo.getTitle(),false);
            }
            if(!CollectionUtils.isEmpty(pref1x)) {
                dafo.setAttribute(strings[45], pref1x,false);
            }
        }

        if(timingData!=null) {
            timingData[4]+=(System.nanoTime()-lt);
            lt = System.nanoTime();
        }
        int size = (int)dafo.getSize();

        // The count rises before filing, so an exception thrown while adding or importing leaves
        // it already incremented.
        processedCount.incrementAndGet();
        // Embedded entries go to the settings' importer only when both settings and an importer
        // exist; otherwise they are added to the archive.
        if(isEmbd && archiveSettings != null && archiveSettings.getImporter()!=null) {
            archiveSettings.getImporter().importEntry(dafo, document, exportOptions, sRlsArt, size, references, zippedFilesCache);
        }else {
            archive.addEntry(dafo);
        }
        dafo.finish();
        if(timingData!=null) {
            timingData[5]+=(System.nanoTime()-lt);
        }
        if(typeCounts!=null) {
            // Keeps a running count per type: the first entry of a type stores 1 and each later
            // one adds 1.
            typeCounts.put(Integer.valueOf(dafo.getType()), Integer.valueOf((typeCounts.getInt(Integer.valueOf(dafo.getType()), 0) + 1)));
        }
        // 10 times logInterval gives a debug line at every 10000th processed entry.
        if (processedCount.get() % (10 * logInterval) == 0) {

            Log.LOGGER.debug(new StringBuilder(strings[33]).append(processedCount.get()).toString());
        }
        return dafo;
    }

    /**
     * Builds one document and archive per node, depth first, and records each node mapped to its
     * archive and document in refKeys. It returns the archive of the node it builds first, or null
     * when the node or document is null.
     */
    public static Archive buildArchiveTree(Archive parentArchive, Node3 parent, AppContext3 ctx, Document2 document, Color ccValue,
                            boolean isEmbd,  boolean sRlsArt, @NotNull ParserContext context1, ConfigStore refKeys) {
        if (parent != null && document != null) {
            Archive archive = null;
            boolean isV3M = parent.getAttributes().getBoolean(strings[39], false);
            boolean hasLs = parent.hasChildren();
            // A node flagged by this attribute that has children is passed over: its first child
            // is built in its place with the same parent archive.
            if(isV3M && hasLs) {
                return buildArchiveTree(parentArchive, parent.getChildren().get(0),ctx,document,ccValue, isEmbd, sRlsArt, context1, refKeys);
            }
            // Only a top-level node with children does this. Its first child's property string is
            // parsed, one more property is added, and the result is stored under another key of
            // the same meta store.
            if(hasLs &&parent.getParent()==null) {
                Node3 firstChild = parent.getChildren().get(0);
                ConfigStore data1 = firstChild.getAttributes();
                ConfigStore v3Data = (ConfigStore)data1.get(strings[52]);
                String val = v3Data != null ? (String)v3Data.get(strings[6]) : null;
                ObjectProperties v = new ObjectProperties();
                if(val!=null) v.parse(val);
                v.add(strings[34]);
                if(v3Data!=null) v3Data.put(strings[58],v.serialize());
            }

            Document2 doc = Document2.create(parentArchive, (ConfigStore)parent.getAttributes().get(strings[9]),
                    ctx, parent.getName(), parent.getQualifiedName(),ccValue, document, isEmbd, sRlsArt);
            archive = doc.getArchive();
            // Registering before recursing means every node has an entry in refKeys by the time
            // the whole tree is built.
            refKeys.setWithExtra(parent,archive, doc);
            if(parent.getChildren()!=null) {
                Iterator<Node3> children = parent.getChildren().iterator();
                boolean processed = false;

                while(!processed) {
                    if (children.hasNext()) {
                        // Children are built with no parent archive and with this node's document
                        // as their parent document.
                        buildArchiveTree(null, children.next(), ctx, doc, ccValue, isEmbd, sRlsArt, context1, refKeys);
                    } else {
                        break;
                    }
                }
            }
            return archive;
        }
        return null;
    }



    /**
     * Groups zip entries by table name: for a path like a/marker/t1/b/c, where marker is the
     * marker segment, the table is t1 and the relative path is b/c. Returns null when the file or
     * the zip is null, or when no entry matches, because the map is only created on first use.
     */
    public static Map<String,List<ZipEntryPath>> indexZipEntries(@NotNull File archiveFile){
        if(archiveFile ==null) return null;
        Map<String,List<ZipEntryPath>> zippedFiles = null;

        ZipFile zFile = FileUtil.openZip(archiveFile);
        if(zFile ==null) return null;

        Enumeration enumeration = zFile.entries();

        while (enumeration.hasMoreElements()) {

            ZipEntry entry = (ZipEntry)enumeration.nextElement();


            Path p = Paths.get(entry.getName());

            String tableName = null;
            int start = -1;
            // Only the first marker segment counts, and the relative path starts two segments
            // after it.
            for(int cnt=0;cnt<p.getNameCount();cnt++){
                if(p.getName(cnt).toString().equals(strings[48])) {
                    if(cnt < p.getNameCount()-1){
                        tableName =p.getName(cnt + 1).toString();
                    }
                    start = cnt + 2;
                    break;
                }

            }

            // entries with nothing below the table folder have no relative path
            if(start==-1 || tableName ==null || start >= p.getNameCount()) continue;

            Path relativePath = p.subpath(start,p.getNameCount());




            List<ZipEntryPath> k =  zippedFiles!=null? zippedFiles.get(tableName) : null;

            if(k==null){
                if(zippedFiles==null) zippedFiles = new HashMap<>();
                k = new ArrayList<>();
                zippedFiles.put(tableName, k);
            }
            k.add(new ZipEntryPath(entry,relativePath));
        }
        // A failure to close is logged but does not drop the index that was already built.
        try {
            zFile.close();
        } catch (IOException ex) {
            Log.LOGGER.error(strings[47]);
            Log.LOGGER.error(Log.stackTrace(ex));
        }
        return zippedFiles;
    }



    /**
     * Static and shared across loaders, so the setting applies to every instance.
     */
    public static void setTestMode(boolean testMode) {
        ArchiveLoader.testMode = testMode;
    }


    public static boolean isTestMode() {
        return testMode;
    }
    public static boolean isProduction() {
        return !(isTestMode());
    }
    static {
        // Fills the string table from two blocks of text. Each block is a series of chunks, and
        // the length of each chunk after the first comes from the character just before it.
        String[] table = new String[59];
        int count = 0;
        String block = "";
        int length = block.length();
        char chunkLen = 21;
        int j = -1;
        int key = 4;
        boolean secondBlock = false;
        // Loading this class sets test mode on, so isProduction is false until setTestMode(false)
        // is called.
        setTestMode(true);
        // decodes the string table, stored as two blocks of length-prefixed chunks
        java.util.Arrays.fill(table, "");
        if (block.length() > 0)
        while (true) {
            j++;
            char ac[] = block.substring(j, j + chunkLen).toCharArray();
            int l = 0;
            do {
                int mask;
                switch (l % 7) {
                    case 0:
                        mask = 43;
                        break;
                    case 1:
                        mask = 116;
                        break;
                    case 2:
                        mask = 51;
                        break;
                    case 3:
                        mask = 84;
                        break;
                    case 4:
                        mask = 10;
                        break;
                    case 5:
                        mask = 43;
                        break;
                    default:
                        mask = 60;
                        break;
                }
                // Each character is XORed with the block key combined with a mask that cycles
                // through seven values by position within the chunk.
                ac[l] = (char) (ac[l] ^ (key ^ mask));
                l++;
            } while (l < ac.length);

            table[count++] = (new String(ac)).intern();
            if ((j += chunkLen) < length) {
                chunkLen = block.charAt(j);
                continue;
            }
            // After the first block is used up, the second block is read with its own first chunk
            // length and key; after the second block the loop ends.
            if (secondBlock) {
                break;
            }
            block = "";
            length = block.length();
            chunkLen = 5;
            j = -1;
            key = 109;
            secondBlock = true;
        }
        // The public keys are taken from fixed positions in the table once it is filled.
        strings = table;
        KEY_FIVE = strings[46];
        KEY_TWO = strings[21];
        KEY_ONE = strings[40];
        KEY_THREE = strings[29];
        KEY_FOUR = strings[54];
    }
}
