/*
 * A tree table that reacts to bus events from the record and model listeners. Most handlers reload
 * the tree from the navigator's model and clear the selection; others do nothing, and the busy
 * flag suppresses the active ones. Both constructors scan the model's keys and record in
 * selectedIndex the last position matching a key from the string table. Selection changes store
 * the lead path and node and stop the navigator. selectRecord finds and selects the visible row
 * for a record, and mousePressed opens a record popup from column 2. The static initializer builds
 * the string table and defaultKey before any constructor runs.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.HashMap;

import javax.swing.event.TreeSelectionEvent;
import javax.swing.tree.TreeCellRenderer;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

public class SelectableTree extends AbstractTreeTable implements RecordListener, ModelEventListener, ActionListener {

    @Override
    public void setBusy(boolean aFlag) {
        isDisabled = (aFlag);
    }

    @Override
    public boolean isBusy() {
        return (isDisabled);
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }
    private static final String defaultKey;
    /**
     * Initialized before either constructor body runs, so prepareChange can use it at any time.
     */
    private final AppContext4 appContext = AppContext4.getInstance(true);

    public SelectableTree(TreeController2 owner, FileTreeModel model, String[] activeColumns, ConfigStore settings, boolean enabled, int workSpace, ConfigStore farMax, ConfigStore lenMax, ArrayList<ConfigStore> layerHint, ConfigStore layerMax) {
        super(model, settings, enabled, workSpace, farMax, lenMax, layerHint, layerMax);

        boolean headless = ExportRecord.isHeadless ();
        navigator = (null);
        isDisabled = (false);
        selectedIndex = (-1);

        // The loop does not stop at a match, so the last match wins: if the key appears at
        // positions 0 and 2, selectedIndex ends as 2. With no match it stays -1.
        String[] keys = model.getKeys();

        // When headless the first key is read without a bounds check
        int i = 0;
        boolean checkBounds = !headless;
        while (!checkBounds || (i < keys.length)) {
            if (keys[i].equals(SelectableTree.defaultKey)) {
                selectedIndex = i;
            }
            i++;
            checkBounds = true;
        }

        this.navigator = owner;

        // When Counter reports a nonzero count, the global headless flag is set to the opposite of
        // the value read on entry.
        if (Counter.getCount () != 0) {
            ExportRecord.setHeadless(!headless);
        }
    }
    public SelectableTree(TreeController2 owner, FileTreeModel model, TreeCellRenderer renderer, int step) {
        super(model, renderer, step);

        boolean active = (ExportRecord.isActive ());
        navigator = (null);
        isDisabled = (false);
        selectedIndex = (-1);

        String[] keys = model.getKeys ();

        // When inactive the first key is read without a bounds check
        int i = 0;
        boolean checkBounds = active;
        while (!checkBounds || (i < keys.length)) {
            // Compares against a different table entry than the first constructor uses, with the
            // same last-match-wins rule.
            if (keys[i].equals(SelectableTree.strings[1])) {
                selectedIndex = (i);
            }
            i++;
            checkBounds = true;
        }

        this.navigator = (owner);

    }

    @Override
    public void handleV(PropertyHolderX busEvent) {
        if (isBusy ()) {
            return;
        }

        // Each reloading handler does nothing while busy. Otherwise it rebuilds from the
        // navigator's current model and then clears the selection, so no path from before the
        // reload stays selected.
        reload (navigator.getModel (), true, true);

        TreeSelectionModel selectionModel = getTreeSelectionModel ();
        selectionModel.removeSelectionPaths (selectionModel.getSelectionPaths ());
    }

    @Override
    public void handleW(PropertyHolderX busEvent) {
        if (isBusy ()) {
            return;
        }

        repaint ();
    }

    @Override
    public void valueChanged(TreeSelectionEvent e) {
        selectedPath = e.getNewLeadSelectionPath ();

        // A null lead path occurs when the selection is cleared, for example by the handlers. The
        // node is reset and the navigator is left running.
        if (selectedPath == null) {
            selectedNode = (null);

            return;
        }

        selectedNode = (ObjectNode) selectedPath.getLastPathComponent ();

        // The navigator is stopped on every non-empty selection, before the item's value is
        // inspected.
        navigator.stop ();

        Exportable value = selectedNode.getItem().getValue ();

        if (value == null) {
            return;
        }

        if (value instanceof ExpressionHandler) {
            ((ExpressionHandler) value).getContext ();
        }
    }

    @Override
    public void keyPressed(KeyEvent e) {
    }

    @Override
    public void keyReleased(KeyEvent e) {
    }

    @Override
    public void keyTyped(KeyEvent e) {
    }

    @Override
    public void actionPerformed(ActionEvent evt) {
    }

    @Override
    protected void prepareChange() {
        // The dock panel is refreshed only when the context has one.
        if (appContext.getDockPanel() != null) {
            appContext.getDockPanel().refresh();
        }
    }

    @Override
    public void handleA(PropertyHolderX busEvent) {
        if (isBusy ()) {
            return;
        }

        reload (navigator.getModel (), true, true);

        // Clear  selection
        TreeSelectionModel selectionModel = getTreeSelectionModel ();
        selectionModel.removeSelectionPaths (selectionModel.getSelectionPaths ());
    }

    @Override
    public void handleB(PropertyHolderX busEvent) {
        if (isBusy ()) {
            return;
        }

        reload (navigator.getModel (), true, true);

        // Clear selection
        TreeSelectionModel selectionModel = getTreeSelectionModel ();
        selectionModel.removeSelectionPaths (selectionModel.getSelectionPaths ());
    }

    @Override
    public void handleC(PropertyHolderX busEvent) {
        if (isBusy ()) {
            return;
        }

        reload (navigator.getModel (), true, true);

        // Clear selection
        TreeSelectionModel selectionModel = getTreeSelectionModel ();
        selectionModel.removeSelectionPaths (selectionModel.getSelectionPaths ());
    }

    @Override
    public void handleD(PropertyHolderX busEvent) {
        if (isBusy ()) {
            return;
        }

        reload (navigator.getModel (), true, true);

        // Clear selection
        TreeSelectionModel selectionModel = getTreeSelectionModel ();
        selectionModel.removeSelectionPaths (selectionModel.getSelectionPaths ());
    }

    @Override
    public void handleE(PropertyHolderX busEvent) {
    }

    @Override
    public void handleF(PropertyHolderX busEvent) {
    }

    @Override
    public void handleG(PropertyHolderX busEvent) {
        if (isBusy ()) {
            return;
        }

        reload (navigator.getModel (), true, true);

        // Clear selection
        TreeSelectionModel selectionModel = getTreeSelectionModel ();
        selectionModel.removeSelectionPaths (selectionModel.getSelectionPaths ());
    }

    @Override
    public void handleH(PropertyHolderX busEvent) {
        if (isBusy ()) {
            return;
        }

        reload (navigator.getModel (), true, true);

        // clear selection
        TreeSelectionModel selectionModel = getTreeSelectionModel ();
        selectionModel.removeSelectionPaths (selectionModel.getSelectionPaths ());
    }

    /**
     * Without both a record and a browser, nothing happens.
     */
    public void selectRecord(RecordBrowser browser, DataRecord record) {
        boolean headless = ExportRecord.isHeadless ();

        if (record != null && browser != null) {
            // When headless the first row is read without a bounds check and the search goes on after a match
            int row = 0;
            boolean checkBounds = !headless;

            // Walks the visible rows, so records inside collapsed branches are not found. When not
            // headless, the scan stops at the first match. When headless, it continues, and the
            // last matching row ends selected and expanded.
            while (!checkBounds || (row < getRowCount ())) {
                TreePath path = getPathForRow (row);
                ValueTransferable item = ((ObjectNode) path.getLastPathComponent ()).getItem ();

                if (item.getValue () instanceof RecordNode && ((RecordNode) item.getValue ()).getHolder ().getRecord () == record) {
                    setRowSelectionInterval (1, row);
                    expandPath (path);

                    if (!headless) {
                        break;
                    }
                }

                row++;
                checkBounds = true;
            }

            // Runs whether or not a row matched. If the map has no entry for the key, the cast
            // yields null and unboxing throws NullPointerException.
            HashMap map = browser.getIndexMap ();
            browser.getSelector ().setSelectedIndex ((Integer) map.get (SelectableTree.strings[0]));
        }
    }

    @Override
    public void mousePressed(MouseEvent event) {
        // The superclass runs first so the selected row and column reflect this click.
        super.mousePressed (event);

        app.math.Vec2d location = new app.math.Vec2d (event.getX (), event.getY ());
        int selectedRow = getSelectedRow ();
        boolean active = ExportRecord.isActive ();
        int selectedColumn = getSelectedColumn ();

        // The right button always continues, the left button continues only while ExportRecord is
        // inactive, and any other button returns.
        switch (event.getButton ()) {
            case MouseEvent.BUTTON1:
                // The primary button only opens the popup while inactive
                if (active) {
                    return;
                }
                break;
            case MouseEvent.BUTTON3:
                break;
            default:
                return;
        }

        // Uses the selected row rather than the row under the pointer. The popup appears at the
        // click position in the event component's coordinates, and only for column 2 of a
        // RecordNode whose holder has a record.
        ValueTransferable item = ((ObjectNode) getPathForRow (selectedRow).getLastPathComponent ()).getItem ();

        if (item.getValue () instanceof RecordNode) {
            RecordNode node = (RecordNode) item.getValue ();

            if (selectedColumn == 2) {
                DataRecord record = node.getHolder ().getRecord ();

                if (record != null) {
                    InputEvent2 popup = new InputEvent2 (event.getComponent (), record, (int) location.x, (int) location.y);
                    new PopupDisplay (popup).show ();
                }
            }
        }
    }

    @Override
    public void handleI(PropertyHolderX busEvent) {
    }

    @Override
    public void handleJ(PropertyHolderX busEvent) {
    }

    @Override
    public void handleK(PropertyHolderX busEvent) {
    }

    @Override
    public void handleL(PropertyHolderX busEvent) {
    }

    @Override
    public void handleM(PropertyHolderX busEvent) {
    }

    @Override
    public void handleN(PropertyHolderX busEvent) {
    }

    @Override
    public void handleO(PropertyHolderX busEvent) {
    }

    @Override
    public void handleP(PropertyHolderX busEvent) {
    }

    @Override
    public void handleQ(PropertyHolderX busEvent) {
    }

    @Override
    public void handleR(PropertyHolderX busEvent) {
    }

    @Override
    public void handleS(PropertyHolderX busEvent) {
    }

    @Override
    public void handleT(PropertyHolderX busEvent) {
    }

    @Override
    public void handleU(PropertyHolderX busEvent) {
    }

    @Override
    protected Runnable getCompletion() {
        // A no-op completion, so nothing runs after the superclass finishes a change.
        return (() -> {});
    }
    /**
     * Set from the owner at the end of each constructor. Every reloading handler reads its model,
     * and valueChanged stops it.
     */
    private TreeController2 navigator;
    /**
     * The busy flag written by setBusy; while true, the reloading handlers return immediately.
     */
    private boolean isDisabled;
    /**
     * -1 when no model key matched.
     */
    private int selectedIndex;
    private static final String[] strings;

    // Decodes the string table
    static {
        String[] table = new String[3];
        int count = 0;
        String blob = "";
        int pos = 0;
        int len = 12;
        // Same chunk scheme as the table in NodeCellRenderer2, with a single key of 58 and a first
        // chunk of 12 chars.
        int[] masks = { 49, 13, 84, 43, 122, 88, 74 };

        java.util.Arrays.fill(table, "");
        if (blob.length() > 0)
        while (true) {
            char[] chars = blob.substring(pos, pos + len).toCharArray();
            int index = 0;

            do {
                chars[index] = (char) (chars[index] ^ (58 ^ masks[index % 7]));
                index++;
            } while (index < chars.length);

            table[count++] = new String(chars).intern();
            pos += len;

            if (pos >= blob.length()) {
                break;
            }

            len = blob.charAt(pos);
            pos++;
        }
        strings = table;
        // Assigned after the table is built, so defaultKey always refers to a filled slot.
        defaultKey = SelectableTree.strings[2];
    }
}
