package unnamed;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;
import java.nio.channels.OverlappingFileLockException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.UUID;

/**
 * The launcher's context: the folders the application works with (data, settings, bindings,
 * backups, licences, profiles), the user's choices about them, and what the start found out
 * (build, machine, project, licence handler). The choices are kept in a properties file in the
 * settings folder; a folder given as a system property on the command line is fixed and cannot be
 * changed in the settings dialog.
 */
public class AppContext2 extends AppContext {

	private static final String SETTINGS_FILE = "launcher.properties";
	/**
	 * A system property named "app." plus a key, for example -Dapp.dataDir, overrides the file's
	 * value and fixes it.
	 */
	private static final String SYSTEM_PREFIX = "app.";

	private final Properties props = new Properties();
	private final Map<String, Path> registeredPaths = new LinkedHashMap<>();
	private String subtype = "", homeDir = System.getProperty("user.dir"), option = "", defaultName = "";
	private Class<?> mainClass = AppContext2.class;
	private LicenseHandler licenseHandler;
	private ProfileStore profileStore;
	private Project2 project, defaultProject;
	private Path diagnosticsFile;
	/**
	 * Settings are written unless setPersist(false) is called.
	 */
	private boolean initialized, loaded, persist = true;
	private String machineId;

	public AppContext2() {
		// Unlike the base constructor, this always replaces the current instance.
		install();
	}

	public static AppContext2 getInstance() {
		AppContext c = AppContext.instance;
		// When the current instance is missing or is only a plain AppContext, a new AppContext2 is
		// made, and it installs itself.
		return c instanceof AppContext2 ? (AppContext2) c : new AppContext2();
	}

	public static AppContext2 current() {
		return getInstance();
	}

	/** The context whose settings are stored; see {@link #setPersist(boolean)}. */
	public static AppContext2 store() {
		return getInstance();
	}

	// ---- static helpers ----

	/** The text made usable as a file name: characters not allowed in file names become '_'. */
	public static String sanitize(String name) {
		// Trims the text, then turns each run of forbidden characters or whitespace into one '_'.
		// "My Site: A/B" becomes "My_Site_A_B", and null becomes "".
		return name == null ? "" : name.trim().replaceAll("[\\\\/:*?\"<>|\\s]+", "_");
	}

	public static String getLauncherName() {
		return System.getProperty("os.name", "").toLowerCase(Locale.ROOT).startsWith("windows") ? "launcher.exe" : "launcher.sh";
	}

	/** Makes the site folder of a shared installation: the install folder's "site" folder. */
	public static void prepareSite() {
		try {
			// A failure is only logged.
			Files.createDirectories(Paths.get(getInstance().getInstallDir(), "site"));
		} catch (IOException e) {
			Log.LOGGER.error(Log.stackTrace(e));
		}
	}

	public static String getLocaleCode() {
		String code = getLanguage();
		// Falls back to the JVM's default language when no language is stored.
		return code.isEmpty() ? Locale.getDefault().getLanguage() : code;
	}

	public static void storeLocale(String code) {
		setLanguage(code);
	}

	public static void applyLanguage(String code) {
		setLanguage(code);
		// An empty code removes the stored language, so the default locale is set again to the
		// language it already has.
		Locale.setDefault(Locale.forLanguageTag(getLocaleCode().replace('_', '-')));
	}

	public static String getDocumentName() {
		return "document";
	}

	/** The language chosen in the settings dialog: the one stored for the next start. */
	public static String currentPath() {
		return getLanguage();
	}

	public static void setCurrentPath(String path) {
		setLanguage(path);
	}

	/** Stores the display mode where the dock view reads it (DockView.reloadConfig, and at its start). */
	public static void setMode(int value) {
		// Uses the preferences node of DockView's package rather than this class's, because that
		// is where the dock view looks.
		java.util.prefs.Preferences.userNodeForPackage(DockView.class).putInt("mode", value);
	}

	public static int getMode() {
		return java.util.prefs.Preferences.userNodeForPackage(DockView.class).getInt("mode", DockView.MODE_NORMAL);
	}

