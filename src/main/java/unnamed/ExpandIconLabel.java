package unnamed;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;

import javax.swing.ImageIcon;
import javax.swing.JLabel;

/**
 * The expander of a row of an {@link IconTreeCellRenderer}: the row icon, pointing right while
 * the row's content is not loaded and down once it is.
 */
public class ExpandIconLabel extends JLabel {
	private static final long serialVersionUID = 1L;

	final IconTreeCellRenderer owner;
	private Object content;
	private boolean expanded;

	public ExpandIconLabel(IconTreeCellRenderer owner, ImageIcon icon) {
		super(icon);
		this.owner = owner;
	}

	/** What the row holds (shown as tooltip). */
	public void setContent(Object content) {
		this.content = content;
		// Null content clears the tooltip instead of showing the text "null".
		setToolTipText(content == null ? null : String.valueOf(content));
	}

	public Object getContent() {
		return content;
	}

	public boolean isExpanded() {
		return expanded;
	}

	public void setExpanded(boolean expanded) {
		this.expanded = expanded;
		// Repaints so the turn of the icon shows at once.
		repaint();
	}

	/** Greys the expander out when it can't be used. */
	public void setEnabledState(boolean enabled) {
		setEnabled(enabled);
	}

	@Override
	protected void paintComponent(Graphics g) {
		// Collapsed or icon-less labels paint unturned.
		if (!expanded || getIcon() == null) {
			super.paintComponent(g);
			return;
		}
		// A copy of the graphics takes the rotation, so the caller's context stays unturned. The
		// finally disposes of the copy even if painting throws.
		Graphics2D g2 = (Graphics2D) g.create();
		try {
			// A quarter turn about the centre. With y pointing down on screen this turns
			// clockwise, so a right-pointing icon points down.
			AffineTransform turn = AffineTransform.getRotateInstance(Math.PI / 2, getWidth() / 2.0, getHeight() / 2.0);
			g2.transform(turn);
			super.paintComponent(g2);
		} finally {
			g2.dispose();
		}
	}
}
