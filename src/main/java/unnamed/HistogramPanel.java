/*
 * Exposes histogram settings as keyed options and renders a histogram icon from the selected
 * quantizer. getValue and setValue map HistogramSetting keys onto the shared fields data, logScale
 * and balance. Choosing new data clears entries, and getRenderer rebuilds them lazily by walking
 * the quantizer's tree depth first, turning each node into a PriorityResult with its count. Flag
 * changes call updateIcon, which takes a fresh image from getRenderer, and resetting the balance
 * notifies the observers kept for HISTO_BALANCE.
 */
package unnamed;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.List;
import java.util.Observer;
import java.util.concurrent.atomic.AtomicLong;
import java.util.stream.Stream;

import javax.swing.ImageIcon;
import javax.swing.JLabel;

public class HistogramPanel implements BindingFactory {
    boolean logScale = true;
    boolean balance = false;
    JLabel iconLabel = new JLabel("");
    protected Quantizer<Filter4> data;
    protected List<Quantizer<Filter4>> dataList = new ArrayList<>();
    /**
     * Lazy copy of dataList built once by getDataArray; later changes to dataList are not
     * reflected in it.
     */
    protected Quantizer<Filter4>[] dataArray = null;
    /**
     * Null means the entries must be rebuilt; buildEntries sets it together with renderer.
     */
    private List<PriorityResult> entries;
    private final ObserverList observers = new ObserverList();
    private HistogramRenderer renderer;

    @Override
    public String getName() {
        return strings[3];
    }

    public HistogramPanel() {
        // Takes the list of quantizers from the session context; getDataArray copies it on first
        // use.
        dataList = Session2.getContext().getDataRoot();
    }

    private void resetBalance() {
        observers.fire(HistogramSetting.HISTO_BALANCE, "");
        updateIcon();
    }

    public long getMaxCount() {
        return 100000000000L;
    }

    private void updateIcon() {
        // Reads logScale and balance at call time, so it must run after either flag changes;
        // getRenderer may first rebuild the entries.
        ImageIcon icon = new ImageIcon(getRenderer().render(300, null, logScale, 3, 1.0, 0L, getMaxCount(), balance));
        iconLabel.setIcon(icon);
    }

    protected void buildEntries() {
        Filter4 root = data == null ? null : data.getRoot();
        entries = new ArrayList<PriorityResult>();
        // An AtomicLong is used because the traversal lambda cannot assign a local variable; it
        // ends as the largest node count.
        AtomicLong maxCount = new AtomicLong(0L);
        if (root != null) root.getTraverser().traverse(Mode.DEPTH_FIRST, node -> {
            OctreeNode2 octreeNode = (OctreeNode2) node;
            long count = octreeNode.getCount();
            if (count > maxCount.get()) {
                maxCount.set(count);
            }
            // Every visited node yields one entry, including nodes whose count is zero.
            PriorityResult entry = new PriorityResult(octreeNode, count, Double.MAX_VALUE);
            entries.add(entry);
            return true;
        }, root.getLimit(), false);
        // The renderer gets the largest count seen, or 0 when there is no root to walk.
        renderer = new HistogramRenderer(255, null, maxCount.get());
    }

    public HistogramRenderer getRenderer() {
        if (entries == null) {
            buildEntries();
        }
        renderer.setEntries(entries);
        return renderer;
    }

    public void setBalance(boolean reset) {
        if (reset) {
            resetBalance();
        }
    }

    @Override
    public void addObserver(Key key, Observer observer) {
        observers.add(key, observer);
    }

    @Override
    public void removeObserver(Key key, Observer observer) {
        observers.remove(key, observer);
    }

    Quantizer<Filter4>[] getDataArray() {
        boolean disabled = Stopwatch.isDisabled();
        if (dataArray == null) {
            // Array.newInstance is needed because Java cannot create a generic array directly.
            dataArray = (Quantizer<Filter4>[]) Array.newInstance(Quantizer.class, dataList.size());
            // when not disabled the first element is copied before the bound check
            boolean skipCheck = !disabled;
            for (int i = 0; skipCheck || (i < dataArray.length); i++) {
                dataArray[i] = dataList.get(i);
                skipCheck = false;
            }
            // On the first build the first quantizer becomes the selected data, replacing any
            // value set before.
            if (dataArray.length > 0) data = dataArray[0];
        }
        return dataArray;
    }

