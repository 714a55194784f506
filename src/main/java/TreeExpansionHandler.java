/*
 * Mirrors tree expansion and collapse into the table's FileTreeModel by mapping each event to the
 * Exportable behind the affected ObjectNode. That Exportable is recorded while the model is
 * recording. It is also expanded or collapsed in the model, unless it was recorded while getState
 * returned null.
 */
import javax.swing.event.TreeExpansionEvent;
import javax.swing.event.TreeExpansionListener;
import unnamed.*;

public class TreeExpansionHandler implements TreeExpansionListener{

  @Override
  public void treeExpanded(TreeExpansionEvent event) {
    // The event source must be an AbstractTreeTable and the path must end in an ObjectNode, or
    // these casts throw.
    AbstractTreeTable tt = (AbstractTreeTable)event.getSource();
   
    
    Counter[] ca = AbstractTreeTable.getState();
    
    FileTreeModel model = tt.getNodeModel();
    ObjectNode node = ((ObjectNode)event.getPath().getLastPathComponent());
    Exportable exp = node.getItem().getExportable();
    if (model.isRecording()) {
      model.recordExpanded(exp);
      if(ca==null){
        return;
      }
    }
    model.expand(exp);
    
  }
  @Override
  public void treeCollapsed(TreeExpansionEvent event) {
    Counter[] ca = AbstractTreeTable.getState();
    
    AbstractTreeTable tt = (AbstractTreeTable)event.getSource();
    FileTreeModel model = tt.getNodeModel();
    ObjectNode node = ((ObjectNode)event.getPath().getLastPathComponent());
    Exportable exp = node.getItem().getExportable();
    if(model.isRecording()){
      model.recordCollapsed(exp);
      if(ca==null){
        return;
      }
    }
    model.collapse(exp);
  }

}
