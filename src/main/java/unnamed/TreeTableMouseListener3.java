package unnamed;

import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.ArrayList;

import javax.swing.JOptionPane;
import javax.swing.tree.TreePath;

import org.jdesktop.swingx.JXTreeTable;
import app.math.PointF2;

class TreeTableMouseListener3 implements MouseListener
{

	  private final JXTreeTable treeTable;
	  private final Booking treeData;
	  private final Project2 model;
	  private final Activity toggleNode;
	  private final TreeOptionsDialog owner;
	  private static final String[] STRINGS;

	  // decodes the packed string table
	  static
	  {
		  String[] decoded = new String[2];
		  int count = 0;
		  String packed = "";
		  int packedLength = packed.length();
		  char chunkLength = '\u000b';
		  int offset = -1;
		  java.util.Arrays.fill(decoded, "");
		  if (packed.length() > 0)
		  while (true)
		  {
			  offset++;
			  char[] chars = packed.substring(offset, offset + chunkLength).toCharArray();
			  int pos = 0;
			  do
			  {
				  int key;
				  switch (pos % 7)
				  {
					  case 0:
						  key = 68;
						  break;
					  case 1:
						  key = 95;
						  break;
					  case 2:
						  key = 33;
						  break;
					  case 3:
						  key = 24;
						  break;
					  case 4:
						  key = 117;
						  break;
					  case 5:
						  key = 115;
						  break;
					  default:
						  key = 61;
						  break;
				  }
				  chars[pos] = (char) (chars[pos] ^ (108 ^ key));
				  pos++;
			  }
			  while (pos < chars.length);
			  decoded[count++] = new String(chars).intern();
			  if ((offset += chunkLength) >= packedLength)
				  break;
			  chunkLength = packed.charAt(offset);
		  }
		  STRINGS = decoded;
	  }

	
	  TreeTableMouseListener3(JXTreeTable treeTable, Booking treeData,Project2 model,
	                                          Activity node,TreeOptionsDialog owner)
      {
	    this.treeTable = treeTable;
	    this.treeData = treeData;
	    this.model=model;
	    this.toggleNode=node;
	    this.owner= owner;
	  }

	
	  public void mouseReleased(MouseEvent event)
      {

	  }

	

	  public void mousePressed(MouseEvent event)
      {
	    PointF2 point = new PointF2(event.getX(), event.getY());
	    int myRowIndex=treeTable.getSelectedRow();
	    int flagA = DataRecord.getFlagA();
	    final int col = treeTable.getSelectedColumn();

	    // uncheck every row but the selected one; a set flag visits row 0 without checking the row count
	    for (int i=0;(flagA!=0 && i==0) || i<treeTable.getRowCount();i++)
	    {

	    	  if (i!=myRowIndex)
	    	  {
			    TreePath rPath = treeTable.getPathForRow(i);
		        TreeNode10 rNode = (TreeNode10) rPath.getLastPathComponent();
		        rNode.setEnabled(false);
	    	  }
		  }

	   
	    TreePath path = treeTable.getPathForRow(myRowIndex);

	    TreeNode10 node = (TreeNode10) path.getLastPathComponent();
	    ChartItem myObject = (ChartItem) node.getValue();
	    
	    
	    if (myObject==null)
	    	return;
	    
	    switch (event.getButton())
		{
		   case MouseEvent.BUTTON3:
		      break;
	   
		case MouseEvent.BUTTON1:
			{

				 ArrayList<ChartItem> itemList = new ArrayList<>();

				 if (col == 1)
				   {
	
					    	if (myObject instanceof Activity)
					    	{
					    		boolean oldState=(boolean)treeTable.getValueAt(myRowIndex,col);
					    		node.setEnabled(!oldState);
					    		
	    						 Booking myData=treeData;
					    		 Project2 myDoc=this.model;
					    		 Activity  myOldActivity=toggleNode;
					    		 
					    		 Runnable myRunnable=() ->
					    		 {
			    						int flag= DataRecord.getFlagB();

				    					if (!oldState)
					    				{
					    					 myData.attach((TimeRange)myObject);
				                             myObject.link(myData);

				    						 if (flag == 0)
				    						 {
				                               myData.detach();
				                               myObject.unlink(myData);
				    						 }

					    				}
					    				else
					    				{
					    					 myData.detach();
					                         myObject.unlink(myData);
					    				}


					    				myDoc.addFolder(myData);

					    				if (myOldActivity!=null)
					    				{
					    					myOldActivity.removeItem(myData);
					    					myDoc.addActivity(myOldActivity);

					    				}
					    				myDoc.addActivity((Activity)myObject);


					    	   };

					    	   owner.setOkAction(myRunnable);
					    	   if (flagA == 0)
					    		   return;

					    	}

					    	if (myObject instanceof LabelNode)
					    	{
					    		JOptionPane poper = new JOptionPane();
					    		poper.showMessageDialog(owner,
					    							    STRINGS[1],
					    							     STRINGS[0], JOptionPane.INFORMATION_MESSAGE);
					    		if (flagA != 0)
					    			break;
					    		return;
					    	}

				   }

			}
				return;

		default:
			return;

		}

		InputEvent2 e = new InputEvent2(event.getComponent(),myObject,(int)point.x,(int)point.y);
        PopupDisplay menu = new PopupDisplay(e);
        menu.show(); 
	  }

	  public void mouseExited(MouseEvent event)
      {

	  }

	
	  public void mouseEntered(MouseEvent event)
      {

	  }

	
	  public void mouseClicked(MouseEvent event)
      {

	  }

}
