package unnamed;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;
import java.util.function.Function;

import app.math.Matrix4Store;
import app.math.PointD3;

/**
 * Paints the points of point-cloud indices that the filters select (e.g. those in a box about a
 * section) into a {@link Canvas2}: each index hands over the points of its cells (made by the
 * factory, e.g. as quads to draw), and the canvas draws each where its placement sees it.
 */
public class Painter2 {

	private final List<AbstractIndex> indices;
	private final List<AbstractTool> filters;
	private final Function<? super Point2, Point2> factory;

	public Painter2(List<AbstractIndex> indices, List<AbstractTool> filters, Function<? super Point2, Point2> factory) {
		this.indices = indices;
		this.filters = filters;
		this.factory = factory;
	}

	/**
	 * Draws the selected points into the canvas, emptied first when asked; {@code depthRange} is as in
	 * {@link Canvas2#draw}, {@code random} lets the indices hand over a random sample. The progress (0 to 1)
	 * goes to the listener, when there is one, after each index. Gives the number of points shown.
	 */
	public int render(Canvas2 canvas, double depthRange, boolean clear, boolean random, Consumer<Float> progress) {
		if (clear)
			canvas.clear();
		int shown = 0, done = 0;
		for (AbstractIndex index : indices) {
			// Skipped indices count as done but report no progress, so if the last index is
			// skipped the listener never gets 1.
			done++;
			if (index == null || !index.isReady())
				continue;
			List<Point2> points = new ArrayList<>();
			// Each index gets a fresh list, so points are never counted twice.
			index.populate(filters, new ArrayList<>(), points, random, 0, factory, 0);
			Settings from = index.getQueryCompat();
			// A transform is looked for only when both settings are known and are different
			// objects; otherwise points are drawn as they are.
			Matrix4Store toCanvas = from != null && canvas.getSettings() != null && from != canvas.getSettings()
					? Session2.findTransform(from, canvas.getSettings()) : null;
			for (Point2 point : points) {
				PointD3 at = new PointD3(point.getX(), point.getY(), point.getZ());
				if (toCanvas != null)
					toCanvas.transform(at);
				// Only points the canvas reports as drawn are counted.
				if (canvas.draw(at, point.getColor(), depthRange))
					shown++;
			}
			if (progress != null)
				progress.accept((float) done / indices.size());
		}
		return shown;
	}
}
