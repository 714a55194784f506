/*
 * A tree-table view over a FileTreeModel that follows a TreeController2 through the RecordListener
 * handle callbacks. Ten handlers (A, B, C, D, G, H, I, J, K, L) call reloadTree2, handleV does the
 * same rebuild inline, handleW only repaints, and the other eleven do nothing. Each active handler
 * first checks the suppressed flag set by setBusy. Choosing a non-null row stores its path and
 * node and stops the controller. A mouse press on columns 1 to 4 opens a PopupDisplay for a
 * DataRecord taken from the row's NodeData items.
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
import javax.swing.tree.TreeSelectionModel;

public class ObjectTree2 extends AbstractTreeTable implements RecordListener, ModelEventListener, ActionListener {

    /**
     * Gives the model to reload from and receives stop() on every non-null selection; it is
     * assigned last in each constructor.
     */
    private TreeController2 controller = null;
    /**
     * While true, every handle callback returns without reloading or repainting.
     */
    private boolean suppressed;
    /**
     * Index of the last model name equal to a strings entry, or -1 when none matched.
     */
    private int matchIndex;

    private static final String stringConst;
    private static final String[] strings;

    static {
        // Two slots, filled in order through count, one per decoded chunk.
        String[] decoded = new String[2];
        int count = 0;
        String packed = "";
        int packedLength = packed.length();
        int chunkLength = 15;
        // Starts at -1 so the first increment points at index 0; after that each increment skips
        // the length marker.
        int offset = -1;
        // Each chunk is XOR-decoded; the char after a chunk holds the next chunk's length.
        java.util.Arrays.fill(decoded, "");
        // With an empty packed the decode loop never runs and both slots keep their fill value.
        if (packed.length() > 0)
        while (true) {
            offset++;
            char[] chars = packed.substring(offset, offset + chunkLength).toCharArray();
            int pos = 0;
            do {
                int key;
                // Seven keys repeat by position; each char is XORed with 126 ^ key.
                switch (pos % 7) {
                    case 0:
                        key = 47;
                        break;
                    case 1:
                        key = 57;
                        break;
                    case 2:
                        key = 73;
                        break;
                    case 3:
                        key = 66;
                        break;
                    case 4:
                        key = 96;
                        break;
                    case 5:
                        key = 94;
                        break;
                    default:
                        key = 100;
                        break;
                }
                chars[pos] = (char) (chars[pos] ^ (126 ^ key));
                pos++;
            } while (pos < chars.length);
            decoded[count++] = new String(chars).intern();
            offset += chunkLength;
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
     * Reads NodeData.isSelectable() and, when Counter.getTotal() is nonzero, stores its inverse;
     * this changes static state shared by every NodeData user.
     */
    public ObjectTree2(TreeController2 controller, FileTreeModel model, String[] labels, ConfigStore store, boolean flag, int mode, ConfigStore store2, ConfigStore store3, ArrayList<ConfigStore> stores, ConfigStore store4) {
        super(model, store, flag, mode, store2, store3, stores, store4);
        boolean selectable = NodeData.isSelectable();
        suppressed = false;
        matchIndex = -1;
        String[] names = model.getNames();
        // The last match wins, since the scan does not stop early.
        for (int index = 0; index < names.length; index++) {
            if (names[index].equals(strings[0])) {
                matchIndex = index;
            }
        }
        this.controller = controller;
        if (Counter.getTotal() != 0) {
            NodeData.setSelectable(!selectable);
        }
    }

    /**
     * Compares names with strings[1], not strings[0], and leaves NodeData's static flags alone.
     */
    public ObjectTree2(TreeController2 controller, FileTreeModel model, TreeCellRenderer renderer, int mode) {
        super(model, renderer, mode);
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


    @Override
    public void handleV(PropertyHolderX holder) {
        if (isBusy()) {
            return;
        }
        reload(controller.getModel(), true, true);
        TreeSelectionModel selectionModel = getTreeSelectionModel();
        selectionModel.removeSelectionPaths(selectionModel.getSelectionPaths());
    }

    @Override
    public void handleW(PropertyHolderX holder) {
        if (isBusy()) {
            return;
        }
        repaint();
    }


    @Override
    public void valueChanged(TreeSelectionEvent event) {
        // A null lead path clears selectedNode and returns before the controller is touched.
        this.selectedPath = event.getNewLeadSelectionPath();
        if (this.selectedPath == null) {
            this.selectedNode = null;
            return;
        }
        ObjectNode node = (ObjectNode)this.selectedPath.getLastPathComponent();
        this.selectedNode = node;
        // Every non-null selection stops the controller, even when the node's value is null.
        controller.stop();
        Exportable value = node.getData().getValue();
        if (value == null) {
            return;
        }
        if (value instanceof ExpressionHandler) {
            ((ExpressionHandler) value).getContext();
        }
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
    protected Runnable getCompletion() {
        // The completion does nothing after a change.
        return new Runnable() {
            public void run() {
            }
        };
    }

    @Override
    public void actionPerformed(ActionEvent event) {
    }

    @Override
    protected void prepareChange() {
        // Refreshes the session only when one exists.
        if (AppContext4.getSession() != null) {
            AppContext4.getSession().refresh();
        }
    }


    @Override
    public void handleA(PropertyHolderX holder) {
        if (isBusy()) {
            return;
        }
        reloadTree2();
    }

    @Override
    public void handleC(PropertyHolderX holder) {
        if (isBusy()) {
            return;
        }
        reloadTree2();
    }

    @Override
    public void handleF(PropertyHolderX holder) {
    }

    @Override
    public void handleG(PropertyHolderX holder) {
        if (isBusy()) {
            return;
        }
        reloadTree2();
    }

    @Override
    public void handleH(PropertyHolderX holder) {
        if (isBusy()) {
            return;
        }
        reloadTree2();
    }

    @Override
    public void handleD(PropertyHolderX holder) {
        if (isBusy()) {
            return;
        }
        reloadTree2();
    }

    /**
     * Shared body of the active handle callbacks: reload from controller.getModel(), then clear
     * all selected paths so no selection is left on the rebuilt tree.
     */
    private void reloadTree2() {
        reload(controller.getModel(), true, true);
        TreeSelectionModel selectionModel = getTreeSelectionModel();
        selectionModel.removeSelectionPaths(selectionModel.getSelectionPaths());
    }

    @Override
    public void mousePressed(MouseEvent event) {
        boolean multiSelect;
        multiSelect = NodeData.isMultiSelect();
        super.mousePressed(event);
        PointD2 point = new PointD2(event.getX(), event.getY());
        // The row comes from the press point, not from the selection; a press below the last row
        // gives -1 and is ignored.
        int row = rowAtPoint(event.getPoint());
        if (row < 0) {
            return;
        }
        int column = columnAtPoint(event.getPoint());
        int button = event.getButton();
        // Button 1 goes on only while NodeData.isMultiSelect() is true; button 3 always goes on;
        // every other button returns.
        switch (button) {
            case 1:
                if (multiSelect) {
                    break;
                }
                return;
            case 3:
                break;
            case 2:
            default:
                return;
        }
        // Only DataNodeValue rows can open a popup. The column picks an item and how it is read:
        // for column 1, item 0 is read as a SceneNode2 and its record is used; for column 2, item
        // 0 is itself the DataRecord; columns 3 and 4 do the same with item 1.
        ValueTransferable data = ((ObjectNode) getPathForRow(row).getLastPathComponent()).getData();
        Exportable value = data.getValue();
        if (value instanceof DataNodeValue) {
            NodeData nodeData = ((DataNodeValue) value).getNodeData();
            // The cast of item 0 to SceneNode2 here and to DataRecord under column 2 mean NodeData
            // must hold the matching type for the clicked column, or a ClassCastException is
            // thrown.
            if (column == 1) {
                DataRecord record = ((SceneNode2) nodeData.getItems().get(0)).getRecord();
                // A null record stops the press with no popup.
                if (record == null) {
                    return;
                }
                InputEvent2 popupEvent = new InputEvent2(event.getComponent(), record, (int)point.x, (int)point.y);
                PopupDisplay popup = new PopupDisplay(popupEvent);
                popup.show();
                // With multiSelect false the method returns right after the popup; otherwise it
                // falls through to the checks of the other columns.
                if (!multiSelect) {
                    return;
                }
            }
            if (column == 2) {
                DataRecord record = (DataRecord)nodeData.getItems().get(0);
                if (record == null) {
                    return;
                }
                InputEvent2 popupEvent = new InputEvent2(event.getComponent(), record, (int)point.x, (int)point.y);
                PopupDisplay popup = new PopupDisplay(popupEvent);
                popup.show();
                if (!multiSelect) {
                    return;
                }
            }
            if (column == 3) {
                // Column 3 needs at least two items in NodeData, since it reads index 1.
                DataRecord record = ((SceneNode2) nodeData.getItems().get(1)).getRecord();
                if (record == null) {
                    return;
                }
                InputEvent2 popupEvent = new InputEvent2(event.getComponent(), record, (int)point.x, (int)point.y);
                PopupDisplay popup = new PopupDisplay(popupEvent);
                popup.show();
                if (!multiSelect) {
                    return;
                }
            }
            if (column == 4) {
                // Column 4 reads item 1 directly as the DataRecord, so a right-click there with a
                // non-null record opens the popup at the press point.
                DataRecord record = (DataRecord)nodeData.getItems().get(1);
                if (record == null) {
                    return;
                }
                InputEvent2 popupEvent = new InputEvent2(event.getComponent(), record, (int)point.x, (int)point.y);
                PopupDisplay popup = new PopupDisplay(popupEvent);
                popup.show();
            }
        }
    }


    @Override
    public void handleB(PropertyHolderX holder) {
        if (isBusy()) {
            return;
        }
        reloadTree2();
    }

    @Override
    public void handleI(PropertyHolderX holder) {
        if (isBusy()) {
            return;
        }
        reloadTree2();
    }

    @Override
    public void handleJ(PropertyHolderX holder) {
        if (isBusy()) {
            return;
        }
        reloadTree2();
    }

    @Override
    public void handleL(PropertyHolderX holder) {
        if (isBusy()) {
            return;
        }
        reloadTree2();
    }

    @Override
    public void handleM(PropertyHolderX holder) {
    }

    @Override
    public void handleN(PropertyHolderX holder) {
    }

    @Override
    public void handleO(PropertyHolderX holder) {
    }

    @Override
    public void handleK(PropertyHolderX holder) {
        if (isBusy()) {
            return;
        }
        reloadTree2();
    }

    @Override
    public void handleE(PropertyHolderX holder) {
    }

    @Override
    public void handleP(PropertyHolderX holder) {
    }

    @Override
    public void handleQ(PropertyHolderX holder) {
    }

    @Override
    public void handleR(PropertyHolderX holder) {
    }

    @Override
    public void handleS(PropertyHolderX holder) {
    }

    @Override
    public void handleT(PropertyHolderX holder) {
    }

    @Override
    public void handleU(PropertyHolderX holder) {
    }


}
