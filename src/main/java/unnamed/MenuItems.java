/*
 * Fills popup menus for scene nodes and archives with actions that set or clear draw flags,
 * locate, filter or relabel them. Labels, icon names and format patterns come from a table of 27
 * strings built once in the static initializer. addEntry creates one popup entry per node or
 * archive, lets the object fill a disabled ActionGroup through visit, then reorders the collected
 * items with groupItems, which appends a separator, a checked footer that toggles MenuPopup, and
 * the submenus. Each add...Menu method appends a fixed block of MenuAction items ending in a
 * Separator, and most of them first require a current AppContext3.
 */
package unnamed;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.ImageIcon;

public class MenuItems {

    /**
     * Assigned from table entry 15 only in the decoder's pass-0 branch; it stays null when
     * decoding ends through the other exit.
     */
    public static String defaultTitle;
    /**
     * Table of 27 strings read by fixed index throughout the class; every slot starts as ""
     * through Arrays.fill before decoding.
     */
    private static final String[] strings;

    // decodes the string table
    static {
        String[] decoded = new String[27];
        int count = 0;
        String encoded = "";
        int encodedLength = ""
                .length();
        char chunkLength = ' ';
        int offset = -1;
        java.util.Arrays.fill(decoded, "");
        outer: while (true) {
            if (encoded.length() == 0) { strings = decoded; break outer; }
            int key = 30;
            offset++;
            // Each chunk's length is the character just before it, so offset first steps over that
            // length character and then reads the chunk.
            String chunk = encoded.substring(offset, offset + chunkLength);
            int pass = -1;
            while (true) {
                int currentPass = pass;
                int passCopy = pass;
                char[] chars = chunk.toCharArray();
                int charCount = chars.length;
                int index = 0;
                int limit = charCount;
                char[] buffer = chars;
                int currentKey = key;
                int state;
                if (charCount <= 1) {
                    state = 0;
                } else {
                    state = 1;
                }
                while (true) {
                    if (state != 0) {
                        int savedLimit = limit;
                        char[] savedBuffer = buffer;
                        int savedKey = currentKey;
                        limit = savedLimit;
                        if (savedLimit <= index) {
                            String value = new String(buffer).intern();
                            int valueLimit = limit;
                            // Pass 0 stores the value and, once its text is used up, publishes the
                            // table and sets defaultTitle; the other pass stores the value and,
                            // when its text ends, moves on to a second text decoded with key 35 as
                            // pass 0.
                            switch (currentPass) {
                                case 0:
                                    decoded[count++] = value;
                                    if ((offset += chunkLength) < encodedLength) {
                                        chunkLength = encoded.charAt(offset);
                                        break;
                                    }
                                    strings = decoded;
                                    defaultTitle = MenuItems.strings[15];
                                    break outer;
                                default:
                                    decoded[count++] = value;
                                    if ((offset += chunkLength) < encodedLength) {
                                        chunkLength = encoded.charAt(offset);
                                        continue outer;
                                    }
                                    encoded = "";
                                    encodedLength = ""
                                            .length();
                                    chunkLength = '&';
                                    offset = -1;
                                    break;
                            }
                            key = 35;
                            offset++;
                            chunk = encoded.substring(offset, offset + chunkLength);
                            pass = 0;
                            break;
                        }
                        state = 0;
                        continue;
                    }
                    int xorKey = currentKey;
                    char[] target = buffer;
                    int position = index;
                    while (true) {
                        char[] targetRef = target;
                        int positionRef = position;
                        int xorKeyRef = xorKey;
                        char original = target[position];
                        int mask;
                        switch (index % 7) {
                            case 0:
                                mask = 121;
                                break;
                            case 1:
                                mask = 7;
                                break;
                            case 2:
                                mask = 104;
                                break;
                            case 3:
                                mask = 104;
                                break;
                            case 4:
                                mask = 90;
                                break;
                            case 5:
                                mask = 18;
                                break;
                            default:
                                mask = 127;
                                break;
                        }
                        // Each character is XORed with the key combined with a mask that cycles
                        // with index modulo 7.
                        targetRef[positionRef] = (char) (original ^ (xorKeyRef ^ mask));
                        index++;
                        if (currentKey != 0) {
                            state = 1;
                            break;
                        }
                        xorKey = currentKey;
                        target = buffer;
                        position = currentKey;
                    }
                }
            }
        }
    }

