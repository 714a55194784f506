package unnamed;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.List;

import javax.swing.event.TreeExpansionEvent;
import javax.swing.event.TreeExpansionListener;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.TreeCellRenderer;
import javax.swing.tree.TreePath;

import org.jdesktop.swingx.JXTreeTable;
import org.jdesktop.swingx.treetable.TreeTableNode;

/**
 * The base of the application's tree tables: a tree table over a {@link FileTreeModel} that keeps
 * the selected path and node, remembers which rows were expanded and selected (in the stores it was
 * given, by row path), and passes mouse and key presses to its subclass. Subclasses say whether
 * the table is busy (then it ignores selection changes) and what its action does.
 */
public abstract class AbstractTreeTable extends JXTreeTable implements TreeSelectionListener {

	/**
	 * Static and shared by every table; nothing in this class assigns it, so it stays null unless
	 * set elsewhere.
	 */
	private static Counter[] state;

	protected TreePath selectedPath;
	protected ObjectNode selectedNode;
	protected DataSource dataSource;

	private FileTreeModel nodeModel;
	private final ConfigStore config;
	private final ConfigStore expansionState;
	private final ConfigStore selectionState;

	/**
	 * @param model the rows
	 * @param config the table's settings
	 * @param columnOrderLocked whether the columns keep their order
	 * @param columnModelHash the id of the column layout (kept by subclasses that need it)
	 * @param expansionState where the expanded rows are remembered, null for nowhere
	 * @param selectionState where the selected row is remembered, null for nowhere
	 * @param tabConfigs the settings (or the labels) of the table's side tabs (kept by subclasses that need them)
	 * @param extraConfig further settings (kept by subclasses that need them)
	 */
	protected AbstractTreeTable(FileTreeModel model, ConfigStore config, boolean columnOrderLocked, int columnModelHash,
			ConfigStore expansionState, ConfigStore selectionState, List<?> tabConfigs, ConfigStore extraConfig) {
		super(model);
		this.nodeModel = model;
		this.config = config;
		this.expansionState = expansionState;
		this.selectionState = selectionState;
		// The header may be null, for instance before the table is placed in a scroll pane.
		if (getTableHeader() != null)
			getTableHeader().setReorderingAllowed(!columnOrderLocked);
		install();
	}

	/** A table of the rows drawn by the renderer. */
	protected AbstractTreeTable(FileTreeModel model, TreeCellRenderer renderer, int columnModelHash) {
		// The renderer is set after install(), so the listeners are already in place.
		this(model, null, false, columnModelHash, null, null, null, null);
		if (renderer != null)
			setTreeCellRenderer(renderer);
	}

	/** A table of the entities of the source, its rows filled later, under the name. */
	protected AbstractTreeTable(DataSource source, ConfigStore config, ConfigStore expansionState, String name) {
		// An empty model with no columns; the rows come from a later reload.
		this(new FileTreeModel(null, new String[0]), config, false, 0, expansionState, null, null, null);
		this.dataSource = source;
		setName(name);
	}

	private void install() {
		getTreeSelectionModel().addTreeSelectionListener(this);
		addTreeExpansionListener(new TreeExpansionListener() {
			@Override
			public void treeExpanded(TreeExpansionEvent e) {
				remember(expansionState, e.getPath(), Boolean.TRUE);
			}

			@Override
			public void treeCollapsed(TreeExpansionEvent e) {
				remember(expansionState, e.getPath(), Boolean.FALSE);
			}
		});
		addMouseListener(new MouseAdapter() {
			@Override
			public void mousePressed(MouseEvent e) {
				AbstractTreeTable.this.mousePressed(e);
			}
		});
		addKeyListener(new KeyAdapter() {
			@Override
			public void keyPressed(KeyEvent e) {
				AbstractTreeTable.this.keyPressed(e);
			}

			@Override
			public void keyReleased(KeyEvent e) {
				AbstractTreeTable.this.keyReleased(e);
			}

			@Override
			public void keyTyped(KeyEvent e) {
				AbstractTreeTable.this.keyTyped(e);
			}
		});
	}

	/**
	 * Entries are keyed by the path's text, so two rows whose paths print alike share one entry. A
	 * null store or path is silently skipped.
	 */
	private static void remember(ConfigStore store, TreePath path, Object value) {
		if (store != null && path != null)
			store.set(path.toString(), value);
	}

