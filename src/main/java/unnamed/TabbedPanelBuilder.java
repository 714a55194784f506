/*
 * Builds Swing panels and shows them as tabs in a JTabbedPane that is created inside the root
 * panel on the first addTab call. buildPanel, attach and createPanel all go through addTab, which
 * also records the last added panel as the current one. collapseTabs later swaps a pane holding at
 * most one tab back out for that current panel, and getDisplayComponent returns whichever of the
 * two is in use. The static methods read per-key settings from a PropertyMap by joining a prefix
 * from the string table to the key, and several fall back to a shared entry or a default when the
 * keyed one is absent.
 */
package unnamed;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.util.List;

import javax.swing.Icon;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;

/**
 * Builds panels and adds them as tabs to a root panel, and reads per-key settings from a
 * PropertyMap.
 */
public class TabbedPanelBuilder {

    /**
     * Public setting-name prefixes, assigned from the string table in the static block; a full
     * setting name is prefix plus key.
     */
    public static final String sortKey;
    public static final String layoutKey;
    public static final String tabKey;
    public static final String widthKey;
    public static final String filterKey;
    /**
     * Row height getRowHeight returns when settings are null or hold no row-height entry for the
     * key.
     */
    public static final int defaultRowHeight = 18;
    public static Color highlightColor;

    /**
     * Filter columns buildPanel uses when no layout name is stored for the item's key.
     */
    protected static final String[] defaultColumns;
    protected JPanel root;
    /**
     * Null until the first addTab and again after collapseTabs; getDisplayComponent uses it to
     * choose what is shown.
     */
    protected JTabbedPane tabs = null;
    /**
     * Last panel passed to addTab; collapseTabs puts it straight into the root.
     */
    private JPanel currentPanel = null;
    /**
     * Lookup table of setting prefixes and layout constraints, read by index in the methods below.
     */
    private static final String[] strings;

    static {
        // 25 slots, matching the indices 0 to 24 used by the lookups in this class.
        String[] decoded = new String[25];
        int n = 0;
        String encoded = "";
        int encodedLength = "".length();
        int chunkLength = 21;
        int offset = -1;
        int base = 34;
        boolean secondPart = false;
        // Every slot is filled before any decoding, so later lookups never see a null entry even
        // when the loop below does not run.
        java.util.Arrays.fill(decoded, "");
        if (encoded.length() > 0)
        while (true) {
            offset++;
            char[] chars = encoded.substring(offset, offset + chunkLength).toCharArray();
            int j = 0;
            do {
                int key;
                switch (j % 7) {
                    case 0:
                        key = 104;
                        break;
                    case 1:
                        key = 39;
                        break;
                    case 2:
                        key = 86;
                        break;
                    case 3:
                        key = 100;
                        break;
                    case 4:
                        key = 77;
                        break;
                    case 5:
                        key = 40;
                        break;
                    default:
                        key = 54;
                        break;
                }
                // Each character is XORed with the block's base combined with a key that repeats
                // every seven characters.
                chars[j] = (char) (chars[j] ^ (base ^ key));
                j++;
            } while (j < chars.length);
            decoded[n++] = new String(chars).intern();
            if ((offset += chunkLength) < encodedLength) {
                // the length of the next chunk precedes it
                chunkLength = encoded.charAt(offset);
                continue;
            }
            // Two blocks are read in turn; the loop ends once the second one runs out.
            if (secondPart) {
                break;
            }
            // the second encoded block uses another base key
            encoded = "";
            encodedLength = "".length();
            chunkLength = 21;
            offset = -1;
            base = 28;
            secondPart = true;
        }
        strings = decoded;
        String ss[] = strings;
        tabKey = ss[7];
        widthKey = ss[23];
        filterKey = ss[9];
        sortKey = ss[20];
        layoutKey = ss[17];
        // Half-intensity pure green, on the 0 to 1 float scale.
        highlightColor = new Color(0.0F, 0.5F, 0.0F);
        defaultColumns = (new String[] { ss[13], ss[14], ss[8] });
    }

    public TabbedPanelBuilder(JPanel root) {
        this.root = root;
    }

