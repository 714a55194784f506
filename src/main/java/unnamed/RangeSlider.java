package unnamed;

import java.awt.Color;
import java.awt.Graphics;

import javax.swing.JSlider;

/**
 * A slider that can fill the part of its track from the minimum up to the value with a colour;
 * it repaints when it gains or loses the focus.
 */
public class RangeSlider extends JSlider {
    private static final long serialVersionUID = 1L;

    private final boolean filled;
    private Color fillColor;

    /**
     * @param vertical    true for an upright slider
     * @param filled      true to fill the range up to the value
     * @param paintLabels true to show the labels of the ticks
     */
    public RangeSlider(int min, int max, int value, boolean vertical, boolean filled, boolean paintLabels) {
        super(vertical ? VERTICAL : HORIZONTAL, min, max, value);
        this.filled = filled;
        setPaintLabels(paintLabels);
        // Repaints on focus changes so the focus look is updated.
        addFocusListener(new RepaintFocusListener(this));
    }

    public void setFillColor(Color fillColor) {
        this.fillColor = fillColor;
        repaint();
    }

    @Override
    protected void paintComponent(Graphics g) {
        super.paintComponent(g);
        // A range of zero or less draws no fill, which also avoids dividing by zero.
        int range = getMaximum() - getMinimum();
        if (!filled || fillColor == null || range <= 0) {
            return;
        }
        // This is a share from 0 to 1. For example, min 0, max 200, value 50 gives 0.25, which is
        // 100 px of a 400 px track.
        double part = (getValue() - getMinimum()) / (double) range;
        g.setColor(fillColor);
        if (getOrientation() == VERTICAL) {
            int h = (int) Math.round(getHeight() * part);
            // An upright slider fills from the bottom up.
            g.fillRect(0, getHeight() - h, getWidth(), h);
        } else {
            int w = (int) Math.round(getWidth() * part);
            // Drawn after the normal painting, so it covers whatever lies under it.
            g.fillRect(0, 0, w, getHeight());
        }
    }
}
