package unnamed;

import java.nio.file.Path;
import java.nio.file.Paths;

/**
 * Finds the installation record a start works on, from the settings of the start: the settings
 * themselves when they are one, else the record at the path they (or the path option) name,
 * else the profile of the newest instance of the profile store.
 */
public final class AppRegistry {

	private AppRegistry() {
	}

	/** The record found, or null when the settings lead to none. */
	public static Object open(Settings settings, AppContext2 ctx, ProfileStore store) {
		if(settings instanceof InstallRecord)
			return settings;
		Path path = settings == null ? null : settings.getBasePath();
		if(path == null && settings != null) {
			Object given = settings.getProperty(AppLauncher.OUTPUT_KEY);
			if(given != null && !given.toString().isEmpty())
				path = Paths.get(given.toString());
		}
		if(path != null) {
			if(path.toFile().exists())
				return InstallRecord.forPath(path, true);
			Log.LOGGER.warn("No installation at " + path);
		}
		if(store != null)
			for(Instance instance : store.sortedEntries())
				if(instance.getProfile() != null)
					return instance.getProfile();
		Log.LOGGER.info("No installation record for " + (ctx == null ? "this start" : ctx.getAppName()));
		return null;
	}
}
