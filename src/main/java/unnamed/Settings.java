package unnamed;

import java.io.File;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The settings record of a project or an installation: where it lives (its base path and the
 * client configuration it was read with), what it describes (identifier, version, title, label
 * and the other manifest values) and free named properties. {@link InstallRecord} extends it with
 * the installation's own behaviour; the hooks here do what a record without installation data can.
 */
public class Settings extends Project2 implements app.image.Fetcher<Path> {

	/**
	 * Records are keyed by absolute, normalized path, so different spellings of one file share an
	 * entry. A later record for the same path replaces the earlier one, and entries are never
	 * removed here.
	 */
	private static final Map<Path, Settings> loaded = new ConcurrentHashMap<>();

	protected boolean persisted;

	private final String clientConfigPath;
	private final Map<String, Object> properties = new LinkedHashMap<>();
	private final Map<String, String> special = new LinkedHashMap<>();
	/**
	 * The id is new for every instance, even for two records of the same path.
	 */
	private final String id = UUID.randomUUID().toString();
	private Date updated = new Date();
	private boolean initialized, site, valid = true, flagged, protectedRecord, encrypted;
	private AccessMode accessMode;
	private Environment environment;
	/**
	 * These start empty, and their setters turn null into an empty string, so their getters never
	 * return null.
	 */
	private String serialized = "", identifier = "", kind = "", release = "", extra = "",
			vendor = "", product = "", icon = "", description = "", homepage = "", locale = "",
			category = "", checksum = "", edition = "", tag = "", dateText = "",
			instanceId = "", buildNumber = "", expectedProductName = "", machineId = "";

	public Settings(String clientConfigPath, Path path, boolean persistent) {
		this.clientConfigPath = clientConfigPath == null ? "" : clientConfigPath;
		this.basePath = path;
		this.persisted = persistent;
		// Only records with a path are registered, so records made by the no-argument constructor
		// are never returned by find.
		if (path != null)
			loaded.put(path.toAbsolutePath().normalize(), this);
	}

	private Daf.Importer importer;

	/** What takes the entries of embedded archives into their documents; null to add them to the groups. */
	public Daf.Importer getImporter() {
		return importer;
	}

	public void setImporter(Daf.Importer importer) {
		this.importer = importer;
	}

	public Settings() {
		this("", null, false);
	}

	private final PropertyHolder2<Boolean> dialogMode = new PropertyHolder2<>(Boolean.FALSE);

	/** Whether panels open as dialogs instead of docked; listeners hear each change. */
	public PropertyHolder2<Boolean> getDialogMode() {
		return dialogMode;
	}

	/** The record loaded for the path, if it is of the type asked for; the key must match the record's base path. */
	public static <T extends Settings> T find(Path path, Class<T> type, Object key) {
		if (path == null)
			return null;
		// The path is normalized as the constructor does, so a relative path finds the record of
		// its absolute form.
		Settings s = loaded.get(path.toAbsolutePath().normalize());
		// isInstance is false for null, so an unknown path and a record of another type both give
		// null.
		if (!type.isInstance(s))
			return null;
		// The key is checked only when it is a Path, and it must equal the stored base path as
		// given, without normalizing. Any other key is ignored.
		if (key instanceof Path && s.basePath != null && !s.basePath.equals(key))
			return null;
		return type.cast(s);
	}

	/** The counters registered for progress and error counting (see {@link SettingsRegistry}). */
	public static Counter[] getCounters() {
		return SettingsRegistry.getCounters();
	}

	// ---- named properties ----

	public void setProperty(String key, Object value) {
		// A null value removes the entry, so getProperty cannot tell a removed property from one
		// never set. The update time changes in both cases.
		if (value == null)
			properties.remove(key);
		else
			properties.put(key, value);
		updated = new Date();
	}

	public Object getProperty(String key) {
		return properties.get(key);
	}

	public Object get(String key) {
		return properties.get(key);
	}

	/** The value of the property the key names. */
	public Object getValue(Key key) {
		// The lookup uses the key's name, so it reads the same entries as getProperty.
		return key == null ? null : properties.get(key.name());
	}

