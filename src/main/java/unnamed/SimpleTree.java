/*
 * Shows scene data as a tree table that reacts to scene node events, opens popups on mouse clicks,
 * and selects the row for a given data source. Most events reload the tree from the controller's
 * current node and then clear the selection. The busy flag, set through setBusy, makes every scene
 * callback return early. Each constructor records markedRow from the model's names. Static state
 * in SceneController and Counter sets the loop bounds and the left-click behaviour.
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

import app.math.PointF2;

public class SimpleTree extends AbstractTreeTable implements SceneListener, ModelEventListener, ActionListener {

	private SceneController dataset = null;
	
	private boolean disabled = false;
	
	@Override
	public void setBusy(boolean flag) {
		disabled = flag;
	}
	
	@Override
	public boolean isBusy() {
		return disabled;
	}

	/**
	 * Stays -1 when no model name matches the constructor's lookup key.
	 */
	private int markedRow = -1;

	public int getMarkedRow() {
		return markedRow;
	}

	/**
	 * Keeps the last matching index, so names [a, K, b, K], where K is the third lookup key, give
	 * markedRow 3.
	 */
	public SimpleTree(SceneController dataset, FileTreeModel model, String[] labels, ConfigStore config, boolean columnOrderLocked, int columnModelHash,
			ConfigStore treeNodeExpansionStateConfig, ConfigStore treeNodeSelectionStateConfig, ArrayList<ConfigStore> leftTabConfigs, ConfigStore config2) {

		super(model, config, columnOrderLocked, columnModelHash, treeNodeExpansionStateConfig, treeNodeSelectionStateConfig, leftTabConfigs, config2);

		String[] strings = SceneController.getStrings();
		String[] names = model.getNames();
		// Without strings the first name is compared before any bounds check
		boolean checkBounds = strings != null;
		int i = 0;
		while (!checkBounds || i < names.length) {
			checkBounds = true;
			if (names[i].equals(LOOKUP_KEYS[2])) {
				markedRow = i;
			}
			i++;
		}
		this.dataset = dataset;

		// A non-zero counter replaces the shared strings with a new two-element array, so later
		// getStrings calls in this class see a non-null value.
		if (Counter.getCount() != 0) {
			SceneController.setStrings(new String[2]);
		}
	}

	/**
	 * Runs the same scan against the second lookup key, and leaves the shared strings alone.
	 */
	public SimpleTree(SceneController dataset, FileTreeModel model, TreeCellRenderer renderer, int columnModelHash) {
		super(model, renderer, columnModelHash);

		String[] strings = SceneController.getStrings();
		String[] names = model.getNames();
		boolean checkBounds = strings != null;
		int i = 0;
		while (!checkBounds || i < names.length) {
			checkBounds = true;
			if (names[i].equals(LOOKUP_KEYS[1])) {
				markedRow = i;
			}
			i++;
		}
		this.dataset = dataset;
	}

	/**
	 * Tracks only the lead path of the new selection; a cleared selection sets the node to null.
	 */
	@Override
	public void valueChanged(TreeSelectionEvent e) {

		selectedPath = e.getNewLeadSelectionPath();
		if (selectedPath == null) {
			selectedNode = null;
		} else {
			selectedNode = (ObjectNode) selectedPath.getLastPathComponent();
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
	public void actionPerformed(ActionEvent event) {
	}

	@Override
	protected void prepareChange() {
		if (AppContext.getSession() != null) {
			AppContext.getSession().refresh();
		}
	}

	/**
	 * Clears every selected path after the reload, as the old paths may not match the reloaded
	 * tree; the added, removed and changed events do the same.
	 */
	@Override
	public void onNodeSelected(PropertyHolderY event) {
		if (isBusy()) {
			return;
		}
		reload(dataset.getCurrentNode(), true, true);
		TreeSelectionModel selectionModel = this.getTreeSelectionModel();
		selectionModel.removeSelectionPaths(selectionModel.getSelectionPaths());
	}

	/**
	 * A hidden node needs only a repaint, not a reload.
	 */
	@Override
	public void onNodeHidden(PropertyHolderY event) {
		if (isBusy()) {
			return;
		}
		repaint();
	}

	@Override
	public void onNodeAdded(PropertyHolderY event) {
		if (isBusy()) {
			return;
		}
		reload(dataset.getCurrentNode(), true, true);
		TreeSelectionModel selectionModel = this.getTreeSelectionModel();
		selectionModel.removeSelectionPaths(selectionModel.getSelectionPaths());
	}

	@Override
	public void onNodeRemoved(PropertyHolderY event) {
		if (isBusy()) {
			return;
		}
		reload(dataset.getCurrentNode(), true, true);
		TreeSelectionModel selectionModel = this.getTreeSelectionModel();
		selectionModel.removeSelectionPaths(selectionModel.getSelectionPaths());
	}

	@Override
	public void onNodeChanged(PropertyHolderY event) {
		if (isBusy()) {
			return;
		}
		reload(dataset.getCurrentNode(), true, true);
		TreeSelectionModel selectionModel = this.getTreeSelectionModel();
		selectionModel.removeSelectionPaths(selectionModel.getSelectionPaths());
	}

	public void selectNodeFor(MainWindow mainWindow, DataSource node) {
		
		String[] strings = SceneController.getStrings();

		// A null node or window returns with no row or tab change.
		if (node == null || mainWindow == null) {
			return;
		}

		// Select correct row for selected node
		boolean checkBounds = strings != null;
		int i = 0;
		// With non-null strings the loop stops at the first matching row; otherwise it goes on
		// through the remaining rows.
		while (!checkBounds || i < getRowCount()) {
			checkBounds = true;
			TreePath path = this.getPathForRow(i);
			ObjectNode treeNode = (ObjectNode) path.getLastPathComponent();

			ValueTransferable value = treeNode.getPayload();
			if ((value.getValue()) instanceof SourceNode) {
				SourceNode n = (SourceNode) (value.getValue());
				// Compares sources by identity. A match selects every row from 0 through i and
				// expands that path.
				if (n.getSource() == node) {
					// Select row
					this.setRowSelectionInterval(0, i);
					// Expand the tree
					this.expandPath(path);
					if (strings != null) {
						break;
					}
				}
			}
			i++;
		}
		
		HashMap map = mainWindow.getTabIndexes();
		// The tab index comes from the window's map under the first lookup key and is unboxed from
		// Integer.
		mainWindow.getTabs().setSelectedIndex((Integer) map.get(LOOKUP_KEYS[0]));
	}

	/**
	 * Any button first selects the clicked row's scene object in the session, when its source is
	 * one. After that, the right button opens a popup for the source. The left button does the
	 * same only while the shared strings are null, and it adds one to the counter each time. Other
	 * buttons stop there.
	 */
	@Override
	public void mousePressed(MouseEvent event) {

		super.mousePressed(event);

		PointF2 point = new PointF2(event.getX(), event.getY());

		int row = this.getSelectedRow();
		String[] strings = SceneController.getStrings();
		this.getSelectedColumn();

		ObjectNode treeNode = (ObjectNode) this.getPathForRow(row).getLastPathComponent();
		ValueTransferable value = treeNode.getPayload();

		DataSource node = null;
		if (value.getValue() instanceof SourceNode) {

			SourceNode treeNode2 = (SourceNode) value.getValue();
			node = treeNode2.getSource();
			if (node instanceof SceneObject) {

				SceneObject object = (SceneObject) node;
				AppContext.getSession().select(object);
			}
		}

		switch (event.getButton()) {

		case MouseEvent.BUTTON1:
			if (strings == null) {
				int count = Counter.getCount();
				count++;
				Counter.setCount(count);
				break;
			}
			return;

		case MouseEvent.BUTTON3:
			break;

		default:
			return;
		}

		if (node != null) {
			InputEvent2 request = new InputEvent2(event.getComponent(), node, (int) point.x, (int) point.y);
			new PopupDisplay(request).display();
		}
	}
	

	@Override
	protected Runnable getCompletion() {
		return ()->{
		};
	}

	/**
	 * Filled by the static block below: index 0 serves the tab lookup, and indices 1 and 2 serve
	 * the constructors.
	 */
	private static final String[] LOOKUP_KEYS;

	private static final String NAME_KEY;

	// Unpacks the lookup keys
	static {
		String[] keys = new String[3];
		int count = 0;
		String packed = "";
		int packedLength = "".length();
		int chunkLength = '\r';
		int pos = -1;
		// Every slot starts as an empty string, so a slot the loop does not reach holds an empty
		// string rather than null.
		java.util.Arrays.fill(keys, "");
		// Each pass reads chunkLength chars after pos and transforms each one with a key picked by
		// its index modulo seven. The char just past the chunk gives the next chunk's length.
		if (packed.length() > 0)
		while (true) {
			pos++;
			char[] chars = packed.substring(pos, pos + chunkLength).toCharArray();
			int j = 0;
			do {
				int key;
				switch (j % 7) {
				case 0:
					key = 101;
					break;
				case 1:
					key = 47;
					break;
				case 2:
					key = 49;
					break;
				case 3:
					key = 80;
					break;
				case 4:
					key = 69;
					break;
				case 5:
					key = 3;
					break;
				default:
					key = 31;
					break;
				}
				chars[j] = (char) (chars[j] ^ (82 ^ key));
				j++;
			} while (j < chars.length);
			keys[count++] = new String(chars).intern();
			if ((pos += chunkLength) < packedLength) {
				chunkLength = packed.charAt(pos);
			} else {
				break;
			}
		}
		LOOKUP_KEYS = keys;
		NAME_KEY = LOOKUP_KEYS[1];
	}
}
