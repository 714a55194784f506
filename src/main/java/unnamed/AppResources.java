package unnamed;

import java.io.File;
import java.nio.file.Path;
import java.util.List;
import java.util.Locale;

/**
 * A {@link FileExtension} given by its text, as {@code "xml"} or {@code ".xml"}.
 */
public class AppResources implements FileExtension {

    /** Extension that stands for any file */
    static final String ANY = "*";

    /** The kind of directories */
    public static final AppResources FOLDER = new AppResources(File.separator);
    /** An image kind that holds an alpha channel */
    public static final AppResources defaultAlpha = new AppResources("png");

    /** Lower-case extension, without dot */
    private final String extension;
    /** Set once {@link #shouldWarn()} has answered true */
    private boolean warned;

    public AppResources() {
        this("");
    }

    public AppResources(String extension) {
        String text = extension == null ? "" : extension.trim();
        // Trimmed, one leading dot dropped and lower-cased in the root locale, so " .XML " and
        // "xml" give the same kind on any default locale.
        this.extension = (text.startsWith(".") ? text.substring(1) : text).toLowerCase(Locale.ROOT);
    }

    public AppResources(File file) {
        this(file == null ? "" : extensionOf(file.getName()));
    }

    public AppResources(Path path) {
        this(path == null || path.getFileName() == null ? "" : extensionOf(path.getFileName().toString()));
    }

    @Override
    public String getExtension() {
        // FOLDER's stored text is the file separator, so it is kept out here and gives no
        // extension; other kinds get the dot back, "xml" giving ".xml".
        return this.extension.isEmpty() || this == FOLDER ? "" : "." + this.extension;
    }

    @Override
    public String getName() {
        return this.extension;
    }

    /**
     * @param file a file
     * @return if the file exists and is of this kind
     */
    public boolean isValid(File file) {
        // FOLDER takes directories only; any other kind needs a regular file that accepts passes.
        return !isMissing(file) && (this == FOLDER ? file.isDirectory() : file.isFile() && accepts(file));
    }

    /**
     * Tells once that files of this kind are worth a warning: files without an extension. Answers true again after
     * {@link #reset()}.
     *
     * @return if a warning should be given now
     */
    public synchronized boolean shouldWarn() {
        // Only kinds with an empty extension ever warn, and each only once until reset;
        // synchronized so two threads can't both get true.
        if (this.warned || !this.extension.isEmpty()) {
            return false;
        }
        this.warned = true;
        return true;
    }

    /** Lets {@link #shouldWarn()} warn again */
    public synchronized void reset() {
        this.warned = false;
    }

    /**
     * @param name a file name
     * @return the lower-case extension of the name, without dot; empty if it has none
     */
    static String extensionOf(String name) {
        String base = FileExtension.stripExtension(name);
        // The +1 skips the dot between base and extension: for "a.TXT" with base "a" this gives
        // "txt". A base as long as the name means there is no extension.
        return base.length() < name.length() ? name.substring(base.length() + 1).toLowerCase(Locale.ROOT) : "";
    }

    /** @return if no file is given or it does not exist */
    public static boolean isMissing(File file) {
        return file == null || !file.exists();
    }

    public static AppResources forFileName(String name) {
        // A null name gives the kind with no extension.
        return new AppResources(name == null ? "" : extensionOf(name));
    }

    public static AppResources forFile(File file) {
        return new AppResources(file);
    }

    public static AppResources format(Path path) {
        return new AppResources(path);
    }

    /**
     * @return {@link #FOLDER} for a directory, else the kind of the file
     */
    public static AppResources detectType(File file) {
        if (file != null && file.isDirectory()) {
            // Directories map to the shared FOLDER instance, which equals tells apart by identity.
            return FOLDER;
        }
        return forFile(file);
    }

    /**
     * @return the extensions of the kinds, without dots, as file filters take them
     */
    public static String[] toExtensions(List<AppResources> kinds) {
        // The names carry no dot; FOLDER gives the separator text.
        return kinds.stream().map(AppResources::getName).toArray(String[]::new);
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        // FOLDER equals only itself: a kind made from the separator text elsewhere is not FOLDER.
        // Any other FileExtension whose name matches, ignoring case, is equal.
        if (!(obj instanceof FileExtension) || (obj == FOLDER) != (this == FOLDER)) {
            return false;
        }
        return this.extension.equalsIgnoreCase(((FileExtension) obj).getName());
    }

    @Override
    public int hashCode() {
        // Agrees with equals for AppResources because the stored extension is already lower-case.
        return this.extension.hashCode();
    }

    @Override
    public String toString() {
        return getExtension();
    }
}
