package unnamed;

/** The folders under an installation's base folder that an installation's manifest is written to. */
public enum InstallTarget {
    /** The installation of a single user. */
    MYP("myp"),
    /** The installation shared by a site. */
    SITE_MYP("site-myp");

    /**
     * Relative names, resolved against the source's base path by InstallFiles. Changing one moves
     * where existing installations are looked for.
     */
    private final String folderName;

    InstallTarget(String folderName) {
        this.folderName = folderName;
    }

    public String getFolderName() {
        return folderName;
    }
}
