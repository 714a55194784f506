package unnamed;

import java.awt.Color;

/** A plain coloured piece of a button group: the backdrop between its buttons. */
public class ColorStyle implements IButtonContainer {
    /**
     * Starts gray and 1 x 1 until set.
     */
    private Color color = Color.GRAY;
    private int order;
    private int width = 1, height = 1;

    public Color getColor() {
        return color;
    }

    public void setColor(Color color) {
        this.color = color;
    }

    /** Gives the piece the size it takes in the strip of the group. */
    public void setSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    @Override
    public int getOrder() {
        return order;
    }

    @Override
    public void setOrder(int order) {
        this.order = order;
    }

    @Override
    public int getWidth() {
        return width;
    }

    @Override
    public int getHeight() {
        return height;
    }
}
