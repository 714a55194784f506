package unnamed;

/** A surface that is drawn again as a recording plays: it follows the clock and the play state. */
public interface RenderSurface extends PlaybackListener {

	/**
	 * The clock ticked; the surface draws again unless it drew less than a frame ago.
	 * Tells whether the surface skipped the tick or drew.
	 */
	boolean throttleUpdate(long currentTimeMillis, long thresholdTimeMillis);

	/** Forgets when the surface last drew, so that the next tick draws. */
	boolean resetTimer();

	/** The play state changed (play, pause, stop). */
	void onPlayback(ActionEvent direction);

	/** As a listener of the playback clock: each tick of the clock is an update of the surface. */
	@Override
	default void update(long position, long currentTime) {
		// Passes the position as currentTimeMillis and currentTime as thresholdTimeMillis; the
		// result is dropped.
		throttleUpdate(position, currentTime);
	}

	@Override
	default void onDirectionChange(ActionEvent direction) {
		onPlayback(direction);
	}

	@Override
	default void onStop() {
		// After a stop the next tick draws at once.
		resetTimer();
	}
}