    @Nullable
    public static ImageIcon getIcon(@NotNull Node4 node) {
        // The icon name comes from getIconKey, which yields "" when no application context exists.
        return IconLoader.loadIconFromDir("", getIconKey(node), 16);
    }

    @NotNull
    private static String getIconKey(@NotNull Node4 node) {
        String iconKey = node.getDisplayName();
        // A display name equal to table entry 24 is replaced by entry 2 before the bundle lookup.
        if (iconKey.equals(strings[24]))
            iconKey = strings[2];
        AppContext3 context = AppContext3.getCurrent();
        // Without a current context no bundle lookup happens, even after the substitution above.
        if (context == null)
            return "";
        return BundleMessages.getString(iconKey);
    }

    public static void addEntry(Node4 node, List<MenuEntry> destination) {
        // Entry 9 is a format pattern filled with the node's label first and its type name second.
        String title = String.format(strings[9], node.getLabel(), node.getTypeName());
        addItem(node, destination, title, getIcon(node));
    }

    public static void addEntry(Archive archive, List<MenuEntry> destination) {
        // Archives use their plain label as the title and get no icon.
        addItem(archive, destination, archive.getLabel(), null);
    }

    private static void addItem(SceneObject node, List<MenuEntry> destination, String title, ImageIcon icon) {
        // The popup entry is added to destination before it has items; setItems fills it only
        // after the node has visited the group.
        ActionSource actionSource = PopupDisplay.create(new ContextKey(title), icon);
        destination.add(actionSource);
        ActionGroup child = new ActionGroup();
        // The collecting group is disabled, and only its item list is used afterwards.
        child.setEnabled(false);
        node.visit(child);

        actionSource.setItems(groupItems(child.getItems()));
    }

    /** Groups certain items together */
    private static List<MenuEntry> groupItems(@NotNull List<MenuEntry> items) {
        // With no options, submenus leave their place and are appended at the very end while other
        // entries keep their order; for example [A, S, B] with S a submenu becomes [A, B,
        // Separator, footer, S].
        String[] options = PopupDisplay.getOptions();
        List<MenuEntry> submenus = new ArrayList<>();
        List<MenuEntry> result = new ArrayList<>();
        Iterator<MenuEntry> iterator = items.iterator();
        // with options set, the first entry is read without checking hasNext()
        boolean checkNext = options == null;
        while (!checkNext || iterator.hasNext()) {
            checkNext = true;
            MenuEntry entry = iterator.next();
            if (entry.isSubmenu()) {
                submenus.add(entry);
                if (options == null)
                    continue;
            }
            result.add(entry);
        }
        // An empty item list gets no separator, only the footer.
        if (!items.isEmpty())
            result.add(new Separator());
        addFooter(result);
        result.addAll(submenus);
        return result;
    }

    private static void addFooter(@NotNull List<MenuEntry> target) {
        LocalizedText text = new LocalizedText(strings[22]);
        // The same text is passed twice; activating the footer toggles MenuPopup, and its state is
        // read from MenuPopup.isToggled.
        FooterItem footer = FooterItem.create(text, text, (x) -> MenuPopup.toggle(), MenuPopup::isToggled);
        footer = footer.withAlign(Alignment.DEFAULT);
        ((CheckableMenu) footer).setChecked(true);
        target.add(footer);
    }

    public static void addDrawingMenu(List<MenuEntry> destination, final SceneObject node) {
        AppContext3 context = AppContext3.getCurrent();
        // Without a current context nothing is appended, not even the separator.
        if (context == null) return;
        // The boolean is the active flag, as in MenuFactory.createItem; in this block only the
        // locate action is created active.
        destination.add(new MenuAction(new LocalizedText(strings[26]), false, strings[12], () -> node.applyPropertyFlag(DrawMode.DRAWN, true, true)));
        destination.add(new MenuAction(new LocalizedText(strings[17]), false, strings[19], () -> node.applyPropertyFlag(DrawMode.DRAWN, false, true)));
        // AppSettings.autoScale is read when the action runs, not when the menu is built.
        destination.add(new MenuAction(new LocalizedText(strings[8]), true, strings[13], () -> context.locate(node, null, false, AppSettings.autoScale)));
        destination.add(new Separator());
    }

