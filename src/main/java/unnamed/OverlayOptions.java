package unnamed;

import app.image.PointQuality;

/**
 * How the overlay of a board is drawn: the offset and scale of its grid (or line), its rotation, whether it
 * is a grid or a line, how many axes it shows, whether it snaps, and the styles of its labels, axes and ticks.
 */
public class OverlayOptions {

	/** The key the options stand under in a board's settings. */
	public static final String KEY = "overlay";

	/**
	 * Scales start at 1 and offsets at 0, so an overlay nobody has set draws its grid at its own
	 * size from the origin.
	 */
	private double scaleX = 1.0, scaleY = 1.0, offsetX, offsetY;
	public double rotation;
	/**
	 * Only grid mode is on at first; line mode, endpoints and snapping start off.
	 */
	public boolean lineMode, gridMode = true, endpointsVisible, snapEnabled;
	public int axisCount = 3;
	public PointQuality appearance = PointQuality.STANDARD;
	public int labelStyle, axisStyle, tickStyle;

	public double getScaleX() {
		return scaleX;
	}

	public void setScaleX(double scaleX) {
		this.scaleX = scaleX;
	}

	public double getScaleY() {
		return scaleY;
	}

	public void setScaleY(double scaleY) {
		this.scaleY = scaleY;
	}

	public double getOffsetX() {
		return offsetX;
	}

	public void setOffsetX(double offsetX) {
		this.offsetX = offsetX;
	}

	public double getOffsetY() {
		return offsetY;
	}

	public void setOffsetY(double offsetY) {
		this.offsetY = offsetY;
	}
}
