package unnamed;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Consumer;

/** The render batches of a canvas, one for each project settings it draws the points of. */
public class RenderBatches {

	private final Picture picture;
	private final Map<Settings, RenderBatch> batches = new LinkedHashMap<>();

	public RenderBatches(Picture picture) {
		this.picture = picture;
	}

	/** The batch of the settings, made empty on first use. */
	public synchronized RenderBatch layerFor(Settings settings) {
		// Made under the lock, so each settings gets one batch only, even when several threads
		// ask.
		return batches.computeIfAbsent(settings, s -> new RenderBatch(picture, s));
	}

	public void forEachBatch(Consumer<? super RenderBatch> action) {
		ArrayList<RenderBatch> all;
		synchronized (this) {
			// Copied under the lock; the action runs outside it and may call layerFor.
			all = new ArrayList<>(batches.values());
		}
		all.forEach(action);
	}
}
