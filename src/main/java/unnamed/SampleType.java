package unnamed;

import app.image.ColorSpace;

/** How a depth image packs the distance of a pixel into its colour. */
public enum SampleType {
	/** The distance in millimetres as an integer in the red, green and blue channels. */
	INT(ColorSpace.STANDARD);

	/**
	 * This is fixed per type, and images of that type are read with this layout.
	 */
	private final ColorSpace colorSpace;

	SampleType(final ColorSpace colorSpace) {
		this.colorSpace = colorSpace;
	}

	/** The pixel layout of images holding samples of this type. */
	public ColorSpace getColorSpace() {
		return colorSpace;
	}
}
