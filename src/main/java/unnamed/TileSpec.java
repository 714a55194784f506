package unnamed;

import java.io.IOException;
import java.util.function.Consumer;

import app.math.Matrix3;
import app.math.Vec3d;
import org.apache.commons.io.FilenameUtils;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class TileSpec extends XmlDataSet {
    public final int primaryX;
    public final int primaryY;
    public final int primaryZ;
    public final int fallbackX;
    public final int fallbackY;
    public final int fallbackZ;
    public final int extraA;
    public final int extraB;
    public final int extraC;
    public final boolean usesPrimary;
    public final boolean flipped;
    public final boolean looping;
    public final boolean pingPong;
    public final boolean reversed;
    public final int tileCount;
    public final int tileWidth;
    public final int tileHeight;
    public final int tileDepth;
    public final int startFrame;
    public final int endFrame;
    private final String sourceKey;
    private final String sourceType;
    public float scaleX;
    public float scaleY;
    private float scale;
    private int columnIndex;
    private int rowIndex;
    Matrix3 transform;
    Vec3d offset2;
    private Node node;
    private BufferChannel dimensions;
    final ArchiveContext archive;
    private static final String[] STRINGS;

    // Decodes the constant table from two encoded blocks, each made of length-prefixed chunks.
    static {
        String[] decoded = new String[37];
        int count = 0;
        String encoded = "";
        int length = encoded.length();
        char chunkLength = '\u000b';
        int position = -1;
        int key = 41;
        boolean secondBlock = false;
        java.util.Arrays.fill(decoded, "");
        if (encoded.length() > 0)
        while (true) {
            position++;
            char[] chars = encoded.substring(position, position + chunkLength).toCharArray();
            int index = 0;
            do {
                int mask;
                switch (index % 7) {
                    case 0:
                        mask = 114;
                        break;
                    case 1:
                        mask = 9;
                        break;
                    case 2:
                        mask = 29;
                        break;
                    case 3:
                        mask = 32;
                        break;
                    case 4:
                        mask = 34;
                        break;
                    case 5:
                        mask = 19;
                        break;
                    default:
                        mask = 49;
                        break;
                }
                chars[index] = (char) (chars[index] ^ (key ^ mask));
                index++;
            } while (index < chars.length);
            decoded[count++] = new String(chars).intern();
            if ((position += chunkLength) < length) {
                chunkLength = encoded.charAt(position);
                continue;
            }
            if (secondBlock) {
                break;
            }
            encoded = "";
            length = encoded.length();
            chunkLength = '\u000b';
            position = -1;
            key = 85;
            secondBlock = true;
        }
        STRINGS = decoded;
    }

    public TileSpec(ArchiveContext archive, Element element, Element definition, String sourceKey, String sourceType) throws IOException {
        super(archive, element);
        String[] flags = ArchiveContext.getFlags();
        this.archive = archive;
        this.sourceKey = sourceKey;
        this.sourceType = sourceType;
        int primaryX = 0;
        int primaryY = 1;
        int primaryZ = 2;
        int tileCount = 3;
        int tileWidth = 4;
        int tileHeight = 5;
        int tileDepth = 6;
        int startFrame = 7;
        int endFrame = 8;
        int fallbackX = 9;
        int fallbackY = 10;
        int fallbackZ = 11;
        int extraA = 12;
        int extraB = 13;
        int extraC = 14;
        boolean usesPrimary = false;
        boolean flipped = false;
        boolean looping = false;
        boolean pingPong = false;
        boolean reversed = false;
        int index = 0;
        boolean checkBounds;
        if (flags == null) {
            int counter = Counter.getValue();
            counter++;
            Counter.setValue(counter);
            checkBounds = false;
        } else {
            checkBounds = true;
        }

        while (!checkBounds || index < this.names.size()) {
            String name = this.names.get(index);
            int slot = -1;
            switch (name.hashCode()) {
                case -1815290480:
                    if (name.equals(STRINGS[34])) {
                        slot = 0;
                    }
                    break;
                case -1815290479:
                    if (name.equals(STRINGS[31])) {
                        slot = 1;
                    }
                    break;
                case -1815290478:
                    if (name.equals(STRINGS[36])) {
                        slot = 2;
                    }
                    break;
                case -1121152945:
                    if (name.equals(STRINGS[13])) {
                        slot = 10;
                    }
                    break;
                case -855241956:
                    if (name.equals(STRINGS[0])) {
                        slot = 8;
                    }
                    break;
                case -628837842:
                    if (name.equals(STRINGS[23])) {
                        slot = 4;
                    }
                    break;
                case -194292568:
                    if (name.equals(STRINGS[17])) {
                        slot = 12;
                    }
                    break;
                case -194292567:
                    if (name.equals(STRINGS[11])) {
                        slot = 13;
                    }
                    break;
                case -194292566:
                    if (name.equals(STRINGS[9])) {
                        slot = 14;
                    }
                    break;
                case 23238424:
                    if (name.equals(STRINGS[25])) {
                        slot = 7;
                    }
                    break;
                case 28568704:
                    if (name.equals(STRINGS[32])) {
                        slot = 11;
                    }
                    break;
                case 499324979:
                    if (name.equals(STRINGS[1])) {
                        slot = 3;
                    }
                    break;
                case 997032160:
                    if (name.equals(STRINGS[5])) {
                        slot = 9;
                    }
                    break;
                case 1267455328:
                    if (name.equals(STRINGS[6])) {
                        slot = 5;
                    }
                    break;
                case 1980394077:
                    if (name.equals(STRINGS[28])) {
                        slot = 6;
                    }
                    break;
                default:
                    break;
            }

            // Without flags a matched slot falls through into every following assignment.
            switch (slot) {
                case 0:
                    usesPrimary = true;
                    primaryX = index;
                    if (flags != null) {
                        break;
                    }
                case 1:
                    primaryY = index;
                    if (flags != null) {
                        break;
                    }
                case 2:
                    primaryZ = index;
                    if (flags != null) {
                        break;
                    }
                case 3:
                    tileCount = index;
                    reversed = true;
                    if (flags != null) {
                        break;
                    }
                case 4:
                    pingPong = true;
                    tileWidth = index;
                    if (flags != null) {
                        break;
                    }
                case 5:
                    tileHeight = index;
                    if (flags != null) {
                        break;
                    }
                case 6:
                    tileDepth = index;
                    if (flags != null) {
                        break;
                    }
                case 7:
                    startFrame = index;
                    if (flags != null) {
                        break;
                    }
                case 8:
                    endFrame = index;
                    if (flags != null) {
                        break;
                    }
                case 9:
                    flipped = true;
                    fallbackX = index;
                    if (flags != null) {
                        break;
                    }
                case 10:
                    fallbackY = index;
                    if (flags != null) {
                        break;
                    }
                case 11:
                    fallbackZ = index;
                    if (flags != null) {
                        break;
                    }
                case 12:
                    looping = true;
                    extraA = index;
                    if (flags != null) {
                        break;
                    }
                case 13:
                    extraB = index;
                    if (flags != null) {
                        break;
                    }
                case 14:
                    extraC = index;
                    break;
                default:
                    break;
            }

            ++index;
            checkBounds = true;
        }

        this.primaryX = primaryX;
        this.primaryY = primaryY;
        this.primaryZ = primaryZ;
        this.fallbackY = fallbackY;
        this.fallbackZ = fallbackZ;
        this.fallbackX = fallbackX;
        this.tileCount = tileCount;
        this.tileWidth = tileWidth;
        this.tileHeight = tileHeight;
        this.tileDepth = tileDepth;
        this.startFrame = startFrame;
        this.endFrame = endFrame;
        this.extraA = extraA;
        this.extraB = extraB;
        this.extraC = extraC;
        this.usesPrimary = usesPrimary;
        this.flipped = flipped;
        this.looping = looping;
        this.pingPong = pingPong;
        this.reversed = reversed;
        Element scaleElement = (Element)definition.getElementsByTagName(STRINGS[30]).item(0);

        if (scaleElement == null) {
            this.scaleX = 255.0F;
            this.scaleY = 0.0F;
        } else {
            this.dimensions = new BufferChannel((Element)scaleElement.getElementsByTagName(STRINGS[33]).item(0));
            this.scaleX = this.dimensions.count;
            this.scaleY = this.dimensions.offset;
            this.scale = (float)this.dimensions.scale;
            this.scaleY *= this.scale;
            this.scaleX *= this.scale;

            if (this.scaleX == 0.0F) {
                this.scaleX = ArchiveContext.parseFloat(scaleElement.getElementsByTagName(STRINGS[8]).item(0).getTextContent(), String.valueOf((new StringBuilder(String.valueOf(sourceKey))).append("").append(STRINGS[15]).append("").append(STRINGS[8])), false);
                this.scaleY = ArchiveContext.parseFloat(scaleElement.getElementsByTagName(STRINGS[22]).item(0).getTextContent(), String.valueOf((new StringBuilder(String.valueOf(sourceKey))).append("").append(STRINGS[15]).append("").append(STRINGS[26])), false);
                if (flags == null) {
                    this.scaleX = 255.0F;
                    this.scaleY = 0.0F;
                }
            }
        }

        Element indexElement = (Element)definition.getElementsByTagName(STRINGS[16]).item(0);
        if (indexElement != null) {
            this.columnIndex = Integer.parseInt(indexElement.getElementsByTagName(STRINGS[27]).item(0).getTextContent());
            this.rowIndex = Integer.parseInt(indexElement.getElementsByTagName(STRINGS[12]).item(0).getTextContent());
        }

        if (indexElement == null || flags == null) {
            this.rowIndex = -1;
            this.columnIndex = -1;
        }

        Element transformElement = null;
        Element offsetElement = null;
        Element placementElement = (Element)definition.getElementsByTagName(STRINGS[24]).item(0);
        if (placementElement != null) {
            transformElement = (Element)placementElement.getElementsByTagName(STRINGS[7]).item(0);
            if (transformElement != null) {
                this.transform = ArchiveContext.createMatrix(ArchiveContext.parseFloat(transformElement.getElementsByTagName("").item(0).getTextContent(), String.valueOf((new StringBuilder(String.valueOf(sourceKey))).append("").append(STRINGS[20]).append("").append(STRINGS[4]).append(STRINGS[10])), false), ArchiveContext.parseFloat(transformElement.getElementsByTagName("").item(0).getTextContent(), String.valueOf((new StringBuilder(String.valueOf(sourceKey))).append("").append(STRINGS[20]).append("").append(STRINGS[4]).append(STRINGS[14])), false), ArchiveContext.parseFloat(transformElement.getElementsByTagName("").item(0).getTextContent(), String.valueOf((new StringBuilder(String.valueOf(sourceKey))).append("").append(STRINGS[20]).append("").append(STRINGS[4]).append(STRINGS[19])), false), ArchiveContext.parseFloat(transformElement.getElementsByTagName("").item(0).getTextContent(), String.valueOf((new StringBuilder(String.valueOf(sourceKey))).append("").append(STRINGS[20]).append("").append(STRINGS[4]).append(STRINGS[2])), false));
            }

            offsetElement = (Element)placementElement.getElementsByTagName(STRINGS[3]).item(0);
            if (offsetElement != null) {
                double offsetX = ArchiveContext.parseDouble(offsetElement.getElementsByTagName("").item(0).getTextContent(), String.valueOf((new StringBuilder(String.valueOf(sourceKey))).append("").append(STRINGS[20]).append("").append(STRINGS[35]).append(STRINGS[21])), false);
                double offsetY = ArchiveContext.parseDouble(offsetElement.getElementsByTagName("").item(0).getTextContent(), String.valueOf((new StringBuilder(String.valueOf(sourceKey))).append("").append(STRINGS[20]).append("").append(STRINGS[35]).append(STRINGS[29])), false);
                double offsetZ = ArchiveContext.parseDouble(offsetElement.getElementsByTagName("").item(0).getTextContent(), String.valueOf((new StringBuilder(String.valueOf(sourceKey))).append("").append(STRINGS[20]).append("").append(STRINGS[35]).append(STRINGS[18])), false);
                this.offset2 = new Vec3d(offsetX, offsetY, offsetZ);
            }
        }

        if (transformElement == null) {
            this.transform = new Matrix3();
            this.transform.setIdentity();
        }

        if (offsetElement == null) {
            this.offset2 = new Vec3d((double)0.0F, (double)0.0F, (double)0.0F);
        }
    }

    public boolean hasValidIndex() {
        return this.rowIndex >= 0 && this.columnIndex >= 0;
    }

    public int getColumnCount() {
        return this.columnIndex + 1;
    }

    public int getRowCount() {
        return this.rowIndex + 1;
    }

    public Matrix3 getTransform() {
        return this.transform;
    }

    public Vec3d getOffset() {
        return this.offset2;
    }

    public boolean fillIndices(int[] indices) {
        String[] flags = ArchiveContext.getFlags();
        boolean primary = this.usesPrimary;
        if (primary) {
            indices[0] = this.primaryX;
            indices[1] = this.primaryY;
            indices[2] = this.primaryZ;
            if (flags != null) {
                return primary;
            }
        }

        indices[0] = this.fallbackX;
        indices[1] = this.fallbackY;
        indices[2] = this.fallbackZ;
        return primary;
    }

    /** The number of points (rows) the data set holds. */
    public long countPoints() {
        return this.getLength();
    }

    /** The rows from the first on, a column of the given number of rows at a time. */
    public java.util.Iterator<Column2> createPlayback(int rows) {
        try {
            return new ReadIterator(new ArchiveSource(this.context.getSource(), this, this.context.settings.mode), new Column2(this, rows));
        } catch (IOException e) {
            Log.LOGGER.error(Log.describe(e));
            return new ColumnIterator(this);
        }
    }

    public PointIterator2 createPlayback(Consumer<Double> progress) {
        return this.createPlayback(progress, ArchiveContext.defaultMode);
    }

    public PointIterator2 createPlayback(Consumer<Double> progress, int mode) {
        if (progress == null) {
            return this.createPlayback((value) -> {
            }, mode);
        } else {
            int first = this.usesPrimary ? this.primaryX : this.fallbackX;
            int second = this.usesPrimary ? this.primaryY : this.fallbackY;
            int third = this.usesPrimary ? this.primaryZ : this.fallbackZ;
            int width = this.tileWidth;
            int height = this.tileHeight;
            int depth = this.tileDepth;
            int count = this.tileCount;
            return new PointIterator2(this, first, second, third, width, height, depth, count, this.startFrame, this.endFrame, progress, mode, this.usesPrimary, this.pingPong, this.reversed);
        }
    }

    public String getSourceKey() {
        return this.sourceKey;
    }

    public String getSourceType() {
        return this.sourceType;
    }

    public String getBaseName() {
        return FilenameUtils.getBaseName(this.archive.file.getName());
    }
}
