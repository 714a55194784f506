package unnamed;

import app.math.Matrix4Store;

import java.io.File;
import java.util.Iterator;
import java.util.concurrent.CompletableFuture;
import java.util.function.Function;

// Line source whose lines come from the entries of an ArchiveContext.
class SceneSourceTask implements LineSource {

    private final ArchiveContext context;
    private final String name;
    private final Matrix4Store transform;
    private final Function mapper;
    private final File file;
    private final int depth;
    // part of the cache key ahead of the name; assigned from outside this class
    String prefix;

    SceneSourceTask(ArchiveContext context, String name, Matrix4Store transform, Function mapper, File file, int depth) {
        this.context = context;
        this.name = name;
        this.transform = transform;
        this.mapper = mapper;
        this.file = file;
        this.depth = depth;
    }

    @Override
    public long getTimestamp() {
        return context.getTimestamp();
    }

    @Override
    public CompletableFuture<Boolean> prepare() {
        return CompletableFuture.completedFuture(true);
    }

    @Override
    public Iterator<Point2> iterateScene(int param) {
        LineCursor cursor = new LineCursor();
        Iterator iter = context.getRoot().getSpecs().iterator();
        return new CellIterator(this, transform, cursor, iter, mapper, file, depth);
    }

    @Override
    public boolean isCacheable() {
        return true;
    }

    @Override
    public boolean isReady() {
        return true;
    }

    private static final String[] cacheLabels;

    // The labels are stored XOR-encoded.
    static {
        String[] labels = new String[2];
        int count = 0;
        String encoded = "";
        int encodedLength = "".length();
        char chunkLength = '\u0004';
        int pos = -1;
        java.util.Arrays.fill(labels, "");
        if (encoded.length() > 0)
        while (true) {
            pos++;
            char[] chars = encoded.substring(pos, pos + chunkLength).toCharArray();
            int k = 0;
            do {
                int mask;
                switch (k % 7) {
                    case 0:
                        mask = 44;
                        break;
                    case 1:
                        mask = 120;
                        break;
                    case 2:
                        mask = 50;
                        break;
                    case 3:
                        mask = 28;
                        break;
                    case 4:
                        mask = 81;
                        break;
                    case 5:
                        mask = 96;
                        break;
                    default:
                        mask = 26;
                        break;
                }
                chars[k] = (char) (chars[k] ^ (24 ^ mask));
                k++;
            } while (k < chars.length);
            labels[count++] = new String(chars).intern();
            if ((pos += chunkLength) >= encodedLength) {
                break;
            }
            chunkLength = encoded.charAt(pos);
        }
        cacheLabels = labels;
    }

    // cache key: first label, prefix, second label, then the name
    @Override
    public String cacheKey() {
        StringBuilder sb = new StringBuilder();
        sb.append(cacheLabels[1]);
        sb.append(prefix);
        sb.append(cacheLabels[0]);
        sb.append(name);
        return sb.toString();
    }
}
