/*
 * Shows a tree table that stays in step with application-wide model events and with the
 * application's selection, and adds an in-place search mode on the selected node. Model callbacks
 * reload the tree from the sync handler and reselect the node for the event's station.
 * valueChanged sends the user's selection out through AppContext4 and sets the busy flag around
 * that call, so the model callbacks return early and the two directions do not feed back into each
 * other. A double-click on one column toggles search mode: pressed keys edit searchText, which is
 * passed to the selected station, and the selection colour blinks until search ends. The class
 * also builds context-menu entries for a station.
 */
package unnamed;

import java.awt.Color;
import java.awt.Point;
import java.awt.event.FocusEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.event.TreeSelectionEvent;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

import org.jdesktop.swingx.treetable.TreeTableNode;

public class FilterableTreeTable extends AbstractTreeTable implements ModelListener2, ModelEventListener, KeyHandler, RowListener {

    private final static String hintKey;
    private final static String emptyText;
    private final static String emptyLabel;

    /**
     * Supplies the tree that updateSelection and onModelRemoved reload from; it is set once in the
     * constructor.
     */
    private TreeSyncHandler controller5 = null;

    /**
     * While true, every model callback returns at once; valueChanged sets it while it forwards a
     * selection, so the events that come back are not handled again here.
     */
    private boolean suppressed = false;

    @Override
    public void setBusy(boolean busy) {
        suppressed = busy;
    }

    @Override
    public boolean isBusy() {
        return suppressed;
    }

    /**
     * Model index of the column that gets the node renderer; it stays -1 when no column id
     * matches.
     */
    private int searchColumn = -1;
    /**
     * searching is changed only by toggleSearch. searchText stays null until the first toggle, and
     * while it is null handleKey logs an error and returns false.
     */
    private boolean searching = false;
    private StringBuilder searchText;
    /**
     * Kept as a single instance so that blink can reschedule itself through PickScheduler with the
     * same task.
     */
    Runnable blinkTask = this::blink;

    private static final String[] strings;

    static {
        // Decodes the string table: two length-prefixed blocks, each with its own key.
        String[] buf = new String[17];
        int idx = 0;
        String raw = "";
        int rawLength = raw.length();
        int chunk = 8;
        int pos = -1;
        int key = 11;
        boolean lastBlock = false;
        java.util.Arrays.fill(buf, "");
        // The loop runs only when the block has characters; each piece is chunk characters long,
        // and the character after it gives the length of the next piece.
        if (raw.length() > 0)
        while (true) {
            pos++;
            char[] data = raw.substring(pos, pos + chunk).toCharArray();
            int c = 0;
            do {
                int mask;
                switch (c % 7) {
                    case 0:
                        mask = 11;
                        break;
                    case 1:
                        mask = 31;
                        break;
                    case 2:
                        mask = 15;
                        break;
                    case 3:
                        mask = 105;
                        break;
                    case 4:
                        mask = 60;
                        break;
                    case 5:
                        mask = 23;
                        break;
                    default:
                        mask = 47;
                        break;
                }
                // Each character is XORed with the block key combined with a mask that cycles
                // through seven values by position.
                data[c] = (char) (data[c] ^ (key ^ mask));
                c++;
            } while (c < data.length);
            buf[idx++] = new String(data).intern();
            if ((pos += chunk) < rawLength) {
                chunk = raw.charAt(pos);
                continue;
            }
            // When the first block is used up, the second block is read with its own starting
            // length and key, and lastBlock ends the loop after it.
            if (lastBlock)
                break;
            raw = "";
            rawLength = raw.length();
            chunk = 36;
            pos = -1;
            key = 23;
            lastBlock = true;
        }
        strings = buf;
        // The three constants come from fixed slots of the 17-slot table; any slot the loop never
        // reaches keeps the value it was filled with.
        hintKey = strings[0];
        emptyLabel = strings[6];
        emptyText = strings[4];
    }

    public int getSearchColumn() {
        return searchColumn;
    }

