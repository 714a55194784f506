package unnamed;

import java.awt.Color;

import app.math.Color3f2;

/** The plain colours of the scene styles, as AWT colours and as Java 3D colour vectors. */
public enum StandardColor {
    COLOR_WHITE(Color.WHITE),
    COLOR_RED(Color.RED),
    COLOR_GREEN(Color.GREEN),
    COLOR_BLUE(Color.BLUE),
    COLOR_YELLOW(Color.YELLOW),
    COLOR_LIGHT_GRAY(Color.LIGHT_GRAY),
    COLOR_DARK_GRAY(Color.DARK_GRAY),
    COLOR_BLACK(Color.BLACK);

    /**
     * AWT colours are immutable, so getColor can share one instance, unlike getVector.
     */
    private final Color color;

    StandardColor(Color color) {
        this.color = color;
    }

    public Color getColor() {
        return color;
    }

    /** A new colour vector of this colour (each call a new one, as callers may change it). */
    public Color3f2 getVector() {
        return new Color3f2(color);
    }
}
