package unnamed;

/**
 * An alternative of a project's settings (a variant worked on beside the main one) and the archive its
 * items are kept in; shapes add their derived items only while the alternative has an archive.
 */
public class Alternative2 {

    /**
     * Fixed at construction; null means shapes add no derived items.
     */
    private final Archive archival;

    public Alternative2(Archive archival) {
        this.archival = archival;
    }

    /** The archive the alternative's items are kept in, null when it has none. */
    public Archive getArchival() {
        return archival;
    }
}
