/*
 * Shows a tree table of ObjectNode rows built by a TreeController and keeps it in step with node
 * events. Add, remove, change and select events rebuild the whole tree from rootNode.buildTree(),
 * reload it and clear the selection, while move events only repaint. Every node event is ignored
 * while the busy flag is set. Selection changes are mirrored into selectedPath and selectedNode,
 * and a right click on a row opens a popup for the data item behind that row.
 */
package unnamed;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.util.ArrayList;

import app.math.PointF2;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.tree.TreeCellRenderer;
import javax.swing.tree.TreeSelectionModel;

public class ObjectTree extends AbstractTreeTable implements TreeListener2, ModelEventListener, ActionListener {

  /**
   * Source of every rebuilt tree; the reload handlers call buildTree() on it, so it must be
   * non-null before any add, remove, change or select event arrives.
   */
  private TreeController rootNode = null;
  /**
   * Set through setBusy; while true every node event handler returns at once, so no rebuild or
   * repaint happens for changes made meanwhile.
   */
  private boolean frozen;
  /**
   * Column index in the table model whose key equals the name key, or -1 when no key matches or
   * DataItem.defaultKeys() returns null.
   */
  private int matchIndex;
  private static final String[] keys = new String[]
  		                                 {"", ""};
  
  private static final String nameKey = keys[0];
 
  @Override
  public void setBusy(boolean b) {
    frozen = b;
  }

  @Override
  public boolean isBusy() {
    return frozen;
  }

  public int getMatchIndex() {
    return matchIndex;
  }

  public ObjectTree(TreeController rootNode, FileTreeModel tableModel, String[] keys, ConfigStore props, boolean geometry, int mode, ConfigStore metrics,
          ConfigStore bindings, ArrayList<ConfigStore> results, ConfigStore properties) {    
    super(tableModel, props, geometry, mode, metrics, bindings, results, properties);
    
    String[] dataKeys = DataItem.defaultKeys();
    frozen = false;
    matchIndex = -1;
    String[] modelKeys = tableModel.getKeys();
    // The loop does not stop at a hit, so when several model keys match, the last matching index
    // is kept; a null result from defaultKeys skips the scan entirely.
    for (int i=0; dataKeys != null && i < modelKeys.length; i++) {
      if (modelKeys[i].equals( nameKey )) {
        matchIndex = i;
      }
    }
    this.rootNode = rootNode;
  }

  public ObjectTree(TreeController rootNode, FileTreeModel tableModel, TreeCellRenderer iconRenderer, int mode) {
    super(tableModel, iconRenderer, mode);    
    frozen = false;
    String[] dataKeys = DataItem.defaultKeys();
    matchIndex = -1;
    String[] modelKeys = tableModel.getKeys();
    for (int i=0; dataKeys != null && i < modelKeys.length; i++) {
      // Same scan as the other constructor, but compared against keys[1] instead of nameKey.
      if (modelKeys[i].equals( keys[1] )) {
        matchIndex = i;
      }
    }
    this.rootNode = rootNode;
  }


  @Override
  public void valueChanged(TreeSelectionEvent se) {
    // The lead path is the one most recently added to the selection; it is null when the selection
    // is cleared, and then both fields are reset.
    selectedPath = se.getNewLeadSelectionPath();
    if (selectedPath == null) {
      selectedNode = null;
      return;
    }
    selectedNode = (ObjectNode) selectedPath.getLastPathComponent();
  }

  @Override
  public void keyPressed(KeyEvent ke) { }
  @Override
  public void keyReleased(KeyEvent ke) { }
  @Override
  public void keyTyped(KeyEvent ke) { }
  @Override
  public void actionPerformed(ActionEvent ae) { }

  @Override
  protected void prepareChange() {
    // There may be no session, so refresh only runs when AppContext4 returns one.
    if (AppContext4.getSession() != null) {
      AppContext4.getSession().refresh();
    }
  }

  @Override
  public void onNodeSelected(PropertyHolderZ treeNode) {
    if (isBusy()) 
      return;
    reload(rootNode.buildTree(), true, true);
    TreeSelectionModel treeSelectionModel = getTreeSelectionModel();
    // Every selection path is removed after the rebuild, so no row stays selected across a reload.
    treeSelectionModel.removeSelectionPaths(treeSelectionModel.getSelectionPaths());
  }

  @Override
  public void onNodeMoved(PropertyHolderZ treeNode) {
    if (isBusy()) 
      return;
    // A move only repaints; the tree is not rebuilt and the selection is kept.
    repaint();
  }

  @Override
  public void onNodeAdded(PropertyHolderZ treeNode) {
    if (isBusy()) 
      return;
    reload(rootNode.buildTree(), true, true);
    TreeSelectionModel treeSelectionModel = getTreeSelectionModel();
    treeSelectionModel.removeSelectionPaths(treeSelectionModel.getSelectionPaths());
  }

  @Override
  public void onNodeRemoved(PropertyHolderZ treeNode) {
    if (isBusy()) 
      return;
    reload(rootNode.buildTree(), true, true);
    TreeSelectionModel treeSelectionModel = getTreeSelectionModel();
    treeSelectionModel.removeSelectionPaths(treeSelectionModel.getSelectionPaths());
  }

  @Override
  public void onNodeChanged(PropertyHolderZ treeNode) {
    if (isBusy()) 
      return;
    reload(rootNode.buildTree(), true, true);
    TreeSelectionModel treeSelectionModel = getTreeSelectionModel();
    treeSelectionModel.removeSelectionPaths(treeSelectionModel.getSelectionPaths());
  }

  @Override
  protected Runnable getCompletion() {
    return () -> {
      
    };
  }
  
  @Override
  public void mousePressed(MouseEvent me) {
    // The superclass handles the press first; the popup logic below only adds to it.
    super.mousePressed(me);
    String[] dataKeys = DataItem.defaultKeys();
    PointF2 p = new PointF2(me.getX(), me.getY());
    int row = rowAtPoint(me.getPoint());
    // rowAtPoint gives -1 when the press lies outside every row, leaving no node to inspect.
    if (row < 0)
      return;
    getSelectedColumn();
    // The left button continues only when DataItem.defaultKeys() returns null, the right button
    // always continues, and every other button stops here.
    switch (me.getButton()) {
      case MouseEvent.BUTTON1:
        if (dataKeys == null) {
          break;
        }
        return;
      case MouseEvent.BUTTON3:
        break;
      default:
        return;
    }
    ObjectNode node = (ObjectNode) getPathForRow(row).getLastPathComponent();
    ValueTransferable v = node.getValue();
    if (v.getValue() instanceof TreeNode8) {
      TreeNode8 o = (TreeNode8)v.getValue();
      DataItem dat = o.getData();
      if (dat != null) {
        Component comp = me.getComponent();
        // The popup gets the clicked component, the row's data item and the press position, cast
        // back from the float PointF2 to int.
        InputEvent2 ie = new InputEvent2(comp, dat, (int) p.x, (int) p.y);
        new PopupDisplay(ie).show();
      }
    }
  }
}
