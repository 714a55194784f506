/*
 * Shows a tree table of bookings and scene nodes and keeps it in step with a TreeEventDispatcher.
 * Model events rebuild the tree from the dispatcher's snapshot and clear the selection, unless the
 * busy flag is set. select finds and expands the rows that hold a given record, then switches a
 * MainWindow tab. Mouse presses open a popup for the value in the clicked cell. The static
 * initializer builds the keys table that the constructors and select index into.
 */
package unnamed;

import app.math.PointF2;
import java.awt.Point;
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

public class NodeTree extends AbstractTreeTable implements TreeEventListener, ModelEventListener, ActionListener {
 //*****************************************************************************************************************
	  private static final String defaultKey;

	  private TreeEventDispatcher explorer;
	  /**
	   * Busy flag; while it is true, every model event handler returns at once without reloading
	   * or repainting.
	   */
	  private boolean locked;
	  /**
	   * Position in the model's key list that matched this tree's key, or -1 when none matched.
	   */
	  private int keyIndex;
	  /**
	   * Three strings, filled by the static block below before any constructor or select reads
	   * them.
	   */
	  private static final String[] keys; 

	  static {
		    String [] array = new String [3];
		    {
		      int index = 0;
		      String string = "";
		      int L = string.length();
		      // Starts one before the first character because each pass increments j before
		      // cutting a chunk.
		      int j = - 1;
		      int n = 15; // length of the first chunk; later lengths are read from the string
		      // Entries the loop never reaches stay as empty strings rather than null.
		      java.util.Arrays.fill(array, "");
		      // With an empty source string the loop body never runs.
		      if (L > 0)
		      do{
		        j += 1;
		        String string1 = string.substring(j, j + n);
		        char [] array1 = string1.toCharArray();
		        int k = 0;
		        int ke = 27;
		        if (array1.length > 0)
		        do {
		          // Each character is XORed with ke combined with one of seven constants chosen by
		          // k % 7, so the pattern repeats every seven characters.
		          array1 [k] = (char) (array1 [k] ^ ((k % 7 == 0)? ke ^ 106: (k % 7 == 1)? ke ^ 43:
		          (k % 7 == 2)? ke ^ 93: (k % 7 == 3)? ke ^ 58: (k % 7 == 4)? ke ^ 70: 
		          (k % 7 == 5)? ke ^ 14: ke ^ 104));
		        }while ((++k) < array1.length && ke != 0);
		        array [index++] = new String (array1).intern();
		        // j now sits on the character just past the chunk, which gives the next chunk's
		        // length; the next pass's j += 1 steps over it.
		        j += n;
		        if (j < L) {
		          n = string.charAt (j);
		          continue;
		        }
		        break;
		      }while (true);
		    }
		    keys = array; 
		    defaultKey = keys [1];
		  }
  
  
  //*******************************
  @Override
  public void setBusy (boolean value) { locked = value; }
  //*******************************
  @Override
  public boolean isBusy () { return locked; }
  
  public int getKeyIndex () { return keyIndex; }
  