    /**
     * Records the last column whose id matches table entry 8 as the search column and keeps the
     * controller. It then installs a NodeCellRenderer on that column; if this fails, the error is
     * logged and the table is still built.
     */
    public FilterableTreeTable(TreeSyncHandler controller, FileTreeModel model, ConfigStore props, boolean lazy,
                               int sortColumn, ConfigStore columnModel, ConfigStore cellModel,
                               List<?> columnRenderers, ConfigStore cellRenderers) {
        super(model, props, lazy, sortColumn, columnModel, cellModel, columnRenderers, cellRenderers);

        String[] columns = model.getColumnIds();
        int i = 0;
        boolean loop = (i < columns.length);
        while (loop) {
            if (columns[i].equals(strings[8]))
                searchColumn = i;
            i++;
            loop = (i < columns.length);
        }
        this.controller5 = controller;

        int col = getSearchColumn();
        if (col != -1) {
            NodeCellRenderer nr = new NodeCellRenderer(this);
            try {
                getColumnModel().getColumn(col).setCellRenderer(nr);
            } catch (Exception e) {
                Log.LOGGER.error(new StringBuilder(strings[1]) + e.toString());
            }
        }
    }

    @Override
    public boolean isDraggable() {
        return false;
    }

    @Override
    protected Runnable createAction() {
        return () -> {
        };
    }

    /**
     * Optionally reloads from the controller's tree, optionally clears the selection, then adds
     * the path from the root to n. With n null it only reloads and clears, which is how
     * onModelCleared and onNodeDeselected use it. Paths are added, so with clean false the earlier
     * selection stays.
     */
    private void updateSelection(boolean expand, boolean clean, ObjectNode n) {
        if (expand)
            reload(controller5.getTree(), true, true);

        TreeSelectionModel sm = getTreeSelectionModel();
        if (clean) {
            TreePath[] tp = sm.getSelectionPaths();
            sm.removeSelectionPaths(tp);
        }
        if (n == null)
            return;
        TreeTableNode[] ttn = getNodeModel().getPathToRoot(n);
        TreePath tp = new TreePath(ttn);
        sm.addSelectionPath(tp);
    }

    @Override
    protected void processFocusEvent(FocusEvent e) {
        super.processFocusEvent(e);
        // When focus is lost, an active search ends and this table stops receiving keys, so typing
        // elsewhere cannot change the search text.
        if (e.getID() == FocusEvent.FOCUS_LOST) {
            if (searching)
                toggleSearch();
            AppContext3.getInstance().removeKeyHandler(this);
        }
    }

    @Override
    public void onModelCleared(ModelEvent2 e) {
        if (isBusy())
            return;

        // Reloads and clears the selection without selecting anything new.
        updateSelection(true, true, null);
    }

    @Override
    public void onModelChanged(ModelEvent2 e) {
        if (isBusy())
            return;
        repaint();
    }

    @Override
    public void onNodeSelected(ModelEvent2 e) {
        if (isBusy())
            return;

        // Looks up the event's station in the current model and selects its node after a full
        // reload; if findNode gives null, updateSelection only clears.
        Station station = (Station) (e.getData()).getValue(strings[3]);
        if (station == null)
            return;

        ObjectNode node = ((FileTreeModel) getTreeTableModel()).findNode(station, null);
        updateSelection(true, true, node);
    }

    @Override
    public void onNodeDeselected(ModelEvent2 e) {
        if (isBusy())
            return;
        // Acts only when the event carries a station; the station itself is not used, and the
        // selection is simply cleared after a reload.
        Station node = (Station) (e.getData()).getValue(strings[3]);
        if (node == null)
            return;

        updateSelection(true, true, null);
    }

    @Override
    public void onModelAdded(ModelEvent2 e) {
        if (isBusy())
            return;

        repaint();
    }

    @Override
    public void onModelRemoved(ModelEvent2 e) {
        if (isBusy())
            return;
        // After the reload, if the station is still found, its parent is expanded and its path is
        // added to the selection; the earlier selection is not cleared first.
        Station station = (Station) (e.getData()).getValue(strings[13]);
        FileTreeModel nm = getNodeModel();
        TreeSelectionModel sm = getTreeSelectionModel();
        reload(controller5.getTree(), true, true);

        ObjectNode node = nm.findNode(station, null);
        if (node != null) {
            TreeTableNode[] ttn = nm.getPathToRoot(node);
            TreePath tp = new TreePath(ttn);
            TreeTableNode[] path = nm.getPathToRoot((ObjectNode) node.getParent());
            this.expandPath(new TreePath(path));
            sm.addSelectionPath(tp);
        }
    }


