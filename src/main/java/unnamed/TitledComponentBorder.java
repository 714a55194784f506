/*
 * Paints a component as a border's title. paintBorder shifts the wrapped border down so its top
 * edge runs through the title's middle, then stamps the title onto the top left through a
 * CellRendererPane. getBorderInsets reserves at least the title's height at the top, so the
 * content never runs under it.
 */
package unnamed;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.Rectangle;

import javax.swing.CellRendererPane;
import javax.swing.JComponent;
import javax.swing.border.Border;

/** A border with a component (a label, a check box) as its title, drawn over its top left edge. */
public class TitledComponentBorder implements Border {

    private static final int OFFSET = 5;

    private final JComponent title;
    private final JComponent container;
    private final Border border;
    private final CellRendererPane renderer = new CellRendererPane();

    public TitledComponentBorder(JComponent title, JComponent container, Border border) {
        this.title = title;
        this.container = container;
        this.border = border;
        // The pane must belong to the container for paintComponent to render the title, which is
        // not itself a child of the container.
        container.add(renderer);
    }

    @Override
    public boolean isBorderOpaque() {
        return true;
    }

    @Override
    public void paintBorder(Component c, Graphics g, int x, int y, int width, int height) {
        Dimension size = title.getPreferredSize();
        Insets insets = border.getBorderInsets(c);
        // This takes half of whatever the title's height exceeds the border's top inset. For
        // example, a 20-pixel title over a 2-pixel inset moves the border down 9 pixels.
        int top = y + Math.max(0, (size.height - insets.top) / 2);
        border.paintBorder(c, g, x, top, width, height - (top - y));
        // The title starts 5 pixels in and is cut to the border's width minus 5 pixels on each
        // side.
        Rectangle area = new Rectangle(x + OFFSET, y, Math.min(size.width, width - 2 * OFFSET), size.height);
        renderer.paintComponent(g, title, container, area);
    }

    @Override
    public Insets getBorderInsets(Component c) {
        Insets insets = border.getBorderInsets(c);
        // The wrapped border's insets are reused, with only the top raised to the title's height.
        insets.top = Math.max(insets.top, title.getPreferredSize().height);
        return insets;
    }
}
