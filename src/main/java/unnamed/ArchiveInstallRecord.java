package unnamed;

import java.nio.file.Files;
import java.nio.file.Path;

/**
 * An installation kept as an archive: a folder holding the installation's archive file. It can be
 * looked at but not changed.
 */
public class ArchiveInstallRecord extends InstallRecord {
    /** Name of the archive file that marks an archive folder. */
    static final String ARCHIVE_FILE = "install.zip";

    public ArchiveInstallRecord(Path path) {
        super(path);
    }

    /** Whether the folder holds an installation archive. */
    public static boolean isArchiveDir(Path path) {
        // A null path is no archive folder. The archive has to be a regular file directly inside
        // the folder; a folder of that name does not count.
        return path != null && Files.isDirectory(path) && Files.isRegularFile(path.resolve(ARCHIVE_FILE));
    }

    @Override
    public AccessMode getAccessMode() {
        return AccessMode.READ_ONLY;
    }
}
