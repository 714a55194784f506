package unnamed;

/**
 * One 8-bit channel of a packed ARGB colour, with its bit offset.
 */
public enum ColorChannel {
	RED(16),
	GREEN(8),
	BLUE(0),
	/**
	 * Declaration order is not bit order, so use getShift, not ordinal().
	 */
	ALPHA(24);

	private final int shift;

	ColorChannel(final int shift) {
		this.shift = shift;
	}

	public int getShift() {
		return shift;
	}
}
