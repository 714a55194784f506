package unnamed;

import java.util.function.Consumer;

public class GraphicsSettingsUpdater
{
	private boolean reset;
	private boolean enabled;
	private boolean deferred;

	public GraphicsSettingsUpdater(boolean reset, boolean enabled, boolean deferred)
	{
		this.reset = reset;
		this.enabled = enabled;
		this.deferred = deferred;
	}

	public void apply()
	{
		ImageWindow pov = ImageWindow.findActive();
		boolean isRGB = pov != null && pov.getColorFormat().getType() != ChannelType.GRAY;

		if (reset)
		{
			AppSettings.restoreDefaults();
		}
		else
		{
			if (deferred)
				AppSettings.adjustVolume(enabled);
			else
				AppSettings.adjustGain(enabled, isRGB);
		}   // single operation

		AppContext3.runWithContext((Consumer<AppContext3>) instance -> instance.register(EventType.ON_UPDATE_GRAPHICAl_SETTINGS, this));
	}
}
