/*
 * A tree-table view over a FileTreeModel that follows a NodeTree3 controller. Change, removal,
 * selection and deletion notifications rebuild the tree from controller.buildBundle() and then
 * clear the selection; move notifications only repaint. The suppressed flag, set through setBusy,
 * makes every notification handler return at once, so a caller can make several model changes
 * without a reload after each one. Selection events store the lead path and its ObjectNode in
 * inherited fields. selectItem finds rows by scene-node identity, and a mouse press passes the
 * clicked scene object to the AppContext4 session and can open a PopupDisplay.
 */
package unnamed;

import app.math.PointD2;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.util.ArrayList;

import javax.swing.event.TreeSelectionEvent;
import javax.swing.tree.TreeCellRenderer;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

public class DialogTree extends AbstractTreeTable implements NodeListener, ModelEventListener, ActionListener {

    /**
     * Supplies the rebuilt bundle in the notification handlers and the schema read in
     * mousePressed; it stays null until the last step of each constructor.
     */
    private NodeTree3 controller;
    /**
     * While true, every ItemChangeEvent handler below returns without reloading or repainting.
     */
    private boolean suppressed;
    /**
     * Index in model.getNames() of the entry equal to a strings entry, or -1 when nothing matched.
     */
    private int matchIndex;

    /**
     * Alias of strings[1], fixed once the static initializer has run.
     */
    private static final String stringConst;
    private static final String[] strings;

    static {
        // Two slots; count points at the next slot to fill, one per decoded chunk.
        String[] decoded = new String[2];
        int count = 0;
        String packed = "";
        int packedLength = packed.length();
        // Only the first chunk has a fixed length; each later length is read from packed itself.
        int chunkLength = 15;
        // Starts at -1 so the increment at the loop top gives 0 for the first chunk and, later,
        // steps past the length marker.
        int offset = -1;
        // Each chunk is XOR-decoded; the char after a chunk holds the next chunk's length.
        java.util.Arrays.fill(decoded, "");
        // When packed has no characters the loop is skipped and both slots keep the value from
        // Arrays.fill.
        if (packed.length() > 0)
        while (true) {
            offset++;
            char[] chars = packed.substring(offset, offset + chunkLength).toCharArray();
            int pos = 0;
            do {
                int key;
                // The key repeats every seven positions, so chars 0 and 7 of a chunk share a key;
                // each char is XORed with 112 ^ key.
                switch (pos % 7) {
                    case 0:
                        key = 33;
                        break;
                    case 1:
                        key = 114;
                        break;
                    case 2:
                        key = 62;
                        break;
                    case 3:
                        key = 22;
                        break;
                    case 4:
                        key = 38;
                        break;
                    case 5:
                        key = 109;
                        break;
                    default:
                        key = 60;
                        break;
                }
                chars[pos] = (char) (chars[pos] ^ (112 ^ key));
                pos++;
            } while (pos < chars.length);
            decoded[count++] = new String(chars).intern();
            offset += chunkLength;
            // Ends once the chunk reaches the end of packed; otherwise the char at offset gives
            // the next chunk's length.
            if (offset >= packedLength) {
                break;
            }
            chunkLength = packed.charAt(offset);
        }
        strings = decoded;
        stringConst = strings[1];
    }

    @Override
    public void setBusy(boolean busy) {
        this.suppressed = busy;
    }

    @Override
    public boolean isBusy() {
        return this.suppressed;
    }

    public int getMatchIndex() {
        return this.matchIndex;
    }

    /**
     * Besides the matchIndex scan, this constructor can flip the process-wide NodeTree3 flag; the
     * shorter constructor below never does.
     */
    public DialogTree(NodeTree3 controller, FileTreeModel model, String[] labels, ConfigStore store, boolean flag, int mode, ConfigStore store2, ConfigStore store3, ArrayList<ConfigStore> stores, ConfigStore store4) {
        super(model, store, flag, mode, store2, store3, stores, store4);
        boolean flagEnabled;
        this.controller = null;
        // The flag is read before the controller is stored, and it is written back inverted only
        // when Counter.getTotal() is nonzero, so a total of 0 leaves it unchanged.
        flagEnabled = NodeTree3.isFlagEnabled();
        suppressed = false;
        matchIndex = -1;
        String[] names = model.getNames();
        // There is no break, so the last match wins: if entries 1 and 3 both match, matchIndex
        // ends as 3.
        for (int index = 0; index < names.length; index++) {
            if (names[index].equals(strings[0])) {
                matchIndex = index;
            }
        }
        this.controller = controller;
        if (Counter.getTotal() != 0) {
            NodeTree3.setFlagEnabled(!flagEnabled);
        }
    }

    /**
     * Matches names against strings[1] rather than strings[0], so the two constructors can give
     * different matchIndex values for the same model.
     */
    public DialogTree(NodeTree3 controller, FileTreeModel model, TreeCellRenderer renderer, int mode) {
        super(model, renderer, mode);
        this.controller = null;
        suppressed = false;
        matchIndex = -1;
        String[] names = model.getNames();
        for (int index = 0; index < names.length; index++) {
            if (names[index].equals(strings[1])) {
                matchIndex = index;
            }
        }
        this.controller = controller;
    }


    /**
     * Builds a new dialog for the node on each call; nothing is kept or reused.
     */
    public void openEditDialog(MainWindow window, SceneNode2 node) {
        ObjectEditDialog dialog = new ObjectEditDialog(window, node);
        dialog.setVisible(true);
        dialog.pack();
    }

    public void openDetailDialog(MainWindow window, SceneNode2 node) {
        SimulationControlFrame frame = new SimulationControlFrame(window, node);
        frame.setVisible(true);
        frame.pack();
    }