	/** The markers of the tables' optional behaviour; null when none is set. */
	public static Counter[] getState() {
		return state;
	}

	public FileTreeModel getNodeModel() {
		return nodeModel;
	}

	public ConfigStore getConfig() {
		return config;
	}

	/**
	 * Gives the columns the widths the options keep (by header text) and keeps the widths the user
	 * sets from now on in them.
	 */
	public void applyOptions(ConfigStore options) {
		if (options == null)
			return;
		javax.swing.table.TableColumnModel columns = getColumnModel();
		for (int i = 0; i < columns.getColumnCount(); i++) {
			// Columns are matched by header text, so columns with equal headers share a width. The
			// default -1 and any width of zero or less leave the column as it is.
			int width = options.getInt(String.valueOf(columns.getColumn(i).getHeaderValue()), -1);
			if (width > 0)
				columns.getColumn(i).setPreferredWidth(width);
		}
		columns.addColumnModelListener(new javax.swing.event.TableColumnModelListener() {
			// Fires on every resize and saves the widths of all columns, not only the resized one.
			public void columnMarginChanged(javax.swing.event.ChangeEvent e) {
				for (int i = 0; i < columns.getColumnCount(); i++)
					options.set(String.valueOf(columns.getColumn(i).getHeaderValue()), columns.getColumn(i).getWidth());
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

	/** Whether the table is in the middle of a change and ignores selection events. */
	public abstract boolean isBusy();

	public abstract void setBusy(boolean busy);

	/** What the table's action (double click, Enter) does; null (the default) for none. */
	protected Runnable createAction() {
		return null;
	}

	/** Whether rows can be dragged out of the table. */
	public boolean isDraggable() {
		return false;
	}

	/** Called before the rows change: remembers the selection to restore afterwards. */
	protected void prepareChange() {
		// Only adds an entry for the current path; entries for rows selected earlier stay in the
		// store.
		remember(selectionState, selectedPath, Boolean.TRUE);
	}

	/** What to run once the rows have changed: expands the rows remembered as expanded. */
	protected Runnable getCompletion() {
		return () -> {
			if (expansionState == null)
				return;
			// getRowCount() is read on each pass because expanding a row inserts its children
			// below it. The loop then reaches them and can reopen nested rows too.
			for (int row = 0; row < getRowCount(); row++) {
				TreePath path = getPathForRow(row);
				if (path != null && Boolean.TRUE.equals(expansionState.get(path.toString())))
					expandPath(path);
			}
		};
	}

	/** Shows the rows of the snapshot tree instead, in the same columns (see {@link #reload(FileTreeModel, boolean, boolean)}). */
	public void reload(TreeNode<?> snapshot, boolean keepExpansion, boolean keepSelection) {
		reloadWithCallback(snapshot, keepExpansion, keepSelection, null);
	}

	/** {@link #reload(TreeNode, boolean, boolean)}, then runs the callback (when not null). */
	public void reloadWithCallback(TreeNode<?> snapshot, boolean keepExpansion, boolean keepSelection, Runnable callback) {
		change(() -> nodeModel.setSnapshot(snapshot), keepExpansion, keepSelection, callback);
	}

	/**
	 * Shows the rows of the model (anew, when it is the table's own): tells the subclass first,
	 * ignores selection events meanwhile, then opens the rows remembered as open and selects the
	 * row that was selected, as asked.
	 */
	public void reload(FileTreeModel model, boolean keepExpansion, boolean keepSelection) {
		change(() -> {
			if (model != nodeModel) {
				nodeModel = model;
				setTreeTableModel(model);
			} else {
				// Setting the same root again makes the model rebuild its rows from the current
				// data.
				model.setRoot(model.getRoot());
			}
		}, keepExpansion, keepSelection, null);
	}

	private void change(Runnable change, boolean keepExpansion, boolean keepSelection, Runnable callback) {
		// The path is kept as text because the rows after the change may be new node objects.
		// Those are found again by comparing the text of their paths.
		String selected = selectedPath == null ? null : selectedPath.toString();
		prepareChange();
		// The earlier busy flag is restored, not cleared, so a change inside another change keeps
		// the outer one busy. The finally block restores it even when the change throws.
		boolean busy = isBusy();
		setBusy(true);
		try {
			change.run();
		} finally {
			setBusy(busy);
		}
		// Expansion and selection are restored only after busy is reset. The selection set below
		// then reaches valueChanged and updates selectedPath and selectedNode.
		if (keepExpansion)
			getCompletion().run();
		if (keepSelection && selected != null) {
			for (int row = 0; row < getRowCount(); row++) {
				TreePath path = getPathForRow(row);
				if (path != null && selected.equals(path.toString())) {
					setRowSelectionInterval(row, row);
					break;
				}
			}
		}
		if (callback != null)
			callback.run();
	}

	/** Brings what depends on the selection up to date: remembers the selected row. */
	protected void updateContext() {
		if (selectedPath != null)
			remember(selectionState, selectedPath, Boolean.TRUE);
	}

	/** Keeps the new lead selection, unless the table is busy. */
	@Override
	public void valueChanged(TreeSelectionEvent e) {
		if (isBusy())
			return;
		// Only the lead path is kept; with several rows selected, the others are not tracked here.
		selectedPath = e.getNewLeadSelectionPath();
		Object last = selectedPath == null ? null : selectedPath.getLastPathComponent();
		// selectedNode is null when the selected row is not an ObjectNode.
		selectedNode = last instanceof ObjectNode ? (ObjectNode) last : null;
		updateContext();
	}

	/** The filter panel set a filter: the rows that pass it are shown (their parents opened) and selected. */
	public void onModelAdded(ModelEvent event) {
		// When the event holds several FilterRule values, the last one found wins.
		FilterRule rule = null;
		if (event != null && event.getModel() != null)
			for (Object value : event.getModel().values())
				if (value instanceof FilterRule)
					rule = (FilterRule) value;
		// The selection is cleared even when no rule is found, so a filter without a rule leaves
		// nothing selected.
		clearSelection();
		if (rule == null)
			return;
		FilterRule passing = rule;
		List<String> columns = java.util.Arrays.asList(nodeModel.getColumnIds());
		// The rule asks for values by field name; the name is turned into a column index through
		// the model's column ids.
		selectWhere(node -> passing.test(field -> {
			Object value = nodeModel.getValueAt(node, columns.indexOf(field));
			return value == null ? null : value.toString();
		}), nodeModel.getRoot());
	}

	/** Selects the rows of which a column holds the text (ignoring case; their parents opened); null or "" selects none. */
	public void setFilterText(String text) {
		clearSelection();
		if (text == null || text.isEmpty())
			return;
		// Both sides are lower-cased with the default locale, so the match ignores case.
		String wanted = text.toLowerCase();
		selectWhere(node -> {
			for (int column = 0; column < nodeModel.getColumnCount(); column++) {
				Object value = nodeModel.getValueAt(node, column);
				if (value != null && value.toString().toLowerCase().contains(wanted))
					return true;
			}
			return false;
		}, nodeModel.getRoot());
	}

	private void selectWhere(java.util.function.Predicate<TreeTableNode> test, TreeTableNode node) {
		if (node == null)
			return;
		// The root has no parent and is never tested or selected; the search still goes through
		// all its descendants.
		if (node.getParent() != null && test.test(node)) {
			TreePath path = new TreePath(nodeModel.getPathToRoot(node));
			// Opens the parent so the matching row becomes visible. A matching node always has a
			// parent, so the parent path is not null.
			expandPath(path.getParentPath());
			getTreeSelectionModel().addSelectionPath(path);
		}
		for (int i = 0; i < node.getChildCount(); i++)
			selectWhere(test, node.getChildAt(i));
	}

	/** The filter panel cleared its filter: nothing stays selected. */
	public void onModelRemoved(ModelEvent event) {
		clearSelection();
	}

	/** Selects the row under the mouse; a double click runs the table's action. */
	public void mousePressed(MouseEvent e) {
		int row = rowAtPoint(e.getPoint());
		if (row < 0)
			return;
		// Clicking a row that is already selected keeps a selection of several rows.
		if (!isRowSelected(row))
			setRowSelectionInterval(row, row);
		if (e.getClickCount() == 2) {
			Runnable action = createAction();
			if (action != null)
				action.run();
		}
	}

	/** Enter runs the table's action. */
	public void keyPressed(KeyEvent e) {
		if (e.getKeyCode() == KeyEvent.VK_ENTER) {
			Runnable action = createAction();
			if (action != null)
				action.run();
		}
	}

	public void keyReleased(KeyEvent e) {
	}

	public void keyTyped(KeyEvent e) {
	}
}
