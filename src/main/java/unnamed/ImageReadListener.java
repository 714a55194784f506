package unnamed;

import javax.imageio.ImageReader;
import javax.imageio.event.IIOReadProgressListener;

/**
 * Moves the progress of a tiling task while its source image is read: the reading takes the given share
 * (scale, in percent of the bar) from where the task stood when the read began. Reading a map, a side image,
 * leaves the bar alone. A cancelled task aborts the read.
 */
class ImageReadListener implements IIOReadProgressListener {

	private final TileRenderer renderer;
	private final float scale;
	private final BackgroundTask task;
	private final boolean isMap;
	private final ImageReader reader;

	ImageReadListener(TileRenderer renderer, float scale, BackgroundTask task, boolean isMap, ImageReader reader) {
		this.renderer = renderer;
		this.scale = scale;
		this.task = task;
		this.isMap = isMap;
		this.reader = reader;
	}

	@Override
	public void imageProgress(ImageReader source, float percentageDone) {
		// Cancellation is checked on every progress report, so a long read stops soon after the
		// task is cancelled.
		if (task != null && task.isCancelled()) {
			reader.abort();
			return;
		}
		if (!isMap)
			renderer.updateProgress(task, true, renderer.percent, scale * percentageDone / 100f, null);
	}

	@Override
	public void imageComplete(ImageReader source) {
		// Reports the full share even when the last progress report stopped below 100 percent.
		if (!isMap)
			renderer.updateProgress(task, true, renderer.percent, scale, null);
	}

	/**
	 * Sequence, thumbnail and abort events do not move the bar.
	 */
	@Override
	public void sequenceStarted(ImageReader source, int minIndex) {
	}

	@Override
	public void sequenceComplete(ImageReader source) {
	}

	@Override
	public void imageStarted(ImageReader source, int imageIndex) {
	}

	@Override
	public void thumbnailStarted(ImageReader source, int imageIndex, int thumbnailIndex) {
	}

	@Override
	public void thumbnailProgress(ImageReader source, float percentageDone) {
	}

	@Override
	public void thumbnailComplete(ImageReader source) {
	}

	@Override
	public void readAborted(ImageReader source) {
	}
}