    @Override
    public void valueChanged(TreeSelectionEvent event) {
        // A null lead path, such as after the selection is cleared, also clears selectedNode so
        // the two fields stay consistent.
        this.selectedPath = event.getNewLeadSelectionPath();
        if (this.selectedPath == null) {
            this.selectedNode = null;
            return;
        }
        // The cast requires every tree path to end in an ObjectNode; any other node type throws
        // ClassCastException here.
        ObjectNode node = (ObjectNode)this.selectedPath.getLastPathComponent();
        this.selectedNode = node;
    }

    @Override
    public void keyPressed(KeyEvent event) {
    }

    @Override
    public void keyReleased(KeyEvent event) {
    }

    @Override
    public void keyTyped(KeyEvent event) {
    }

    @Override
    public void actionPerformed(ActionEvent event) {
    }

    @Override
    protected void prepareChange() {
        // Looked up twice; the refresh runs only when a session exists.
        if (AppContext4.getSession() != null) {
            AppContext4.getSession().refresh();
        }
    }


    @Override
    public void onChanged(ItemChangeEvent event) {
        if (isBusy()) {
            return;
        }
        // Rebuilds from a fresh bundle and then drops all selected paths, so no selection is left
        // on the rebuilt tree.
        reload(controller.buildBundle(), true, true);
        TreeSelectionModel selectionModel = getTreeSelectionModel();
        selectionModel.removeSelectionPaths(selectionModel.getSelectionPaths());
    }

    @Override
    public void onMoved(ItemChangeEvent event) {
        if (isBusy()) {
            return;
        }
        // A move only repaints; the tree structure and the selection are kept.
        repaint();
    }

    @Override
    public void onRemoved(ItemChangeEvent event) {
        if (isBusy()) {
            return;
        }
        reload(controller.buildBundle(), true, true);
        TreeSelectionModel selectionModel = getTreeSelectionModel();
        selectionModel.removeSelectionPaths(selectionModel.getSelectionPaths());
    }

    @Override
    public void onSelected(ItemChangeEvent event) {
        if (isBusy()) {
            return;
        }
        reload(controller.buildBundle(), true, true);
        TreeSelectionModel selectionModel = getTreeSelectionModel();
        selectionModel.removeSelectionPaths(selectionModel.getSelectionPaths());
    }

    @Override
    public void onDeleted(ItemChangeEvent event) {
        if (isBusy()) {
            return;
        }
        reload(controller.buildBundle(), true, true);
        TreeSelectionModel selectionModel = getTreeSelectionModel();
        selectionModel.removeSelectionPaths(selectionModel.getSelectionPaths());
    }


    /**
     * Rows run from 0 to getRowCount() - 1, which is read again on every pass, so rows added by
     * expandPath are scanned too. The match uses ==, not equals. When NodeTree3.isDisabled() is
     * false the scan goes on and each later match replaces the selection, so the last match stays
     * selected; when it is true the scan stops at the first match.
     */
    public void selectItem(SceneNode2 item) {
        boolean disabled;
        disabled = NodeTree3.isDisabled();
        for (int row = 0; row < getRowCount(); row++) {
            TreePath path = getPathForRow(row);
            ValueTransferable data = ((ObjectNode) path.getLastPathComponent()).getData();
            Exportable value = data.getValue();
            if (value instanceof TreeNode9) {
                TreeNode9 treeNode = (TreeNode9) value;
                SceneNode2 candidate = treeNode.getValue();
                if (candidate == item) {
                    setRowSelectionInterval(row, row);
                    expandPath(path);
                    if (disabled) {
                        return;
                    }
                }
            }
        }
    }

    @Override
    protected Runnable getCompletion() {
        // The completion does nothing after a change.
        return new Runnable() {
            public void run() {
            }
        };
    }

    /**
     * After the superclass handles the press, the selected row's value is read; if it is a
     * TreeNode9 whose scene node carries a SceneObject, that object is selected in the session.
     * Button 1 goes on only while NodeTree3.isDisabled() is false, and adds one to Counter's
     * count. Button 3 always goes on. Every other button returns.
     */
    @Override
    public void mousePressed(MouseEvent event) {
        boolean disabled;
        disabled = NodeTree3.isDisabled();
        AbstractUi schema = (AbstractUi)controller.getSchema();
        int count;
        super.mousePressed(event);
        PointD2 point = new PointD2(event.getX(), event.getY());
        int row = getSelectedRow();
        getSelectedColumn();
        ValueTransferable data = ((ObjectNode) getPathForRow(row).getLastPathComponent()).getData();
        Exportable value = data.getValue();
        SceneNode2 node = null;
        if (value instanceof TreeNode9) {
            TreeNode9 treeNode = (TreeNode9)value;
            node = treeNode.getValue();
            if (node.getAttachment() instanceof SceneObject) {
                AppContext4.getSession().selectObject((SceneObject)node.getAttachment());
            }
        }
        int button = event.getButton();
        switch (button) {
            case 1:
                if (!disabled) {
                    count = Counter.getCount();
                    count += 1;
                    Counter.setCount(count);
                    break;
                }
                return;
            case 3:
                break;
            case 2:
            default:
                return;
        }
        // The popup opens only for TreeNode9 rows; its position is the press point cast from
        // double back to int, so a press at (12, 40) shows the popup at (12, 40).
        if (node != null) {
            InputEvent2 popupEvent = new InputEvent2(event.getComponent(), node, (int)point.x, (int)point.y);
            PopupDisplay popup = new PopupDisplay(popupEvent);
            popup.show();
        }
    }


}
