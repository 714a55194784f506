/*
 * Models a named group of Settings items of one LayerKind and exposes it as a tree node, as
 * read-only property values, and as text answers to named queries. The constructors fill the item
 * list through addItem, which drops duplicates. build walks that list and attaches kind-specific
 * child nodes; getProperty and invoke read the same list and kind. Most property and flag setters
 * do nothing and report false, so after construction the group only changes through addItem. The
 * string table is filled once in a static block before any instance exists.
 */
package unnamed;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.stream.Stream;

public class LayerGroup extends BaseProperty implements Exportable, ValueFunction {

    protected final String name;
    protected final List<Settings> items;
    protected final LayerKind kind;
    /**
     * Each group owns its own flags object, created with the group and never replaced, so callers
     * of getLayerFlags change this instance's flags directly.
     */
    private final LayerFlags flags = new LayerFlags();
    /**
     * Text table indexed by getDescription2, invoke, getMenuEntries and getProperty; its slot
     * order must stay in step with those indexes.
     */
    private static final String[] STRINGS;

    static {
        // the strings are stored encoded in two blocks and decoded once on class load
        String[] decoded = new String[15];
        int count = 0;
        String encoded = "";
        int key = 115;
        int length = 14;
        // The table is filled in two passes: the first uses key 115 and a first chunk of 14
        // characters, the second key 60 and 7 characters.
        for (int block = 0; block < 2; block++) {
            int pos = 0;
            java.util.Arrays.fill(decoded, "");
            // Input with no characters skips the loop, because substring on it would throw.
            if (encoded.length() > 0)
            while (true) {
                char[] chars = encoded.substring(pos, pos + length).toCharArray();
                int j = 0;
                do {
                    // Each character is XORed with key ^ mask, and the mask cycles through seven
                    // values by position; for j = 9, j % 7 = 2 gives mask 47, and with key 115 the
                    // XOR value is 115 ^ 47 = 92.
                    int mask = switch (j % 7) {
                        case 0 -> 14;
                        case 1 -> 42;
                        case 2 -> 47;
                        case 3 -> 58;
                        case 4 -> 125;
                        case 5 -> 56;
                        default -> 18;
                    };
                    chars[j] ^= key ^ mask;
                    j++;
                } while (j < chars.length);
                // Interning lets equal results share one String instance.
                decoded[count++] = new String(chars).intern();
                pos += length;
                if (pos >= encoded.length()) {
                    break;
                }
                // The character after each chunk gives the length of the next one, so chunk
                // lengths are carried in the input itself.
                length = encoded.charAt(pos++);
            }
            encoded = "";
            key = 60;
            length = 7;
        }
        STRINGS = decoded;
    }

    public LayerGroup(String name, LayerKind kind) {
        this.name = name;
        items = new ArrayList<>();
        this.kind = kind;
    }

    public LayerGroup(String name, LayerKind kind, List<Settings> items) {
        this(name, kind);
        // A null or empty list leaves the group empty; otherwise items go through addItem, so
        // repeated entries are kept once.
        if (!CollectionUtils.isEmpty(items)) {
            for (var item : items) {
                addItem(item);
            }
        }
    }

    public LayerGroup(LayerKind kind, List<Settings> items) {
        this(LayerKind.nameOf(kind), kind, items);
    }

    /** The drawing flags set on this group. */
    public LayerFlags getLayerFlags() {
        return flags;
    }

    /**
     * Duplicates are detected with List.contains, that is by equals, and insertion order is kept.
     */
    public void addItem(@NotNull Settings g) {
        if (!items.contains(g)) {
            items.add(g);
        }
    }

    @Override
    public String getBaseName() {
        return LayerKind.nameOf(kind);
    }

    @Override
    public String getTitle() {
        return name;
    }

    @Override
    public String getDescription2() {
        // A null kind yields an empty description instead of failing in the switch.
        if (kind == null) return "";
        return switch (kind) {
            case POINT_CLOUD -> STRINGS[10];
            case AUTOLOAD -> STRINGS[4];
            case LEVEL -> STRINGS[7];
            default -> "";
        };
    }

