package unnamed;

/** The kinds of pointer event a view passes on to its tools. */
public enum MouseEventKind {
	MOUSE_PRESSED,
	MOUSE_RELEASED,
	MOUSE_CLICKED,
	MOUSE_MOVED,
	MOUSE_DRAGGED,
	MOUSE_WHEEL_MOVED;

	/** The kind of the AWT mouse event id, MOUSE_MOVED for any other. */
	public static MouseEventKind of(int awtId) {
		switch (awtId) {
			case java.awt.event.MouseEvent.MOUSE_PRESSED: return MOUSE_PRESSED;
			case java.awt.event.MouseEvent.MOUSE_RELEASED: return MOUSE_RELEASED;
			case java.awt.event.MouseEvent.MOUSE_CLICKED: return MOUSE_CLICKED;
			case java.awt.event.MouseEvent.MOUSE_DRAGGED: return MOUSE_DRAGGED;
			case java.awt.event.MouseEvent.MOUSE_WHEEL: return MOUSE_WHEEL_MOVED;
			// Entered, exited and any other id fall back to MOUSE_MOVED, so the method never
			// returns null.
			default: return MOUSE_MOVED;
		}
	}
}
