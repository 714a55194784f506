package unnamed;

/** Outcome of testing a bounding volume against a filter region. */
public enum FilterResult {
    UNKNOWN,
    EXCLUDED,
    /**
     * The volume lies partly inside and partly outside the region.
     */
    PARTIALLY,
    INCLUDED
}