    @Override
    public void valueChanged(TreeSelectionEvent e) {
        // Records the new lead path and node, then passes the selected object to AppContext4 when
        // it is a Station and null when it is any other kind. The busy flag is raised around the
        // call so that events it triggers are ignored here.
        selectedPath = e.getNewLeadSelectionPath();
        if (selectedPath == null) {
            selectedNode = null;
            return;
        }
        selectedNode = (ObjectNode) selectedPath.getLastPathComponent();
        Exportable node = selectedNode.getEntry().getObject();
        if (node == null)
            return;
        setBusy(true);
        Station station = null;
        if (node instanceof Station)
            station = (Station) node;

        AppContext4 ap = AppContext4.getInstance();
        ap.select(station);

        setBusy(false);
    }

    private static void print_err(String s) {
        Log.LOGGER.error(s);
    }

    @Override
    public boolean handleKey(KeyEvent ke) {
        boolean v = TreeSyncHandler.isActive();

        int subtype = ke.getID();
        if (searchText == null) {
            print_err(strings[11]);
            return false;
        }
        // Only KEY_PRESSED events are consumed, and only while searching; otherwise false lets the
        // key go elsewhere.
        if (!searching || !(subtype == KeyEvent.KEY_PRESSED))
            return false;
        char c = ke.getKeyChar();
        int k = ke.getKeyCode();
        // Key code 10 is Enter, which ends the search, and 8 is Backspace, which drops the last
        // character; other keys append their character when it is defined.
        if (k == 10) {
            toggleSearch();
            return true;
        }
        if (k == 8) {
            int len = searchText.length();
            if (len > 0) {
                searchText.deleteCharAt(len - 1);
                if (v && Character.isDefined(c))
                    searchText.append(c);
            }
        } else if (Character.isDefined(c))
            searchText.append(c);
        // After each edit the whole text is sent to the search target, not just the changed
        // character.
        Node4 node = getSearchTarget();
        if (node != null)
            node.setSearchText(searchText.toString(), true, true);
        return true;
    }

    @Override
    protected void updateContext() {
        if (AppContext4.getInstance() == null)
            return;
        AppContext4.getInstance().refresh();
    }

    @Override
    public void mousePressed(MouseEvent e) {
        // Maps the click to a model column so that the column ids below still match after columns
        // are moved.
        int column = modelColumnAt(e);
        // A double-click on the column matching entry 16 toggles search, and one on the column
        // matching entry 10 clears the filter; both stop the event here. A double-click on any
        // other column, or a single click, goes to the default handling, and a single click first
        // ends any active search.
        if (e.getClickCount() > 1) {
            String columns[] = getNodeModel().getColumnIds();
            if (strings[16].equalsIgnoreCase(columns[column])) {
                toggleSearch();
                return;
            }
            if (strings[10].equalsIgnoreCase(columns[column])) {
                clearFilter();
                return;
            }
        } else if (searching)
            toggleSearch();
        super.mousePressed(e);
    }

    /**
     * Resets the selected station's filter level to 0 and redraws; it does nothing when the
     * selection is not a station.
     */
    private void clearFilter() {
        Node4 node = getSearchTarget();
        if (node instanceof Station) {
            Station station = (Station) node;
            station.setFilterLevel(0);
            this.revalidate();
            this.repaint();
        }
    }

    private void toggleSearch() {
        boolean v = TreeSyncHandler.isActive();
        // Each toggle starts with an empty text, so the search text is seeded again from the node
        // every time search turns on.
        searchText = new StringBuilder();

        searching = !searching;
        // Turning search on with a station selected registers for keys, switches to the highlight
        // colour, starts blinking and loads the node's current search text.
        if (searching) {
            Node4 node = getSearchTarget();
            if (node == null)
                return;
            AppContext3.getInstance().addKeyHandler(this);
            this.setSelectionBackground(Palette.highlight);
            blinkTask.run();
            searchText.append(node.getSearchText());
            if (!v)
                return;
        }
        // Turning search off restores the normal selection colour and stops key delivery.
        this.setSelectionBackground(Palette.selection);
        AppContext3.getInstance().removeKeyHandler(this);
    }