  //*******************************
  public NodeTree (TreeEventDispatcher explorer, FileTreeModel nS,
                   String[] keys, ConfigStore props, boolean isRoot, int level, ConfigStore childrenMap,
                   ConfigStore nodeMap, ArrayList <ConfigStore> nodeMapList, 
                   ConfigStore entries ) {
	  super (nS, props, isRoot, level, childrenMap, nodeMap, nodeMapList, entries);
      this.explorer = null;
    locked = false; 
    this.keyIndex = - 1; //initialization
	String [] nodeKeys = nS.getKeys ();
    // this.keys is the static table, not the keys parameter; the loop does not break, so if
    // several entries match, the last matching index is kept.
    for (int i = 0, L = nodeKeys.length; i < L; ++i) 
    if (nodeKeys [i].equals (this.keys [0])) this.keyIndex = i;
    // Assigned only after the key search, at the end of the constructor.
    this.explorer = explorer;
  }
  public NodeTree (TreeEventDispatcher explorer, FileTreeModel nS,
		            TreeCellRenderer tcrenderer, int selectMode) {
	super (nS, tcrenderer, selectMode);
	this.explorer = null;
    locked = false; 
    keyIndex = - 1; //initialization
	String [] nodeKeys = nS.getKeys ();
    for (int i = 0, L = nodeKeys.length; i < L; ++i) 
      if (nodeKeys [i].equals (this.keys [1])) this.keyIndex = i;
    this.explorer = explorer; 
  }
  //*******************************
  public void select (MainWindow explorer, DataRecord obj) {
    // Does nothing unless both the window and the record are given.
    if (obj != null && explorer != null) {
      // the row count is read on every pass because expanding a path adds rows
      for (int row = 0; row < getRowCount (); ++row) {
        TreePath path = getPathForRow (row);
        ValueTransferable vt = ((ObjectNode) path.getLastPathComponent()).getTransferable ();
        // Matches by reference identity, not equals. setRowSelectionInterval replaces the
        // selection, so if two rows match, the later one stays selected, while both are expanded.
        if ((vt.getValue() instanceof Booking &&
      		  (Booking) vt.getValue() == obj) || 
      	  (vt.getValue() instanceof SceneNode2 &&
         	      (SceneNode2) vt.getValue() == obj)) {
          setRowSelectionInterval (row, row);
          expandPath (path);
        }
      } 
      HashMap <String, Integer> map = explorer.getTabIndexes ();
      // The tab to show is looked up in the window's name-to-index map under keys[2].
      explorer.getTabs().setSelectedIndex(map.get(keys [2]));
    }
  }
  //*******************************
  @Override
  public void valueChanged (TreeSelectionEvent e) {
    selectedPath = e.getNewLeadSelectionPath ();
    // A cleared selection resets both fields so later readers see no node.
    if (selectedPath == null) { selectedNode = null; return; }
    selectedNode = (ObjectNode) selectedPath.getLastPathComponent();
  };
  
  @Override 
  public void keyPressed (KeyEvent e) {}
  @Override 
  public void keyReleased(KeyEvent e) {};
  @Override
  public void keyTyped(KeyEvent e) {}
  //*******************************
  @Override
  //ActionListener
  public void actionPerformed (ActionEvent e) {
  }
  
  //-----------------------------------------------------------------
  @Override
  protected void prepareChange() {   //************************************************** 
    if (MainWindow.getInstance () != null)
      MainWindow.getInstance ().refreshView ();
  }
  //------------------------------------------------------------------------------------
  @Override
  public void onNodeChanged (ItemRemovedEvent event) {
	// Ignored while busy; otherwise the tree is rebuilt from a fresh dispatcher snapshot and every
	// selected path is removed.
	if (isBusy ()) return;
	reload (explorer.createSnapshot (), true, true);
    TreeSelectionModel selectionModel = getTreeSelectionModel ();
    selectionModel.removeSelectionPaths (selectionModel.getSelectionPaths ());
  }
 
  @Override
  public void onStructureChanged (ItemRemovedEvent event) {
	if (isBusy ()) return;
	// A structure change only repaints; it does not reload or clear the selection.
	repaint ();
  }
  
  @Override
  public void onExpanded (ItemRemovedEvent event) {
  }
  
  @Override
  public void onDataAdded (ItemRemovedEvent event) {
    if (isBusy ()) return;
	// Same steps as onNodeChanged: reload from a snapshot, then drop the whole selection.
	reload (explorer.createSnapshot (), true, true);
    TreeSelectionModel selectionModel = getTreeSelectionModel ();
    selectionModel.removeSelectionPaths (selectionModel.getSelectionPaths ());
  }
  
  @Override
  public void onDataRemoved (ItemRemovedEvent event) {
	if (isBusy ()) return;
	// Same reload-and-clear sequence as onNodeChanged.
	reload (explorer.createSnapshot (), true, true);
	TreeSelectionModel selectionModel = getTreeSelectionModel ();
	selectionModel.removeSelectionPaths (selectionModel.getSelectionPaths ());
  }

