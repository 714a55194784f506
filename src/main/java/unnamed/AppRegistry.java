package unnamed;

import java.nio.file.Path;
import java.nio.file.Paths;

/**
 * Finds the installation record a start works on, from the settings of the start: the settings
 * themselves when they are one, else the record at the path they (or the path option) name,
 * else the one the user interface chooses (the profile of the newest instance, or the user's answer).
 */
public final class AppRegistry {

	private AppRegistry() {
	}

	/**
	 * The record found, or the one the user interface chooses (see {@link AppContext3#resolveSource}),
	 * its licence checked; null when there is none.
	 */
	public static Object open(Settings settings, AppContext2 ctx, ProfileStore store) {
		// find may give null here; resolveSource is handed its result either way.
		InstallRecord record = AppContext3.getInstance().resolveSource(ctx, store, find(settings));
		if(record != null)
			record.tryLoad(ctx);
		return record;
	}

	private static InstallRecord find(Settings settings) {
		if(settings instanceof InstallRecord)
			return (InstallRecord) settings;
		// The base path comes first; the output option is read only when the settings name no base
		// path, and an empty option text counts as none.
		Path path = settings == null ? null : settings.getBasePath();
		if(path == null && settings != null) {
			Object given = settings.getProperty(AppLauncher.OUTPUT_KEY);
			if(given != null && !given.toString().isEmpty())
				path = Paths.get(given.toString());
		}
		if(path != null) {
			// A named path that does not exist gives no record, only a warning, so resolveSource
			// is then handed null.
			if(path.toFile().exists())
				return InstallRecord.forPath(path, true);
			Log.LOGGER.warn("No installation at " + path);
		}
		return null;
	}
}
