package unnamed;

import java.util.ArrayList;

import javax.swing.tree.TreePath;

import org.jdesktop.swingx.treetable.TreeTableNode;

/**
 * The tree table of the objects of a {@link TreeController}: it follows the controller's tree
 * and marks the column that shows the nodes.
 */
public class ObjectTreeTable extends AbstractTreeTable implements TreeListener2, ModelEventListener {
	private static final long serialVersionUID = 1L;

	private final TreeController controller;
	private final int markedRow;
	private boolean busy;

	public ObjectTreeTable(TreeController controller, FileTreeModel model, String[] labels, ConfigStore config,
			boolean columnOrderLocked, int columnModelHash, ConfigStore expansionState, ConfigStore selectionState,
			ArrayList<ConfigStore> leftTabConfigs, ConfigStore config2) {
		super(model, config, columnOrderLocked, columnModelHash, expansionState, selectionState, leftTabConfigs, config2);
		this.controller = controller;
		// Fixed when the table is built; a later change of the model's hierarchical column is not
		// followed.
		this.markedRow = model.getHierarchicalColumn();
		// With no controller the table gets no node events and never follows the tree.
		if (controller != null)
			controller.addListener(this);
	}

	/** The column that shows the nodes (it gets the node renderer), or -1. */
	public int getMarkedRow() {
		return markedRow;
	}

	public TreeController getController() {
		return controller;
	}

	@Override
	public boolean isBusy() {
		return busy;
	}

	@Override
	public void setBusy(boolean busy) {
		this.busy = busy;
	}

	/** Opens or closes the selected node. */
	@Override
	protected Runnable createAction() {
		return () -> {
			// With nothing selected the action does nothing.
			if (selectedPath == null)
				return;
			if (isExpanded(selectedPath))
				collapsePath(selectedPath);
			else
				expandPath(selectedPath);
		};
	}

	private void treeChanged() {
		// Changes that arrive while busy are dropped, not queued; nothing replays them when busy
		// ends.
		if (busy)
			return;
		prepareChange();
		revalidate();
		repaint();
		getCompletion().run();
	}

	@Override
	public void onNodeAdded(PropertyHolderZ args) {
		treeChanged();
	}

	@Override
	public void onNodeRemoved(PropertyHolderZ args) {
		treeChanged();
	}

	@Override
	public void onNodeChanged(PropertyHolderZ args) {
		// A changed node keeps its place in the structure, so a repaint is enough.
		repaint();
	}

	@Override
	public void onNodeSelected(PropertyHolderZ args) {
		updateContext();
		repaint();
	}

	@Override
	public void onNodeMoved(PropertyHolderZ args) {
		treeChanged();
	}

	/** The filter panel set a filter: the nodes that pass it are shown (their parents opened) and selected. */
	@Override
	public void onModelAdded(ModelEvent event) {
		// If the model holds several rules, the last one in its value order is used.
		FilterRule rule = null;
		if (event.getModel() != null)
			for (Object value : event.getModel().values())
				if (value instanceof FilterRule)
					rule = (FilterRule) value;
		// The selection is cleared even when no rule is found, so an event without a rule only
		// deselects.
		clearSelection();
		FileTreeModel model = getNodeModel();
		if (rule != null && model != null && model.getRoot() instanceof TreeTableNode)
			select(rule, model, model.getRoot());
	}

	private void select(FilterRule rule, FileTreeModel model, TreeTableNode node) {
		java.util.List<String> columns = java.util.Arrays.asList(model.getColumnIds());
		boolean passes = rule.test(field -> {
			Object value = model.getValueAt(node, columns.indexOf(field));
			return value == null ? null : value.toString();
		});
		// The root, having no parent, is never selected even when it passes. Opening the parent
		// path shows the ancestors so the selected row is visible.
		if (passes && node.getParent() != null) {
			TreePath path = new TreePath(model.getPathToRoot(node));
			expandPath(path.getParentPath());
			getTreeSelectionModel().addSelectionPath(path);
		}
		// The whole subtree is searched whether or not this node passes.
		for (int i = 0; i < node.getChildCount(); i++)
			select(rule, model, node.getChildAt(i));
	}

	/** The filter panel cleared its filter: nothing stays selected. */
	@Override
	public void onModelRemoved(ModelEvent event) {
		clearSelection();
	}
}
