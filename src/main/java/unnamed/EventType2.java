package unnamed;

/** Kinds of the {@link Message}s a view sends; each is a bit, so that kinds can be combined into masks. */
public enum EventType2 implements BitFlag {
	EVT_TYPE_MOUSE_PRESSED,
	EVT_TYPE_MOUSE_RELEASED,
	EVT_TYPE_MOUSE_ENTER,
	EVT_TYPE_MOUSE_LEAVE,
	EVT_TYPE_OPEN,
	EVT_TYPE_CLOSE,
	EVT_TYPE_IMAGE_OK,
	EVT_TYPE_FINISHED,
	EVT_TYPE_HISTORY_CHANGE,
	/** The orientation (up axis) of the views changed. */
	EVT_TYPE_ORIENT_CHANGE;

	/** The mask of this kind and the other. */
	public int combine(EventType2 other) {
		// Or-ing the two masks means that combining a kind with itself gives just its own mask.
		return mask() | other.mask();
	}
}
