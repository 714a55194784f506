package unnamed;

import java.awt.event.MouseEvent;
import java.util.EventListener;

/**
 * Follows a player of tracks (recorded tasks): its selection, its run state and its tracks.
 * A listener overrides what it cares about; the rest is ignored (as in an adapter).
 */
public interface PlayerEventListener extends EventListener {

	/**
	 * Every callback does nothing by default, so a listener overrides only the events it needs.
	 */
	default void onSelectionChanged(DrHolder holder) {
	}

	default void onStart(DrHolder holder) {
	}

	default void onStop(DrHolder holder) {
	}

	default void onPause(DrHolder holder) {
	}

	default void onIdle(DrHolder holder) {
	}

	default void onTrackAdded(DrHolder holder) {
	}

	default void onTrackUpdated(DrHolder holder) {
	}

	/** A click on the player's view. */
	default void onMouseClick(MouseEvent event) {
	}
}
