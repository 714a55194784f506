package unnamed;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The clipping contexts a canvas draws the points of one project's settings with (the highlight of
 * a selection, a section plane ...). Clearing the batch takes their layers out of the canvas's scene.
 */
public class RenderBatch {

	private final Picture picture;
	private final Settings settings;
	/**
	 * Copy-on-write, so clear can walk the list while contexts are added.
	 */
	private final List<CurveContext> contexts = new CopyOnWriteArrayList<>();

	public RenderBatch(Picture picture, Settings settings) {
		this.picture = picture;
		this.settings = settings;
	}

	public Settings getSettings() {
		return settings;
	}

	public List<CurveContext> getContexts() {
		return Collections.unmodifiableList(contexts);
	}

	/** Draws the points through the context too; repaints the canvas when asked. */
	public void add(CurveContext context, boolean repaint) {
		// A null context is ignored, and nothing is repainted.
		if (context == null)
			return;
		contexts.add(context);
		if (repaint)
			picture.repaintScene();
	}

	/** Stops drawing through the batch's contexts and takes their layers out of the scene. */
	public void clear() {
		// clear does not repaint; reset does.
		for (CurveContext context : contexts)
			picture.removeLayers(context);
		contexts.clear();
	}

	/** Clears the batch and repaints the canvas. */
	public void reset() {
		clear();
		picture.repaintScene();
	}
}