	/** Whether another running instance holds the lock file. */
	public static boolean isLocked(Path lockFile) {
		// A missing file means no running instance holds it.
		if (lockFile == null || !Files.exists(lockFile))
			return false;
		// Opened for writing without CREATE, so the check never makes the file.
		try (FileChannel ch = FileChannel.open(lockFile, StandardOpenOption.WRITE)) {
			FileLock lock = ch.tryLock();
			// Null means another process holds the lock.
			if (lock == null)
				return true;
			// Released at once, so the check itself does not hold the lock.
			lock.release();
			return false;
		} catch (OverlappingFileLockException e) {
			// Thrown when this JVM already holds the lock, which also counts as locked.
			return true;
		} catch (IOException e) {
			// A file that cannot be opened is reported as not locked.
			return false;
		}
	}

	// ---- settings file ----

	private String value(String key, String def) {
		// Order: the system property, then the settings file, then the default.
		String sys = System.getProperty(SYSTEM_PREFIX + key);
		return sys != null ? sys : props.getProperty(key, def);
	}

	private boolean fixed(String key) {
		// A fixed key can still be changed with set(), but value() keeps returning the system
		// property.
		return System.getProperty(SYSTEM_PREFIX + key) != null;
	}

	private void set(String key, String value) {
		// Null removes the key, because Properties rejects null values.
		if (value == null)
			props.remove(key);
		else
			props.setProperty(key, value);
	}

	private Path dir(String key, Path def) {
		String v = value(key, null);
		// An empty value counts as unset, so clearing a folder in the settings goes back to the
		// default.
		return v == null || v.isEmpty() ? def : Paths.get(v);
	}

	public void loadConfiguration() {
		// Before this read, only system properties and defaults decide where the settings folder
		// is. A baseDir or settingsDir stored in the file applies to later lookups, save()
		// included.
		Path file = getSettingsDir().resolve(SETTINGS_FILE);
		if (!Files.isRegularFile(file))
			return;
		try (InputStream in = Files.newInputStream(file)) {
			// Adds to the keys already held and replaces those with the same name. A missing file
			// leaves them untouched.
			props.load(in);
		} catch (IOException e) {
			Log.LOGGER.error(Log.stackTrace(e));
		}
	}

	public void loadPreferences() {
		String lang = value("language", "");
		// The file's language is used only when the preferences hold none, so a language chosen in
		// the dialog takes precedence.
		if (!lang.isEmpty() && getLanguage().isEmpty())
			setLanguage(lang);
	}

	public void setPersist(boolean persist) {
		this.persist = persist;
		// Also stores the shared preference that shouldPersist reads.
		setPersistDefault(persist);
	}

	/** Writes the settings file, if settings are kept. */
	public void save() {
		if (!persist)
			return;
		Path file = getSettingsDir().resolve(SETTINGS_FILE);
		try {
			Files.createDirectories(file.getParent());
			// Replaces the file's contents. A null comment means store writes only its date header
			// line.
			try (OutputStream out = Files.newOutputStream(file)) {
				props.store(out, null);
			}
		} catch (IOException e) {
			Log.LOGGER.error(Log.stackTrace(e));
		}
	}

	public void persist() {
		save();
	}

	public void flush() {
		save();
	}

	public void initialize() {
		// The flag is set even when a folder cannot be made; such failures are only logged as
		// warnings.
		initialized = true;
		for (Path p : new Path[] { getDataDir(), getSettingsDir() })
			try {
				Files.createDirectories(p);
			} catch (IOException e) {
				Log.LOGGER.warn(e.toString());
			}
	}

	public boolean isInitialized() {
		return initialized;
	}

	public void fireLoaded() {
		loaded = true;
		Log.LOGGER.info("launcher context loaded for " + getName());
	}

	public boolean isLoaded() {
		return loaded;
	}

	// ---- the run ----

	public String getName() {
		return value("name", getAppName());
	}

