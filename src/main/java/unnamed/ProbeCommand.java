package unnamed;

import java.awt.Component;

import app.math.PointD3;

/**
 * Traces a tool path through the point cloud from a start point, in the background: the probe follows the
 * cloud both ways from the point (see {@link ToolPathBuilder}) and builds the path as a face of the archive.
 */
class ProbeCommand extends BackgroundTask {

	private final Component owner;
	private final Filter4 filter;
	private final Settings settings;
	private final PointD3 start;
	private final Archive archive;

	/**
	 * @param progress the panel showing the progress, may be null
	 * @param owner the component shown again once the path is made, may be null
	 */
	ProbeCommand(ProgressPanel progress, Component owner, Filter4 filter, Settings settings, PointD3 start, Archive archive) {
		super(progress);
		this.owner = owner;
		this.filter = filter;
		this.settings = settings;
		// A copy is kept, so later changes to the caller's point do not move the start.
		this.start = new PointD3(start);
		this.archive = archive;
	}

	/** @return 1 when a path was made, 0 when the cloud gave none */
	@Override
	public Integer doInBackground() {
		super.doInBackground();
		// A cloud with no root gives no path, and the progress panel is left untouched.
		if (filter.getRoot() == null)
			return 0;
		if (progress != null)
			progress.setIndeterminate(true);
		CurveContext context = new CurveContext(settings, archive.getName());
		Node4 path = ToolPathBuilder.buildChain(context, start, archive);
		// repaint may be called from this background thread.
		if (owner != null)
			owner.repaint();
		// 1 when the builder returned a path, 0 when it gave none.
		return path != null ? 1 : 0;
	}
}
