package unnamed;

/** The changes of a view's camera that a view can listen to. */
public enum CameraEvent {
	/**
	 * Sent when the camera moves, not when its field of view or scale changes.
	 */
	CHANGE_CAMERA_POSITION,
	CHANGE_CAMERA_FIELD_OF_VIEW,
	CHANGE_SCREEN_SCALE
}
