package unnamed;

import java.util.EventListener;

/**
 * Follows the steps of background tasks. A listener overrides the steps it cares about;
 * the others are ignored (as in an adapter).
 * <p>
 * Runners get the steps with the task's values ({@link StoreHolder}); views get them with the
 * task's properties ({@link DrHolder}).
 */
public interface CheckListener extends EventListener {

	// ---- steps as seen by a runner of tasks ----

	default void onAttach(StoreHolder holder) {
	}

	/**
	 * Every step has an empty default, so a listener overrides only the steps it needs, and adding
	 * a step breaks no listener.
	 */
	default void onBind(StoreHolder holder) {
	}

	default void onDetach(StoreHolder holder) {
	}

	default void onComplete(StoreHolder holder) {
	}

	default void onCancel(StoreHolder holder) {
	}

	default void onPause(StoreHolder holder) {
	}

	default void onReset(StoreHolder holder) {
	}

	// ---- steps as seen by a view of tasks ----

	default void onTaskStarted(DrHolder holder) {
	}

	/**
	 * View steps take the task's properties, not its values; one listener may override steps of
	 * both groups.
	 */
	default void onTaskUpdated(DrHolder holder) {
	}

	default void onTaskChanged(DrHolder holder) {
	}

	default void onTaskPaused(DrHolder holder) {
	}

	default void onTaskFinished(DrHolder holder) {
	}

	default void onTaskFailed(DrHolder holder) {
	}

	default void onTaskRemoved(DrHolder holder) {
	}
}