    /**
     * Binds the table to the item and restores its column state, turns on row sorting and
     * horizontal scrolling, clears the filter, then stacks a filter panel over the scrolled table
     * and adds the result as a tab titled by the item, with its key as tooltip.
     */
    public JPanel buildPanel(ObservableItem fe, PropertyMap fem, PlainTreeTable pt) {
        String key = fe.getName();
        fe.bindTable(pt);
        // Column state comes from the item's own panel state and is applied after binding, so it
        // acts on the table the item now uses.
        pt.applyColumnState(fe.getPanelState().getColumnState());
        String columnsBackup[] = PlainTreeTable.getColumnNames();
        pt.setAutoCreateRowSorter(true);
        pt.setHorizontalScrollEnabled(true);
        // Passing null clears any filter text left from earlier use of this table.
        pt.setFilterText(null);
        String columns[] = defaultColumns;
        String layoutName = getLayoutName(fem, key);
        if (layoutName != null) {
            // Splitting on the empty pattern gives one column name per character, so a stored
            // layout "abc" yields the columns a, b and c.
            columns = layoutName.split("");
        }
        FilterPanel fp = new FilterPanel(fe.getPanelState(), columns);
        // The table listens to the filter panel, so filter edits reach its rows.
        fp.addFilterListener(pt);
        MigLayoutProvider mlp = new MigLayoutProvider(strings[16], strings[11], strings[10]);
        JPanel filterAndTablePanel = new JPanel(mlp.createLayout());
        filterAndTablePanel.add(fp, strings[3]);
        filterAndTablePanel.add(new JScrollPane(pt), strings[18]);
        addTab(filterAndTablePanel, fe.getTitle(), fe.getIcon(), fe.getKey());
        if (columnsBackup != null) {
            Counter.setCount(Counter.getCount() + 1);
        }
        return filterAndTablePanel;
    }

    /**
     * The key argument becomes the tab title and tooltip the hover text; each call makes the given
     * panel the current one.
     */
    public void addTab(JPanel tree, String key, Icon icon, String tooltip) {
        if (tabs == null) {
            tabs = new JTabbedPane();
            root.add(tabs);
        }
        currentPanel = tree;
        tabs.addTab(key, icon, tree, tooltip);
    }

    /** Adds the dockable's content as a tab, titled as the dockable, when its handler shows it. */
    public void attach(bibliothek.gui.dock.DefaultDockable dockable, ConfigStore controller, DockableHandler handler) {
        // A supplied handler is used as is; otherwise one is built from the dockable and
        // controller, and nothing is added when the handler reports the dockable as not shown.
        DockableHandler shown = handler != null ? handler : new DockableHandler(dockable, controller);
        if (!shown.isShown()) {
            return;
        }
        JPanel panel = new JPanel(new BorderLayout());
        panel.add(dockable.getContentPane(), BorderLayout.CENTER);
        addTab(panel, dockable.getTitleText(), dockable.getTitleIcon(), dockable.getTitleToolTip());
    }

    /**
     * Adds an empty BorderLayout panel as a tab with no icon and the item's key as tooltip,
     * returning it for the caller to fill.
     */
    public JPanel createPanel(PanelSpec item) {
        JPanel tree = new JPanel(new BorderLayout());
        addTab(tree, item.getTitle(), null, item.getKey());
        return tree;
    }

    /**
     * Replaces the tabbed pane by the current panel if at most one tab is left.
     */
    public void collapseTabs() {
        if (getPanel() != null && tabs != null && tabs.getTabCount() <= 1) {
            // The pane leaves the root first; removing its tab then detaches the current panel
            // from the pane, so it can be added to the root directly, and clearing tabs makes the
            // next addTab build a fresh pane.
            root.remove(tabs);
            tabs.removeTabAt(0);
            tabs = null;
            root.add(getPanel());
        }
    }

    /**
     * Builds record names as prefix plus key and copies the sort, layout map and column width
     * records that exist into dest, parsing them on the way; a null dest is replaced by a new map,
     * which is returned.
     */
    public static PropertyMap copySettings(PropertyMap settings, PropertyMap dest, String key) {
        // A key CollectionUtils.isEmpty calls empty is normalised to "" so record names become the
        // bare prefix.
        key = CollectionUtils.isEmpty(key) ? "" : "" + key;
        String sortRecord = sortKey + key;
        String selectRecord = strings[6] + key;
        String layoutMapRecord = strings[22] + key;
        String colWidths = widthKey + key;
        if (dest == null) {
            dest = new PropertyMap();
        }
        if (settings.contains(sortRecord)) {
            // The stored value must be a String; it is saved as one string per character, as in
            // buildPanel.
            dest.set(sortRecord, ((String) settings.get(sortRecord)).split(""));
        }
        if (settings.contains(layoutMapRecord)) {
            String input = (String) settings.get(layoutMapRecord);
            if (input != null) {
                dest.set(layoutMapRecord,
                        MarkupParser.parseDocumentList(input));
            }
        }
        if (settings.contains(colWidths)) {
            dest.set(colWidths, MarkupParser.parseDocument((String) settings.get(colWidths)));
        }
        if (settings.contains(selectRecord)) {
            dest.set((String) settings.get(selectRecord), key);
        }
        return dest;
    }

