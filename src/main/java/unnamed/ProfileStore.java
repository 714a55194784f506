package unnamed;

import java.io.File;
import java.nio.file.Path;
import java.util.List;

/**
 * A named set of instances of the installed profiles, loaded from and saved to a folder
 * ({@link RunOptions} is the implementation).
 */
public interface ProfileStore {

	String getName();

	String getTitle();

	String getDescription();

	String getPath();

	void setPath(String path);

	Edition getKind();

	/** The instances, newest first. */
	List<Instance> sortedEntries();

	void load(AppContext2 context);

	Instance find(String name, InstallRecord profile);

	Instance put(Instance instance);

	Instance getOrCreate(AppContext2 context, InstallRecord profile);

	/** Writes the instances (all, or those of the profile) to an XML file in the folder. */
	void exportXml(InstallRecord profile, boolean all, String name, Path path);

	/** A new instance of the profile, named after the build that makes it, kept in this store. */
	default Instance createInstance(String buildNumber, InstallRecord profile) {
		Instance instance = new Instance(buildNumber, profile);
		// The folder is set before put, so the stored instance already has it.
		instance.setInstanceDir(AppContext2.getInstance().getInstanceDir(profile));
		return put(instance);
	}

	/** A store the user made, rather than one of the built-in editions. */
	/** The instance of the profile with the given id, made (and stored) when there is none yet. */
	default Instance getProfile(String id, InstallRecord profile) {
		Instance instance = find(id, profile);
		// A missing instance is made with the id as its build number and stored through put.
		return instance != null ? instance : createInstance(id, profile);
	}

	default boolean isCustom() {
		// A store without any kind counts as custom, just as one of kind UNDEFINED does.
		return getKind() == null || getKind() == Edition.UNDEFINED;
	}

	default String getDisplayName() {
		String title = getTitle();
		// A null or empty title falls back to the name.
		return title == null || title.isEmpty() ? getName() : title;
	}

	/** Where the profile's instance file lies, relative to the application's base directory. */
	default String getProfilePath(InstallRecord profile) {
		String file = AppContext2.sanitize(getName()) + (profile == null ? "" : profile.getLabel(true)) + Instance.FILE_SUFFIX;
		String path = getPath();
		// With no folder path the bare file name is used; otherwise the folder path, the separator
		// and then the file name.
		return path == null || path.isEmpty() ? file : path + File.separator + file;
	}

	/** Whether a file for the profile under the given name prefix exists in the folder already. */
	static boolean nameInUse(Path dir, String prefix, InstallRecord profile) {
		if (dir == null || prefix == null)
			return false;
		String start = AppContext2.sanitize(prefix) + (profile == null ? "" : profile.getLabel(true));
		// listFiles gives null when the path is not a folder or cannot be read; that counts as not
		// in use.
		File[] files = dir.toFile().listFiles();
		if (files == null)
			return false;
		for (File f : files) {
			// Only the start of a name is compared, so any longer name sharing the prefix also
			// counts as in use.
			if (f.getName().startsWith(start))
				return true;
		}
		return false;
	}
}
