package unnamed;

import java.util.EventListener;

/** Follows a {@link PlaybackClock}: the position played, the direction of play and its stop. */
public interface PlaybackListener extends EventListener {

	/** The clock moved: the position played and the wall-clock time, both in milliseconds. */
	void update(long position, long currentTime);

	/** The clock now plays in the given direction ({@link ActionEvent#STOP} when it stopped). */
	void onDirectionChange(ActionEvent direction);

	/** The clock stopped. */
	void onStop();
}