    /**
     * Returns null for null settings, otherwise the keyed column array or, if absent, the shared
     * entry; stored values must be String arrays or the cast fails.
     */
    public static String[] getColumnOrder(PropertyMap settings, String key) {
        if (settings == null) {
            return null;
        }
        key = CollectionUtils.isEmpty(key) ? "" : "" + key;
        String settingName = strings[19] + key;
        String[] columns = (String[]) settings.get(settingName);
        if (columns == null) {
            columns = (String[]) settings.get(strings[21]);
        }
        return columns;
    }

    /**
     * Same lookup as getColumnOrder under the tab prefix, falling back to a shared list entry.
     */
    public static List<PropertyMap> getChildSettings(PropertyMap settings, String key) {
        if (settings == null) {
            return null;
        }
        key = CollectionUtils.isEmpty(key) ? "" : "" + key;
        String settingName = tabKey + key;
        List<PropertyMap> columns = (List<PropertyMap>) settings.get(settingName);
        if (columns == null) {
            columns = (List<PropertyMap>) settings.get(strings[15]);
        }
        return columns;
    }

    /**
     * Same lookup for a nested PropertyMap, with its own shared fallback entry.
     */
    public static PropertyMap getSubSettings(PropertyMap settings, String key) {
        if (settings == null) {
            return null;
        }
        key = CollectionUtils.isEmpty(key) ? "" : "" + key;
        String settingName = strings[0] + key;
        PropertyMap result = (PropertyMap) settings.get(settingName);
        if (result == null) {
            result = (PropertyMap) settings.get(strings[1]);
        }
        return result;
    }

    /**
     * Unlike its neighbours there is no null check, so settings must be non-null; the result is
     * the keyed string or null.
     */
    public static String getLayoutName(PropertyMap settings, String key) {
        key = CollectionUtils.isEmpty(key) ? "" : "" + key;
        return (String) settings.get(strings[2] + key);
    }

    /**
     * A present value must parse as an int, so "24" gives 24 while a non-numeric one throws
     * NumberFormatException; absent gives 18.
     */
    public static int getRowHeight(PropertyMap settings, String key) {
        if (settings == null) {
            return defaultRowHeight;
        }
        key = CollectionUtils.isEmpty(key) ? "" : "" + key;
        String settingName = strings[5] + key;
        if (settings.contains(settingName)) {
            String s = (String) settings.get(settingName);
            return Integer.parseInt(s);
        } else {
            return defaultRowHeight;
        }
    }

    /**
     * Hidden only when the keyed value equals the table's hide word ignoring case; null settings,
     * an absent entry or any other value mean shown.
     */
    public static boolean isShown(PropertyMap settings, String key) {
        if (settings == null) {
            return true;
        }
        key = CollectionUtils.isEmpty(key) ? "" : "" + key;
        String setting = strings[24] + key;
        if (settings.contains(setting)) {
            String res = (String) settings.get(setting);
            // TODO why not just boolean?
            if (res.equalsIgnoreCase(strings[4])) {
                return false;
            }
        }
        return true;
    }

    /**
     * Null for null settings; otherwise the keyed filter string, or null when none is stored.
     */
    public static String getFilter(PropertyMap settings, String key) {
        if (settings == null) {
            return null;
        }
        key = CollectionUtils.isEmpty(key) ? "" : "" + key;
        return (String) settings.get(strings[12] + key);
    }

    public JPanel getPanel() {
        return currentPanel;
    }

    /**
     * Returns the tab pane while it exists, else the current panel, which is null before any
     * addTab.
     */
    public Component getDisplayComponent() {
        return tabs == null ? currentPanel : tabs;
    }
}
