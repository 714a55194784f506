/*
 * Handles mouse presses on a JXTreeTable whose rows wrap ChartItems in TreeNode10 nodes. A right
 * press opens a PopupDisplay for the selected item. A left press on column 1 flips the row's
 * Boolean cell and the node's enabled flag, then creates or removes items with the Node4 context
 * for the activity, or for each child activity of a business node. The affected activities go to
 * Document3.updateItems in one batch.
 */
package unnamed;

import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.ArrayList;

import javax.swing.tree.TreePath;

import app.math.PointD2;

import org.jdesktop.swingx.JXTreeTable;

class TreeTableMouseListener implements MouseListener
{
    final Document3 model;
    final private JXTreeTable table;
    private final Node4 context;

    TreeTableMouseListener(Document3 f, JXTreeTable table, Node4 gm) {
        model = f;
        this.table = table;
        context = gm;
    }

    public void mouseClicked(MouseEvent mouseevent)
    {
    }

    public void mouseReleased(MouseEvent mouseevent)
    {
    }

    public void mousePressed(MouseEvent mouseevent)
    {
        PointD2 where = new PointD2(mouseevent.getX(), mouseevent.getY());
        // Row and column come from the table's selection, not from the press point, which only
        // places the popup; a selected row is assumed.
        int j = table.getSelectedRow();
        int k = table.getSelectedColumn();
        TreePath treepath = table.getPathForRow(j);
        TreeNode10 treenode = (TreeNode10)treepath.getLastPathComponent();
        ChartItem chart = (ChartItem) treenode.getValue();
        switch(mouseevent.getButton())
        {
        // Button 3 is the right button and 1 the left; any other button returns without acting.
        case 3: // '\003'
            InputEvent2 inputevent2 = new InputEvent2(mouseevent.getComponent(), chart, (int)where.x, (int)where.y);
            PopupDisplay popupdisplay = new PopupDisplay(inputevent2);
            popupdisplay.show();
            return;

        case 1: // '\001'
            break;

        default:
            return;
        }
        ArrayList itemlist = new ArrayList();
        if(k == 1)
        {
            boolean flag = (Boolean)table.getValueAt(j, k);
            table.setValueAt(!flag, j, k);
            treenode.setEnabled(!flag);
            // flag is the old value, so this branch runs when the row becomes enabled; for
            // example, false turns true and items are created.
            if(!flag)
            {
                if(chart.getItemKind() == ItemKind.ACTIVITY)
                {
                    Activity activity1 = (Activity)chart;
                    Item ai = activity1.getOrCreateItem(context, false);
                    itemlist.add(activity1);
                } else
                if(chart.getItemKind() == ItemKind.BUSINESS)
                {
                    // Every child is cast to Activity and enabled or disabled along with its
                    // parent, so a business node's children must hold Activity values.
                    for(int l = 0; l < treenode.getChildren().size(); l++)
                    {
                        Activity activity2 = (Activity)treenode.getChildren().get(l).getValue();
                        Item ai = activity2.getOrCreateItem(context, false);
                        itemlist.add(activity2);
                        treenode.getChildren().get(l).setEnabled(!flag);
                    }

                }
            } else
            if(chart.getItemKind() == ItemKind.ACTIVITY)
            {
                Activity activity3 = (Activity)chart;
                activity3.removeItemByKey(context, false);
                itemlist.add(activity3);
            } else
            if(chart.getItemKind() == ItemKind.BUSINESS)
            {
                for(int i1 = 0; i1 < treenode.getChildren().size(); i1++)
                {
                    Activity activity4 = (Activity)treenode.getChildren().get(i1).getValue();
                    activity4.removeItemByKey(context, false);
                    itemlist.add(activity4);
                    treenode.getChildren().get(i1).setEnabled(!flag);
                }

            }
            // Nothing is sent when no activity was touched, as with a business node that has no
            // children.
            if(itemlist.size() > 0)
            {
                model.updateItems(itemlist);
                return;
            }
        }
    }

    public void mouseEntered(MouseEvent mouseevent)
    {
    }

    public void mouseExited(MouseEvent mouseevent)
    {
    }
}
