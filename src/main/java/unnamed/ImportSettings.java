/*
 * Holds the options of one point import as mostly public, mutable fields, with defaults set in
 * field initialisers and the constructor. Besides the plain fields it keeps a map from lowercase
 * name prefixes to levels: putPrefixLevel fills it, and getPrefixLevel looks a name up in it and
 * falls back to the maxThreads value. Callers set fields directly after construction, and nothing
 * here checks their values.
 */
package unnamed;

import app.image.PointQuality;
import app.image.ColorSpace;
import app.image.ImageEncoder;

import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;
import java.util.function.Predicate;

public class ImportSettings {

    public static final float EPSILON_COARSE = 0.003f;
    public static final float EPSILON_FINE = 0.001f;
    private static final int DEFAULT_POINT_LIMIT = 2500;
    private static final String DEFAULT_NAME = decode("");
    public Path path,
            output;
    public int    actionLevel,
            pointLimit = 500,
            blockLimit = 200;
    public float  actionScale,
            effortScale;
    public double epsilon;
    public boolean weak,
            printStats;
    /**
     * The constructor does not set this, so it stays 0 until setMaxThreads is called, and
     * getPrefixLevel then returns 0 for names that match no prefix.
     */
    private int maxThreads;

    public int getMaxThreads() {
        return maxThreads;
    }

    public void setMaxThreads(int maxThreads) {
        this.maxThreads = maxThreads;
    }

    /**
     * Keys are stored lowercased so lookups ignore case; a HashMap keeps no order, so when several
     * stored prefixes match one name, which level wins is not fixed.
     */
    private final Map<String, Integer> prefixLevels = new HashMap<>();

    /**
     * Returns the level previously stored under the same lowercased prefix, or null; a prefix that
     * CollectionUtils.isEmpty reports as empty is not stored and also gives null.
     */
    public Integer putPrefixLevel(String prefix, int level) {
        if (!CollectionUtils.isEmpty(prefix)) {
            return this.prefixLevels.put(prefix.toLowerCase(), level);
        }
        return null;
    }

    /**
     * Lowercases the name and returns the level of the first stored prefix it starts with; with
     * "tile" stored as 3, "Tile_07" gives 3. An empty name or a name with no matching prefix gives
     * maxThreads.
     */
    public int getPrefixLevel(String name) {
        String[] names = AbstractIndex.getNames();
        if (!CollectionUtils.isEmpty(name)) {
            Iterator<Map.Entry<String, Integer>> iterator = this.prefixLevels.entrySet().iterator();
            // without names the first entry is taken before the hasNext check
            boolean skipCheck = names == null;
            while (skipCheck || iterator.hasNext()) {
                skipCheck = false;
                Map.Entry<String, Integer> entry = iterator.next();
                if (name.toLowerCase().startsWith(entry.getKey())) {
                    return entry.getValue();
                }
            }
        }
        return this.maxThreads;
    }

    public BoundingBox2 progressReporter;
    public String sourceName,
            crsName;
    public app.math.PointD2 transform;
    public ItemOptions readMode;
    public List<ArchiveContext> fields;
    public Consumer<String> messageHandler;
    public int count,
            skipCount,
            passes,
            depthLimit;
    public boolean keepSource,
            autoDetect;
    public AttributeSet header;
    public Codec source;
    public ColorSpace channel;
    public Predicate<Point2> pointPredicate;
    public int batchSize;
    public long maxFileBytes;
    public long maxChunkBytes;
    public Acceptor filter;
    public short flags;
    public Date date;

    /** Number of the first input point read, and the step between the points read. */
    public int offset, step = 1;
    /** Prefix of the names of the written files. */
    public String prefix = "";
    /** Whether an output folder that holds files is written over, and whether the tree is written flat. */
    public boolean overwrite, flatOutput;
    /** Most threads that sort points at once. */
    public int threadLimit = Math.max(1, Runtime.getRuntime().availableProcessors() - 2);

    public ImportSettings() {
        // 2048 × 1024 × 1024 is 2,147,483,648 bytes per file, and the next line's 5 × 1024 × 1024
        // is 5,242,880 bytes per chunk.
        this.maxFileBytes = 2048L * 1024L * 1024L;
        this.maxChunkBytes = 5L * 1024L * 1024L;
        // batchSize takes DEFAULT_POINT_LIMIT (2500), not the 500 that pointLimit starts with.
        this.batchSize = DEFAULT_POINT_LIMIT;
        this.date = null;
        this.keepSource = true;
        this.weak = true;
        this.autoDetect = true;
        // Messages are dropped until a caller installs a handler of its own.
        this.messageHandler = s -> {
        };
        this.flags = 0;
        this.filter = PointQuality.octreeFilterPointQuality;
        this.channel = ImageEncoder.DEFAULT_CONTAINER;
        this.readMode = ItemOptions.UNDEFINED;
        this.path = Paths.get(DEFAULT_NAME);
    }

    // Strings are stored XOR-scrambled with a seed and a seven-step key
    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        int i = 0;
        if (chars.length > 0)
        do {
            int key;
            switch (i % 7) {
                case 0:
                    key = 78;
                    break;
                case 1:
                    key = 124;
                    break;
                case 2:
                    key = 25;
                    break;
                case 3:
                    key = 3;
                    break;
                case 4:
                    key = 27;
                    break;
                case 5:
                    key = 5;
                    break;
                default:
                    key = 83;
                    break;
            }
            chars[i] = (char) (chars[i] ^ (41 ^ key));
            i++;
        } while (i < chars.length);
        return new String(chars).intern();
    }
}
