package unnamed;

import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseWheelEvent;
import java.util.ArrayList;
import java.util.List;

/**
 * A pointer event in a view together with what it selects: where it happened (view and screen
 * coordinates, and where a drag started), its kind, buttons and wheel turn, the view it came from,
 * and the items under the pointer.
 */
public class ItemSelection {

	public MouseEventKind kind;
	public Picture source;
	public int x, y, screenX, screenY, startX, startY, wheelRotation;
	public boolean active;
	/** Whether the drag moves the vertex under the pointer alone rather than the whole item. */
	public boolean vertexMode;
	/** Where the pointer's drag started and where it is now, in view coordinates. */
	public final java.awt.Point start, end;
	private final int modifiers;
	private final List<Object> items = new ArrayList<>();
	private boolean handled;

	public ItemSelection(MouseEventKind kind, Picture source, int x, int y, int modifiers) {
		this.kind = kind;
		this.source = source;
		// The start of a drag begins at the event's own position.
		this.x = this.startX = x;
		this.y = this.startY = y;
		this.modifiers = modifiers;
		// Separate Point objects, so moving end leaves start as it was.
		this.start = new java.awt.Point(x, y);
		this.end = new java.awt.Point(x, y);
	}

	/** The event of an AWT mouse event in the view; its buttons include the one pressed or released. */
	public static ItemSelection of(MouseEvent e, Picture source) {
		// getMaskForButton rejects NOBUTTON, so moves and wheel turns add no button; a release,
		// whose button is missing from the extended modifiers, gets it back here.
		int button = e.getButton() == MouseEvent.NOBUTTON ? 0 : InputEvent.getMaskForButton(e.getButton());
		ItemSelection s = new ItemSelection(MouseEventKind.of(e.getID()), source, e.getX(), e.getY(), e.getModifiersEx() | button);
		s.screenX = e.getXOnScreen();
		s.screenY = e.getYOnScreen();
		if (e instanceof MouseWheelEvent)
			s.wheelRotation = ((MouseWheelEvent) e).getWheelRotation();
		return s;
	}

	public boolean isLeftButton() {
		return (modifiers & InputEvent.BUTTON1_DOWN_MASK) != 0;
	}

	public boolean isMiddleButton() {
		return (modifiers & InputEvent.BUTTON2_DOWN_MASK) != 0;
	}

	public boolean isRightButton() {
		return (modifiers & InputEvent.BUTTON3_DOWN_MASK) != 0;
	}

	public boolean isShiftDown() {
		return (modifiers & InputEvent.SHIFT_DOWN_MASK) != 0;
	}

	public boolean isControlDown() {
		return (modifiers & InputEvent.CTRL_DOWN_MASK) != 0;
	}

	public void add(Object item) {
		// Nulls and duplicates are ignored; items keep the order they were first added in.
		if (item != null && !items.contains(item))
			items.add(item);
	}

	public List<Object> getItems() {
		// The list itself, not a copy.
		return items;
	}

	/** Whether nothing is under the pointer. */
	public boolean isEmpty() {
		return items.isEmpty();
	}

	/** Whether something is under the pointer, and the event is an active one when only those count. */
	public boolean contains(boolean activeOnly) {
		return !items.isEmpty() && (!activeOnly || active);
	}

	public boolean isHandled() {
		return handled;
	}

	public void setHandled(boolean handled) {
		this.handled = handled;
	}
}
