package unnamed;

/**
 * Settings of the colour levels of a view: the number of levels (index), the brightness offset in percent,
 * and whether colouring is on. {@link PresetKind} holds the fixed presets, {@link ColorState} the current
 * values.
 */
public interface ColorPreset {

	int getIndex();

	void setIndex(int index);

	int getOffset();

	void setOffset(int offset);

	boolean isEnabled();

	void setEnabled(boolean enabled);

	/** The preset with the same values, or this when there is none. */
	ColorPreset resolve();

	/** The brightness offset, in percent. */
	default int getBrightness() {
		return getOffset();
	}

	/** The number of colour levels. */
	default double getLevel() {
		// The level is the index as a double; getStrength follows it.
		return getIndex();
	}

	/** The colour strength, which grows with the number of levels. */
	default double getStrength() {
		// Equals the level, so overriding getLevel changes the strength as well.
		return getLevel();
	}
}
