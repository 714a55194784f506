package unnamed;

import java.awt.Toolkit;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;
import java.util.prefs.Preferences;

import javax.swing.JDialog;

/**
 * The application as a whole: its name, version and folders, the user and language it runs for,
 * named attributes set while starting, and the defaults the user saved for the 3D navigation.
 * {@link AppContext2} extends it with the launcher's paths and options.
 */
public class AppContext {

	/** Prefix of the application's own markup tags. */
	public static String prefix = "app";

	/**
	 * One preferences node for the whole package: language, persistence and navigation values are
	 * shared by every context and kept between runs.
	 */
	private static final Preferences prefs = Preferences.userNodeForPackage(AppContext.class);
	static volatile AppContext instance;
	private static volatile Session2 session;

	private final Map<String, Object> attributes = new ConcurrentHashMap<>();
	private String appName = "app", domain = "", owner = "", versionName = "", buildName = "", versionOverride = "";
	private String projectName = "";
	private Path basePath = Paths.get(System.getProperty("user.dir"));
	private JDialog dialog;
	private EntryOwner root;

	/**
	 * Only the first context made registers itself; a later one becomes the instance only through
	 * install().
	 */
	public AppContext() {
		if (instance == null)
			instance = this;
	}

	/**
	 * Makes a plain context only when none exists; a context made earlier, such as an AppContext2,
	 * stays the instance.
	 */
	public static AppContext getInstance() {
		if (instance == null)
			new AppContext();
		return instance;
	}

	public static AppContext current() {
		return getInstance();
	}

	public static AppContext instance() {
		return getInstance();
	}

	public static AppContext getDefault() {
		return getInstance();
	}

	/** Makes this the application's context. */
	public void install() {
		instance = this;
	}

	public static Optional<AppContext> findWindow() {
		// Empty when there is no context yet or when it has no dialog set.
		return Optional.ofNullable(instance).filter(c -> c.dialog != null);
	}

	public JDialog getDialog() {
		return dialog;
	}

	public void setDialog(JDialog dialog) {
		this.dialog = dialog;
	}

	// ---- the session and attributes of the run ----

	public static Session2 getSession() {
		return session;
	}

	public static void setSession(Session2 value) {
		session = value;
	}

	public void setAttribute(String key, Object value) {
		// A null value removes the key, because ConcurrentHashMap rejects null values.
		if (value == null)
			attributes.remove(key);
		else
			attributes.put(key, value);
	}

	public Object lookup(Object key) {
		// Keys are matched by their text, so any object whose toString equals a stored key finds
		// it; a null key gives null instead of an exception from the map.
		return key == null ? null : attributes.get(key.toString());
	}

	/** Tells the session that the application's state changed. */
	public void refresh() {
		// Read once into a local, so a setSession(null) from another thread between the test and
		// the call cannot cause a NullPointerException.
		Session2 s = session;
		if (s != null)
			s.refresh();
	}

	// ---- the application ----

	public String getAppName() {
		return appName;
	}

	public void setAppName(String name) {
		this.appName = name;
	}

	public String getDomain() {
		return domain;
	}

	public void setDomain(String domain) {
		// Null is stored as "", so the text getters never return null; the other setters below
		// follow the same rule.
		this.domain = domain == null ? "" : domain;
	}

	public String getOwner() {
		return owner;
	}

	public void setOwner(String owner) {
		this.owner = owner == null ? "" : owner;
	}

	public String getVersionName() {
		return versionName;
	}

	public String getBuildName() {
		return buildName;
	}

	public void setVersion(String versionName, String buildName) {
		this.versionName = versionName == null ? "" : versionName;
		this.buildName = buildName == null ? "" : buildName;
	}

	public String getDefaultVersion() {
		return versionName;
	}

	/** The version to write into documents: the override if one is set, else the application's. */
	public String getVersionOverride() {
		// An empty override counts as none: with override "" and version "2.1" this gives "2.1".
		return versionOverride.isEmpty() ? versionName : versionOverride;
	}

	public void setVersionOverride(String version) {
		this.versionOverride = version == null ? "" : version;
	}

	public static String defaultVersion() {
		return getInstance().getDefaultVersion();
	}

	public String getProjectName() {
		return projectName;
	}

	public void setProjectName(String name) {
		this.projectName = name == null ? "" : name;
	}

	// ---- folders and user ----

	public Path getBasePath() {
		return basePath;
	}

	public void setBasePath(Path path) {
		// A null path is ignored. Clearing root makes getRoot build the owner again for the new
		// base.
		if (path != null) {
			this.basePath = path;
			root = null;
		}
	}

	/** The owner of the application's own files (those under its base folder); made on first use. */
	public synchronized EntryOwner getRoot() {
		// The method is synchronized, so concurrent first calls make only one owner.
		if (root == null)
			root = new EntryOwner(basePath, Category2.NULL);
		return root;
	}

	/** Where the application keeps its data: a folder named after it in the user's home. */
	public Path getDataPath() {
		// With the application name "app", this is ~/.app.
		return Paths.get(System.getProperty("user.home"), "." + appName);
	}

	public Path getDefaultPath() {
		return getDataPath();
	}

	public String getWorkingPath() {
		return getWorkDir();
	}

	public String getHomeDir() {
		return basePath.toString();
	}

	/** The application's log file. */
	public Path getPath() {
		// With the application name "app", this is ~/.app/app.log.
		return getDataPath().resolve(appName + ".log");
	}

