/*
 * Wraps a file, a URI or a parent and child name as a File holding its absolute path, and logs
 * each path it makes.
 */
package unnamed;

import java.io.File;
import java.net.URI;

/** A file whose path is always absolute: relative names are taken from the working directory. */
public class AbsoluteFile extends File {

    private static final long serialVersionUID = 1L;

    public AbsoluteFile(File file) {
        super(file.getAbsolutePath());
        FileFactory.logFormatted("file %s", getPath());
    }

    /**
     * new File(uri) accepts only file URIs, so any other URI throws IllegalArgumentException here.
     */
    public AbsoluteFile(URI uri) {
        super(new File(uri).getAbsolutePath());
        FileFactory.logFormatted("file %s from %s", getPath(), uri);
    }

    /**
     * Goes through the File constructor above, so the path is logged once.
     */
    public AbsoluteFile(File parent, String child) {
        this(new File(parent, child));
    }

    public AbsoluteFile(String pathname) {
        this(new File(pathname));
    }

    public AbsoluteFile(String parent, String child) {
        this(new File(parent, child));
    }
}