	public String getDisplayName() {
		return subtype.isEmpty() ? getName() : getName() + " " + subtype;
	}

	public void setSubtype(String subtype) {
		this.subtype = subtype == null ? "" : subtype;
	}

	public void setMainClass(Class<?> type) {
		this.mainClass = type;
	}

	public Class<?> getMainClass() {
		return mainClass;
	}

	public String getVersion() {
		// The implementation version comes from the jar manifest. It is null when running from
		// plain classes, in which case the set version name is used.
		Package p = mainClass.getPackage();
		String v = p == null ? null : p.getImplementationVersion();
		return v != null ? v : getVersionName();
	}

	public String getBuildNumber() {
		return value("build", getBuildName());
	}

	public String getVersionInfo() {
		return getVersion() + " (" + getBuildNumber() + ")";
	}

	public String getJavaVersion() {
		return System.getProperty("java.version") + " " + System.getProperty("java.vendor");
	}

	public String getHostName() {
		try {
			// UnknownHostException is an IOException, so an unknown host gives "".
			return java.net.InetAddress.getLocalHost().getHostName();
		} catch (IOException e) {
			return "";
		}
	}

	/** An id of this machine, kept in the settings folder once made. */
	public synchronized String getMachineId() {
		if (machineId == null)
			machineId = readMachineId();
		return machineId;
	}

	private String readMachineId() {
		Path file = getSettingsDir().resolve("machine.id");
		try {
			if (Files.isRegularFile(file))
				return new String(Files.readAllBytes(file), java.nio.charset.StandardCharsets.UTF_8).trim();
			String id = UUID.randomUUID().toString();
			Files.createDirectories(file.getParent());
			Files.write(file, id.getBytes(java.nio.charset.StandardCharsets.UTF_8));
			return id;
		} catch (IOException e) {
			Log.LOGGER.warn(e.toString());
			// The "" returned on failure is not null, so getMachineId keeps it for the rest of the
			// run.
			return "";
		}
	}

	public String getProfileId() {
		return value("profile", "default");
	}

	public boolean isDebug() {
		// True when either the setting or the environment asks for debug.
		return Boolean.parseBoolean(value("debug", "false")) || Environment.isDebug();
	}

	public boolean isInteractive() {
		// A headless JVM is never interactive, whatever the batch setting says.
		return !java.awt.GraphicsEnvironment.isHeadless() && !Boolean.parseBoolean(value("batch", "false"));
	}

	public boolean isActivationForced() {
		return Boolean.parseBoolean(value("forceActivation", "false"));
	}

	public boolean isTransferEnabled() {
		return Boolean.parseBoolean(value("transfer", "false"));
	}

	public boolean isAdvancedHidden() {
		return Boolean.parseBoolean(value("hideAdvanced", "false"));
	}

	public boolean shouldWarnNonEmpty() {
		// Defaults to true, unlike the other flags.
		return Boolean.parseBoolean(value("warnNonEmpty", "true"));
	}

	/** Whether the project name may not be changed: it was given on the command line. */
	public boolean isLocked() {
		return fixed("name");
	}

	public String getTheme() {
		return value("theme", "");
	}

	public void setTheme(String theme) {
		set("theme", theme);
	}

	public String getOption() {
		return option;
	}

	public void setOption(String option) {
		this.option = option == null ? "" : option;
	}

	public void setDefaultName(String name) {
		this.defaultName = name == null ? "" : name;
	}

	public String getDefaultPrefix() {
		// For example, with no default name and the name "My App", this gives "My_App".
		return defaultName.isEmpty() ? sanitize(getName()) : sanitize(defaultName);
	}

	public void setLicenseHandler(LicenseHandler handler) {
		this.licenseHandler = handler;
	}

	public LicenseHandler getLicenseHandler() {
		return licenseHandler;
	}

	/** The licence state of the run: its licence handler (one holding no licence when none is set). */
	public LicenseHandler getActivationStatus() {
		// Without a handler, a new one is made on each call and is not kept.
		return licenseHandler != null ? licenseHandler : new LicenseHandler(this, Product.MYSURVEYAPPLICATION, false);
	}