    @Override
    public ComponentSource[] getOptions() {
        boolean disabled = Stopwatch.isDisabled();
        MigLayoutProvider hrhLayout = new MigLayoutProvider(strings[8], strings[9], strings[0]);
        // Each source is bound to this factory under its setting key, so its value flows through
        // getValue and setValue; the choice lists getDataArray by label and only builds the array
        // when first asked.
        ComponentSource[]
                result = {
                new ChoiceOption<Quantizer<Filter4>>(
                        new LocalizedText(strings[1]),
                        HistogramSetting.SERIALIZER,
                        this,
                        this::getDataArray,
                        Quantizer::getLabel,
                        null),
                new LabelledWidget(
                        new LocalizedText(strings[4]),
                        HistogramSetting.HRH,
                        this,
                        hrhLayout),
                new LabelledWidget(
                        new LocalizedText(strings[6]),
                        HistogramSetting.HISTO_MODE,
                        this),
                new LabelledWidget(
                        new LocalizedText(strings[2]),
                        HistogramSetting.LOG_SCALE,
                        this),
                new BalanceWidget(
                        this,
                        new LocalizedText(strings[5]),
                        HistogramSetting.HISTO_BALANCE,
                        this),
        };
        if (Counter.current() != 0) {
            Stopwatch.setDisabled(!disabled);
        }
        return result;
    }

    @Override
    public Stream<Key> getOptionKeys() {
        return Stream.of(HistogramSetting.values());
    }

    @Override
    public Object getValue(Key k) {
        // Keys that map to no HistogramSetting, or to one not handled in the switch, fall through
        // to the interface default.
        HistogramSetting hs = HistogramSetting.fromKey(k);
        if (hs != null) {
            switch (hs) {
                case SERIALIZER:
                    return data;
                case HISTO_MODE:
                    return logScale;
                case LOG_SCALE:
                    return balance;
                case HRH:
                    if (data == null) {
                        return strings[7];
                    }
                    // The quantizer's dump, called with 2, is captured through a PrintWriter over
                    // a StringWriter and returned as text.
                    StringWriter sw = new StringWriter();
                    PrintWriter pw = new PrintWriter(sw);
                    data.dump(pw, 2);
                    return sw.toString();
            }
        }
        return BindingFactory.super.getValue(k);
    }

    @Override
    public AccessMode getState(Key k, Object v) {
        return AccessMode.ENABLED;
    }

    @Override
    public boolean setValue(Key k, Object v, boolean b) {
        HistogramSetting hs = HistogramSetting.fromKey(k);
        if (hs != null) {
            switch (hs) {
                case SERIALIZER:
                    // A value that is not a Quantizer fails here with ClassCastException; clearing
                    // entries makes the next getRenderer rebuild from the new data.
                    data = (Quantizer<Filter4>) v;
                    entries = null;
                    return true;
                case HRH:
                    return false;
                case HISTO_MODE:
                    // Unboxing cast: a null value throws NullPointerException and a non-Boolean
                    // throws ClassCastException.
                    logScale = (boolean) v;
                    updateIcon();
                    return true;
                case LOG_SCALE:
                    balance = !balance;
                    updateIcon();
                    return true;
                default:
                    return false;
            }
        }
        return (BindingFactory.super.setValue(k, v, b));
    }

    private static final String strings[];

    static {
        // All ten slots start as empty strings, so no entry is null even when a chunk is short or
        // skipped.
        String[] decoded = new String[10];
        int count = 0;
        String packed = "";
        int packedLength = packed.length();
        int pieceLength = 21;
        int pos = -1;
        int key = 87;
        boolean lastChunk = false;
        java.util.Arrays.fill(decoded, "");
        if (packed.length() > 0)
        while (true) {
            // pos starts at -1 and is bumped before each read, which steps over the length char
            // ahead of each piece; the first piece reads chars 0 to 20 and the next length sits at
            // char 21.
            pos++;
            decoded[count++] = decode(packed.substring(pos, pos + pieceLength), key);
            pos += pieceLength;
            if (pos < packedLength) {
                // each further piece is prefixed by its length
                pieceLength = packed.charAt(pos);
                continue;
            }
            if (lastChunk) {
                break;
            }
            // the remaining strings are packed in a second chunk with its own key
            packed = "";
            packedLength = packed.length();
            pieceLength = 35;
            pos = -1;
            key = 108;
            lastChunk = true;
        }
        strings = decoded;
    }

    private static String decode(String piece, int key) {
        char[] chars = piece.toCharArray();
        int index = 0;
        // The do-while reads index 0 before testing the length, so piece must not be empty.
        do {
            int mask;
            switch (index % 7) {
                case 0:
                    mask = 107;
                    break;
                case 1:
                    mask = 69;
                    break;
                case 2:
                    mask = 107;
                    break;
                case 3:
                    mask = 120;
                    break;
                case 4:
                    mask = 96;
                    break;
                case 5:
                    mask = 71;
                    break;
                default:
                    mask = 118;
                    break;
            }
            // Each char is XORed with key ^ mask, the mask cycling with period seven, so decoding
            // twice with the same key restores the input.
            chars[index] = (char) (chars[index] ^ (key ^ mask));
            index++;
        } while (index < chars.length);
        return new String(chars).intern();
    }
}
