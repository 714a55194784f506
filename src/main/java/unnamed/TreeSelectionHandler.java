package unnamed;

import javax.swing.tree.TreeCellRenderer;
import javax.swing.tree.TreePath;

/**
 * The tree table of the documents of the map in the path chooser: one row per document, filtered
 * by the filter panel, following the map's changes; it selects a document's row and tells the
 * document selected.
 */
public class TreeSelectionHandler extends AbstractTreeTable implements QuadListener, ModelEventListener {

	/** The columns the filter panel can filter the rows by: the document's name. */
	public static final String[] values = { "name" };

	private boolean busy;

	public TreeSelectionHandler(FileTreeModel model, TreeCellRenderer renderer, int rowHeight) {
		super(model, renderer, 0);
		setRowHeight(rowHeight);
	}

	@Override
	public boolean isBusy() {
		return busy;
	}

	@Override
	public void setBusy(boolean busy) {
		this.busy = busy;
	}

	/** The source of the entities the rows stand for. */
	public void setSource(DataSource source) {
		// dataSource is a field of the base class.
		this.dataSource = source;
	}

	/** Selects the row of the node (opening its parents) and scrolls to it; nothing for null. */
	public void selectNode(ObjectNode node) {
		if (node == null)
			return;
		// The path runs from the root down to the node.
		TreePath path = new TreePath(getNodeModel().getPathToRoot(node));
		// Opens the parents so the node has a row; under a collapsed parent getRowForPath gives
		// -1.
		expandPath(path.getParentPath());
		getTreeSelectionModel().setSelectionPath(path);
		// -1 when the row is not shown; then nothing is scrolled.
		int row = getRowForPath(path);
		if (row >= 0)
			scrollRectToVisible(getCellRect(row, 0, true));
	}

	/** The document of the selected row; null when none is selected or the row is no document. */
	public DocumentNode getSelectedItem() {
		if (selectedNode == null)
			return null;
		// A row whose value is not a DocumentNode counts as no selection.
		Object value = selectedNode.getItem().getValue();
		return value instanceof DocumentNode ? (DocumentNode) value : null;
	}

	@Override
	public void onAdded(Quad quad) {
		// Adding or removing rows rebuilds the whole model, keeping the structure in step with the
		// map.
		reload(getNodeModel(), true, true);
	}

	@Override
	public void onRemoved(Quad quad) {
		reload(getNodeModel(), true, true);
	}

	@Override
	public void onChanged(Quad quad) {
		// A change leaves the rows as they are, so a repaint is enough.
		repaint();
	}
}