	/** The width and height in pixels of the image file (read from its header), null when it cannot be read. */
	public java.awt.Dimension sizeOf(Path file) {
		if (file == null || !Files.isRegularFile(file))
			return null;
		try (javax.imageio.stream.ImageInputStream in = javax.imageio.ImageIO.createImageInputStream(file.toFile())) {
			// createImageInputStream returns null when no stream fits the file, and that case is
			// treated as unreadable.
			java.util.Iterator<javax.imageio.ImageReader> readers = in == null ? null : javax.imageio.ImageIO.getImageReaders(in);
			if (readers == null || !readers.hasNext())
				return null;
			// Only the first matching reader is tried, and only image 0 is measured.
			javax.imageio.ImageReader reader = readers.next();
			try {
				reader.setInput(in);
				return new java.awt.Dimension(reader.getWidth(0), reader.getHeight(0));
			} finally {
				// The reader is released whether or not the size could be read.
				reader.dispose();
			}
		} catch (java.io.IOException e) {
			return null;
		}
	}

	/** Reads an image path of the project: a relative one from the base directory. */
	@Override
	public app.image.AbstractImageSource fetch(app.image.ResourceCache cache, app.image.ImageSource2<Path> locator, Object... options) {
		Path model = locator.getModel();
		// A relative path resolves against getBaseDirectory, which is the working directory when
		// there is no base path.
		Path at = model.isAbsolute() ? model : getBaseDirectory().resolve(model);
		return app.image.SourceKind.GENERIC.fetch(cache, new app.image.ImageSource2<>(app.image.SourceKind.GENERIC, at), options);
	}

	/** The image of the tile from the image cache (the copy beside the project when backup is asked). */
	public app.image.ImageSource createSource(ImageTile tile, boolean backup) {
		return app.image.ResourceCache.registry.getOrCreate(app.image.ImageRequest.of(tile.resolveSource(backup)));
	}

	/** The world point of the record's project coordinates (with or without its offset). */
	public app.math.PointD3 createPoint(double x, double y, double z, boolean translate) {
		return fromCoords(x, y, z, translate);
	}

	public String getString(String key) {
		Object v = properties.get(key);
		// An absent property gives an empty string, never null.
		return v == null ? "" : v.toString();
	}

	public Map<String, Object> getProperties() {
		// This is the live map, so changes made through it do not update the change time.
		return properties;
	}

	// ---- where the record lives ----

	public String getClientConfigPath() {
		return clientConfigPath;
	}

	public Path getProjectPath() {
		return basePath;
	}

	/** The file the record is kept in. */
	public File getWorkingFile() {
		return basePath == null ? new File("") : basePath.toFile();
	}

	/** Where the record's sources are read from: its "source" property, else its folder. */
	public String getSourceFolder() {
		Object v = properties.get("source");
		// Any non-null value counts, even one whose text is empty.
		return v != null ? v.toString() : getBaseDirectory().toString();
	}

	/** Where the record's results are written to: its "target" property, else its data folder. */
	public String getTargetFolder() {
		Object v = properties.get("target");
		return v != null ? v.toString() : getDataPath().toString();
	}

	public String getSurveyName() {
		return getName();
	}

	public String getSurveyCode() {
		return getIdentifier();
	}

	/** The alternative worked on, with the active group of the project as its archive; null without one. */
	public Alternative2 getAlternative() {
		ConfigProvider provider = getConfigProvider();
		// A missing provider, or no selected archive, gives null.
		Archive archive = provider != null ? provider.select(false) : null;
		return archive != null ? new Alternative2(archive) : null;
	}

	public ConfigProvider getRegistry() {
		return getConfigProvider();
	}

	/** Where the item is, in this record's project coordinates. */
	public app.math.PointD3 originFor(Item2 item) {
		return item == null ? null : Project2.pointFromWorld(item.getWorldPoint(), this);
	}

	public Path getBasePath() {
		return basePath;
	}

	public Path getBaseDirectory() {
		if (basePath == null)
			return Paths.get("").toAbsolutePath();
		// A directory is its own base, while a file, or a path that does not exist yet, gives its
		// parent. For example, /p/site.cfg gives /p. A path with no parent is returned as is.
		return Files.isDirectory(basePath) || basePath.getParent() == null ? basePath : basePath.getParent();
	}

	public String getFolderPath() {
		return getBaseDirectory().toString();
	}

	public Path getInstallPath() {
		return getBaseDirectory();
	}

	public String getInstallLocation() {
		return getInstallPath().toString();
	}

	/** Where the record keeps its data: the "data" folder beside it. */
	public Path getDataPath() {
		// For example, a record at /p/site.cfg keeps its data in /p/data.
		return getBaseDirectory().resolve("data");
	}

