package app.image;

/**
 * Pixel layout of an image container: plain RGB, or the version-1 format with an alpha channel.
 */
public enum ColorSpace {
	/**
	 * Only FORMAT_V1 reports an alpha channel here.
	 */
	STANDARD(false),
	FORMAT_V1(true);

	private final boolean alpha;

	ColorSpace(final boolean alpha) {
		this.alpha = alpha;
	}

	public boolean hasAlpha() {
		return alpha;
	}
}