	public boolean shouldPersist() {
		// True when nothing was ever stored.
		return prefs.getBoolean("persist", true);
	}

	public void setPersistDefault(boolean persist) {
		prefs.putBoolean("persist", persist);
	}

	public String getWorkDir() {
		return System.getProperty("user.dir");
	}

	public String getUserName() {
		return System.getProperty("user.name", "");
	}

	public String getCurrentUser() {
		return getUserName();
	}

	public static String getOsName() {
		return System.getProperty("os.name", "");
	}

	public static Path normalizePath(Path path) {
		return path == null ? null : path.toAbsolutePath().normalize();
	}

	public static DateFormat getDateFormat() {
		// A new format on each call, because SimpleDateFormat must not be shared between threads.
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	}

	/** When the file was last changed, null if it cannot be read. */
	public static Date readDate(Path path) {
		try {
			return path == null ? null : new Date(Files.getLastModifiedTime(path).toMillis());
		} catch (IOException e) {
			Log.LOGGER.debug(e.toString());
			return null;
		}
	}

	/** Icon size for the screen: 16 pixels, 24 on screens above 120 dpi. */
	public static int getIconSize() {
		try {
			// Without a display, getScreenResolution throws HeadlessException, which falls back to
			// 16.
			return Toolkit.getDefaultToolkit().getScreenResolution() > 120 ? 24 : 16;
		} catch (java.awt.HeadlessException e) {
			return 16;
		}
	}

	// ---- language ----

	public static String getLanguage() {
		return prefs.get("language", "");
	}

	public static void setLanguage(String code) {
		// Null or empty removes the stored language but leaves the current locale as it is.
		if (code == null || code.isEmpty())
			prefs.remove("language");
		else {
			prefs.put("language", code);
			// '_' becomes '-' because forLanguageTag expects language tags with hyphens, so
			// "de_CH" is read as "de-CH".
			LocalizedText.setLocale(Locale.forLanguageTag(code.replace('_', '-')));
		}
	}

	// ---- saved navigation defaults ----

	public static void setStrength(double value) {
		prefs.putDouble("strength", value);
	}

	public static void setDetail(int value) {
		prefs.putInt("detail", value);
	}

	public static void setChannel(int value) {
		prefs.putInt("channel", value);
	}

	public static void setWidth(double value) {
		prefs.putDouble("width", value);
	}

	public static void setHeight(double value) {
		prefs.putDouble("height", value);
	}

	public static void setDepth(double value) {
		prefs.putDouble("depth", value);
	}

	public static void setOffset(double value) {
		prefs.putDouble("offset", value);
	}

	public static void setRadius(double value) {
		prefs.putDouble("radius", value);
	}

	/** Eye height above the ground for walking through the scene, in metres. */
	public static float getEyeHeight() {
		// Shares the "height" key with setHeight. The value is stored as a double and read as a
		// float, with 1.7 when none is stored.
		return (float) prefs.getDouble("height", 1.7);
	}

	public static double getDefaultScroll() {
		// Clamped to 0.001 to 40, so a stored 100 gives 40 and a stored 0 gives 0.001.
		return Math.max(.001, Math.min(40, prefs.getDouble("scroll", 1)));
	}

	public static double getDefaultSpeed() {
		// Clamped to 0.1 to 10, with 1 when nothing is stored.
		return Math.max(.1, Math.min(10, prefs.getDouble("speed", 1)));
	}

	/** The saved strength (speed factor) of turning the view. */
	public static double getDefaultStrength() {
		return prefs.getDouble("strength", 1);
	}

	public static int getDefaultSize() {
		// Reads the key written by setDetail; getDefaultCount reads the one written by setChannel.
		return prefs.getInt("detail", 1);
	}

	public static int getDefaultCount() {
		return prefs.getInt("channel", 1);
	}

	public static int getDefaultOffset() {
		// Stored as a double and truncated toward zero: 2.9 gives 2 and -1.5 gives -1.
		return (int) prefs.getDouble("offset", 0);
	}

	public static int getDefaultRatio() {
		return prefs.getInt("ratio", 1);
	}

	// ---- directories, render settings and the start page ----

	private final Map<PatchMode, RenderSettings> renderSettings = new ConcurrentHashMap<>();

	/** The directory the application works in. */
	public Path getBaseDirectory() {
		return basePath;
	}

	/** The render settings of the patch mode (the defaults of the mode until some are stored). */
	public RenderSettings getRenderSettings(PatchMode mode) {
		// Settings made from the mode are kept on first request, so later calls return the same
		// object and its changes persist.
		return renderSettings.computeIfAbsent(mode, RenderSettings::new);
	}

	/**
	 * Stores a copy, so later changes to the argument do not reach it. Null removes the entry, so
	 * the next get builds the mode's defaults again.
	 */
	public void setRenderSettings(PatchMode mode, RenderSettings settings) {
		if (settings == null)
			renderSettings.remove(mode);
		else
			renderSettings.put(mode, new RenderSettings(settings));
	}

	/** The directory the files of the project are resolved against (the base directory without one). */
	public Path getPathResolver(Project2 project) {
		// A null project, or one without a location, falls back to the base directory.
		Path p = project != null ? project.getLocation() : null;
		return p != null ? p : getBaseDirectory();
	}

	/** The parameter passed on to the pages shown in the web views, empty by default. */
	public String getPageParameter() {
		Object v = attributes.get("pageParameter");
		// Any stored value is turned into text.
		return v == null ? "" : v.toString();
	}
}
