package unnamed;

import java.awt.Graphics2D;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.jogamp.java3d.BranchGroup;

/**
 * A layer a tool shows over the views while it works: drawn onto the views' pictures
 * ({@link #paint}) and, in 3D, a branch of the scene the layer fills ({@link #attachGroup}).
 * A layer shows from {@link #show()} to {@link #hide()}.
 */
public abstract class OverlayLayer implements Paintable {

	/**
	 * Shared by all layers. Copy-on-write lets painting go through it while layers are shown or
	 * hidden.
	 */
	private static final List<OverlayLayer> shown = new CopyOnWriteArrayList<>();

	private String label = "";
	private BranchGroup group;

	/** The layers shown now, in the order they were shown. */
	public static List<OverlayLayer> getShown() {
		return shown;
	}

	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		// A null label is stored as empty text, so getLabel never returns null.
		this.label = label == null ? "" : label;
	}

	/** Draws the layer onto the picture of the view; returns whether the view has to be drawn again. */
	public abstract boolean paint(Graphics2D g, Filter5 view, AudioDevice device);

	/** Whether the layer shows in the view; in every view unless a layer says otherwise. */
	public boolean isVisibleFor(AudioDevice device) {
		return true;
	}

	/** Fills the layer's branch of the 3D scene. */
	protected abstract void attachGroup(BranchGroup group);

	/** Forgets what the layer drew. */
	protected abstract void reset();

	/** The layer's branch of the 3D scene; made and filled on first use. */
	protected BranchGroup getGroup() {
		if (group == null) {
			BranchGroup g = new BranchGroup();
			// Java 3D capabilities must be set before the group is live; ALLOW_DETACH is what lets
			// hide detach it.
			g.setCapability(BranchGroup.ALLOW_DETACH);
			g.setCapability(BranchGroup.ALLOW_CHILDREN_EXTEND);
			g.setCapability(BranchGroup.ALLOW_CHILDREN_WRITE);
			attachGroup(g);
			// Assigned only after attachGroup returns, so if filling throws, the next call builds
			// a new group.
			group = g;
		}
		return group;
	}

	public boolean isShown() {
		return shown.contains(this);
	}

	public void show() {
		// Showing twice keeps a single entry but repaints again.
		if (!shown.contains(this))
			shown.add(this);
		repaintViews();
	}

	/** Takes the layer away: it forgets what it drew and its branch leaves the scene. */
	public void hide() {
		shown.remove(this);
		// Reset also runs when the layer was not shown. Dropping the group makes the next getGroup
		// build and fill a new one.
		reset();
		if (group != null) {
			group.detach();
			group = null;
		}
		repaintViews();
	}

	@Override
	public boolean draw(Graphics2D g, Filter5 mode, AudioDevice device) {
		// For a layer that is not visible, paint is never called.
		return isVisible(device) && paint(g, mode, device);
	}

	@Override
	public boolean isVisible(AudioDevice device) {
		return isShown() && isVisibleFor(device);
	}

	private static void repaintViews() {
		for (AudioDevice d : AudioDevice.getViews())
			d.scheduleRepaint();
	}
}
