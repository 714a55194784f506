package unnamed;

import java.awt.Dimension;
import java.awt.Rectangle;

import javax.swing.JFrame;

/**
 * A frame whose size follows its content: when the content is marked dirty, its box lays it out
 * again and the frame takes the size the content needs.
 */
public class OwnerFrame extends JFrame {
	private static final long serialVersionUID = 1L;

	/** The layout state of a frame: whether its content must be laid out again, and the bounds it needs. */
	public static final class LayoutState {
		private final OwnerFrame frame;
		public boolean dirty = true;
		public Rectangle bounds;

		LayoutState(OwnerFrame frame) {
			this.frame = frame;
		}

		/** Starts a layout: the frame keeps its place while its content is laid out. */
		public void refreshLayout() {
			// The layout starts from where the frame stands now; finishLayout only grows these
			// bounds.
			bounds = frame.getBounds();
		}

		/** Ends a layout: the bounds grow to the size the content now needs. */
		public void finishLayout() {
			Dimension needed = frame.getPreferredSize();
			// Without a refreshLayout before, the frame's current bounds are the start.
			if (bounds == null)
				bounds = frame.getBounds();
			// Each side keeps the larger of the two: bounds 400x300 with 500x200 needed become
			// 500x300.
			bounds = new Rectangle(bounds.x, bounds.y, Math.max(bounds.width, needed.width),
					Math.max(bounds.height, needed.height));
		}
	}

	private final LayoutState state = new LayoutState(this);

	public OwnerFrame(String title) {
		super(title);
	}

	/** The layout state of the frame. */
	public static LayoutState stateOf(OwnerFrame frame) {
		return frame.state;
	}

	/** Marks the content to be laid out again. */
	public void markDirty() {
		state.dirty = true;
		revalidate();
	}

	/** Moves and sizes the frame to the bounds, when it has any. */
	public void applyBounds(Rectangle bounds) {
		// Null keeps the frame as it is; equal bounds are not set again.
		if (bounds != null && !bounds.equals(getBounds()))
			setBounds(bounds);
	}
}