	public Path getDefaultDirectory() {
		return getBaseDirectory();
	}

	public Path getSaveDirectory() {
		return getDataPath();
	}

	public long getFreeSpace() {
		File dir = getBaseDirectory().toFile();
		// A missing folder reports 0, the same as a full disk.
		return dir.exists() ? dir.getUsableSpace() : 0L;
	}

	public boolean isSite() {
		return site;
	}

	public void setSite(boolean site) {
		this.site = site;
	}

	public boolean isPersisted() {
		return persisted;
	}

	public String getSource(boolean orPath) {
		// The base path replaces a null source only when orPath is true and there is a base path;
		// otherwise null can be returned.
		return source == null && orPath && basePath != null ? basePath.toString() : source;
	}

	/** The index loaded in the session for these settings with the label; an empty name gives the first one. */
	public AbstractIndex findSource(String name) {
		for (AbstractIndex index : Session2.getIndexes())
			if (index.getQuery() == this && (name == null || name.isEmpty() || name.equals(index.getLabel())))
				return index;
		return null;
	}

	// ---- what the record describes ----

	public String getId() {
		return id;
	}

	public Date getUpdated() {
		return updated;
	}

	public Date getDate() {
		return updated;
	}

	public String getSerialized() {
		return serialized;
	}

	public void setSerialized(String serialized) {
		this.serialized = serialized == null ? "" : serialized;
	}

	public String getIdentifier() {
		return identifier;
	}

	public void setIdentifier(String identifier) {
		this.identifier = Objects.toString(identifier, "");
	}

	public String getKind() {
		return kind;
	}

	public void setKind(String kind) {
		this.kind = Objects.toString(kind, "");
	}

	public String getType() {
		return kind;
	}

	@Override
	public String getName() {
		String n = super.getName();
		// An empty name from the superclass falls back to the identifier.
		return n.isEmpty() ? identifier : n;
	}

	public String getRelease() {
		return release;
	}

	public void setRelease(String release) {
		this.release = Objects.toString(release, "");
	}

	public String getExtra() {
		return extra;
	}

	public void setExtra(String extra) {
		this.extra = Objects.toString(extra, "");
	}

	public String getVendor() {
		return vendor;
	}

	public void setVendor(String vendor) {
		this.vendor = Objects.toString(vendor, "");
	}

	public String getProduct() {
		return product;
	}

