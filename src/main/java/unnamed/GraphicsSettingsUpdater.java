/*
 * Applies one graphics-settings change chosen by three flags, then asks the context to notify that
 * this updater changed something. reset restores the defaults and ignores the other two flags;
 * otherwise deferred chooses between a volume and a gain adjustment.
 */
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
		PovWindow pov = PovWindow.findActive();
		// isRGB is false when no window is active or the window has no format.
		boolean isRGB = pov != null && pov.getFormat() != null && pov.getFormat().getChannel() != ChannelType.GRAY;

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

		AppContext3.runWithContext((Consumer<AppContext3>) instance -> instance.notifyChanged(this));
	}
}
