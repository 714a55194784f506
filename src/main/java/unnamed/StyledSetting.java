package unnamed;

/** Holds the colour preset chosen last in a colour settings panel. */
public class StyledSetting {

	/**
	 * Null until a preset has been set.
	 */
	private ColorPreset settings;

	public ColorPreset getSettings() {
		return settings;
	}

	public void setSettings(ColorPreset settings) {
		this.settings = settings;
	}
}