	public void setProduct(String product) {
		this.product = Objects.toString(product, "");
	}

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = Objects.toString(icon, "");
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = Objects.toString(description, "");
	}

	public String getHomepage() {
		return homepage;
	}

	public void setHomepage(String homepage) {
		this.homepage = Objects.toString(homepage, "");
	}

	public String getLocale() {
		return locale;
	}

	public void setLocale(String locale) {
		this.locale = Objects.toString(locale, "");
	}

	public String getCategory() {
		return category;
	}

	public void setCategory(String category) {
		this.category = Objects.toString(category, "");
	}

	public String getChecksum() {
		return checksum;
	}

	public void setChecksum(String checksum) {
		this.checksum = Objects.toString(checksum, "");
	}

	public String getEdition() {
		return edition;
	}

	public void setEdition(String edition) {
		this.edition = Objects.toString(edition, "");
	}

	public String getTag() {
		return tag;
	}

	public void setTag(String tag) {
		this.tag = Objects.toString(tag, "");
	}

	public String getDateText() {
		return dateText;
	}

	public void setDateText(String dateText) {
		this.dateText = Objects.toString(dateText, "");
	}

	// what the manifest of an installation tells of its package
	private String platform = "", architecture = "", minVersion = "", maxVersion = "", dependencies = "",
			publisher = "", copyright = "";
	private Date releaseDate;

	public String getPlatform() {
		return platform;
	}

	public void setPlatform(String platform) {
		this.platform = Objects.toString(platform, "");
	}

	public String getArchitecture() {
		return architecture;
	}

	public void setArchitecture(String architecture) {
		this.architecture = Objects.toString(architecture, "");
	}

	public String getMinVersion() {
		return minVersion;
	}

	public void setMinVersion(String minVersion) {
		this.minVersion = Objects.toString(minVersion, "");
	}

	public String getMaxVersion() {
		return maxVersion;
	}

	public void setMaxVersion(String maxVersion) {
		this.maxVersion = Objects.toString(maxVersion, "");
	}

	public String getDependencies() {
		return dependencies;
	}

	public void setDependencies(String dependencies) {
		this.dependencies = Objects.toString(dependencies, "");
	}

	public String getPublisher() {
		return publisher;
	}

	public void setPublisher(String publisher) {
		this.publisher = Objects.toString(publisher, "");
	}

	public String getCopyright() {
		return copyright;
	}

	public void setCopyright(String copyright) {
		this.copyright = Objects.toString(copyright, "");
	}

	public Date getReleaseDate() {
		return releaseDate;
	}

	public void setReleaseDate(Date releaseDate) {
		this.releaseDate = releaseDate;
	}

	/** The source a record of the given kind falls back on: its own folder, else the kind's name. */
	public String getDefaultSource(SourceType type) {
		return basePath != null ? basePath.toString() : type.name().toLowerCase(java.util.Locale.ROOT);
	}

	public String getInstanceId() {
		return instanceId;
	}

	/** The id of the instance this record was last run as. */
	public void setInstanceId(String instanceId) {
		this.instanceId = Objects.toString(instanceId, "");
	}

	public String getBuildNumber() {
		return buildNumber;
	}

	public void setBuildNumber(String buildNumber) {
		this.buildNumber = Objects.toString(buildNumber, "");
	}

	public String getExpectedProductName() {
		// An empty expected name falls back to the product.
		return expectedProductName.isEmpty() ? product : expectedProductName;
	}

	public void setExpectedProductName(String name) {
		this.expectedProductName = Objects.toString(name, "");
	}

	public String getMachineId() {
		return machineId;
	}

	public void setMachineId(String machineId) {
		this.machineId = Objects.toString(machineId, "");
	}

	public String getUser() {
		return System.getProperty("user.name", "");
	}

	public String getHostName() {
		try {
			// The local host lookup can go through name resolution. When the host cannot be
			// resolved, the result is an empty string.
			return InetAddress.getLocalHost().getHostName();
		} catch (UnknownHostException e) {
			return "";
		}
	}

	/** The flags of the record as text: protected, encrypted, site; with names (true) or as 0/1 digits. */
	public String getFlagText(boolean named) {
		if (!named)
			return (protectedRecord ? "1" : "0") + (encrypted ? "1" : "0") + (site ? "1" : "0");
		return "protected=" + protectedRecord + ", encrypted=" + encrypted + ", site=" + site;
	}

	public String getState() {
		// Until it is initialized, a record reads "new" even when its base path exists.
		return !initialized ? "new" : isInstalled() ? "installed" : "initialized";
	}

	public boolean isValid() {
		return valid;
	}

	public void setValid(boolean valid) {
		this.valid = valid;
	}

	public boolean isFlagged() {
		return flagged;
	}

	public void setFlagged(boolean flagged) {
		this.flagged = flagged;
	}

	public boolean isProtected() {
		return protectedRecord;
	}

	public void setProtected(boolean value) {
		this.protectedRecord = value;
	}

	public boolean isEncrypted() {
		return encrypted;
	}

	public void setEncrypted(boolean value) {
		this.encrypted = value;
	}

	public Environment getEnvironment() {
		return environment;
	}

	public void setEnvironment(Environment environment) {
		this.environment = environment;
	}

	// ---- hooks that an installation record overrides ----

	public boolean isInitialized() {
		return initialized;
	}

	public void setInitialized(boolean initialized) {
		this.initialized = initialized;
	}

	/** Whether the record's data is on disk: its base path exists. */
	public boolean isInstalled() {
		return basePath != null && Files.exists(basePath);
	}

	/** The stream through which the record's data is read; plain records store it as is. */
	public InputStream decorateStream(InputStream in) throws Exception {
		return in;
	}

	public boolean initialize(BackgroundTask task) {
		// The base record has nothing to prepare, so it only sets the flag and always reports
		// success.
		initialized = true;
		return true;
	}

	public void ensureLoaded(boolean importItemCategories, boolean applyEntryChanges, boolean extendUsage,
			BackgroundTask task, int originSection) {
		// Initialization runs only while the flag is unset; the other arguments are not used here.
		if (!initialized)
			initialize(task);
	}

	/** Replaces each ${name} in the text by the special property of that name. */
	public String expandTokens(String text) {
		if (text == null)
			return null;
		String result = text;
		// Names are replaced in insertion order as plain text. With {a="x"}, "${a}/${b}" becomes
		// "x/${b}", because unknown names are left in place.
		for (Map.Entry<String, String> e : special.entrySet())
			result = result.replace("${" + e.getKey() + "}", e.getValue());
		return result;
	}

	public String resolveSpecial(String variableName) {
		return special.get(variableName);
	}

	public void setSpecialProperty(String key, String value) {
		if (value == null)
			special.remove(key);
		else
			special.put(key, value);
	}

	public AccessMode getAccessMode() {
		if (accessMode != null)
			return accessMode;
		// An explicit mode wins, and setting null returns to the derived one: persisted records
		// are enabled, others read-only.
		return persisted ? AccessMode.ENABLED : AccessMode.READ_ONLY;
	}

	public void setAccessMode(AccessMode mode) {
		this.accessMode = mode;
	}

	/** The record's title with its description, as the about box shows them. */
	public Detail getSummary() {
		return new Detail(getTitle(), getDescription());
	}

	/**
	 * The page as a part of a site's tree of the given structure: in the group structure the page as
	 * a level group of its own (its calibrations under its title); null for an inactive page and in
	 * the site structure, where the site groups the levels of all its pages.
	 */
	public LayerGroup export(StructureKind kind) {
		if (kind != StructureKind.GROUP_STRUCTURE || !isActive())
			return null;
		// The group gets a one-element, modifiable list holding this record.
		return new LevelGroup(getTitle(), new java.util.ArrayList<>(java.util.List.of(this)));
	}

	/** The workspace of the user interface (made when there is none), where the record's group is worked on. */
	public AppContext4 getWorkspace() {
		return AppContext4.getInstance(true);
	}

	/** The view in front of the user interface, to pick in; null without one. */
	public AudioDevice getViewer() {
		AppContext3 ui = AppContext3.getInstance();
		return ui != null ? ui.getView() : null;
	}

	/** What tracks the record's changes: its data context, made on first use. */
	public Context2 getChangeTracker() {
		// The context is made once and kept for later calls.
		if (getContext() == null)
			setContext(new Context2(this));
		return getContext();
	}

	public boolean installDefault() {
		return false;
	}

	public boolean tryLoad(AppContext context) {
		return isInstalled();
	}

	protected void onEntryStart(EntryOwner owner, Archive target) {
		Log.LOGGER.debug("entry start: " + owner);
	}

	protected void onEntryLoad(EntryOwner owner, Archive target) {
		updated = new Date();
	}

	public void refreshEntries() {
		updated = new Date();
	}

	public void onRefresh() {
		updated = new Date();
	}

	public boolean validateMyp() {
		return valid;
	}

	// ---- the content of the project ----

	private ComboItem defaultUnit;

	/** The registry the project's nodes are added through. */
	public ConfigProvider getProvider() {
		return getConfigProvider();
	}

	public ConfigProvider getInserter() {
		return getConfigProvider();
	}

	public ConfigProvider getStore() {
		return getConfigProvider();
	}

	public ConfigProvider getGroups() {
		return getConfigProvider();
	}

	/** The unit lengths are shown in unless chosen otherwise. */
	public ComboItem getDefaultUnit() {
		return defaultUnit;
	}

	public void setDefaultUnit(ComboItem unit) {
		this.defaultUnit = unit;
	}

	/** A world point in the coordinates of the unit choice (the project's own when the choice has no frame). */
	public app.math.PointD3 convertPoint(double x, double y, double z, LeafItem unit) {
		app.math.Matrix4Store toUnit = TransformUtils.frameOf(unit, this);
		// The matrix is inverted in place before use. The point is a new object, so the caller's
		// coordinates are not touched.
		toUnit.invert();
		app.math.PointD3 p = new app.math.PointD3(x, y, z);
		toUnit.transform(p);
		return p;
	}

	/** A copy of the transform of the project into the world. */
	public app.math.Matrix4Store copyState(boolean toWorld) {
		return new app.math.Matrix4Store(Project2.createMatrix(this, toWorld));
	}

	/** The registry layers of the project are added through. */
	public ConfigProvider getLayers() {
		return getConfigProvider();
	}

	/** The group of the project being worked in, made when there is none. */
	public Archive getArchive() {
		return getConfigProvider().getArchive(true);
	}

	public Archive getActive() {
		return getArchive();
	}
}