	public void setProfileStore(ProfileStore store) {
		this.profileStore = store;
	}

	public ProfileStore getProfileStore() {
		return profileStore;
	}

	public void setProject(Project2 project) {
		this.project = project;
		// A null project is stored here but leaves the session's active project unchanged.
		if (project != null)
			Session2.getInstance().setActiveProject(project);
	}

	public Project2 getProject() {
		return project;
	}

	/** The point clouds open in the application (a live list: clouds opened later show in it). */
	private final java.util.List<Quantizer<Filter4>> dataRoot = new java.util.concurrent.CopyOnWriteArrayList<>();

	/**
	 * Returns the live copy-on-write list, which can be iterated while clouds are added.
	 */
	public java.util.List<Quantizer<Filter4>> getDataRoot() {
		return dataRoot;
	}

	/** The settings record of the project the launcher runs; an empty record when it runs none. */
	public Settings getProjectInfo() {
		// A new empty record on each call when the project is not a Settings.
		return project instanceof Settings ? (Settings) project : new Settings();
	}

	public boolean hasDefaultProject() {
		return defaultProject != null;
	}

	public void setDefaultProject(Project2 project) {
		this.defaultProject = project;
	}

	public void applyProject(Project2 project) {
		setProject(project);
		// Kept only in memory until save() writes it.
		if (project != null)
			set("lastProject", String.valueOf(project.getPath()));
	}

	public void setDiagnosticsFile(Path file) {
		this.diagnosticsFile = file;
	}

	public Path getDiagnosticsFile() {
		return diagnosticsFile;
	}

	public boolean hasInstall(InstallRecord record) {
		return record != null && record.isInstalled();
	}

	/** The day (yyyy-MM-dd) from which on files count as new in the file lists; empty for none. */
	public String getDateFilter() {
		return value("dateFilter", "");
	}

	public Date getDate(InstallRecord record, boolean installedOnly) {
		Date d = record == null ? null : readDate(record.getInstallPath());
		// With no readable install date, this gives now, or null when installedOnly is set.
		return d != null || installedOnly ? d : new Date();
	}

	public String getInstanceName(InstallRecord record) {
		return sanitize(getName()) + (record == null ? "" : record.getLabel(true));
	}

	public String getLocation() {
		return getInstallDir();
	}

	// ---- folders ----

	public void setHomeDir(String dir) {
		if (dir != null)
			homeDir = dir;
	}

	public String getInstallDir() {
		return value("installDir", homeDir);
	}

	public String getFolder() {
		return getInstallDir();
	}

	public String getAppDir() {
		return getInstallDir();
	}

	public Path getBaseDirectory() {
		// Replaces the base class's directory: the baseDir setting, else ~/. plus the sanitized
		// application name, for example ~/.My_App.
		return dir("baseDir", Paths.get(System.getProperty("user.home"), "." + sanitize(getAppName())));
	}

	public Path getSettingsDir() {
		// Most folders derive from the base directory, so changing baseDir moves every folder not
		// set on its own.
		return dir("settingsDir", getBaseDirectory().resolve("settings"));
	}

	public Path getOptionsDir() {
		return getSettingsDir().resolve("options");
	}

	public Path getProfileDir() {
		return getSettingsDir().resolve("profiles");
	}

	public Path getDataDir() {
		return dir("dataDir", getBaseDirectory().resolve("data"));
	}

	public void setDataDir(String dir) {
		set("dataDir", dir);
	}

	public boolean isDataDirFixed() {
		return fixed("dataDir");
	}

	/** The data folder the project works in, as the settings dialog shows it and saves it with {@link #setDataDir}. */
	public Path getDataPath(Project2 project) {
		return getDataDir();
	}

	public Path getBackupDir() {
		return dir("backupDir", getBaseDirectory().resolve("backup"));
	}

	public void setBackupDir(String dir) {
		set("backupDir", dir);
	}

