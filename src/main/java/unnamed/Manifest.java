package unnamed;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.Properties;

/**
 * The manifest of an installation: a properties file in the installation folder describing the product
 * installed. Values that are not in the file read as empty texts. Besides the stored values, a manifest
 * has cache values worked out when it is read (the folder and file it came from).
 */
public class Manifest {

    static final String FILE_NAME = "manifest.properties";
    /**
     * A site installation keeps its manifest under this other name in the same folder.
     */
    static final String SITE_FILE_NAME = "site-manifest.properties";

    private final File folder;
    private final boolean site;
    private final ConfigStore<Object, Object> properties = new ConfigStore<>();
    private final ConfigStore<Object, Object> cacheProperties = new ConfigStore<>();
    private boolean loaded;

    /**
     * @param folder the installation folder
     * @param load   whether to read the manifest that is there now
     * @param site   whether the installation is shared by a site
     */
    public Manifest(File folder, boolean load, boolean site) {
        this.folder = folder;
        this.site = site;
        // The cache values are worked out whether or not the file is read.
        if (load) reload();
        refresh();
    }

    /** The manifest file; null for a manifest to read that is not there. */
    public File getFile() {
        File file = new File(folder, site ? SITE_FILE_NAME : FILE_NAME);
        // After a read or a write this is the file even if it is gone since; otherwise only when
        // it exists.
        return loaded || file.exists() ? file : null;
    }

    /** Reads the manifest file again; a missing or unreadable file leaves no values. */
    public void reload() {
        // Cleared first, so a missing or failing file leaves no old values; loaded stays false
        // until a read succeeds.
        properties.clear();
        loaded = false;
        Properties read = new Properties();
        File file = new File(folder, site ? SITE_FILE_NAME : FILE_NAME);
        // A missing file, or a folder of that name, gives no values and logs nothing.
        if (!file.isFile()) return;
        try (InputStream in = Files.newInputStream(file.toPath())) {
            // The values are taken over only after the whole file loads, so a failing read leaves
            // none.
            read.load(in);
            read.forEach(properties::set);
            loaded = true;
        } catch (IOException e) {
            Log.LOGGER.error(file + ": " + Log.traceOf(e));
        }
    }

    /** Works the cache values out again. */
    public void refresh() {
        cacheProperties.clear();
        // Without a folder there are no cache values.
        if (folder != null) {
            cacheProperties.set("INSTALL_DIR", folder.getAbsolutePath());
            cacheProperties.set("INSTALL_NAME", folder.getName());
        }
    }

    public ConfigStore<Object, Object> getProperties() {
        return properties;
    }

    public ConfigStore<Object, Object> getCacheProperties() {
        return cacheProperties;
    }

    private String get(String key) {
        return properties.getString(key, "");
    }

    public String getSource() { return get("source"); }
    public String getIdentifier() { return get("identifier"); }
    public String getVersion() { return get("version"); }
    public String getVendor() { return get("vendor"); }
    public String getProduct() { return get("product"); }
    public String getIcon() { return get("icon"); }
    public String getDescription() { return get("description"); }
    public String getHomepage() { return get("homepage"); }
    public String getLocale() { return get("locale"); }
    public String getTitle() { return get("title"); }
    public String getRelease() { return get("release"); }
    public String getLabel() { return get("label"); }
    public String getCategory() { return get("category"); }
    public String getExtra() { return get("extra"); }
    public String getAuthor() { return get("author"); }
    public String getChecksum() { return get("checksum"); }
    public String getEdition() { return get("edition"); }
    public String getPlatform() { return get("platform"); }
    public String getArchitecture() { return get("architecture"); }
    public String getMinVersion() { return get("minVersion"); }
    public String getMaxVersion() { return get("maxVersion"); }
    public String getDependencies() { return get("dependencies"); }
    public String getPublisher() { return get("publisher"); }
    public String getCopyright() { return get("copyright"); }
    public String getReleaseDate() { return get("releaseDate"); }
    public String getTag() { return get("tag"); }
    public String getDateText() { return get("date"); }
    public String getLaunchFile() { return get("launchFile"); }

    /**
     * The environment the installation was set up for: its validation mode ("validation", none when
     * empty) and the machines it may run on ("machines", separated by commas; any machine when empty).
     */
    public Environment getEnvironment() {
        // Both are trimmed first; e.g. machines " a, b ,c " gives [a, b, c].
        String mode = get("validation").trim(), machines = get("machines").trim();
        return new Environment(mode.isEmpty() ? null : mode,
                machines.isEmpty() ? null : java.util.Arrays.asList(machines.split("\\s*,\\s*")), null);
    }

    public boolean isInitialized() {
        // Only "true", in any case, counts; an empty value reads as false.
        return Boolean.parseBoolean(get("initialized"));
    }

    public void setLaunchFile(String launchFile) {
        properties.set("launchFile", launchFile);
    }

    /** Writes the record's description to the manifest file in the folder (made when missing). */
    public boolean write(InstallRecord record, File targetFolder, InstallTarget target) {
        // Values are put over the ones in memory: keys the record doesn't set, such as "version"
        // or "launchFile", are written as they were read.
        put("identifier", record.getIdentifier());
        put("vendor", record.getVendor());
        put("product", record.getProduct());
        put("icon", record.getIcon());
        put("description", record.getDescription());
        put("homepage", record.getHomepage());
        put("locale", record.getLocale());
        put("title", record.getTitle());
        put("release", record.getRelease());
        put("category", record.getCategory());
        put("extra", record.getExtra());
        put("checksum", record.getChecksum());
        put("edition", record.getEdition());
        put("tag", record.getTag());
        put("date", record.getDateText());
        // The source is taken with getSource(false).
        put("source", record.getSource(false));
        put("initialized", String.valueOf(record.isInitialized()));
        put("target", target.name());
        File file = new File(targetFolder, site ? SITE_FILE_NAME : FILE_NAME);
        try {
            // When making the folder or writing fails, false is returned, but the record's values
            // stay in memory.
            Files.createDirectories(targetFolder.toPath());
            Properties stored = new Properties();
            // Keys and values are turned to text, since stored properties hold text only.
            properties.entries().forEach(entry -> stored.setProperty(String.valueOf(entry.getKey()), String.valueOf(entry.getValue())));
            try (OutputStream out = Files.newOutputStream(file.toPath())) {
                stored.store(out, null);
            }
            loaded = true;
            return true;
        } catch (IOException e) {
            Log.LOGGER.error(file + ": " + Log.traceOf(e));
            return false;
        }
    }

    private void put(String key, String value) {
        // A null value is skipped, so any older value stays.
        if (value != null) properties.set(key, value);
    }
}
