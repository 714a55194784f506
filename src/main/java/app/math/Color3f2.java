package app.math;

import java.awt.Color;

import org.jogamp.vecmath.Color3f;

/**
 * An RGB colour with float components from 0 to 1 (x red, y green, z blue).
 */
public class Color3f2 extends Color3f {
	private static final long serialVersionUID = 1L;

	public Color3f2() {
	}

	public Color3f2(final float r, final float g, final float b) {
		super(r, g, b);
	}

	public Color3f2(final Color color) {
		// AWT components are 0-255: 255 maps to 1 and 128 to about 0.502. Alpha is dropped.
		super(color.getRed() / 255f, color.getGreen() / 255f, color.getBlue() / 255f);
	}

	public Color3f2(final Color3f other) {
		super(other);
	}

	/**
	 * Sets the colour from 0-255 components.
	 */
	public void set(final int r, final int g, final int b) {
		set(r / 255f, g / 255f, b / 255f);
	}

}
