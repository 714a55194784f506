package unnamed;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.Rectangle;

import javax.swing.JComponent;
import javax.swing.SwingUtilities;
import javax.swing.border.Border;

/**
 * A border with a component (mostly a label) as its title: the inner border is drawn half a title height
 * down, and the title is painted over its top edge, left aligned.
 */
public class LabelledBorder implements Border {
	private static final int OFFSET = 5;

	private final JComponent title;
	private final JComponent container;
	private final Border border;

	public LabelledBorder(JComponent title, JComponent container, Border border) {
		this.title = title;
		this.container = container;
		this.border = border;
	}

	@Override
	public void paintBorder(Component c, Graphics g, int x, int y, int width, int height) {
		Dimension size = title.getPreferredSize();
		int top = size.height / 2;
		if (border != null)
			border.paintBorder(c, g, x, y + top, width, height - top);
		// Drawn OFFSET in from the left and clipped to the width less OFFSET on each side.
		Rectangle r = new Rectangle(x + OFFSET, y, Math.min(size.width, width - 2 * OFFSET), size.height);
		SwingUtilities.paintComponent(g, title, container, r);
	}

	@Override
	public Insets getBorderInsets(Component c) {
		Insets inner = border != null ? border.getBorderInsets(c) : new Insets(0, 0, 0, 0);
		int h = title.getPreferredSize().height;
		// The top inset clears the whole title: inner top 2 and title height 20 give max(2, 10) +
		// 10 = 20.
		return new Insets(Math.max(inner.top, h / 2) + h / 2, inner.left, inner.bottom, inner.right);
	}

	@Override
	public boolean isBorderOpaque() {
		// The strip above the inner border is not painted beyond the title.
		return false;
	}
}
