package unnamed;

import app.math.PointD3;

/**
 * A node to show in a {@link DocumentView}, posted to the workspace as the data of
 * {@link ActionType#APPLY_NODE_IN_SITE_LEVEL_VIEW_PANEL}; running it binds the view to the node.
 */
public class ApplyNodeTask implements Runnable {
    /**
     * All fields are public and final, so the handlers the task is posted to can read them.
     */
    public final DocumentView view;
    public final BaseCalibration node;
    /** The range of the node, for the handlers that show it. */
    public final Object range;
    /** Whether the node is applied even where a view would keep its own. */
    public final boolean force;
    public final PointD3 coord;
    public final Project2 project;

    public ApplyNodeTask(DocumentView view, BaseCalibration node, Object range, boolean force, PointD3 coord,
            Project2 project) {
        this.view = view;
        this.node = node;
        this.range = range;
        this.force = force;
        this.coord = coord;
        this.project = project;
    }

    @Override
    public void run() {
        // Only the view, project, node and coordinate are used here; range and force are for the
        // handlers.
        view.bindSite(project, node, coord);
    }
}
