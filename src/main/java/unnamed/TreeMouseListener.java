/*
 * Handles mouse presses on a tree table of categories for one activity. A left press in column 1
 * flips the node's enabled flag at once. It also queues a task on the dialog's OK actions that
 * links or unlinks the category and the activity in both directions, then refreshes the category.
 * A right press opens a popup for the category at the click point. Other buttons and the other
 * listener methods do nothing.
 */
package unnamed;

import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.tree.TreePath;

import app.math.PointF2;

import org.jdesktop.swingx.JXTreeTable;

class TreeMouseListener implements MouseListener {

    final ScheduleTreePanel owner;
    private final JXTreeTable table;
    private final Activity model;
    private final Document3 controller;
    private final TreeOptionsDialog taskQueue;

    TreeMouseListener(ScheduleTreePanel panel, JXTreeTable treeTable, Activity activity, Document3 project, TreeOptionsDialog dialog) {
        super();

        owner = panel;
        table = treeTable;
        model = activity;
        controller = project;
        taskQueue = dialog;
    }

    @Override
    public void mouseReleased(MouseEvent e) {
    }

    @Override
    public void mousePressed(MouseEvent mouseEvent) {

        PointF2 clickPoint = new PointF2(mouseEvent.getX(), mouseEvent.getY());
        // Row and column come from the table's current selection, not from the event position.
        int row = table.getSelectedRow();
        int col = table.getSelectedColumn();

        TreePath path = table.getPathForRow(row);
        TreeNode10 node = (TreeNode10) path.getLastPathComponent();
        Category2 context = (Category2) node.getValue();
        // Nodes whose value is null are ignored for every button.
        if (context == null) {
            return;
        }

        switch (mouseEvent.getButton()) {

            case MouseEvent.BUTTON1: {

                // i) select
                if (col == 1) {
                    // 1) toggle the check box

                    Boolean value = (Boolean) table.getValueAt(row, col);
                    // The enabled flag changes immediately, but the linking waits for the queued
                    // task.
                    node.setEnabled(!value);

                    // 2) relink item into schedule
                    final Activity activity = model;
                    final Document3 project = this.controller;
                    // Captures the value from before the toggle. false means the box was unchecked
                    // and is now checked, so the task adds the links; true means the task removes
                    // them.
                    final boolean checkBox = value;
                    Runnable r = new Runnable() {
                        @Override
                        public void run() {
                            if(checkBox == false) {
                                activity.addItem(context);
                                context.addItem(activity, true);

                            } else {
                                activity.removeItem(context);
                                context.removeItem(activity, true);
                            }

                            // 3) trigger event ...
                            project.refreshItem(context);
                        }
                    };
                    // The task is not run here; the dialog holds it. Each such press queues one
                    // more task.
                    taskQueue.addOkAction(r);
                }

                break;
            }
            case MouseEvent.BUTTON2: {
                break;
            }
            case MouseEvent.BUTTON3: {
                // pop-up menu
                InputEvent2 event = new InputEvent2(
                        mouseEvent.getComponent(), context,
                        (int) clickPoint.x, (int) clickPoint.y
                );
                new PopupDisplay(event).show();
                break;
            }

        }
    }

    @Override
    public void mouseEntered(MouseEvent mouseEvent) {
    }

    @Override
    public void mouseExited(MouseEvent mouseEvent) {
    }

    @Override
    public void mouseClicked(MouseEvent mouseEvent) {
    }

}
