package unnamed;

/**
 * What a {@link PlaybackClock} tells its listeners about the play state: play, pause or stop,
 * and the direction the clock runs in (forward or backward in time).
 */
public enum ActionEvent {
	PLAY,
	PAUSE,
	STOP,
	/**
	 * FORWARD and BACKWARD tell the direction, apart from the play state.
	 */
	FORWARD,
	BACKWARD
}
