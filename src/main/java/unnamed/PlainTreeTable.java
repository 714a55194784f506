/*
 * Shows a data source as a tree table, without search and without forwarding the selection. State
 * events choose between a full rebuild and a repaint: refresh rebuilds the tree from getEntities
 * and clears the selection, unless the busy flag is set. Column widths can be restored from a
 * ConfigStore and saved back into it, and the last column whose id matches a table entry is kept
 * as matchColumn. The key and action listener methods are empty, so those events do nothing here.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.util.List;

import javax.swing.event.TreeSelectionEvent;
import javax.swing.tree.TreeSelectionModel;

public class PlainTreeTable extends AbstractTreeTable implements StateListener, ModelEventListener, ActionListener {

    private final static String hintKey;

    /**
     * While set, refresh and onStateRemove return without doing anything; in this class only the
     * constructors write it directly, and they clear it.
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
     * Model index of the column whose id matches table entry 0; -1 when none matches.
     */
    private int matchColumn = -1;

    /**
     * Shared by every instance; the static block sets it to null before the string table is read.
     */
    private static String[] columnNames = null;
    private static final String[] strings;

    static {
        // Decodes the string table from a length-prefixed block.
        String[] buf = new String[3];
        int idx = 0;

        String raw = "";
        int rawLength = raw.length();

        setColumnNames((String[]) null);
        int chunk = 15;
        int pos = -1;
        int key = 58;

        java.util.Arrays.fill(buf, "");
        if (raw.length() > 0)
        while (true) {
            pos++;
            char[] data = raw.substring(pos, pos + chunk).toCharArray();
            int c = 0;
            do {
                int mask;
                switch (c % 7) {
                    case 0:
                        mask = 26;
                        break;
                    case 1:
                        mask = 61;
                        break;
                    case 2:
                        mask = 122;
                        break;
                    case 3:
                        mask = 121;
                        break;
                    case 4:
                        mask = 84;
                        break;
                    case 5:
                        mask = 66;
                        break;
                    default:
                        mask = 114;
                        break;
                }
                data[c] = (char) (data[c] ^ (key ^ mask));
                c++;
            } while (c < data.length);

            String str = new String(data).intern();
            buf[idx++] = str;
            // Stops when the block is used up; otherwise the character at pos gives the length of
            // the next piece.
            if ((pos += chunk) >= rawLength) {
                break;
            }
            chunk = raw.charAt(pos);
        }

        strings = buf;
        hintKey = strings[2];
    }

    public int getMatchColumn() {
        return matchColumn;
    }

    /**
     * Records the last column whose id matches entry 0 as matchColumn and stores the data source
     * that refresh rebuilds from.
     */
    public PlainTreeTable(DataSource ss, FileTreeModel model, ConfigStore props, boolean lazy,
                          int sortColumn, ConfigStore columnModel, ConfigStore cellModel,
                          List<ConfigStore> columnRenderers, ConfigStore cellRenderers) {
        super(model, props, lazy, sortColumn, columnModel, cellModel, columnRenderers, cellRenderers);

        String[] columnNames = getColumnNames();
        suppressed = false;
        matchColumn = -1;
        String[] columns = model.getColumnIds();
        int i = 0;
        boolean loop = (columnNames != null) || i < columns.length;
        while (loop) {
            if (columns[i].equals(strings[0])) {
                matchColumn = i;
            }
            i++;
            loop = (i < columns.length);
        }
        this.dataSource = ss;
    }

    public PlainTreeTable(DataSource ss, ConfigStore props, ConfigStore columnModel, String s) {
        // Builds the table from the data source through the superclass and starts with the busy
        // flag off.
        super(ss, props, columnModel, s);
        suppressed = false;
        matchColumn = -1;

        int col = getMatchColumn();
        if (col != -1) {
            NodeCellRenderer nr = new NodeCellRenderer(this);
            try {
                getColumnModel().getColumn(col).setCellRenderer(nr);
            } catch (Exception e) {
                print_err(Log.describe(e));
            }
        }
    }

    @Override
    protected Runnable createAction() {
        return () -> {
        };
    }

    /**
     * The source as a tree for the tables: its own export when it exports itself (scene objects,
     * {@link Exportable}s), else a node standing for it.
     * @param recount whether the tree counts its nodes once built
     */
    private static TreeNode<?> getEntities(DataSource source, boolean recount) {
        // Node4 is checked before Exportable, so a source that is both uses the Node4 export.
        if (source instanceof Node4)
            return ((Node4) source).export(recount);
        if (source instanceof Exportable)
            return ((Exportable) source).export(recount);
        // Any other source is wrapped as a single node, and recount is applied here too, so every
        // branch counts the same way.
        TreeNode<?> node = new TreeNode<>(new ValueTransferable(source));
        if (recount)
            node.count();
        return node;
    }

    protected void refresh() {
        if (isBusy())
            return;

        // Clears the selection in the callback given to reloadWithCallback, because its paths
        // refer to the tree being replaced.
        reloadWithCallback(getEntities(dataSource, true), true, true, () -> {
            TreeSelectionModel sm = getTreeSelectionModel();
            sm.removeSelectionPaths(sm.getSelectionPaths());
        });
    }

    @Override
    public void onStateSelect(PropertyBase source) {
        refresh();
    }

    @Override
    public void onStateUpdate(PropertyHolder state) {
        // Updates go through the same path as removals, so the update type in the state decides
        // between refresh and repaint.
        onStateRemove(state);
    }

    @Override
    public void onStateRemove(PropertyHolder state) {
        // Refreshes only when the state names an update type other than MODIFY. A null state, a
        // missing type or MODIFY only repaints; for example, a state whose entry holds MODIFY
        // gives needRefresh false and a repaint.
        if (isBusy())
            return;

        boolean needRefresh = false;

        if (state != null) {
            UpdateType type = (UpdateType) state.get(strings[1]);
            if (type != null) {
                needRefresh = (type != UpdateType.MODIFY);
            }
        }

        if (needRefresh)
            refresh();
        else
            repaint();
    }

    @Override
    public void valueChanged(TreeSelectionEvent e) {
        // Only tracks the lead path and node; unlike FilterableTreeTable, it tells no other
        // component.
        selectedPath = e.getNewLeadSelectionPath();
        if (selectedPath == null) {
            selectedNode = null;
            return;
        }
        selectedNode = (ObjectNode) selectedPath.getLastPathComponent();
    }

    private static void print_err(String s) {
        Log.LOGGER.error(s);
    }

    @Override
    public void keyPressed(KeyEvent keyEvent) {
    }

    @Override
    public void keyReleased(KeyEvent keyEvent) {
    }

    @Override
    public void keyTyped(KeyEvent keyEvent) {
    }

    @Override
    public void actionPerformed(ActionEvent e) {
    }

    @Override
    protected void updateContext() {
        // Returns quietly when there is no AppContext4 instance.
        if (AppContext4.getInstance() == null)
            return;
        AppContext4.getInstance().refresh();
    }

    /**
     * Gives the columns the widths the state keeps (by header text) and keeps the widths the
     * user sets from now on in it.
     */
    public void applyColumnState(ConfigStore state) {
        if (state == null) {
            return;
        }
        javax.swing.table.TableColumnModel columns = getColumnModel();
        for (int i = 0; i < columns.getColumnCount(); i++) {
            javax.swing.table.TableColumn column = columns.getColumn(i);
            // Widths are keyed by header text, and -1 is the default for a missing key. Only
            // positive stored widths are applied, so a missing or zero entry leaves the column's
            // width alone.
            int width = state.getInt(String.valueOf(column.getHeaderValue()), -1);
            if (width > 0) {
                column.setPreferredWidth(width);
            }
        }
        columns.addColumnModelListener(new javax.swing.event.TableColumnModelListener() {
            // Any margin change rewrites the widths of all columns, not just the one that changed.
            // Each call to applyColumnState adds another listener, so calling it with two stores
            // saves into both.
            public void columnMarginChanged(javax.swing.event.ChangeEvent e) {
                for (int i = 0; i < columns.getColumnCount(); i++) {
                    javax.swing.table.TableColumn column = columns.getColumn(i);
                    state.set(String.valueOf(column.getHeaderValue()), column.getWidth());
                }
            }

            public void columnAdded(javax.swing.event.TableColumnModelEvent e) {
            }

            public void columnRemoved(javax.swing.event.TableColumnModelEvent e) {
            }

            public void columnMoved(javax.swing.event.TableColumnModelEvent e) {
            }

            public void columnSelectionChanged(javax.swing.event.ListSelectionEvent e) {
            }
        });
    }

    /**
     * Shared by every instance; the constructor that takes a FileTreeModel reads it.
     */
    public static void setColumnNames(String[] cn) {
        columnNames = cn;
    }

    public static String[] getColumnNames() {
        return columnNames;
    }
}