	public boolean isBackupDirFixed() {
		return fixed("backupDir");
	}

	public Path getBindingsDir() {
		return dir("bindingsDir", getBaseDirectory().resolve("bindings"));
	}

	public void setBindingsDir(String dir) {
		set("bindingsDir", dir);
	}

	public boolean isBindingsDirFixed() {
		return fixed("bindingsDir");
	}

	public String getBindingsPath() {
		return value("bindingsPath", "");
	}

	public void setBindingsPath(String path) {
		set("bindingsPath", path);
	}

	public boolean isBindingsPathFixed() {
		return fixed("bindingsPath");
	}

	public boolean isBindingsEnabled() {
		return Boolean.parseBoolean(value("bindingsEnabled", "false"));
	}

	public void setBindingsEnabled(String enabled) {
		set("bindingsEnabled", enabled);
	}

	public String getRootPath() {
		return value("rootDir", getBaseDirectory().toString());
	}

	public void setRootDir(String dir) {
		set("rootDir", dir);
	}

	public boolean isSharingEnabled() {
		return Boolean.parseBoolean(value("sharing", "false"));
	}

	public void setSharingEnabled(String enabled) {
		set("sharing", enabled);
	}

	public String getLastDir() {
		return value("lastDir", "");
	}

	public void setLastDir(String dir) {
		set("lastDir", dir);
	}

	public Path getDefaultDir() {
		String last = getLastDir();
		return last.isEmpty() ? getDataDir() : Paths.get(last);
	}

	public String getVaultPath() {
		return value("vault", getSettingsDir().resolve("vault").toString());
	}

	public Path getLicenseDirectory() {
		return dir("licenseDir", getSettingsDir().resolve("licence"));
	}

	public String getLicenseBaseName() {
		return sanitize(getAppName());
	}

	public String getLicenseCachePath() {
		return getLicenseDirectory().resolve(getLicenseBaseName()).toString();
	}

	public Path getLockFile(boolean create) {
		// For example, the name "My App" gives My_App.lock in the settings folder.
		Path lock = getSettingsDir().resolve(sanitize(getName()) + ".lock");
		if (create)
			try {
				Files.createDirectories(lock.getParent());
				// An existing file is kept as it is.
				if (!Files.exists(lock))
					Files.createFile(lock);
			} catch (IOException e) {
				Log.LOGGER.warn(e.toString());
			}
		return lock;
	}

	/** A folder a start cannot do without, as configured; null when none is set. */
	public Path getRequiredPath() {
		// Null when not set, so callers must check for null before using the path.
		return dir("requiredPath", null);
	}

	public String getRequiredPathTitle() {
		return getDisplayName();
	}

	public String getRequiredPathMessage() {
		return getRequiredPath().toString();
	}

	public String getInstallFileName() {
		return sanitize(getName()) + ".jar";
	}

	public String getTransferDir(InstallRecord record) {
		return getBaseDirectory().resolve("transfer").resolve(getInstanceName(record)).toString();
	}

	public void registerPath(Path path, String name) {
		// Null arguments are ignored. Registering a name again replaces its path but keeps the
		// first insertion order.
		if (path != null && name != null)
			registeredPaths.put(name, path);
	}

	public Path getRegisteredPath(String name) {
		return registeredPaths.get(name);
	}

	public Path getAppDirectory(InstallRecord record, boolean create) {
		Path dir = record == null ? Paths.get(getInstallDir()) : record.getInstallPath();
		if (create)
			try {
				Files.createDirectories(dir);
			} catch (IOException e) {
				Log.LOGGER.warn(e.toString());
			}
		return dir;
	}

	public Path getProjectDir(InstallRecord record, boolean create) {
		Path dir = getProjectDirectory(record);
		if (create)
			try {
				Files.createDirectories(dir);
			} catch (IOException e) {
				Log.LOGGER.warn(e.toString());
			}
		return dir;
	}

	public Path getProjectDirectory(Project2 project) {
		return project == null ? getDataDir() : getDataDir().resolve(sanitize(project.getName()));
	}