    @Override
    public TreeNode build(boolean compute) {
        TreeNode root = new TreeNode();
        root.setItem(new ValueTransferable(this));
        for (var item : items) {
            // Only POINT_CLOUD and AUTOLOAD add children per item; other kinds produce a root
            // holding just this group.
            switch (kind) {
                case POINT_CLOUD -> BaseCalibration.addPointCloudNode(root, item);
                case AUTOLOAD -> BaseCalibration.addAutoloadNode(root, item);
            }
        }
        // Counting is optional so callers that only need the structure can skip that pass over the
        // tree.
        if (compute) {
            root.count();
        }
        return root;
    }

    @Override
    public long getTimestamp() {
        return 0;
    }

    @Override
    public Object invoke(String what, String... args) {
        // The switch selects on the query's hash code and then confirms with equals, so a
        // different string with the same hash returns "" instead of a wrong answer.
        return switch (what.hashCode()) {
            case -1480039529, 3480550 -> "";
            case -1299867273 -> what.equals(STRINGS[3]) ? LayerKind.nameOf(kind) : "";
            case -266666762 -> what.equals(STRINGS[11]) ? getTitle() : "";
            case -75308287 -> what.equals(STRINGS[13]) ? getTitle() : "";
            case 3373707 -> what.equals(STRINGS[12]) ? getTitle() : "";
            case 3575610 -> what.equals(STRINGS[8]) ? getDescription2() : "";
            case 224519530 -> what.equals(STRINGS[1]) ? getDisplayName() : "";
            default -> "";
        };
    }

    @Override
    public Collection<MenuEntry> getMenuEntries(InputEvent2 ev) {
        // The menu always holds exactly one entry, a text line with the group title.
        List<MenuEntry> entries = new ArrayList<>();
        String dispatchKey = null;
        var title = getTitle();
        entries.add(new TextEntry(new ContextKey(title)));
        if(ev.component instanceof DrawingPanel){
            dispatchKey = STRINGS[0];
        }
        if(ev.component instanceof LevelLayerData){
            dispatchKey = STRINGS[14];
        }
        return entries;
    }

    @Override
    public String getDescription() {
        return null;
    }

    @Override
    public String getKind() {
        return null;
    }

    /**
     * This and the following setters accept the call but change nothing and report false or return
     * nothing.
     */
    @Override
    public boolean setString(String id, boolean b) {
        return false;
    }

    @Override
    public boolean isEnabled() {
        return false;
    }

    @Override
    public boolean applyBoolean(boolean enabled, boolean binding) {
        return false;
    }

    @Override
    protected boolean applyString(String s, boolean b) {
        return false;
    }

    @Override
    protected boolean applyDateFlag(Date date, boolean timestamp) {
        return false;
    }

    @Override
    public Object getProperty(String name) {
        return null;
    }

    @Override
    public void setProperty(String name, Object value, boolean setState) {

    }

    @Override
    public void setFlag(String flag, boolean value) {

    }

    @Override
    public void applyFlags(boolean value, boolean ignoreState) {

    }

    @Override
    public boolean isReadOnly() {
        return false;
    }

    @Override
    protected ObjectProperties getStore() {
        return null;
    }

    @Override
    protected Browser getStyle() {
        return null;
    }

    @Override
    public Stream<Key> streamProperties() {
        // Every CampaignField value is advertised, and getPropertyState marks all of them
        // read-only.
        return Stream.of(CampaignField.values());
    }

    @Override
    public AccessMode getPropertyState(Key property, Object metaData) {
        return AccessMode.READ_ONLY;
    }

    @Override
    public Object getProperty(Key property) {
        var pf = property.as(CampaignField.class);
        // Keys that are not CampaignField values go to the base class.
        if(pf == null) return super.getProperty(property);
        return switch (pf) {
            case NUM_CAMPAIGNS -> items.size();
            // Returns the group's own list rather than a copy, so a caller's changes to it reach
            // this group.
            case CAMPAIGN_LIST -> items;
            default -> {
                // Unhandled CampaignField values are logged and answered with null.
                Log.LOGGER.error(STRINGS[9] + getClass().getSimpleName() + STRINGS[2] + property + "");
                yield null;
            }
        };
    }

    @Override
    public boolean applyProperty(@Nullable Key property, @Nullable Object value, boolean rebind) {
        return false;
    }


}