    public static void addMapDrawingMenu(List<MenuEntry> destination, final SceneObject node) {
        // Options are read once at build time and only decide whether the counter is advanced.
        var optionGroup = PopupDisplay.getOptions();
        destination.add(new MenuAction(new LocalizedText(strings[14]), false, strings[0], () -> node.applyPropertyFlag(DrawMode.DRAWN_IN_MAP, true, true)));
        destination.add(new MenuAction(new LocalizedText(strings[6]), false, strings[21], () -> node.applyPropertyFlag(DrawMode.DRAWN_IN_MAP, false, true)));
        // DepthMapRenderer appends its own entries between the hide action and the separator.
        DepthMapRenderer.addRenderAction(node, false, destination);
        destination.add(new Separator());
        if (optionGroup != null) {
            // Advances the shared count by one for each call made while options are set.
            int count = Counter.getCount();
            count++;
            Counter.setCount(count);
        }
    }

    public static void add3DMenu(List<MenuEntry> destination, final Archive archive) {
        AppContext3 context = AppContext3.getCurrent();
        // The menu is skipped unless a context exists and reports itself ready.
        if (context == null || !context.isReady()) return;
        LocalizedText filterText = new LocalizedText(strings[25]);
        FilterView filterView = context.getFilterView();
        // The filter action appears only when a filter view exists at build time, and that
        // captured view is the one applied later.
        if (filterView != null)
            destination.add(new MenuAction(filterText, false, strings[18], () -> context.applyFilter(archive, filterView)));
        destination.add(new MenuAction(new LocalizedText(strings[3]), false, strings[20], () -> archive.applyPropertyFlag(DrawMode.DRAWN_IN_3D, true, true)));
        destination.add(new MenuAction(new LocalizedText(strings[5]), false, strings[10], () -> archive.applyPropertyFlag(DrawMode.DRAWN_IN_3D, false, true)));
        destination.add(new Separator());
    }

    public static void addDisplayModeMenu(List<MenuEntry> destination, final Archive archive) {
        AppContext3 context = AppContext3.getCurrent();
        if (context == null || archive == null) return;
        // These five states are captured when the menu is built, so each action restores these
        // values rather than the ones current when it runs.
        Boolean isDrawn = archive.isDrawn();
        Boolean isDrawnInMap = archive.isDrawnInMap();
        Boolean isDrawn3D = archive.isDrawn3D();
        Boolean isNameShown = archive.isNameShown();
        Boolean isLocked = archive.isLocked();

        destination.add(new MenuAction(new LocalizedText(strings[16]), strings[1], () -> {
            // Each action hides the archive in all three views, relabels every node, then
            // reapplies the captured states.
            archive.applyDrawState(Boolean.FALSE, Boolean.FALSE, Boolean.FALSE, isNameShown, isLocked, true);
            archive.forEachNode((n) -> n.setLabel(strings[4]));
            archive.applyDrawState(isDrawn, isDrawnInMap, isDrawn3D, isNameShown, isLocked, true);
        }));
        // Shares table entry 15 with the next action and with defaultTitle.
        destination.add(new MenuAction(new LocalizedText(strings[7]), strings[15], () -> {
            archive.applyDrawState(Boolean.FALSE, Boolean.FALSE, Boolean.FALSE, isNameShown, isLocked, true);
            archive.forEachNode((n) -> n.setLabel(strings[23]));
            archive.applyDrawState(isDrawn, isDrawnInMap, isDrawn3D, isNameShown, isLocked, true);
        }));
        destination.add(new MenuAction(new LocalizedText(strings[11]), strings[15], () -> {
            archive.applyDrawState(Boolean.FALSE, Boolean.FALSE, Boolean.FALSE, isNameShown, isLocked, true);
            // This variant sets each node's label to "".
            archive.forEachNode((n) -> n.setLabel(""));
            archive.applyDrawState(isDrawn, isDrawnInMap, isDrawn3D, isNameShown, isLocked, true);
        }));
        destination.add(new Separator());
    }

}