    /**
     * Swaps the selection colour between the normal and alternate palette colours. While
     * searching, it schedules itself again through PickScheduler; once search is off it leaves the
     * normal colour set, which ends the cycle.
     */
    private void blink() {
        boolean v = TreeSyncHandler.isActive();

        Color color = getSelectionBackground();
        if (color.equals(Palette.selection)) {
            setSelectionBackground(Palette.alternate);
            if (v)
                setSelectionBackground(Palette.selection);
        } else
            setSelectionBackground(Palette.selection);

        if (searching) {
            PickScheduler.schedule(blinkTask, 200000000, 0);
            if (!v)
                return;
        }
        setSelectionBackground(Palette.selection);
    }

    /**
     * Returns the selected entry's object only when it is a Station; every other object, Node6
     * included, gives null.
     */
    private Node4 getSearchTarget() {
        Exportable node = selectedNode.getEntry().getObject();
        if (node == null)
            return null;
        if (node instanceof Station)
            return (Node4) node;
        if (node instanceof Node6)
            return null;
        return null;
    }

    private int modelColumnAt(MouseEvent e) {
        return convertColumnIndexToModel(columnAtPoint(new Point(e.getX(), e.getY())));
    }

    /**
     * Builds the menu in order: an entry for the station's default attribute (when one is set and
     * found in its attribute context), one entry per attribute, then the item entries from
     * buildColumnItems, with separators between groups. Each action runs through the station's
     * context. An event without a target gives an empty list.
     */
    public List<MenuEntry> buildContextMenu(InputEvent2 e) {
        boolean v = TreeSyncHandler.isActive();

        Station object = (Station) e.target;
        List<MenuEntry> ret = new ArrayList<>();
        if (object == null)
            return ret;

        AppContext3 context = object.getContext();
        List<String> exclusiveKeys = object.getExclusiveKeys();
        List<Item2> attributes = object.getAttributes();

        boolean exclusive = false;
        for (Item2 attr : attributes) {
            if (!exclusiveKeys.contains(attr.getName())) {
                exclusive = false;
                if (v)
                    break;
            }
            exclusive = true;
        }

        if (!"".equals(object.getDefaultAttribute()) && !exclusive) {
            Context2 tcontext = object.getAttributeContext();
            if (tcontext != null) {
                Item2 attr = tcontext.findAttribute(object.getDefaultAttribute());
                if (attr != null) {
                    Item2 finalAttr2 = attr.copy();
                    MenuEntry attrMenu = new MenuAction(
                            new LocalizedText(strings[2]),
                            !exclusive, strings[14],
                            () -> context.applyAttribute(object, finalAttr2, null));
                    ret.add(attrMenu);
                    ret.add(new Separator());
                    exclusive = true;
                }
            }
        }

        ret.add(new Separator());
        for (Item2 attr : object.getAttributes()) {
            String attrName = " " + attr.getName();
            MenuEntry attrMenu = new MenuAction(new LocalizedText(strings[12], attrName),
                    !exclusive, strings[9],
                    () -> context.applyAttribute(object, attr, null));
            exclusive = true;
            ret.add(attrMenu);
        }
        ret.add(new Separator());

        Iterable<MenuAction> col = buildColumnItems(object);
        for (MenuEntry e2 : col) {
            ret.add(e2);
        }

        return ret;
    }


    /**
     * Makes one action per trimmed name in ItemNames.items and gives the station's selected item a
     * different icon. Blank names are skipped unless the sync handler is active. Each action
     * selects its item on the station and takes its access from getAccess(2). A null station or
     * name list gives null.
     */
    private static List<MenuAction> buildColumnItems(Station object) {
        boolean v = TreeSyncHandler.isActive();
        MenuAction ca;
        if (object == null)
            return null;
        String[] items = ItemNames.items;
        if (items == null)
            return null;
        List<MenuAction> ret = new ArrayList<>(items.length);
        for (String item : items) {
            if ("".equals(item) && !v)
                continue;
            String item2 = item.trim();
            String message = strings[5] +
                    item2;
            String icon = strings[7];
            if (item2.equals(object.getSelectedItem()) && !item2.equals(""))
                icon = strings[15];

            ca = new MenuAction(
                    message, icon, () -> object.selectItem(item2));
            ca.setAccess(object.getAccess((byte) 2));
            ret.add(ca);
        }
        return ret;
    }


    @Override
    public void onSelectionChanged(Selection event) {
        // Only SELECTION_CHANGED events are forwarded to DrawingPanel; other kinds are ignored.
        switch (event.getKind()) {
            case SELECTION_CHANGED:
                DrawingPanel.handleSelection(event, this, null, null);

        }
    }
}