  @Override
  public void onNodeRemoved (ItemRemovedEvent event) {
	if (isBusy ()) return;
	// Same reload-and-clear sequence as onNodeChanged.
	reload (explorer.createSnapshot (), true, true);
	TreeSelectionModel selectionModel = getTreeSelectionModel ();
	selectionModel.removeSelectionPaths (selectionModel.getSelectionPaths ());
  }
  //------------------------------------------------------------------------------------
  @Override  
  public void mousePressed (MouseEvent e) {
	PointF2 point = new PointF2 (e.getX (), e.getY ());
    // Row and column both come from the press location, so the pair identifies one cell.
    int selectedRowIndex = rowAtPoint (new Point (e.getX (), e.getY ()));
    int selectedColumnIndex = columnAtPoint (new Point (e.getX (), e.getY ())); 
    TreePath path = getPathForRow (selectedRowIndex);
    // A press with no path at that row ends here, before any window update or popup.
    if (path == null) return;
    ValueTransferable node = ((ObjectNode) path.getLastPathComponent()).getTransferable ();
  //**********************************************************************************
    if (node.getValue () instanceof SceneNode2) {
      // Runs for any button, before the button filter below, so even a middle press on a scene
      // node can change MainWindow's current node.
      DataSource attachment = ((SceneNode2) node.getValue ()).getAttachment();
      if (attachment instanceof SceneObject)
        MainWindow.getInstance ().setNode ((SceneObject) attachment);
    }
  //********************************************************************************** 
    switch (e.getButton()) { 
    // Only buttons 1 and 3 (left and right in MouseEvent numbering) go on to open popups.
    case 1: break; 
    case 3:  
    break; 
    default: return;
    }
    if (node.getValue () instanceof Booking) { 
      Booking item = (Booking) node.getValue (); 
      // Example: a press in column 3 on a Booking whose source is an Attachment shows one popup
      // for that source, then returns at the column-0 check below; a non-Attachment source returns
      // at once.
      if (selectedColumnIndex == 3) { 
        if (!(item.getSource () instanceof Attachment object)) return;  
        InputEvent2 context = new InputEvent2 (e.getComponent (), 
            object, (int) point.x, (int) point.y);
        (new PopupDisplay (context)).display ();
      }
      // Any column other than 0 stops here, so the booking's own popup appears only for column 0.
      if (selectedColumnIndex != 0) return; ///the root column  
      InputEvent2 context = new InputEvent2 (e.getComponent (), 
    		                                 item, (int) point.x, (int) point.y);
      (new PopupDisplay (context)).display ();
    }
    if (node.getValue () instanceof SceneNode2) { 
      SceneNode2 item = (SceneNode2) node.getValue (); 
      // Column 0 shows the scene node itself, column 1 its attachment and column 2 its clip; other
      // columns open nothing.
      if (selectedColumnIndex == 0) {
        InputEvent2 context = new InputEvent2 (e.getComponent (), 
    		                                  item, (int) point.x, (int) point.y);
        (new PopupDisplay (context)).display ();
      }
      if (selectedColumnIndex == 1) {
        DataSource object = item.getAttachment ();
        // With no attachment the method returns without a popup.
        if (object == null) return; 
        InputEvent2 context = new InputEvent2 (e.getComponent (), 
       	                 object, (int) point.x, (int) point.y);
        (new PopupDisplay (context)).display ();
      }
      if (selectedColumnIndex == 2) {
    	DataItem object = item.getClip ();
        if (object != null) { 
          InputEvent2 context = new InputEvent2 (e.getComponent (),
                                                  object,
                                                  (int) point.x, (int) point.y);
          (new PopupDisplay (context)).display ();
        }
      } 
    }
  }
  
  //*************************************************************************************
  @Override
  protected Runnable getCompletion () {
    // The completion task has no steps.
    return () -> {};
  }
}