	public Path getDefaultDirectory(Project2 project, boolean create) {
		// With a project, this is a folder named after it inside the folder that getProjectDir
		// gives for no record.
		return project == null ? getDefaultDir() : getProjectDir(null, create).resolve(sanitize(project.getName()));
	}

	public Path getInstanceDir(InstallRecord record) {
		return getProfileDir().resolve(getInstanceName(record));
	}

	public Path resolveProjectPath(InstallRecord record, boolean create, String path) {
		// A null or empty path means the instance's own folder under profiles.
		Path p = path == null || path.isEmpty() ? getInstanceDir(record) : Paths.get(path);
		if (create)
			try {
				Files.createDirectories(p);
			} catch (IOException e) {
				Log.LOGGER.warn(e.toString());
			}
		return p;
	}

	/** The settings folder of the project. */
	public Path resolvePath(Project2 project) {
		return getSettingsDir().resolve(project == null ? "default" : sanitize(project.getName()));
	}

	/** The settings folder of the project; the one stored for it, when asked and there is one. */
	public Path resolvePath(Project2 project, boolean stored) {
		return stored ? pathFor(project) : resolvePath(project);
	}

	public Path pathFor(Project2 project) {
		// The key is "path." plus the sanitized name, or just "path." for no project, while
		// resolvePath uses a "default" folder in that case.
		String stored = props.getProperty("path." + (project == null ? "" : sanitize(project.getName())));
		return stored != null ? Paths.get(stored) : resolvePath(project);
	}

	/** The sharing root, as the settings dialog shows it for the project and saves it with {@link #setRootDir}. */
	public String getPathFor(Project2 project) {
		return getRootPath();
	}

	/** Remembers the chosen option as the project's path and writes the settings. */
	public void save(Project2 project) {
		set("path." + (project == null ? "" : sanitize(project.getName())), option.isEmpty() ? null : option);
		// An empty option clears the stored path, so pathFor goes back to resolvePath. The file is
		// written at once unless persistence is off.
		save();
	}

	public Path getRelativeDir(Project2 project, boolean absolute) {
		Path p = pathFor(project);
		if (absolute)
			return p.toAbsolutePath();
		try {
			// relativize throws when the two paths cannot be related, for example one absolute and
			// one relative; the path is then returned as it is.
			return getBaseDirectory().relativize(p);
		} catch (IllegalArgumentException e) {
			return p;
		}
	}

	// ---- scale options and the document date ----

	private static final ScaleOptions scaleOptions = new ScaleOptions();

	/** The scale settings shared by the profile and step panels. */
	public static ScaleOptions getScaleOptions() {
		// A single static instance shared by every context.
		return scaleOptions;
	}

	/** Keeps the date of the document being written, as the user's settings show it. */
	public void setDocumentDate(String date) {
		set("documentDate", date);
	}

	public String getDocumentDate() {
		return value("documentDate", "");
	}

	private Instance environment;

	/** The installed instance the application runs as: the one set, else the store's instance of this profile. */
	public Instance getEnvironment() {
		// A null result is not kept, so later calls look again. A found instance stays until
		// setEnvironment.
		if (environment == null && getProfileStore() != null)
			environment = getProfileStore().find(getProfileId(), null);
		return environment;
	}

	public void setEnvironment(Instance instance) {
		this.environment = instance;
	}

	/** The function's value for the current context; the default without a context or a value. */
	public static <T> T resolve(java.util.function.Function<AppContext2, T> function, T defaultValue) {
		AppContext2 c = getInstance();
		// getInstance never returns null, so a null result only comes from the function and gives
		// the default.
		T v = c == null ? null : function.apply(c);
		return v != null ? v : defaultValue;
	}

	/** The component that has the keyboard focus, or null. */
	public java.awt.Component focusedComponent() {
		// Null when no component of this application has the focus.
		return java.awt.KeyboardFocusManager.getCurrentKeyboardFocusManager().getFocusOwner();
	}
}
