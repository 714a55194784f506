package unnamed;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import javax.swing.SwingUtilities;

import app.math.PointD3;

/** Helpers of the scene windows: delayed repaints and picking a place in a view. */
public final class SceneWindow {

	/**
	 * One daemon thread: pending repaints never keep the program alive, and it only hands tasks on
	 * to the event thread.
	 */
	private static final ScheduledExecutorService timer = Executors.newSingleThreadScheduledExecutor(r -> {
		Thread t = new Thread(r, "scene-repaint");
		t.setDaemon(true);
		return t;
	});

	private SceneWindow() {
	}

	/**
	 * Runs the task on the event thread after the delay (nanoseconds), waiting at most
	 * {@code maxDelayMillis}.
	 */
	public static void schedule(Runnable task, long delayNanos, long maxDelayMillis) {
		// The wait is capped. For example, 50 ms asked with a cap of 20 ms runs after 20 ms. A
		// negative delay runs at once.
		long delay = Math.min(delayNanos, TimeUnit.MILLISECONDS.toNanos(maxDelayMillis));
		timer.schedule(() -> SwingUtilities.invokeLater(task), Math.max(0, delay), TimeUnit.NANOSECONDS);
	}

	/** The place of the canvas under the pixel, for the object being placed (an item or a group). */
	public static PickResult pick(int x, int y, Object target, Project2 project, Picture canvas, boolean visibleOnly,
			boolean includeHidden, int pickMode, boolean detailed) {
		PointD3 point = canvas.pointAt(x, y);
		// Only an Item2 target is carried into the result; any other target gives a null item.
		return new PickResult(point, target instanceof Item2 ? (Item2) target : null);
	}
}
