/*
 * Lets the user change a ValueSpinner by dragging sideways, using a Robot to move the pointer to
 * the opposite side when it nears an edge of the enclosing bounds, so a drag does not run out of
 * room. mousePressed focuses the spinner's editor, shows the glass pane and records lastX;
 * mouseDragged turns each change in lastX into scaled value steps, wraps the pointer and sets edge
 * cursors; mouseReleased hides the glass pane, clears the cursors and forwards the event to the
 * spinner's parent.
 */
package unnamed;

import java.awt.AWTException;
import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Robot;
import java.awt.Window;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionListener;

import javax.swing.JComponent;
import javax.swing.SwingUtilities;

final class EdgeWrapDragListener extends MouseAdapter implements
		MouseMotionListener {
	@Deprecated
	boolean active;
	private static final int EDGE_MARGIN = 30;
	private final ValueSpinner dragTarget;
	private Robot robot;
	private int lastX;
	private CursorSpec rightEdgeCursor;
	private CursorSpec leftEdgeCursor;
	private final JComponent component;
	private CursorSpec normalCursor;
	private static final CursorSpec blankCursor = new CursorSpec((java.net.URL) null,
			new Point(),
			"");

	KeyHandler keyHandler = new DefaultFilter(this);
	private static final String[] strings;

	static {
		String[] decoded = new String[4];
		java.util.Arrays.fill(decoded, "");
		// The second call continues at the index the first returned, so both blobs fill one array
		// in order; the earlier fill keeps any unfilled slot non-null.
		int count = decode(decoded, 0, "", '\t', 88);
		decode(decoded, count, "", '\u001e', 93);
		strings = decoded;
	}

	// A blob is a run of chunks; each chunk after the first is preceded by
	// a char holding its length. Every char is masked by the key and its position.
	private static int decode(String[] out, int count, String blob, int length, int key) {
		if (blob.isEmpty())
			return count;
		int pos = 0;
		while (true) {
			char[] chars = blob.substring(pos, pos + length).toCharArray();
			int index = 0;
			do {
				chars[index] ^= key ^ mask(index);
				index++;
			} while (index < chars.length);
			out[count++] = new String(chars).intern();
			pos += length;
			if (pos >= blob.length())
				return count;
			length = blob.charAt(pos);
			pos++;
		}
	}

	private static int mask(int index) {
		switch (index % 7) {
		case 0:
			return 38;
		case 1:
			return 54;
		case 2:
			return 33;
		case 3:
			return 119;
		case 4:
			return 31;
		case 5:
			return 32;
		default:
			return 72;
		}
	}

	EdgeWrapDragListener(ValueSpinner dragTarget, JComponent component) {
		this.dragTarget=dragTarget;
		this.component=component;
		try{robot = new Robot();}
		catch (AWTException e) {
			Log.LOGGER.error(strings[2]);
			Log.LOGGER.error(Log.describe(e));
			this.robot=null;
		}
		// All three cursors start as blankCursor and are replaced from the cursor registry only
		// when an AppContext3 is present.
		this.normalCursor = leftEdgeCursor = rightEdgeCursor=blankCursor;
				AppContext3.current().ifPresent((ctx) -> {
			CursorRegistry cursors = ctx.getCursors();
			normalCursor = cursors.getEntry(strings[3]);
			rightEdgeCursor = ctx.getCursors().getEntry(strings[1]);
			leftEdgeCursor = ctx.getCursors().getEntry(strings[0]);
		});
		if(component!=null)this.component.setCursor(normalCursor.getCursor());
	}

	@Override
	public void mouseReleased(MouseEvent evt) {
		AppContext3.getInstance().getFrame().getGlassPane().setVisible(false);
		active = false;
		applyCursor(null);
		dragTarget.getParent().dispatchEvent(evt);
	}

	@Override
	public void mousePressed(MouseEvent evt) {
		if (AppContext3.getInstance().getFrame().getFocusOwner() != dragTarget.getEditor()) {
			dragTarget.getEditor().requestFocus();
		}
		AppContext3.getInstance().getFrame().getGlassPane().setVisible(true);
		Rectangle b = getEditorBounds();
		// lastX is kept relative to the bounds' left edge, which is where the wrap margins in
		// mouseDragged are measured from.
		this.lastX = evt.getXOnScreen() - b.x;
		applyCursor(normalCursor);
		AppContext3.current().ifPresent(
				(ctx)->ctx.addKeyHandler(keyHandler));
	}

	/**
	 * Uses the BasePanel's grandparent bounds moved to the panel's screen position; without such a
	 * panel it falls back to the screen bounds of the window's device, or returns null when the
	 * component has no window.
	 */
	Rectangle getEditorBounds() {
		Container c = findContainer();
		
		if (c == null || c.getParent() == null) {
			Window window = SwingUtilities.getWindowAncestor(component);
			if (window == null)
				return null;
			else {
				return window.getGraphicsConfiguration().getDevice().getDefaultConfiguration().getBounds();
			}
		} else {
			Rectangle b = c.getParent().getParent().getBounds();
			b.setLocation(c.getLocationOnScreen());
			return b;
		}
	}

	Container findContainer() {
		int flag = LayoutBase.checkDebug();
		Container c = dragTarget.getParent();
		// a set flag skips the direct parent before searching
		if (flag != 0)
			c = c.getParent();
		while (c != null && !(c instanceof BasePanel))
			c = c.getParent();

		return c;
	}

	@Override
	public void mouseDragged(MouseEvent evt) {
		int mode = LayoutBase.mode();
		Component c = AppContext3.getInstance().getFrame().getFocusOwner();
		if (c != dragTarget.getEditor())
			return;
		Rectangle b = getEditorBounds();
		Rectangle r2 = component.getBounds();
		r2.setLocation(component.getLocationOnScreen());
		// Grown by 5 pixels per side; while inactive, movement inside this area only updates lastX
		// and leaves the value alone.
		r2.grow(5, 5);
		Point pt = evt.getLocationOnScreen();
		int offsetX = pt.x - b.x;
		int diff = offsetX - lastX;
		lastX = offsetX;
		if (!active && r2.contains(pt)) {
			return;
		}

		// shift takes large steps, control small ones; without the mode flag
		// the plain steps are applied on top
		step: {
			if (evt.isShiftDown()) {
				dragTarget.setScaledValue(diff * 10.);
				if (mode != 0)
					break step;
			}
			if (evt.isControlDown()) {
				dragTarget.setScaledValue(diff / 10.);
			} else {
				dragTarget.setScaledValue(diff);
				if (mode == 0)
					dragTarget.setScaledValue(diff / 10.);
			}
		}
		// For a bounds width of 1000 and a grown right edge of 400, edgeRight is 970.
		int edgeRight = Math.max(b.width - EDGE_MARGIN, (int)r2.getMaxX());
		int edgeLeft = Math.min(EDGE_MARGIN, (int)r2.getMinX());
		// past an edge the pointer wraps to the opposite side
		if (lastX > edgeRight && diff > 0) {
			this.robot.mouseMove(b.x + edgeLeft, evt.getYOnScreen());
			// Setting lastX to the landing spot keeps the wrap jump from being read as a large
			// drag the other way.
			lastX = edgeLeft;
			applyCursor(this.normalCursor);
			if (mode != 0) {
				super.mouseDragged(evt);
				return;
			}
		}
		if (lastX < edgeLeft && diff < 0) {
			this.robot.mouseMove(b.x + edgeRight, evt.getYOnScreen());
			lastX = edgeRight;
			if (mode != 0) {
				super.mouseDragged(evt);
				return;
			}
		}
		// Near the wrap points the edge cursors warn of the coming jump; with the mode flag set,
		// the first matching branch ends the handler.
		if ((lastX > edgeRight - edgeLeft) && diff > 0) {
			applyCursor(rightEdgeCursor);
			if (mode != 0) {
				super.mouseDragged(evt);
				return;
			}
		}
		if ((lastX < edgeLeft * 2.) && diff < 0) {
			applyCursor(leftEdgeCursor);
			if (mode != 0) {
				super.mouseDragged(evt);
				return;
			}
		}
		if (diff != 0)
			applyCursor(this.normalCursor);
		super.mouseDragged(evt);

	}

	/**
	 * A null cursor makes the BasePanel and the glass pane inherit their parent's cursor again.
	 */
	private void applyCursor(CursorSpec cursorSpec) {
		Container container = findContainer();
		Component glassPane = AppContext3.getInstance().getFrame().getGlassPane();
		Cursor cursor = cursorSpec != null ? cursorSpec.getCursor() : null;
		if (container != null)
			container.setCursor(cursor
					);
		if (glassPane != null)
			glassPane.setCursor(cursor
					);
	}
}
