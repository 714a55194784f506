/*
 * Fixed colour presets, each with a display label, an index and an offset; every setter throws
 * UnsupportedOperationException, so a preset never changes and resolve returns the constant
 * itself.
 */
package unnamed;

/** The fixed colour presets offered by the {@link ColorSettingsPanel}. */
public enum PresetKind implements ColorPreset {
	SMALL("Small", 4, 0),
	MEDIUM("Medium", 10, 0),
	POWERFUL("Powerful", 20, 10);

	private final String label;
	private final int index;
	private final int offset;

	PresetKind(String label, int index, int offset) {
		this.label = label;
		this.index = index;
		this.offset = offset;
	}

	@Override
	public int getIndex() {
		return index;
	}

	@Override
	public void setIndex(int index) {
		throw new UnsupportedOperationException("a preset is fixed");
	}

	@Override
	public int getOffset() {
		return offset;
	}

	@Override
	public void setOffset(int offset) {
		throw new UnsupportedOperationException("a preset is fixed");
	}

	@Override
	public boolean isEnabled() {
		// A preset is always enabled; setEnabled cannot switch it off.
		return true;
	}

	@Override
	public void setEnabled(boolean enabled) {
		throw new UnsupportedOperationException("a preset is fixed");
	}

	@Override
	public ColorPreset resolve() {
		return this;
	}

	@Override
	public String toString() {
		// Gives the label rather than the constant name, e.g. "Powerful" for POWERFUL.
		return label;
	}
}
