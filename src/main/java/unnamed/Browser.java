package unnamed;

import java.awt.Desktop;
import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

/**
 * A link an object carries: a file path or a web address, kept as text with the
 * kind of target it names, and opened with the desktop's browser or file manager.
 */
public class Browser {

    private String text;
    private Class<?> type;

    public Browser() {
        // The default is an empty path link.
        this("", Path.class);
    }

    public Browser(Path path) {
        this(path == null ? "" : path.toString(), Path.class);
    }

    public Browser(String text, Class<?> type) {
        this(text, type, false);
    }

    /** @param normalize whether to trim the text and normalise the path or address it names */
    public Browser(String text, Class<?> type, boolean normalize) {
        this.text = text == null ? "" : text;
        this.type = type == null ? Path.class : type;
        if (normalize) {
            this.text = this.text.trim();
            // Only file links are normalised; addresses are only trimmed. Normalising drops "."
            // and ".." segments, e.g. "a/./b/../c" becomes "a/c".
            if (isFile() && !this.text.isEmpty()) {
                Path p = toPath();
                if (p != null) {
                    this.text = p.normalize().toString();
                }
            }
        }
    }

    public Class<?> getType() {
        return type;
    }

    public void setType(Class<?> type) {
        this.type = type == null ? Path.class : type;
    }

    public boolean isEmpty() {
        return text.isEmpty();
    }

    /** Whether the link names a file (not a web address). */
    public boolean isFile() {
        return Path.class.equals(type) || File.class.equals(type);
    }

    /** The linked path, or null when the link is no valid path. */
    public Path toPath() {
        if (text.isEmpty()) {
            return null;
        }
        try {
            // Text starting with "file:" is read as a URI, so escapes such as %20 are decoded. A
            // malformed path throws InvalidPathException, a kind of IllegalArgumentException.
            return text.startsWith("file:") ? Paths.get(new URI(text)) : Paths.get(text);
        } catch (URISyntaxException | IllegalArgumentException e) {
            return null;
        }
    }

    public Path getPath() {
        return toPath();
    }

    /** The linked address, or null when the link is no valid address. */
    public URI toUri() {
        if (isFile()) {
            Path p = toPath();
            // File links become file: URIs.
            return p == null ? null : p.toUri();
        }
        try {
            return new URI(text);
        } catch (URISyntaxException e) {
            return null;
        }
    }

    @Override
    public String toString() {
        return text;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Browser && ((Browser) o).text.equals(text) && ((Browser) o).type.equals(type);
    }

    @Override
    public int hashCode() {
        // Only the text is hashed. This stays consistent with equals, since equal links share
        // their text.
        return text.hashCode();
    }

    /** The linked path as text, made absolute when asked; null when the link is no valid path. */
    public String resolve(boolean absolute) {
        Path p = isFile() ? toPath() : null;
        if (p == null) {
            return null;
        }
        return (absolute ? p.toAbsolutePath() : p).toString();
    }

    /** Whether the link names a path (not an address) and is not empty. */
    public boolean isPresent() {
        return isFile() && !isEmpty();
    }

    /** Whether the linked path exists. */
    public boolean isExisting() {
        Path p = isFile() ? toPath() : null;
        return p != null && Files.exists(p);
    }

    /** Whether there is a link to show. */
    public static boolean isShown(Browser link) {
        return link != null && !link.isEmpty();
    }

    /** Whether the link names an existing file or a well-formed address. */
    public static boolean isValid(Browser link) {
        if (!isShown(link)) {
            return false;
        }
        if (link.isFile()) {
            Path p = link.toPath();
            return p != null && Files.exists(p);
        }
        return link.toUri() != null;
    }

    /** A link from text: a web address when it has a scheme (or {@code web} is set), else a path. */
    public static Browser resolve(String text, boolean web) {
        boolean address = web || (text != null && text.matches("^[a-zA-Z][a-zA-Z0-9+.-]+:.*") && !text.matches("^[a-zA-Z]:\\\\.*"));
        return new Browser(text, address ? URI.class : Path.class, true);
    }

    /** Opens a link, path, file or address with the desktop. */
    public static boolean open(Object target) {
        try {
            if (target instanceof Browser) {
                Browser link = (Browser) target;
                return link.isFile() ? open(link.toPath()) : open(link.toUri());
            }
            if (target instanceof Path) {
                // The desktop opens files, not paths.
                target = ((Path) target).toFile();
            }
            // An invalid link reaches here as null and gives false.
            if (!Desktop.isDesktopSupported() || target == null) {
                return false;
            }
            if (target instanceof File) {
                Desktop.getDesktop().open((File) target);
            } else if (target instanceof URI) {
                Desktop.getDesktop().browse((URI) target);
            } else {
                // Other objects go through their text as a path or address. The Browser built
                // there ends the recursion at a path or URI.
                return open(resolve(target.toString(), false));
            }
            return true;
        } catch (IOException | UnsupportedOperationException | IllegalArgumentException e) {
            Log.LOGGER.warn("cannot open " + target, e);
            return false;
        }
    }

    /** Opens the folder with the desktop's file manager. */
    public static boolean openFolder(Path folder) {
        // A file opens its parent folder. A path with no parent gives false.
        return folder != null && open(Files.isDirectory(folder) ? folder : folder.getParent());
    }
}
