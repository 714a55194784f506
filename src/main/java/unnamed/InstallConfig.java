package unnamed;

import java.io.File;

/** How an installation is set up: where backups go, whether it may be changed, and its update channel. */
public class InstallConfig {
    private final File backupDir;
    private final boolean readOnly;
    private final String channel;
    private final String branch;
    private final String region;

    /**
     * Values are kept exactly as given, with no checks, so any of them may be null. None can
     * change after construction.
     */
    public InstallConfig(File backupDir, boolean readOnly, String channel, String branch, String region) {
        this.backupDir = backupDir;
        this.readOnly = readOnly;
        this.channel = channel;
        this.branch = branch;
        this.region = region;
    }

    public File getBackupDir() {
        return backupDir;
    }

    public boolean isReadOnly() {
        return readOnly;
    }

    /** Update channel, such as a release or a test channel. */
    public String getChannel() {
        return channel;
    }

    public String getBranch() {
        return branch;
    }

    public String getRegion() {
        return region;
    }
}
